package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
