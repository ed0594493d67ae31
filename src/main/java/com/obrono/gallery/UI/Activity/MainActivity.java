/*
 * Hosts the main gallery screen: a tabbed pager of viewer fragments, a toolbar spinner that picks
 * a GalleryFilter, a navigation drawer, and banner and interstitial ads. The filter lives in
 * mApplication, and each path that changes the filter, the tab or the device ends in showFragment
 * or setUpFragment on the pager adapter's selected fragment. mIsForceRefresh tells that fragment
 * whether to re-fetch its data. mIsActivityResultCall, set in onActivityResult, makes the next
 * onResume skip its refresh, because Android delivers activity results before onResume.
 * setPageCurrentItem and onPageSelected share the adapter's recorded position, so that reselecting
 * the current page refreshes it rather than rebuilding it.
 */
package com.obrono.gallery.UI.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.AdsLayout;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.Material.widget.TabPageIndicator;
import com.obrono.gallery.UI.Adapter.AlbumsAdapter;
import com.obrono.gallery.UI.Adapter.AlbumsDetailsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.NavigationDrawerAdapter;
import com.obrono.gallery.UI.Adapter.ToolbarSpinnerAdapter;
import com.obrono.gallery.UI.Fragment.AlbumsFragment;
import com.obrono.gallery.UI.Fragment.BaseFragment;
import com.obrono.gallery.UI.Fragment.CloudGalleryFrag;
import com.obrono.gallery.UI.Fragment.GcloudNotExistFragment;
import com.obrono.gallery.UI.Fragment.MainViewerFragment;
import com.obrono.gallery.UI.Fragment.NavigationDrawerFragment;
import com.obrono.gallery.UI.Fragment.PlacesFragment;
import com.obrono.gallery.UI.Pager.CustomViewPager;
import com.obrono.gallery.Utility.HandleSwitchDevice;
import com.obrono.gallery.Utility.InterstitialAdUtility;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.Utility.ShowAuthorizedWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity of Application which handle all the fragment and Handle Click
 * for the Navigation Drawer
 */
