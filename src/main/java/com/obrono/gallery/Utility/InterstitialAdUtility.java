/*
 * Wraps one interstitial ad for an activity: the constructor builds it with the ad unit id from
 * resources. publishAds either loads a request or, when the activity's utility reports ads are
 * being removed, drops the ad. show displays the ad only once it has loaded.
 */
package com.obrono.gallery.Utility;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdUtility		
{
	
	private G9Log mLog;
	private BaseActivity mContext;
	private InterstitialAd interstitial;
	
	public InterstitialAdUtility(BaseActivity Context)
	{
		this.mContext = Context;
		mLog = new G9Log(this.getClass());
		prepare();
	}
	
	private void prepare(){
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(mContext.getResources().getString(
				R.string.Ads_interstitial_Id));
		interstitial.setAdListener(new AdListener() {
			public void onAdOpened() {
				super.onAdLeftApplication();
			}
		});
	}
	
	public void publishAds() {
		try {
			if (interstitial != null) {
				// Once the ad is set to null here, later publishAds calls do nothing and show
				// always returns false.
				Boolean bIsRemovingAds = mContext.mUtility.bIsRemovingAds(false);
				mLog.i("publishAds " + bIsRemovingAds);
				
				if (bIsRemovingAds) {
					interstitial = null;
				} else {
					mLog.i("publishAds: Start ");
					AdRequest adRequest = new AdRequest.Builder()
					                                   .build(); 
					interstitial.loadAd(adRequest);
				}
			}
		} catch (Exception ex) {
			mLog.i("publishAds", ex);
		}	
	}
	
	/**
	 * Returns true only when a loaded ad was shown; a missing, unloaded or throwing ad gives
	 * false.
	 */
	public boolean show(String Category)
	{
		try {
			
			if (interstitial != null) {
				if (interstitial.isLoaded()) { 
					interstitial.show();
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}		
		return false;
	}
}
