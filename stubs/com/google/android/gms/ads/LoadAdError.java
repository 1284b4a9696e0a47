package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds): why no ad came. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
