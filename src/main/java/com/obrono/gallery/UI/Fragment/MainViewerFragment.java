/*
 * Hosts one child fragment per gallery tab and feeds it data from a FilesGalleryLoader.
 * onActivityCreated builds the loader for mTabName. setUpFragment then compares the shared gallery
 * filter and the login state to decide whether to keep the current child or call startLoader.
 * startLoader lets showFragment pick the child: the login screen on the cloud tab when setup is
 * incomplete, otherwise a child chosen by filter. It then starts the loader unless the login
 * screen is shown. Loaded cursors, ad heights and activity results are forwarded to the child.
 * mResFrameId and mTabName are not assigned in this class.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Loader.FilesGalleryLoader;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;

public abstract class MainViewerFragment extends BaseFragment implements FilesGalleryLoader.LoaderCallbacks {

    protected int mResFrameId;
    public GalleryFilter mGalleryFilter;
    protected MainPagerAdapter.TabName mTabName;
    public BaseFragment mCurrentFragment;
    public FilesGalleryLoader mFilesGalleryLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is the inherited field, and the cast requires a BaseActivity host.
        mContext = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createFragment();
    }

    public void createFragment() {
        // Loader
        mFilesGalleryLoader = new FilesGalleryLoader(mContext, this);
        mFilesGalleryLoader.setTabName(mTabName);
    }

    public void setUpFragment(boolean forceRefresh) {
        // Restart the loader only when the filter changed or a refresh is forced
        mContext.mApplication.setCurrentTabName(mTabName);
        GalleryFilter mSharedGalleryFilter = mContext.mApplication.getGalleryFilter();
        // On the cloud tab, any known state other than USER_LOGIN forces a reload so that
        // showFragment re-runs the login checks. For example, UPDATE_APP sets forceRefresh even
        // when the filter is unchanged.
        if (mTabName == MainPagerAdapter.TabName.CLOUD && GcloudNotExistFragment.mLoginAction != null && GcloudNotExistFragment.mLoginAction != GcloudNotExistFragment.LoginAction.USER_LOGIN)
            forceRefresh = true;
        // Filters are compared by reference, and a null mGalleryFilter, as on the first call,
        // always leads to a reload.
        if (mGalleryFilter != null && mGalleryFilter == mSharedGalleryFilter && !forceRefresh) {
            mContext.startTrack();
        } else {

            Log.d("DDD", "setUpFragment ... Start loader again mGalleryFilter ... " + mGalleryFilter + " sharedGalleryFilter : " + mSharedGalleryFilter);
            this.mGalleryFilter = mSharedGalleryFilter;
            startLoader();
        }
    }

    /**
     * Builds a fresh loader for the given tab; mTabName itself is left unchanged.
     */
    public void updateFileGalleryLoader(MainPagerAdapter.TabName tabName) {
        mFilesGalleryLoader = new FilesGalleryLoader(mContext, this);
        mFilesGalleryLoader.setTabName(tabName);
    }

    public void startLoader() {
        showFragment();
        mContext.startTrack();
        // The login screen shows no gallery data, so the loader is skipped while it is the child.
        if (!(mCurrentFragment instanceof GcloudNotExistFragment)) {
            mFilesGalleryLoader.setFilterType(mGalleryFilter);
            mFilesGalleryLoader.setPrefixString("");
            mFilesGalleryLoader.start();
            Log.d("GridView", "FilesGalleryLoader.start()");
        }
    }

    @Override
    public void onLoadFinished(Cursor data) {
        Log.d("GridView", "FilesGalleryLoader.onLoadFinished()");
        if (mCurrentFragment != null)
            mCurrentFragment.onLoadFinished(data);
    }

    @Override
    public void onAdsLoadedSuccessfully(int height) {
        if (mCurrentFragment != null) {
            if (mCurrentFragment instanceof CloudGalleryFrag)
                mCurrentFragment.onAdsLoadedSuccessfully(height);
        }
    }

    /**
     * Handles the result of an activity started from the current fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mContext.startTrack();
        if (mCurrentFragment instanceof AlbumsFragment) {
            // The albums child triggers a reload only when the result carries "user_make_action"
            // set to true; the result is passed on to the child either way.
            if (data != null && data.getBooleanExtra("user_make_action", false)) {
                startLoader();
            }
        }
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
    }

    protected void showFragment() {
        try {
            // isUserLoggedIn also refreshes the static GcloudNotExistFragment.mLoginAction as a
            // side effect.
            if(mTabName == MainPagerAdapter.TabName.CLOUD && !GcloudNotExistFragment.isUserLoggedIn(mContext)){
                mCurrentFragment = new GcloudNotExistFragment();
                mContext.getSupportFragmentManager().beginTransaction().replace(mResFrameId, mCurrentFragment).commit();
            } else {
                switch (mContext.mApplication.getGalleryFilter()) {
                    case ALBUMS:
                        mCurrentFragment = new AlbumsFragment();
                        break;
                    case PHOTOS:
                    case PHOTOS_VIDEOS:
                    case VIDEOS:
                    case HIGHLIGHT:
                        // An existing CloudGalleryFrag is kept and only shows progress. Returning
                        // early skips the replace, and startLoader still starts the loader for it.
                        if (mCurrentFragment != null && mCurrentFragment instanceof CloudGalleryFrag) {
                            mCurrentFragment.showWaitProgress();
                            return;
                        } else {
                            mCurrentFragment = new CloudGalleryFrag();
                        }
                        break;
                    case PLACES:
                        mCurrentFragment = new PlacesFragment();
                        break;
                }
                // Filter values without a case leave mCurrentFragment as it was before this
                // replace.
                mContext.getSupportFragmentManager().beginTransaction().replace(mResFrameId, mCurrentFragment).commitAllowingStateLoss();
                Log.d("GridView", "showFragment-" + mTabName.name());
            }
        } catch (Exception e) {
            // Failures are printed and not rethrown, so startLoader goes on to start tracking and
            // the loader.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
