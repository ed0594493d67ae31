// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): ads are not rebuilt; written from this
// app's callers (AdsLayout, InterstitialAdUtility).
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
