/*
 * Requests a Pi Wallet prime as soon as it is constructed and forwards the outcome to the owning
 * PiWallet.
 */
package com.app.uparking.TapPay;

import tech.cherri.tpdirect.api.TPDPiWallet;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;

/**
 *Class Pi wallet Get Prime API
 */

public class PiWalletGetPrime implements TPDPiWalletGetPrimeSuccessCallback, TPDGetPrimeFailureCallback {

    private static final int REQUEST_READ_PHONE_STATE = 101;

    private TPDPiWallet tpdPiWallet;
    private PiWallet piWallet;

    public PiWalletGetPrime(PiWallet piWallet, TPDPiWallet tpdPiWallet) {

        this.piWallet = piWallet;
        this.tpdPiWallet = tpdPiWallet;

        // With a null wallet no request is made and neither callback runs.
        if(tpdPiWallet != null)
            tpdPiWallet.getPrime(this,this);
    }

    @Override
    public void onSuccess(String prime) {

        // The prime is stored on piWallet only after showSuccessMessage returns.
        piWallet.dismissProgressDialog();

        //取得Pi錢包的交易連結
        piWallet.showSuccessMessage(prime);

        //Pi錢包交易成功回傳的Prime
        piWallet.prime = prime;


    }

    @Override
    public void onFailure(int status, String msg) {

        piWallet.dismissProgressDialog();
        piWallet.showFailureMessage("GetPrime failed , status = " + status + ", msg : " + msg);

    }
}
