package com.google.android.gms.wallet;

/** Stand-in for Google Pay (billing, not rebuilt; see stubs.billing.Billing). */
public class WalletConstants {
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;
}
