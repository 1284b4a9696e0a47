package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds): no native ad is ever loaded. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getAdvertiser();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface MediaContent {
    }
}
