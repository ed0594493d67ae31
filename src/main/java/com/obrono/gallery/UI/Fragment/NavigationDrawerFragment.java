/*
 * Builds the navigation drawer: a menu list of NavigationItem rows, a list of the user's devices,
 * and a header showing the current device. onAttach stores the host activity as its callbacks and
 * builds the image options, onCreateView inflates and wires the views, and onActivityCreated fills
 * the header from stored values and starts a FilesPathLoader for the device list. onFileLoaded
 * reads that list, builds the device adapter and picks the current device. The host must call
 * setup before openDrawer, closeDrawer or lock. Picking a device runs HandleSwitchDevice, whose
 * result callbacks update the header and are passed on to the activity.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Loader.FilesPathLoader;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.DeviceListAdapter;
import com.obrono.gallery.UI.Adapter.NavigationDrawerAdapter;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.HandleSwitchDevice;
import com.obrono.gallery.Utility.UIUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * This instance is the listener for menu rows, device rows, header clicks, loader results and
 * switch results, so the adapters and helpers created here all call back into it.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerAdapter.NavigationDrawerCallbacks, DeviceListAdapter.DeviceSelectedCallbacks, View.OnClickListener, FilesPathLoader.FilesPathLoaderCallBack, HandleSwitchDevice.HandleSwitchDeviceCallBack {

    private static final int USER_CHANGE_TRANSITION = 500;
    /**
     * Timestamp read and reset by write(), so each log line shows the milliseconds since the
     * previous mark.
     */
    private long mLastTime;
    private BaseActivity mContext;

    private RecyclerView mDrawerList, mDeviceList;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    private TextView mTvDeviceName;
    private TextView mTvEmail;
    private RoundedImageView mImgCurrentDevice;
    private ImageButton mImgUserSwitcher;
    private FrameLayout mLyContainerHeader;
    private ImageView mImgHeader;

    /**
     * Null until onFileLoaded runs; showHideDrawerList does nothing unless this holds more than
     * one device.
     */
    private ArrayList<DeviceInfo> mListDevices;

    private NavigationDrawerAdapter mNavigationDrawerAdapter;

    private FilesPathLoader mFilesPathLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;
    private HandleSwitchDevice mHandleSwitchDevice;
    /**
     * Activity-side receiver set in onAttach; both switch result callbacks forward to it.
     */
    private HandleSwitchDevice.HandleSwitchDeviceCallBack mHandleSwitchDeviceCallBack;
    /**
     * Set in onFileLoaded to the device whose id matches the current device id, or to the first
     * device when none matches.
     */
    private DeviceInfo mCurrentDeviceInfo;

    /**
     * Cleared in onDetach, which is why selectItem checks it for null.
     */
    private NavigationDrawerAdapter.NavigationDrawerCallbacks mNavigationDrawerCallbacks;

    /**
     * Drawer menu entries. resetAdapter uses ordinal() as the adapter's selected position, so
     * changing the order of the constants changes which row it highlights.
     */
    public enum NavigationItem {

        OPEN_G_CLOUD(
                R.string.navigation_item_open_g_cloud,
                R.drawable.ic_open_in_new_white_24dp),

        VIEW_GALLERY_ONLINE(
                R.string.navigation_item_view_gallery_online,
                R.drawable.ic_access_time_white_24dp,
                true),

        FILTER_TAGS(
                R.string.gallery_filter_tags,
                R.drawable.ic_local_offer_white_24dp),

        FILTER_FAVORITE(
                R.string.gallery_filter_highlight,
                R.drawable.ic_favorite_n_white_24dp),

        FILTER_PLACES(
                R.string.gallery_filter_places,
                R.drawable.ic_place_white_24dp,
                true),

        SETTING(
                R.string.navigation_item_setting,
                R.drawable.ic_settings_white_24dp),

        HELP(
                R.string.navigation_item_help,
                R.drawable.ic_live_help_white_24dp);

        private int resNameId;
        private int resDrawableId;
        /**
         * True only for VIEW_GALLERY_ONLINE and FILTER_PLACES; the others get false from the
         * two-argument constructor.
         */
        private boolean withSeparator;

        /**
         * Leaves both resource ids at 0 and the separator off; no constant here uses it.
         */
        NavigationItem() {
        }

        NavigationItem(int resNameId, int resDrawableId) {
            this.resNameId = resNameId;
            this.resDrawableId = resDrawableId;
            this.withSeparator = false;
        }

        NavigationItem(int resNameId, int resDrawableId, boolean withSeparator) {
            // Chains to the two-argument constructor, which sets the separator to false, and then
            // overrides it.
            this(resNameId, resDrawableId);
            this.withSeparator = withSeparator;
        }

        public int getResDrawableId() {
            return resDrawableId;
        }

        public int getResNameId() {
            return resNameId;
        }

        public boolean isWithSeparator() {
            return withSeparator;
        }
    }

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Start mark for the write() call at the end of this method.
        mLastTime = System.currentTimeMillis();

        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mLyContainerHeader = (FrameLayout) v.findViewById(R.id.ly_container_header);
        mDrawerList = (RecyclerView) v.findViewById(R.id.drawerList);
        mDeviceList = (RecyclerView) v.findViewById(R.id.deviceList);
        mImgHeader = (ImageView) v.findViewById(R.id.img_nav_header);
        // mContext is already set here because onAttach runs before onCreateView. The value from
        // getColorFromTheme is used as the header image resource.
        mImgHeader.setImageResource(UIUtil.getColorFromTheme(mContext, R.attr.drawableNavigationHeader));
        mImgCurrentDevice = (RoundedImageView) v.findViewById(R.id.img_user_photo_1);
        mTvDeviceName = (TextView) v.findViewById(R.id.tv_nav_device_name);
        mTvEmail = (TextView) v.findViewById(R.id.tv_nav_email);
        mImgUserSwitcher = (ImageButton) v.findViewById(R.id.img_user_switcher);

        long time = System.currentTimeMillis();
        Log.d("Time", "mTvEmail :: " + String.valueOf((System.currentTimeMillis() - time)));

        // Both lists get their layout managers now; the device list gets its adapter only after
        // the loader delivers the list.
        handleViewDrawerList();
        handleViewDeviceList();

        mImgCurrentDevice.setOnClickListener(this);
        mImgUserSwitcher.setOnClickListener(this);
        // This header listener is removed again by hideArrowDownSwitch when onActivityCreated
        // starts the loader.
        mImgHeader.setOnClickListener(this);

        write("NavigationDrawerFragment");
        return v;
    }

    /**
     * Logs the elapsed time since mLastTime under the given label, then resets the mark, so
     * successive calls give per-step durations.
     */
    private void write(String method) {
        Log.d("Time", method + " :: " + String.valueOf((System.currentTimeMillis() - mLastTime)));
        mLastTime = System.currentTimeMillis();
    }

    private void handleViewDrawerList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        mDrawerList.setHasFixedSize(true);
        mNavigationDrawerAdapter = new NavigationDrawerAdapter(mContext);
        mNavigationDrawerAdapter.setNavigationDrawerCallbacks(this);
        mDrawerList.setAdapter(mNavigationDrawerAdapter);
    }

    private void handleViewDeviceList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDeviceList.setLayoutManager(layoutManager);
        mDeviceList.setHasFixedSize(true);
    }

    /**
     * Uses the deprecated Activity overload; it runs before onCreateView, so the fields set here
     * are ready when the views are built.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mContext = (BaseActivity) getActivity();

            // Shows the default device icon while loading and on failure, caches on disc and in
            // memory, and decodes to RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888).
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.device_default_icon)
                    .showImageOnFail(R.drawable.device_default_icon)
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Both casts sit in the try, so a host missing either interface ends up in the catch
            // below, which throws a new ClassCastException.
            mNavigationDrawerCallbacks = (NavigationDrawerAdapter.NavigationDrawerCallbacks) activity;
            mHandleSwitchDeviceCallBack = (HandleSwitchDevice.HandleSwitchDeviceCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so both mContext and the header views exist here.
        mImageLoader = mContext.mUtility.getImageLoader();
        mFilesPathLoader = new FilesPathLoader(mContext, this);
        // The header first shows the stored user name and the local device; onFileLoaded may
        // replace them once the list arrives.
        mTvEmail.setText(mContext.mSharedPreferencesProvider.getStringPreferences("userName", ""));
        mImageLoader.displayImage(mContext.mUtility.getDeviceThumb(), mImgCurrentDevice, mDisplayImageOptions);
        mTvDeviceName.setText(mContext.mUtility.getDeviceName());

        // The file name has to be set before startGetListOfDevices calls start().
        mFilesPathLoader.setFilesName(FilesPathLoader.FilesName.DEVICE_INFO_LIST);
        startGetListOfDevices();
    }

    public void startGetListOfDevices() {
        // Hides the switcher while the list loads; onFileLoaded shows it again only when there are
        // two or more devices.
        hideArrowDownSwitch();

        mFilesPathLoader.start();
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    /**
     * Users of this fragment must call this method to set up the
     * navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // This container view is the drawer that openDrawer, closeDrawer, isDrawerOpen and
        // selectItem open, close or query.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The theme's colorPrimaryDark attribute is resolved to a resource and then to a color for
        // the status bar behind the drawer.
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(
                UIUtil.getColorFromTheme(mContext, android.support.design.R.attr.colorPrimaryDark)));

        //noinspection deprecation
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R
                .string.app_name, R.string.app_name) {
            // The options menu is rebuilt on close and on open. isAdded() guards getActivity(),
            // which would return null once the fragment is detached.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted to run after the current layout pass, so the toggle icon matches the
                // drawer state restored by then.
                mActionBarDrawerToggle.syncState();
            }
        });

        // With the toggle as the listener, drawer slides and state changes update the toolbar
        // icon.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    public void openDrawer() {
        // Needs setup() to have run first, or mDrawerLayout is null.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, selectItem still closes the drawer and highlights the row but skips the
        // activity call.
        mNavigationDrawerCallbacks = null;
    }

    /**
     * Records the position, closes the drawer if setup has run, tells the activity, then
     * highlights the row. The adapter cast holds because handleViewDrawerList set a
     * NavigationDrawerAdapter.
     */
    void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mNavigationDrawerCallbacks != null) {
            mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(position);
        }

        ((NavigationDrawerAdapter) mDrawerList.getAdapter()).selectPosition(position);
    }

    public boolean isDrawerOpen() {
        // Returns false before setup() because mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * true keeps the drawer closed and ignores swipes; false allows swipes again and closes any
     * open drawer.
     */
    public void lock(boolean lock) {
        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by NavigationDrawerAdapter when a row is tapped; the work happens in selectItem.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.mDrawerLayout = drawerLayout;
    }

    /**
     * Closes the drawer, then asks a new HandleSwitchDevice to switch to the picked device. The
     * position is stored so the success callback can highlight that row.
     */
    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo, int position) {

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        mHandleSwitchDevice = new HandleSwitchDevice(mContext, this);
        mHandleSwitchDevice.setDeviceInfo(deviceInfo);
        mHandleSwitchDevice.setDevicePosition(position);
        mHandleSwitchDevice.switchTo(deviceInfo.getDeviceID());
    }

    @Override
    public void onClick(View v) {
        // The device photo only closes the drawer; the switcher arrow and the header toggle
        // between the menu list and the device list.
        switch (v.getId()) {
            case R.id.img_user_photo_1:
                closeDrawer();
                break;
            case R.id.img_user_switcher:
            case R.id.img_nav_header:
                showHideDrawerList();
                break;
        }
    }

    /**
     * Swaps the menu list and the device list. With 0 or 1 devices, or before the list loads,
     * nothing changes. The arrow points up while the device list is shown.
     */
    private void showHideDrawerList() {
        if (mListDevices != null && mListDevices.size() > 1) {
            if (mDrawerList.getVisibility() == View.VISIBLE) {
                mDrawerList.setVisibility(View.GONE);
                mDeviceList.setVisibility(View.VISIBLE);
                mImgUserSwitcher.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
            } else {
                mDrawerList.setVisibility(View.VISIBLE);
                mDeviceList.setVisibility(View.GONE);
                mImgUserSwitcher.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
            }
        }
    }

    private void showArrowDownSwitch() {
        // Re-enables the header click that hideArrowDownSwitch removed.
        mImgHeader.setOnClickListener(this);
        mImgUserSwitcher.setVisibility(View.VISIBLE);
    }

    private void hideArrowDownSwitch() {
        mImgHeader.setOnClickListener(null);
        mImgUserSwitcher.setVisibility(View.GONE);
    }

    /**
     * Any exception is caught and printed, so a failed read leaves the header with the values set
     * in onActivityCreated.
     */
    @Override
    public void onFileLoaded(File file) {
        try {
            // user email
            mTvEmail.setText(mContext.mSharedPreferencesProvider.getStringPreferences("userName", ""));

            // list devices
            mListDevices = mContext.mDataStorage.readDeviceInfoList(file);

            // With an empty or null list this returns before an adapter is made, so mDeviceList
            // stays without an adapter. With one device the adapter is built but the switcher
            // stays hidden.
            if (mListDevices == null || mListDevices.isEmpty()) {
                hideArrowDownSwitch();
                return;
            } else if (mListDevices.size() == 1) {
                hideArrowDownSwitch();
            } else {
                showArrowDownSwitch();
            }

            // set adapter
            createListDevicesAdapter();

            // If either id is missing, forceSetCurrentDeviceId runs before the current id is read
            // below.
            if (GSUtilities.isNullOrEmpty(mContext.mUtility.getCurrentDeviceId())
                    || GSUtilities.isNullOrEmpty(mContext.mUtility.getDeviceID())) {
                mContext.mUtility.forceSetCurrentDeviceId();
            }

            String currentDeviceId = mContext.mUtility.getCurrentDeviceId();
            mCurrentDeviceInfo = null;
            // Linear search by device id. For example, with [A, B, C] and current id B, the match
            // is at i = 1, so row 1 is highlighted and the loop stops.
            for (int i = 0; i < mListDevices.size(); i++) {
                DeviceInfo deviceInfo = mListDevices.get(i);
                if (deviceInfo.getDeviceID().equals(currentDeviceId)) {
                    mCurrentDeviceInfo = deviceInfo;
                    ((DeviceListAdapter) mDeviceList.getAdapter()).selectPosition(i);
                    break;
                }
            }

            // With no matching id, the header falls back to the first device.
            if (mCurrentDeviceInfo == null) {
                mCurrentDeviceInfo = mListDevices.get(0);
            }

            // Stores the device on the photo view under the R.string.device_info key;
            // onSuccessSwitchDevice replaces it after a switch.
            mImgCurrentDevice.setTag(R.string.device_info, mCurrentDeviceInfo);

            setCurrentDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mCurrentDeviceInfo to be non-null; onFileLoaded sets it just before calling this.
     */
    private void setCurrentDeviceInfo() {
        mImageLoader.displayImage(mCurrentDeviceInfo.getDeviceThumbLarge(mContext), mImgCurrentDevice, mDisplayImageOptions);
        mTvDeviceName.setText(mCurrentDeviceInfo.getDeviceName());
    }

    /**
     * A new adapter is made on every load, replacing any earlier one and its list.
     */
    private void createListDevicesAdapter() {
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(mContext, mListDevices);
        deviceListAdapter.setDeviceSelectedCallbacks(this);
        mDeviceList.setAdapter(deviceListAdapter);
    }

    /**
     * Updates the header, the highlighted row and the photo tag, then passes the result on to the
     * activity. The final toggle switches from the device list back to the menu list, since the
     * pick was made there.
     */
    @Override
    public void onSuccessSwitchDevice(DeviceInfo deviceInfo, int position) {
        mImageLoader.displayImage(deviceInfo.getDeviceThumbLarge(mContext), mImgCurrentDevice, mDisplayImageOptions);
        mTvDeviceName.setText(deviceInfo.getDeviceName());
        ((DeviceListAdapter) mDeviceList.getAdapter()).selectPosition(position);
        mImgCurrentDevice.setTag(R.string.device_info, deviceInfo);

        mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(deviceInfo, position);

        showHideDrawerList();
    }

    /**
     * Passes the failure status to the activity, then toggles the lists in the same way as on
     * success.
     */
    @Override
    public void onFailureSwitchDevice(HandleSwitchDevice.StatusHandleSwitchDevice status) {
        mHandleSwitchDeviceCallBack.onFailureSwitchDevice(status);

        showHideDrawerList();
    }

    /**
     * Starts from position 0 (OPEN_G_CLOUD). HIGHLIGHT selects FILTER_FAVORITE (ordinal 3), PLACES
     * selects FILTER_PLACES (ordinal 4), and any other filter keeps 0.
     */
    public void resetAdapter(GalleryFilter galleryFilter) {
        mNavigationDrawerAdapter.mSelectedPosition = 0;
        switch (galleryFilter){

            case HIGHLIGHT:
                mNavigationDrawerAdapter.mSelectedPosition = NavigationDrawerFragment.NavigationItem.FILTER_FAVORITE.ordinal();
                break;
            case PLACES:
                mNavigationDrawerAdapter.mSelectedPosition = NavigationDrawerFragment.NavigationItem.FILTER_PLACES.ordinal();
                break;
            default:
                break;
        }
        // Redraws the rows so the new highlight shows.
        mNavigationDrawerAdapter.notifyDataSetChanged();
    }
}
