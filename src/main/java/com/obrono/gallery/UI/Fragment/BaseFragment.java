/*
 * Base for the app's fragments: it captures the host BaseActivity in onCreate and gives no-op
 * defaults for the loader, back, stop and ad callbacks that subclasses override.
 */
package com.obrono.gallery.UI.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obrono.gallery.UI.Activity.BaseActivity;

/**
 * Default fragment class for reusable code
 * 
 */
public abstract class BaseFragment extends Fragment implements BaseFragI {
	
	protected BaseActivity mContext;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext stays null until onCreate runs, and the cast fails if the host is not a
		// BaseActivity.
		mContext = (BaseActivity) getActivity();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Launched through the activity, so the result arrives in the activity's onActivityResult
		// rather than the fragment's.
		mContext.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	public void finish() {
		mContext.finish();
	}

	public void onLoadFinished(Cursor cursor) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void updateView(Bundle bundle) {
	}

	@Override
	public void doOnStop() {
	}

    public void showWaitProgress() {
    }

    public void onAdsLoadedSuccessfully(int heightAds) {

    }
}
