package com.google.android.gms.wallet;

/** Stand-in for Google Pay (billing, not rebuilt; see stubs.billing.Billing): the result code of a failed payment sheet. */
public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
}
