/*
 * Entry screen: loads the advanced-log flag, lock state and theme, then sends a logged-in user
 * straight to MainActivity and closes, or otherwise shows the login form in portrait.
 */
package com.obrono.gallery.UI.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.MaterialSettings.storage.PreferencesStorageInterface;
import com.obrono.gallery.UI.Fragment.LoginFragment;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.Utility.ThemeUtil;

public class LoginActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PreferencesStorageInterface store = new PreferencesStorageInterface(
				mContext);
		G9Log.IS_ENABLE = store.load("enable_advance_log", false);

		LockUtil.initialLoading(mContext);
		ThemeUtil.loadTheme(mContext);

		boolean isUserAlreadyLoggedIn = mContext.mSharedPreferences
				.GetBooleanPreferences("is_user_logged_in",
						false);
		// No layout is set on this path, since the activity finishes right after starting
		// MainActivity.
		if (isUserAlreadyLoggedIn) {
			mContext.mUtility.forceSetCurrentDeviceId();
			startActivity(new Intent(this, MainActivity.class));
			mContext.finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.activity_login);

			// On recreation the framework restores the existing LoginFragment, so one is added
			// only on a fresh start.
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction()
						.add(R.id.container, new LoginFragment()).commit();
			}
		}

	}
}
