package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds). */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
