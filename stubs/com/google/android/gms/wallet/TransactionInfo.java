/*
 * In this stub build() checks no field, so a missing currency code or price status goes through,
 * unlike Google Pay's builder, which rejects both.
 */
package com.google.android.gms.wallet;

/** Stand-in for Google Pay (billing, not rebuilt; see stubs.billing.Billing): the amount a payment sheet asks for. */
public class TransactionInfo {
    int totalPriceStatus;
    String totalPrice, currencyCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setTotalPriceStatus(int status) {
            info.totalPriceStatus = status;
            return this;
        }

        public Builder setTotalPrice(String price) {
            info.totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            info.currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
