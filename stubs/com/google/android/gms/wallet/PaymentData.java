package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for Google Pay (billing, not rebuilt; see stubs.billing.Billing): the token that a paid
 * payment sheet returns in its result intent.
 */
public class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String token;

    private PaymentData(String token) {
        this.token = token;
    }

    /** The result intent of a payment sheet that was paid with this token. */
    public static Intent toIntent(String token) {
        return new Intent().putExtra(EXTRA, token);
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null || data.getStringExtra(EXTRA) == null ? null : new PaymentData(data.getStringExtra(EXTRA));
    }
}
