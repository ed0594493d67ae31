// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): ads are not rebuilt; written from
// this app's callers (InterstitialAdUtility, GSUtilities).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen ad. loadAd makes it loaded (reported to the listener on the main thread); show displays a plain
 * placeholder (the text "Ad" and a Close button) once, and its dismissal reports onAdClosed.
 */
public final class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Loads nothing and ignores the request and the ad unit ID, so every load succeeds on the next
     * main-thread turn, unlike Google Mobile Ads, which fetches an ad over the network and can
     * report onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(96, 125, 139));
        TextView text = new TextView(mContext);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(mContext);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }
}
