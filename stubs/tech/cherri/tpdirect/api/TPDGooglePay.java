package tech.cherri.tpdirect.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;

import java.lang.reflect.Method;

import stubs.billing.Billing;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayListener;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Stand-in for the TapPay SDK's Google Pay (billing, not rebuilt; see stubs.billing.Billing):
 * Google Pay is ready, as on a phone that has it, and the payment sheet answers the activity's
 * onActivityResult with AutoResolveHelper.RESULT_ERROR. When a test set Billing.paid, the sheet
 * answers RESULT_OK with PaymentData and getPrime gives a generated prime.
 */
public class TPDGooglePay {
    private final Activity activity;

    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        this.activity = activity;
    }

    public void isGooglePayAvailable(final TPDGooglePayListener listener) {
        Billing.later(new Runnable() {
            @Override
            public void run() {
                listener.onReadyToPayChecked(true, "");
            }
        });
    }

    public void requestPayment(TransactionInfo transactionInfo, final int requestCode) {
        Billing.later(new Runnable() {
            @Override
            public void run() {
                Intent data = Billing.paid ? PaymentData.toIntent(Billing.newPrime()) : null;
                try {
                    // the sheet's answer arrives as the activity's result, as from Google Pay
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, requestCode, Billing.paid ? Activity.RESULT_OK : AutoResolveHelper.RESULT_ERROR, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void getPrime(final PaymentData paymentData, final TPDGooglePayGetPrimeSuccessCallback success, final TPDGetPrimeFailureCallback failure) {
        Billing.later(new Runnable() {
            @Override
            public void run() {
                if (Billing.paid && paymentData != null) {
                    success.onSuccess(Billing.newPrime(), new TPDCardInfoDto(), new TPDMerchantReferenceInfoDto());
                } else {
                    failure.onFailure(Billing.UNAVAILABLE, Billing.UNAVAILABLE_MESSAGE);
                }
            }
        });
    }
}
