package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads (not rebuilt; see MobileAds): the app reads nothing of it. */
public class InitializationStatus {
}
