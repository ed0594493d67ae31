/*
 * Shows the contents of one album or tag as a row of tabs, one tab per album or tag, with each
 * page backed by a fragment that lists that entry's files. On creation it reads the tab kind from
 * the launching intent. It then builds the tab list from the application's shared albums cursor
 * or, if that cursor is missing or closed, starts FilesGalleryLoader and builds the list in
 * onLoadFinished. Building the tabs switches the filter from ALBUMS or TAGS to FOLDER_PREFIX or
 * SUB_TAGS, so later loader results go to the selected page's fragment instead. Selecting a page
 * points the loader and application state at that entry, and leaving restores the list-level
 * filter and returns RESULT_OK with a refresh flag.
 */
package com.obrono.gallery.UI.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.AdsLayout;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.TabPageIndicator;
import com.obrono.gallery.Loader.FilesGalleryLoader;
import com.obrono.gallery.UI.Adapter.AlbumsAdapter;
import com.obrono.gallery.UI.Adapter.AlbumsDetailsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.UI.Fragment.CloudGalleryFrag;
import com.obrono.gallery.UI.Pager.CustomViewPager;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AlbumsDetailsActivity extends BaseActivity implements
        FilesGalleryLoader.LoaderCallbacks, CloudGalleryFrag.OnRefreshData,
        ViewPager.OnPageChangeListener, AdsLayout.AdsLoaded {


    /**
     * Cleared in finshActivity and onDestroy; nothing in this class sets it true.
     */
    public static volatile boolean bStatrted = false;
    public static final String EXTRA_ALBUMS_ID = "EXTRA_ALBUMS_ID";
    /**
     * The key string ends with a space, so senders must use this constant rather than retyping the
     * text.
     */
    public static final String EXTRA_TAB_NAME_WHEN_CLICK = "EXTRA_TAB_NAME_WHEN_CLICK ";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final int DEFAULT_POSITION = 0;
    public static final int REQUEST_CODE_ALBUMS_DETAILS = 1002;
    public static final int REQUEST_CODE_TAGS_DETAILS = 1003;
    /**
     * Passed to setOffscreenPageLimit, so up to four pages on each side of the current one keep
     * their fragments.
     */
    private static final int NUMBER_PAGER_ITEMS = 4;


    public TagsAdapter.TagsItem mTagsItem;
    public FilesGalleryLoader mFilesGalleryLoader;
    /**
     * Set by OnRefreshData and sent back as the user_make_action extra when the activity finishes.
     */
    public boolean mIsDataRefreshed;

    private GalleryFilter mGalleryFilter;
    private TabPageIndicator mTabPageIndicator;
    private CustomViewPager mCustomViewPager;
    private CloudGalleryFrag mCloudGalleryFrag;
    private AlbumsDetailsAdapter mPagerAdapter;
    private MainPagerAdapter.TabName mTabName;

    private List<AlbumsAdapter.AlbumsItem> mAlbumsItems;
    private ArrayList<String> mCameraFolders;
    /**
     * Holds the album or tag list rows; starts as the application's shared cursor and is replaced
     * by the loader's cursor while the filter is still ALBUMS or TAGS.
     */
    private Cursor mAlbumsCursor;
    private LinearLayout mLyProgressBar;
    private AdsLayout mAdsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_details);

        setUpToolbar();
        setBackForToolbar();

        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_pager_main);
        mCustomViewPager = (CustomViewPager) findViewById(R.id.custom_pager_main);
        mLyProgressBar = (LinearLayout) findViewById(R.id.ly_progress_load_albums);
        // Stays visible until setupTabsName finds an open cursor and hides it.
        mLyProgressBar.setVisibility(View.VISIBLE);

        mAdsLayout = new AdsLayout(mContext);
        mAdsLayout.createView();
        mFilesGalleryLoader = new FilesGalleryLoader(mContext, this);

        mTabName = (MainPagerAdapter.TabName) getIntent().getSerializableExtra(EXTRA_TAB_NAME_WHEN_CLICK);
        mFilesGalleryLoader.setTabName(mTabName);

        mCameraFolders = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames));
        // If this shared cursor is open, setupTabsName below builds the tabs at once; otherwise it
        // starts the loader and the tabs are built in onLoadFinished.
        mAlbumsCursor = mApplication.getAlbumsCursorShared();
        //init variables for tags
        if (mTabName == MainPagerAdapter.TabName.TAGS) {
            setToolbarTitle(GalleryFilter.TAGS.getName());
            mGalleryFilter = GalleryFilter.TAGS;

            mTagsItem = mApplication.getTagsItem();
            // Without a stored tag item, no tag id or prefix is set before the first load.
            if (mTagsItem != null) {
                mFilesGalleryLoader.setTagId(mTagsItem.tagId);
                mFilesGalleryLoader.setPrefixString(mTagsItem.tagName);
            }

        } else {
            //init variables for albums
            setToolbarTitle(GalleryFilter.ALBUMS.getName());
            mGalleryFilter = GalleryFilter.ALBUMS;
        }
        // Must come before setupTabsName, since a load it starts uses this filter, and
        // onLoadFinished treats ALBUMS or TAGS results as the tab list.
        mFilesGalleryLoader.setFilterType(mGalleryFilter);

        setupTabsName();

    }

    /**
     * Set when onActivityResult forwards a result to the fragment; onActivityResult runs before
     * onResume, so the next onResume skips hiding the calendar and publishing ads once and then
     * clears the flag.
     */
    private boolean mIsActivityResultCall = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsActivityResultCall) {
            mIsActivityResultCall = false;
        } else {
            if (mCloudGalleryFrag != null && mCloudGalleryFrag.mCalendarLayout != null) {
                mCloudGalleryFrag.mCalendarLayout.hide();

            }
            mAdsLayout.publishAds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.enableMultiSelectAction:
                // Without a current fragment the item is still reported as handled and nothing
                // happens.
                if (mCloudGalleryFrag != null) {
                    mCloudGalleryFrag.handleMultiSelect(true);
                    mCloudGalleryFrag.mTimeLineActionMode.startActionMode();
                    isHandled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Empty and without a super call, so this activity writes nothing to the saved-state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseActivity.REQUEST_CODE_LOCK) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        } else {
            startTrack();
            // Only successful results that carry data reach the fragment; any other non-lock
            // result just restarts screen tracking.
            if (data != null && resultCode == RESULT_OK && null != mCloudGalleryFrag) {
                mIsActivityResultCall = true;
                mCloudGalleryFrag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // inherts from loader
    @Override
    public void onLoadFinished(Cursor cursor) {
        try {
            // The filter is ALBUMS or TAGS only before the tabs exist, so the first result is the
            // tab list; after setUpTabPageIndicator switches the filter, results are the selected
            // page's files and go to its fragment.
            switch (mGalleryFilter) {
                case TAGS:
                case ALBUMS:
                    mAlbumsCursor = cursor;
                    setupTabsName();
                    break;
                case SUB_TAGS:
                case FOLDER_PREFIX:
                    mCloudGalleryFrag.onLoadFinished(cursor);
                    break;
                default:
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Any failure, such as having no current fragment yet, closes the activity through
            // finshActivity, which still returns RESULT_OK.
            finshActivity();
        }
    }

    private void setupTabsName() {
        try {
            // An open cursor means the list is already available; otherwise the loader is started
            // and this method runs again from onLoadFinished.
            if (mAlbumsCursor != null && !mAlbumsCursor.isClosed()) {
                mLyProgressBar.setVisibility(View.GONE);
                mAlbumsItems = new ArrayList<AlbumsAdapter.AlbumsItem>();
                mAlbumsCursor.moveToFirst();
                // The do-while reads the current row before testing moveToNext, so every row,
                // including the first, is read; on an empty cursor the first read throws, and the
                // catch below turns that into finish().
                do {
                    mAlbumsItems.add(getItem(mAlbumsCursor));
                } while (mAlbumsCursor.moveToNext());
                setUpTabPageIndicator();
            } else {
                mFilesGalleryLoader.start();
            }
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    private AlbumsAdapter.AlbumsItem getItem(Cursor cursor) {
        AlbumsAdapter.AlbumsItem albumsItem = new AlbumsAdapter.AlbumsItem();

        // Reads _id and FolderPath by column name, so the cursor must carry both columns.
        albumsItem.albumId = cursor.getInt(cursor.getColumnIndex("_id"));
        albumsItem.folderName = cursor.getString(cursor.getColumnIndex("FolderPath"));
        if (mGalleryFilter == GalleryFilter.ALBUMS) {
            String lastFolder;
            // Example: "/storage/emulated/0/Pictures" splits into "", "storage", "emulated", "0",
            // "Pictures", so the title is "Pictures"; a path with fewer than two parts, such as
            // "Pictures" alone, falls back to the SD card string.
            String[] elements = albumsItem.folderName.split("/");
            lastFolder = mContext.getString(R.string.app_sd_card);
            if (elements.length > 1) {
                lastFolder = elements[elements.length - 1];
            }
            // Folder names listed in G9Constant.CameraFoldersNames, compared upper-cased, are all
            // titled with the app's Camera string.
            if (mCameraFolders.contains(lastFolder.toUpperCase(Locale.getDefault()))) {
                lastFolder = mContext.getString(R.string.app_Camera);
            }
            albumsItem.title = GSUtilities.upperCaeFirstLitter(lastFolder);
        } else {
            // Tags use the whole stored name as the title.
            albumsItem.title = GSUtilities.upperCaeFirstLitter(albumsItem.folderName);
        }
        return albumsItem;
    }

    private void setUpTabPageIndicator() {
        // Switching to the per-entry filter here is what sends later onLoadFinished results to the
        // fragment, and the application-wide copy is what onBackPressed and startTrack read.
        if (mGalleryFilter == GalleryFilter.ALBUMS) {
            mGalleryFilter = GalleryFilter.FOLDER_PREFIX;
        }
        if (mGalleryFilter == GalleryFilter.TAGS) {
            mGalleryFilter = GalleryFilter.SUB_TAGS;
        }
        mApplication.setGalleryFilter(mGalleryFilter);
        startTrack();

        mFilesGalleryLoader.setFilterType(mGalleryFilter);
        int currentItem = this.getIntent().getIntExtra(EXTRA_POSITION, DEFAULT_POSITION);

        // For tags the launching id takes priority over EXTRA_POSITION: with tab ids 4, 9 and 12
        // and id 9, page 1 is chosen; an id not in the list leaves EXTRA_POSITION in place.
        if (mGalleryFilter == GalleryFilter.SUB_TAGS) {
            int tagID = this.getIntent().getIntExtra(EXTRA_ALBUMS_ID, 0);
            int i = 0;
            for (AlbumsAdapter.AlbumsItem item : mAlbumsItems) {
                if (item.albumId == tagID) {
                    currentItem = i;
                    break;
                }
                i++;
            }
        }

        mPagerAdapter = new AlbumsDetailsAdapter(getSupportFragmentManager(), mAlbumsItems);
        // finshActivity resets the adapter's static sCurrentPositionSelected; the intent's
        // position is applied only when the adapter reports no selection yet.
        if (mPagerAdapter.getCurrentPositionSelected() == AlbumsDetailsAdapter.POSITION_NOT_SET) {
            mPagerAdapter.setCurrentPositionSelected(currentItem);
        }
        mCustomViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mCustomViewPager);
        mTabPageIndicator.setOnPageChangeListener(this);
        mCustomViewPager.setOffscreenPageLimit(NUMBER_PAGER_ITEMS);


        // A new pager starts on page 0, so moving to another page reports a page change that
        // reaches onPageSelected, while page 0 reports none; for page 0, onPageSelected is called
        // directly after 100 ms.
        if (mPagerAdapter.getCurrentPositionSelected() != DEFAULT_POSITION) {
            mCustomViewPager.setCurrentItem(mPagerAdapter.getCurrentPositionSelected());
        } else {
            mCustomViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(0);
                }
            }, 100);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving a page ends any selection mode on its fragment before the state moves to the new
        // entry.
        if (mCloudGalleryFrag != null) {
            mCloudGalleryFrag.mTimeLineActionMode.finish();
            mCloudGalleryFrag.onExitSelectionMode();
        }
        AlbumsAdapter.AlbumsItem albumsItem = mAlbumsItems.get(position);
        // For tags, the new tag is also stored in the application as a TagsItem built from the
        // tab's id and title.
        if (mGalleryFilter == GalleryFilter.SUB_TAGS) {
            TagsAdapter.TagsItem tagsItem = new TagsAdapter.TagsItem();
            tagsItem.tagId = albumsItem.albumId;
            tagsItem.tagName = albumsItem.title;
            mApplication.setTagsItem(tagsItem);
            mFilesGalleryLoader.setTagId(albumsItem.albumId);
        } else {
            mFilesGalleryLoader.setAlbumId(albumsItem.albumId);
        }
        mFilesGalleryLoader.setPrefixString(albumsItem.folderName);
        mApplication.setAlbumsItem(albumsItem);
        mPagerAdapter.setCurrentPositionSelected(position);
        // The selected fragment is read after a 100 ms delay; it loads through the loader only
        // when its cursor is missing or closed, and otherwise it just hides its progress view.
        mCustomViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudGalleryFrag = mPagerAdapter.getFragmentSelected();
                if (mCloudGalleryFrag != null) {
                    Cursor cursor = mCloudGalleryFrag.getGlobalCursor();
                    if (cursor == null || cursor.isClosed()) {
                        mFilesGalleryLoader.start();
                    } else {
                        mCloudGalleryFrag.hideProgress();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void OnRefreshData() {
        // Marks that the user changed data, so finshActivity reports it, then reloads the current
        // page.
        mIsDataRefreshed = true;
        mFilesGalleryLoader.start();
    }

    @Override
    public void onBackPressed() {
        // While the fragment still has views open, back does nothing here.
        if (mCloudGalleryFrag == null || mCloudGalleryFrag.isAllViewsClosed()) {
            mImageLoader.clearMemoryCache();
            mApplication.setAlbumsItem(null);
            mApplication.setTagsItem(null);
            // Restores the list-level filter that setUpTabPageIndicator replaced; other filters
            // are left as they are.
            switch (mApplication.getGalleryFilter()) {
                case FOLDER_PREFIX:
                    mApplication.setGalleryFilter(GalleryFilter.ALBUMS);
                    break;
                case SUB_TAGS:
                    mApplication.setGalleryFilter(GalleryFilter.TAGS);
                    break;
            }
            finshActivity();
        }
    }

    private void finshActivity() {
        bStatrted = false;
        // DEFAULT_POSITION - 1 is -1, below any valid page index.
        AlbumsDetailsAdapter.sCurrentPositionSelected = DEFAULT_POSITION - 1;
        Intent intent = new Intent();
        // The extra carries whether OnRefreshData ran during this visit.
        intent.putExtra("user_make_action", mIsDataRefreshed);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bStatrted = false;
    }

    @Override
    public void onAdsLoadedSuccessfully(int height) {
        // The ad height goes only to the current page's fragment; if none is set yet, it is
        // dropped.
        if (mCloudGalleryFrag != null) {
            mCloudGalleryFrag.onAdsLoadedSuccessfully(height);
        }
    }
}
