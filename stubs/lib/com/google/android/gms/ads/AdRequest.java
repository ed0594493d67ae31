// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): ads are not rebuilt; written from this
// app's callers (AdsLayout, InterstitialAdUtility, GSUtilities).
package com.google.android.gms.ads;

/**
 * A request for an ad; the callers set nothing on it.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