public class MainActivity extends BaseActivity
        implements ShowAuthorizedWebView.OnShowAuthorizedWebView,
        NavigationDrawerAdapter.NavigationDrawerCallbacks, PlacesFragment.OnPlaceItemClicked,
        AlbumsFragment.OnAlbumItemClicked, CloudGalleryFrag.OnRefreshData,
        HandleSwitchDevice.HandleSwitchDeviceCallBack, Spinner.OnItemSelectedListener, ViewPager.OnPageChangeListener,
        AdsLayout.AdsLoaded, AlbumsFragment.OnRefreshAlbums {
    private static final String TAG = "MainActivity";

    private CustomViewPager mCustomViewPager;
    private TabPageIndicator mTabPageIndicator;
    private Spinner mSpinnerFilter;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private MainPagerAdapter mPagerAdapter;
    /**
     * Null until onCreateOptionsMenu runs; showMenu writes its visibility.
     */
    public MenuItem mEnableMultiSelectationMenu;
    private AdsLayout mAdsLayout;
    private InterstitialAdUtility mInterstitialAdUtility;

    /**
     * Flag to check if there's an activity result call or there's a new resume call
     */
    private boolean mIsActivityResultCall = false;

    /**
     * {@link #mIsForceRefresh} check if data needs or not to re-fetch
     */
    private boolean mIsForceRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the toolbar comes before the drawer, which is given mToolbar, and the
        // spinner comes before handleSaveStateGalleryFilter, which sets the spinner's selection.
        setContentView(R.layout.activity_main);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_pager_main);
        mCustomViewPager = (CustomViewPager) findViewById(R.id.custom_pager_main);
        // Flag that indicates the start of Detail Activity
        AlbumsDetailsActivity.bStatrted = false;
        setUpToolbar();
        setToolbarTitle("");
        setUpFilterSpinner();
        setUpNavigationDrawer();
        setUpTabPageIndicator();
        mAdsLayout = new AdsLayout(mContext);
        mAdsLayout.createView();
        mInterstitialAdUtility = new InterstitialAdUtility(mContext);
        handleSaveStateGalleryFilter();
    }

    /**
     * Handle Different Save {@link GalleryFilter} in {@link #mApplication}
     */
    private void handleSaveStateGalleryFilter() {
        // Sub-filters that belong to detail screens are mapped back to a top-level filter (PLACES
        // for SUB_PLACES, ALBUMS for the others), so the spinner can show them. Filters not listed
        // keep their value.
        switch (mApplication.getGalleryFilter()) {
            case FOLDER_PREFIX:
                mApplication.setGalleryFilter(GalleryFilter.ALBUMS);
                break;
            case SUB_PLACES:
                mApplication.setGalleryFilter(GalleryFilter.PLACES);
                break;
            case TAGS:
            case SUB_TAGS:
            case SINGLE_FILE:
                mApplication.setGalleryFilter(GalleryFilter.ALBUMS);
                break;
        }
        // The spinner's items are the enum values in declaration order up to SUB_TAGS, so for
        // those filters the ordinal is also the spinner position.
        mSpinnerFilter.setSelectionItem(mApplication.getGalleryFilter().ordinal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check if activity is not called by activity result call so it does to call unnecessary calls
        // reset the call variable
        if (mIsActivityResultCall) {
            mIsActivityResultCall = false;
        } else {
            mIsForceRefresh = true;
            // The selected fragment may not be a CloudGalleryFrag, or may not exist yet; the cast
            // failure is caught and printed.
            try {
                CloudGalleryFrag cloudGalleryFrag = (CloudGalleryFrag) mPagerAdapter.getFragmentSelected().mCurrentFragment;
                cloudGalleryFrag.mCalendarLayout.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdsLayout.publishAds();
            mInterstitialAdUtility.publishAds();
            //restart getListDevices
            mNavigationDrawerFragment.startGetListOfDevices();
            // Reselecting the stored tab goes through setPageCurrentItem, which triggers
            // onPageSelected and, through it, a forced setUpFragment.
            setPageCurrentItem(mApplication.getCurrentTabName().ordinal());
        }
    }

    /**
     * Selects the page at the specified index. If the passed tab is already
     * selected, page selected is called only once
     */
    public void setPageCurrentItem(final int position) {
        // When nothing has been recorded yet, the pager already shows page 0, so setCurrentItem(0)
        // would not call the listener. The selection is recorded and onPageSelected is called by
        // hand after a 100 ms post.
        if (position == 0 && mPagerAdapter.getCurrentPositionSelected() == MainPagerAdapter.POSITION_NOT_SET) {
            mCustomViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagerAdapter.setCurrentPositionSelected(position);
                    onPageSelected(position);
                }
            }, 100);
        } else if (position == MainPagerAdapter.TabName.CLOUD.ordinal() && mPagerAdapter.getCurrentPositionSelected() == MainPagerAdapter.POSITION_NOT_SET) {
            // Recording CLOUD first means that, if the pager was already on that page, a later
            // onPageSelected sees a matching position and only refreshes a CloudGalleryFrag.
            mPagerAdapter.setCurrentPositionSelected(position);
            mCustomViewPager.setCurrentItem(position);
        } else {
            int currentPositionPage = mCustomViewPager.getCurrentItem();
            // Moving to another page triggers onPageSelected through the indicator's listener.
            // When the page is unchanged, onPageSelected is called directly, and only if the
            // recorded position matches: for example, page 1 with recorded 1 calls
            // onPageSelected(1), while page 1 with recorded 0 does nothing.
            if (position != currentPositionPage) {
                mCustomViewPager.setCurrentItem(position);
            } else if (mPagerAdapter.getCurrentPositionSelected() == currentPositionPage) {
                onPageSelected(currentPositionPage);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mEnableMultiSelectationMenu = menu.findItem(R.id.enableMultiSelectAction);
        showMenu(mApplication.getGalleryFilter());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.enableMultiSelectAction -> {
                try {
                    // A null fragment ends the call early and returns true without asking the
                    // superclass.
                    CloudGalleryFrag cloudGalleryFrag = (CloudGalleryFrag) mPagerAdapter.getFragmentSelected().mCurrentFragment;
                    if (cloudGalleryFrag == null) {
                        return result;
                    }
                    cloudGalleryFrag.handleMultiSelect(true);
                    // Multi-select is switched on in the fragment before its action mode starts.
                    cloudGalleryFrag.mTimeLineActionMode.startActionMode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = super.onOptionsItemSelected(item);
            }
            default -> result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRefreshAlbums() {
        mIsForceRefresh = true;
        // Re-fetches the selected fragment's data without changing the filter or the menu.
        mPagerAdapter.getFragmentSelected().setUpFragment(mIsForceRefresh);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set up {@link TabPageIndicator} and {@link MainPagerAdapter}
     * <p/>
     */
    private void setUpTabPageIndicator() {
        mPagerAdapter = new MainPagerAdapter(mContext, getSupportFragmentManager());
        mCustomViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mCustomViewPager);
        mTabPageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (!AlbumsDetailsActivity.bStatrted) {
            // Any selection mode on the outgoing cloud fragment is closed before the page changes.
            final MainViewerFragment currentPagerFragmentSelected = mPagerAdapter.getFragmentSelected();
            if (currentPagerFragmentSelected != null
                    && currentPagerFragmentSelected.mCurrentFragment != null
                    && currentPagerFragmentSelected.mCurrentFragment instanceof CloudGalleryFrag) {
                CloudGalleryFrag fragment = (CloudGalleryFrag) currentPagerFragmentSelected.mCurrentFragment;
                fragment.mTimeLineActionMode.finish();
                fragment.onExitSelectionMode();
                // Selecting the page that is already recorded only refreshes the cloud fragment's
                // data and skips the delayed rebuild.
                if (position == mPagerAdapter.getCurrentPositionSelected()) {
                    fragment.refreshData();
                    return;
                }
            }
            mPagerAdapter.setCurrentPositionSelected(position);
            // The 100 ms post runs the rebuild after the pager has settled. The force flag is
            // cleared only after showFragment has used it.
            mCustomViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFragment(mApplication.getGalleryFilter());
                    mIsForceRefresh = false;
                }
            }, 100);
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Set up {@link NavigationDrawerFragment}
     */
    private void setUpNavigationDrawer() {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
    }

    /**
     * Set up {@link Spinner}
     */
    private void setUpFilterSpinner() {
        List<GalleryFilter> mItems = new ArrayList<>();
        // Stops at SUB_TAGS, so the spinner lists only the filters declared before it. This is why
        // spinner positions and ordinals can be swapped in the rest of the class.
        for (GalleryFilter filter : GalleryFilter.values()) {
            if (filter == GalleryFilter.SUB_TAGS)
                break;
            mItems.add(filter);
        }

        final ToolbarSpinnerAdapter spinnerAdapter = new ToolbarSpinnerAdapter(MainActivity.this, mItems);
        mSpinnerFilter = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinnerFilter.setAdapter(spinnerAdapter);
        mSpinnerFilter.setOnItemSelectedListener(this);
        mSpinnerFilter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(Spinner parent, View view, int position, long id) {
        GalleryFilter filter = GalleryFilter.getValue(position);
        // TAGS is not a view in the pager: the spinner is set back to the current filter and a
        // separate screen opens instead, unless one is already running.
        if (filter == GalleryFilter.TAGS) {
            mSpinnerFilter.setSelectionItem(mApplication.getGalleryFilter().ordinal());
            if (!TagsActivity.mIsActivityStarted) {
                TagsActivity.startActivity(mContext);
            }
        } else {
            mIsForceRefresh = true;
            showFragment(filter);
            // The drawer adapter is reset to match the new filter.
            mNavigationDrawerFragment.resetAdapter(filter);
        }
    }

    @Override
    public void onAlbumItemClicked(AlbumsAdapter.AlbumsItem albumsItem, int position, MainPagerAdapter.TabName mTabNameWhenClick) {
        startTrackEvent(R.string.event_name_open_album);
        Intent intent = new Intent(mContext, AlbumsDetailsActivity.class);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_TAB_NAME_WHEN_CLICK ", mTabNameWhenClick);
        // Restarting sCurrentPositionSelected to start detail activity in Gallery selected
        AlbumsDetailsAdapter.sCurrentPositionSelected = AlbumsDetailsAdapter.POSITION_NOT_SET;
        startActivityForResult(intent, AlbumsDetailsActivity.REQUEST_CODE_ALBUMS_DETAILS);
    }

    @Override
    public void onPlaceClicked() {
        mContext.startTrackEvent(R.string.event_name_open_details_places);
        // The filter is set to SUB_PLACES before the details screen opens.
        // handleSaveStateGalleryFilter maps SUB_PLACES back to PLACES when this activity is
        // created again.
        mApplication.setGalleryFilter(GalleryFilter.SUB_PLACES);
        Intent intent = new Intent(mContext, PlacesDetailsActivity.class);
        startActivityForResult(intent, 1005);
    }

    @Override
    public void OnRefreshData() {
        mIsForceRefresh = true;
        showFragment(mApplication.getGalleryFilter());
    }

    /**
     * Handle all the view that need to be show to the user
     *
     * @param galleryFilter indicate which fragment has to be show
     */
    private void showFragment(GalleryFilter galleryFilter) {
        try {
            // The filter is stored before setUpFragment, so the fragment reads the new value. An
            // exception from any step, for example no selected fragment yet, is printed and the
            // rest of the steps are skipped.
            mApplication.setGalleryFilter(galleryFilter);
            mPagerAdapter.getFragmentSelected().setUpFragment(mIsForceRefresh);
            showMenu(galleryFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle {@link MenuItem} that need to be show in toolbar
     *
     * @param galleryFilter the filter that decides whether multi select is offered
     */
    private void showMenu(GalleryFilter galleryFilter) {
        // A null filter hides multi-select.
        if (galleryFilter == null) {
            mEnableMultiSelectationMenu.setVisible(false);
        } else if (mApplication.getCurrentTabName() == MainPagerAdapter.TabName.CLOUD &&
                (GcloudNotExistFragment.mLoginAction != null
                        && GcloudNotExistFragment.mLoginAction != GcloudNotExistFragment.LoginAction.USER_LOGIN)) {
            mEnableMultiSelectationMenu.setVisible(false);
        } else {
            switch (galleryFilter) {
                case PHOTOS_VIDEOS:
                case PHOTOS:
                case VIDEOS:
                case HIGHLIGHT:
                    mEnableMultiSelectationMenu.setVisible(true);
                    break;
                default:
                    mEnableMultiSelectationMenu.setVisible(false);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any filter logic runs.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            switch (mApplication.getGalleryFilter()) {
                case PHOTOS_VIDEOS:
                case PHOTOS:
                case VIDEOS:
                case HIGHLIGHT:
                    BaseFragment mCurrentFragment = mPagerAdapter.getFragmentSelected().mCurrentFragment;
                    // For the photo and video filters, a cloud fragment consumes back presses
                    // until all its views are closed, and only then does back switch to Albums.
                    // Any other fragment finishes the app. Filters not listed in this switch
                    // ignore back.
                    if (mCurrentFragment instanceof CloudGalleryFrag) {
                        CloudGalleryFrag cloudGalleryFrag = (CloudGalleryFrag) mCurrentFragment;
                        if (cloudGalleryFrag.isAllViewsClosed()) {
                            openAlbumFragment();
                        }
                    } else {
                        finishApp();
                    }
                    break;
                case ALBUMS:
                    finishApp();
                    break;
                case PLACES:
                    openAlbumFragment();
                    break;
            }
        }
    }

    /**
     * Open the Album Fragment
     */
    private void openAlbumFragment() {
        // Both the spinner and the stored filter are set, so the filter matches the spinner's
        // selection.
        mSpinnerFilter.setSelection(GalleryFilter.ALBUMS.ordinal());
        mApplication.setGalleryFilter(GalleryFilter.ALBUMS);
    }

    /**
     * Show the Interstitial Ads if its needed and then finish the Activity
     */
    private void finishApp() {
        // The interstitial is shown before the default back handling finishes the activity.
        mInterstitialAdUtility.show("");
        super.onBackPressed();
    }

    @Override
    public void onSuccessSwitchDevice(DeviceInfo deviceInfo, int position) {
        mApplication.setGalleryFilter(GalleryFilter.ALBUMS);
        mSpinnerFilter.setSelectionItem(GalleryFilter.ALBUMS.ordinal());
        // After a device switch, the image loader is recreated and the cloud tab's loader is
        // updated before anything reloads, so the new data goes through the new instances.
        mImageLoader = mUtility.setNewInstanceImageLoader();
        mPagerAdapter.getFragments()[MainPagerAdapter.TabName.CLOUD.ordinal()].updateFileGalleryLoader(MainPagerAdapter.TabName.CLOUD);
        mDatabaseProvider.setIsMainDevice();
        mIsForceRefresh = true;
        // From LOCAL, moving to the CLOUD page makes onPageSelected do the forced reload. On
        // CLOUD, the page does not change, so setUpFragment is called here instead.
        switch (mContext.mApplication.getCurrentTabName()) {
            case LOCAL:
                mPagerAdapter.setCurrentPositionSelected(MainPagerAdapter.TabName.CLOUD.ordinal());
                mCustomViewPager.setCurrentItem(mPagerAdapter.getCurrentPositionSelected());
                break;
            case CLOUD:
                mPagerAdapter.getFragmentSelected().setUpFragment(mIsForceRefresh);
                break;
        }
    }

    @Override
    public void onFailureSwitchDevice(HandleSwitchDevice.StatusHandleSwitchDevice status) {
        Toast.makeText(mContext, getString(status.getResMessageId()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Intent intent = null;
        // The drawer position indexes NavigationItem.values(), so the drawer rows must follow the
        // enum's declaration order.
        NavigationDrawerFragment.NavigationItem navigationItem = NavigationDrawerFragment.NavigationItem.values()[position];
        switch (navigationItem) {
            case HELP:
                intent = mUtility.getIntentForUrl("http://www.help.example/linker/links.aspx?linkid=359&SrcID=586");
                break;
            case SETTING:
                intent = new Intent(mContext, SettingsActivity.class);
                break;
            case VIEW_GALLERY_ONLINE:
                ShowAuthorizedWebView showAuthorizedWebView = new ShowAuthorizedWebView(mContext);
                // The web view is opened asynchronously, so the method returns without starting an
                // intent. A failure arrives in onFailureShowAuthorizedWebView.
                showAuthorizedWebView.execute();
                return;
            case FILTER_TAGS:
                TagsActivity.startActivity(mContext);
                break;
            case FILTER_FAVORITE:
                // The filter items switch the spinner and the fragment in place and leave the
                // intent null, so nothing is launched.
                mSpinnerFilter.setSelection(GalleryFilter.HIGHLIGHT.ordinal());
                showFragment(GalleryFilter.HIGHLIGHT);
                break;
            case FILTER_PLACES:
                mSpinnerFilter.setSelection(GalleryFilter.PLACES.ordinal());
                showFragment(GalleryFilter.PLACES);
                break;
            case OPEN_G_CLOUD:
                intent = mUtility.getIntentApp("com.obrono.gcloudbackup");
                // A null intent means the app could not be resolved, so its market page is opened
                // instead.
                if (intent == null) {
                    mUtility.openGCloudOnMarket();
                    return;
                }
                break;
        }
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onFailureShowAuthorizedWebView() {
        Toast.makeText(mContext, R.string.toast_failed_complete_register_operations, Toast.LENGTH_LONG).show();
        // After the failure, the view moves to the CLOUD tab.
        mPagerAdapter.setCurrentPositionSelected(MainPagerAdapter.TabName.CLOUD.ordinal());
        mCustomViewPager.setCurrentItem(mPagerAdapter.getCurrentPositionSelected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BaseActivity.REQUEST_CODE_LOCK) {
            // Lock results go to LockUtil and are not forwarded to any fragment.
            LockUtil.onActivityResult(mContext, resultCode, data);
        } else if (requestCode == TagsActivity.TAGS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // After a successful tags screen, the stored filter is taken again from the spinner's
            // current position.
            int selectedItemPosition = mSpinnerFilter.getSelectedItemPosition();
            GalleryFilter galleryFilter = GalleryFilter.getValue(selectedItemPosition);
            mApplication.setGalleryFilter(galleryFilter);
        } else if (requestCode == AlbumsDetailsActivity.REQUEST_CODE_TAGS_DETAILS && resultCode == RESULT_OK) {
            // nothing to forward to the fragments
        } else {
            try {
                // The flag is set before forwarding so that the following onResume does not
                // refresh. If forwarding throws, the flag is cleared and onResume does its full
                // refresh.
                mIsActivityResultCall = true;
                mPagerAdapter.getFragmentSelected().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                mIsActivityResultCall = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad resources are released when the activity is destroyed.
        mAdsLayout.destroyAds();
    }

    @Override
    public void onAdsLoadedSuccessfully(final int height) {
        try {
            // The banner height is passed to the selected fragment; an exception, for example when
            // no fragment is selected yet, is only printed.
            mPagerAdapter.getFragmentSelected().onAdsLoadedSuccessfully(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
