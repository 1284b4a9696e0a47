package tech.cherri.tpdirect.api;

import android.content.Context;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing): no server to set up. */
public class TPDSetup {
    public static void initInstance(Context context, int appId, String appKey, TPDServerType serverType) {
    }
}
