// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): ads are not rebuilt; written from this app's
// callers (AdsLayout and the layouts that hold R.id.adView).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner slot. loadAd shows a plain placeholder banner (the text "Ad" on a solid colour, 50dp high) and reports
 * it loaded to the listener on the main thread.
 */
public class AdView extends FrameLayout {
    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(96, 125, 139));
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Drops the listener, so a pending load is no longer reported.
     */
    public void destroy() {
        mAdListener = null;
    }
}
