/*
 * Shows a banner ad in the host activity unless the user has removed ads. createView must run
 * before publishAds, because publishing reads the ad view and its container. publishAds reads the
 * removal flag on a background thread, then switches to the UI thread. There it either hides the
 * container or, when a connection exists, loads an ad after a 2000 ms delay with this object as
 * listener. onAdLoaded waits for the banner to be laid out and then reports its height once
 * through AdsLoaded. Tapping the close image opens a dialog offering ad removal.
 */
package com.obrono.gallery.Entity;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.Material.app.DialogFragment;
import com.obrono.gallery.Libraries.Material.app.SimpleDialog;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsLayout extends AdListener implements View.OnClickListener {
    private BaseActivity mContext;
    private AdView mAdView;
    private LinearLayout mLyContainer;
    private G9Log mLog;
    /**
     * Set once a laid-out, non-zero banner height has been reported, so onAdsLoadedSuccessfully
     * fires at most once per instance.
     */
    private boolean mIsAdsLoaded = false;
    private ImageView mImgCloseAds;
    /**
     * Written on the background thread in publishAds and read on the UI thread in
     * publishAdsAfterChecking.
     */
    private boolean mIsAdsRemoving;


    /**
     * The host activity itself, cast in the constructor; an activity that does not implement
     * AdsLoaded fails there with a ClassCastException.
     */
    private AdsLoaded mAdsLoaded;

    public AdsLayout(BaseActivity context) {
        this.mContext = context;
        mLog = new G9Log(getClass());
        mAdsLoaded = (AdsLoaded) mContext;
    }

    public void createView() {
        mAdView = (AdView) mContext.findViewById(R.id.adView);
        mImgCloseAds = (ImageView) mContext.findViewById(R.id.imgCloseAds);
        mImgCloseAds.setOnClickListener(this);
        // The close image starts hidden; nothing in this class makes it visible again.
        mImgCloseAds.setVisibility(View.GONE);
        mLyContainer = (LinearLayout)mContext.findViewById(R.id.ly_container_ads);

    }

    /**
     * Checks in the background whether ads were removed, then publishes them on the UI thread.
     */
    public void publishAds() {
        new Thread() {
            @Override
            public void run() {
                mIsAdsRemoving = mContext.mUtility.bIsRemovingAds();
                // A null ad view means createView was not called or destroyAds already ran, so
                // nothing is posted to the UI thread.
                if (mAdView != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishAdsAfterChecking();
                        }
                    });
                }
            }

        }.start();
    }

    private void publishAdsAfterChecking() {
        try {
            mLog.i("publishingAds" + mIsAdsRemoving);
            if (mIsAdsRemoving) {
                mLyContainer.setVisibility(View.GONE);
                // Dropping the reference makes the later null checks in onGlobalLayout and
                // destroyAds skip this banner.
                mAdView = null;
            } else {
                // With no connection the container is hidden at once and no delayed load is
                // scheduled.
                if (!GSUtilities.bAnyConnectioAvialble(mContext)) {
                    mLyContainer.setVisibility(View.GONE);
                    return;
                }
                mLyContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // destroyAds clears the view, so nothing is loaded after the screen is gone.
                        if (mAdView == null) return;
                        mLyContainer.setVisibility(View.VISIBLE);
                        mAdView.setAdListener(AdsLayout.this);
                        mLog.i("publishingAds : Start ");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                }, 2000);

            }

        } catch (Exception e) {
            mLog.i("publishingAds", e);
        }

    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        mLyContainer.setVisibility(View.VISIBLE);

        if (!mIsAdsLoaded) {
            // Height is still 0 right after loading, so the report waits for a layout pass that
            // gives the banner a positive height.
            mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mAdView != null) {
                        int adsHeight = mAdView.getHeight();
                        if (adsHeight > 0 && !mIsAdsLoaded) {
                            mIsAdsLoaded = true;
                            mAdsLoaded.onAdsLoadedSuccessfully(adsHeight);
                        }
                    }
                }
            });
        }
    }

    /**
     * The On destroy ads.
     */
    @SuppressWarnings("deprecation")
    public void destroyAds() {

        try {

            if (mAdView != null) {
                // Child views are removed before destroy; any exception here is swallowed, and the
                // null assignment makes repeat calls no-ops.
                mAdView.removeAllViews();
                mAdView.destroy();
                mAdView = null;
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCloseAds:
                closeAds();
                break;
        }
    }

    /**
     * The Close ads.
     */
    public void closeAds() {
        View layout = mContext.getLayoutInflater().inflate(R.layout.dialog_remove_ads, null);
        TextView txtText1 = (TextView) layout.findViewById(R.id.txtText1);
        TextView txtText2 = (TextView) layout.findViewById(R.id.txtText2),
                txtText3 = (TextView) layout.findViewById(R.id.txtText3),
                txtText4 = (TextView) layout.findViewById(R.id.txtText4),
                txtText5 = (TextView) layout.findViewById(R.id.txtText5),
                txtText6 = (TextView) layout.findViewById(R.id.txtText6),
                txtText7 = (TextView) layout.findViewById(R.id.txtText7);
        // One builder is reused and cleared between lines, so each TextView gets only its own
        // bullet followed by its existing text; txtText1 and txtText4 are left without a bullet.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(GSUtilities.getBulletSp(mContext)).append(txtText2.getText());
        txtText2.setText(builder);
        builder.clear();
        builder.append(GSUtilities.getBulletSp(mContext)).append(txtText3.getText());
        txtText3.setText(builder);
        builder.clear();
        builder.append(GSUtilities.getBulletSp(mContext)).append(txtText5.getText());
        txtText5.setText(builder);
        builder.clear();
        builder.append(GSUtilities.getBulletSp(mContext)).append(txtText6.getText());
        txtText6.setText(builder);
        builder.clear();
        builder.append(GSUtilities.getBulletSp(mContext)).append(txtText7.getText());
        txtText7.setText(builder);

        SimpleDialog.Builder builderDialog = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The positive button hands off to mUtility.openGCloud.
                mContext.mUtility.openGCloud();

            }
        };

        builderDialog.contentView(layout).title(mContext.getString(R.string.dialog_title_remove_ads)).positiveAction(mContext.getString(R.string.dialog_positive_button_remove_ads));
        DialogFragment dialog = DialogFragment.newInstance(builderDialog);
        dialog.show(mContext.getSupportFragmentManager(), null);

    }

    /**
     * Implemented by the host activity, which receives the banner height in pixels after the first
     * load that lays out with a positive height.
     */
    public interface AdsLoaded {
        void onAdsLoadedSuccessfully(int adsHeight);
    }


}
