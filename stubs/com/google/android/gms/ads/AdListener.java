package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds). */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
