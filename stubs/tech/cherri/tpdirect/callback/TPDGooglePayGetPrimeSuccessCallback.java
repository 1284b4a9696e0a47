package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDGooglePayGetPrimeSuccessCallback {
    void onSuccess(String prime, TPDCardInfoDto cardInfo, TPDMerchantReferenceInfoDto merchantReferenceInfo);
}
