/*
 * Asks the TPDPlusPay for a prime as soon as it is built and reports back to the given PlusPay.
 * Each callback first dismisses its progress dialog; success stores the prime in plusPay.prime and
 * shows it, while failure shows the status and message.
 */
package com.app.uparking.TapPay;

import tech.cherri.tpdirect.api.pluspay.TPDPlusPay;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;

/**
 * Plus Pay get-prime request, as PiWalletGetPrime is for the Pi wallet.
 */
public class PlusPayGetPrime implements TPDPlusPayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback {

    private PlusPay plusPay;

    public PlusPayGetPrime(PlusPay plusPay, TPDPlusPay tpdPlusPay) {
        this.plusPay = plusPay;
        // With a null tpdPlusPay, no request is sent and neither callback ever runs.
        if (tpdPlusPay != null)
            tpdPlusPay.getPrime(this, this);
    }

    @Override
    public void onSuccess(String prime) {
        plusPay.dismissProgressDialog();
        plusPay.prime = prime;
        plusPay.showSuccessMessage(prime);
    }

    @Override
    public void onFailure(int status, String msg) {
        plusPay.dismissProgressDialog();
        plusPay.showFailureMessage("GetPrime failed , status = " + status + ", msg : " + msg);
    }
}
