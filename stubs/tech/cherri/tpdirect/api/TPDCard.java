package tech.cherri.tpdirect.api;

import android.content.Context;

import stubs.billing.Billing;
import tech.cherri.tpdirect.callback.TPDCardGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Stand-in for the TapPay SDK's card (billing, not rebuilt; see stubs.billing.Billing):
 * createToken fails with "Payment is unavailable here" unless a test set Billing.paid, and then
 * gives a generated prime for a card that passes validate.
 */
public class TPDCard {
    public enum CardType { Visa, MasterCard, JCB, AmericanExpress }

    private final StringBuffer cardNumber, dueMonth, dueYear, ccv;
    private TPDCardGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        this.cardNumber = cardNumber;
        this.dueMonth = dueMonth;
        this.dueYear = dueYear;
        this.ccv = ccv;
    }

    public TPDCard onSuccessCallback(TPDCardGetPrimeSuccessCallback callback) {
        successCallback = callback;
        return this;
    }

    public TPDCard onFailureCallback(TPDGetPrimeFailureCallback callback) {
        failureCallback = callback;
        return this;
    }

    /** Digits with a valid Luhn sum, a month 01-12, a two-digit year and a 3-4 digit security code. */
    public static boolean validate(StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        String number = cardNumber.toString();
        if (!number.matches("\\d{12,19}") || !dueYear.toString().matches("\\d{2}") || !ccv.toString().matches("\\d{3,4}")
                || !dueMonth.toString().matches("0[1-9]|1[0-2]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        return sum % 10 == 0;
    }

    /**
     * Unlike the TapPay SDK, which gets the prime from TapPay's server, this stub sends nothing
     * and ignores geoLocation: the answer depends only on Billing.paid and the local validate
     * check, and comes through Billing.later.
     */
    public void createToken(String geoLocation) {
        Billing.later(new Runnable() {
            @Override
            public void run() {
                if (!Billing.paid) {
                    failureCallback.onFailure(Billing.UNAVAILABLE, Billing.UNAVAILABLE_MESSAGE);
                } else if (!validate(cardNumber, dueMonth, dueYear, ccv)) {
                    failureCallback.onFailure(Billing.UNAVAILABLE, "Invalid card");
                } else {
                    successCallback.onSuccess(Billing.newPrime(), new TPDCardInfoDto(), Billing.newPrime(), new TPDMerchantReferenceInfoDto());
                }
            }
        });
    }
}
