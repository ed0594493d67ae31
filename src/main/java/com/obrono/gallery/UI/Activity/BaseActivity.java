/*
 * Base for the app's screens: onCreate applies the stored theme, fills the public fields with the
 * application, utility singletons, tracker and database handlers, locks phones to portrait, and
 * sets up one home watcher shared by all screens. Each resume starts that watcher and calls
 * LockUtil.startLockActivity, and each pause stops the watcher; home presses and screen-off set
 * LockUtil.IS_READY. Subclasses must call setUpToolbar before using the title, back arrow or
 * show/hide helpers, because they all use mToolbar. Tracking helpers send screen and event names
 * through GaTracker, and events are tagged with the last screen name set by startTrack().
 */
package com.obrono.gallery.UI.Activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Provider.DatabaseProvider;
import com.obrono.gallery.Provider.G9SharedPreferencesProvider;
import com.obrono.gallery.Provider.LocalMediaDBHandler;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GaTracker;
import com.obrono.gallery.Utility.HomeWatcher;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.Utility.ThemeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends ActionBarActivity {
    /**
     * Request code that AlbumsDetailsActivity routes to LockUtil.onActivityResult.
     */
    public static final int REQUEST_CODE_LOCK = 981;
    protected BaseActivity mContext;
    public MyApplication mApplication;
    public G9Utility mUtility;
    public ImageLoader mImageLoader;
    public G9SharedPreferences mSharedPreferences;
    public G9SharedPreferencesProvider mSharedPreferencesProvider;
    public DatabaseProvider mDatabaseProvider;
    public Toolbar mToolbar;
    public LayoutInflater mInflater;
    public GaTracker mTracker;
    public LocalMediaDBHandler mLocalMediaDBHandler;
    public TagsDBHandler mTagsDBHandler;
    public DataStorage mDataStorage;
    /**
     * Static, so only the first screen creates it and every later screen reuses that watcher and
     * its listener.
     */
    private static HomeWatcher mHomeWatcher;
    private boolean isToolbarShow = true;
    /**
     * Set only by startTrack(); it is null until then, so events sent earlier pass a null screen
     * name.
     */
    private String mScreenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views created afterwards use it.
        setTheme(ThemeUtil.sThemeId);
        super.onCreate(savedInstanceState);
        mContext = this;
        mApplication = (MyApplication) getApplication();
        mUtility = G9Utility.getInstance(mContext);
        mImageLoader = mUtility.getImageLoader();
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mSharedPreferencesProvider = G9SharedPreferencesProvider
                .getInstance(mContext);
        mDatabaseProvider = DatabaseProvider.getInstance(mContext);
        mTracker = new GaTracker(mContext);
        mLocalMediaDBHandler = new LocalMediaDBHandler(mContext);
        mTagsDBHandler = new TagsDBHandler(mContext);
        mDataStorage = DataStorage.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);
        setPortraitOrientationForNotTablet();
        setHomeWatcher(this);
    }

    // Static, so the shared listener keeps no screen alive (the first may finish at once).
    private static void setHomeWatcher(Context context) {
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(context);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onScreenOff() {
                    // Screen-off, home press and home long-press all set the same flag.
                    LockUtil.IS_READY = true;
                }

                @Override
                public void onHomePressed() {
                    LockUtil.IS_READY = true;
                }

                @Override
                public void onHomeLongPressed() {
                    LockUtil.IS_READY = true;
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mHomeWatcher is created in onCreate, which runs before onResume, so it is non-null here.
        mHomeWatcher.startWatch();
        LockUtil.startLockActivity(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();

    }

    protected void setToolbarTitle(final int title) {
        setToolbarTitle(mContext.getString(title));
    }

    protected void setToolbarTitle(final String title) {
        // The title is set 100 ms later; mToolbar must already be set by setUpToolbar, or this
        // call throws.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(title);
            }
        }, 100);
    }

    protected void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.myPrimaryTextColor));
    }

    protected void setBackForToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected void setPortraitOrientationForNotTablet() {
        // Only devices the utility does not count as tablets are forced to portrait.
        if (!mUtility.isTabletInGeneral()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showToast(int msg) {
        showToast(getString(msg));
    }

    public void showToast(int msg, boolean lengthShort) {
        showToast(getString(msg), lengthShort);
    }

    public void showToast(String msg) {
        showToast(msg, true);
    }

    public void showToast(String msg, boolean lengthShort) {
        Toast.makeText(mContext, msg,
                lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public void startTrackEvent(int labelStringID) {
        startTrackEvent(getString(labelStringID));
    }

    public void startTrackEvent(String label) {
        // Events use the screen name stored by the last startTrack() call.
        mTracker.ButtonPressed(mScreenName, label);
    }

    public void startTrackEvent(int screenID, boolean isOn) {
        startTrackEvent(getString(screenID), isOn);
    }

    public void startTrackEvent(String label, boolean isOn) {
        mTracker.SettingsChecked(mScreenName, label, isOn);
    }


    public void startTrack() {
        // The screen name follows the application-wide gallery filter, so it changes once
        // AlbumsDetailsActivity switches that filter.
        mScreenName = mApplication.getGalleryFilter().getAnalyticsScreen(mContext);
        startTrack(mScreenName);
    }

    public void startTrack(int screenNameRes) {
        startTrack(getString(screenNameRes));
    }

    /**
     * Unlike startTrack(), this overload does not update the mScreenName used by event tracking.
     */
    public void startTrack(String screenName) {
        mContext.mTracker.StartScreen(screenName);
    }

    public void hideToolbar(){
        // Moves the toolbar up by its bottom edge so it ends fully above the top of the screen.
        mToolbar.animate().translationY(-mToolbar.getBottom()).setInterpolator(new
                AccelerateInterpolator()).start();
        isToolbarShow = false;


    }

    public void showToolbar() {
        // Skips the animation when the toolbar is already shown.
        if(!isToolbarShown()){
            mToolbar.animate().translationY(0).setInterpolator(new
                    DecelerateInterpolator()).start();
            isToolbarShow = true;
        }
    }

    public boolean isToolbarShown(){
        return isToolbarShow;
    }

    public void toggleToolbar(){
        if(isToolbarShown()){
            hideToolbar();
        }else{
            showToolbar();
        }
    }
}
