/*
 * Builds Android cursor loaders for gallery data and passes each finished cursor to one callback.
 * Callers first set the tab, the filter and any album, tag, prefix or file values through the
 * setters, then call start. start works out a loader id and the two query flags, then restarts
 * that loader 100 ms later with this object as its callbacks. onCreateLoader picks the source from
 * the current fields: the local media or tag handlers for the LOCAL tab or a tag filter, a content
 * provider URI on the main device, and the device database otherwise.
 */
package com.obrono.gallery.Loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Provider.DataBaseHandler;
import com.obrono.gallery.Provider.LocalMediaDBHandler;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.Utility.G9Log;

public class FilesGalleryLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Receives only the cursors whose loader id matches mLoaderIdSelected.
     */
    private LoaderCallbacks mLoaderCallbacks;
    private BaseActivity mContext;
    private G9Log mLog;

    private DataBaseHandler mDataBaseHandler;
    private LocalMediaDBHandler mLocalMediaDBHandler;
    private TagsDBHandler mTagsDBHandler;
    private Handler mHandler;

    private MainPagerAdapter.TabName mTabName;
    private GalleryFilter mFilterType;
    /**
     * Id chosen by the latest start call; onLoadFinished ignores results from loaders with any
     * other id.
     */
    private int mLoaderIdSelected;
    private int mTagId;
    private int mAlbumId;
    private Uri mFilePath;
    private boolean mIsContainsLocations;
    private boolean mIsHighlighted;
    private String mPrefixString;

    public FilesGalleryLoader(BaseActivity context, LoaderCallbacks loaderCallbacks) {
        mContext = context;
        mLog = new G9Log(getClass());

        mLoaderCallbacks = loaderCallbacks;

        // The device database handler is opened with the name supplied by the activity's mUtility.
        mDataBaseHandler = new DataBaseHandler(mContext, mContext.mUtility.getDeviceDBName());
        mLocalMediaDBHandler = new LocalMediaDBHandler(mContext);
        mTagsDBHandler = new TagsDBHandler(mContext);
        // A Handler built with no arguments is bound to the looper of the constructing thread, so
        // start's delayed restart runs on that thread.
        mHandler = new Handler();
    }

    public void setTabName(MainPagerAdapter.TabName tabName) {
        mTabName = tabName;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // setTabName must have been called before a loader is created, because mTabName is
        // dereferenced here without a null check.
        Log.d("DDD", "onCreateLoader" + mTabName.name());
        Loader<Cursor> loader;

        // A tag filter takes this branch even on a non-LOCAL tab, so tag queries always go to the
        // local tag handler.
        if (mTabName == MainPagerAdapter.TabName.LOCAL || mFilterType == GalleryFilter.TAGS || mFilterType == GalleryFilter.SUB_TAGS) {
            loader = new CursorLoader(mContext) {

                @Override
                public Cursor loadInBackground() {
                    Cursor cursor = null;
                    // Any exception from a handler is printed and leaves cursor null, so the
                    // callback receives null rather than an error.
                    try {

                        switch (mFilterType) {
                            case ALBUMS:
                                cursor = mLocalMediaDBHandler.Provider_getGalleryFolders();
                                break;
                            case PHOTOS_VIDEOS:
                            case PHOTOS:
                            case VIDEOS:
                            case FOLDER_PREFIX:
                            case SUB_PLACES:
                                // The five file-listing filters share one query and differ only by
                                // getFileType and the two flags that start derives; mAlbumId is
                                // passed for every one of them.
                                cursor = mLocalMediaDBHandler.getGalleryFiles(0, mFilterType.getFileType(), mPrefixString, mIsHighlighted, mIsContainsLocations, mAlbumId);
                                break;
                            case PLACES:
                                cursor = mLocalMediaDBHandler.getLocalGalleryLocations();
                                break;
                            case HIGHLIGHT:
                                cursor = mLocalMediaDBHandler.getFavorites();
                                break;
                            case TAGS:
                                cursor = mTagsDBHandler.getTagsWithFiles();
                                break;
                            case SUB_TAGS:
                                cursor = mTagsDBHandler.getFilesCursorFromTag(mTagId);
                                break;
                            case SINGLE_FILE:
                                cursor = mLocalMediaDBHandler.getSingleFile(mFilePath);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
            };
        } else if (mContext.mUtility.isMainDevice()) {
            try {
                Uri.Builder uribuilder = new Uri.Builder();
                uribuilder.scheme("content");
                uribuilder.authority("com.obrono.gcloudbackup.GCloudContentProvider");
                // The projection array carries query arguments instead of column names, in the
                // same order as the local getGalleryFiles call but without the album id.
                String[] projection = new String[]{"0", String.valueOf(mFilterType.getFileType()), mPrefixString, String.valueOf(mIsHighlighted), String.valueOf(mIsContainsLocations)};

                uribuilder.path(mFilterType.getUriPath());
                Uri uri = uribuilder.build();
                loader = new CursorLoader(mContext, uri, projection, null, null, null);
            } catch (Exception e) {
                // If the URI or projection cannot be built, for example because mFilterType is
                // null, a loader that yields null is used instead.
                loader = sendEmptyCursor();
            }
        } else {
            loader = new CursorLoader(mContext) {

                @Override
                public Cursor loadInBackground() {
                    Cursor cursor = null;
                    try {
                        switch (mFilterType) {
                            case ALBUMS:
                                cursor = mDataBaseHandler.Provider_getGalleryFolders();
                                break;
                            case PHOTOS_VIDEOS:
                            case PHOTOS:
                            case VIDEOS:
                            case FOLDER_PREFIX:
                            case SUB_PLACES:
                                // The device database query takes no album argument, and this
                                // switch has no SINGLE_FILE or SUB_TAGS case, so those filters
                                // leave cursor null.
                                cursor = mDataBaseHandler.Provider_getGalleryFiles(0, mFilterType.getFileType(), mPrefixString, mIsHighlighted, mIsContainsLocations);
                                break;
                            case PLACES:
                                cursor = mDataBaseHandler.Provider_getLocationsList(0, mFilterType.getFileType(), mPrefixString, mIsHighlighted);
                                break;
                            case HIGHLIGHT:
                                // HIGHLIGHT returns no cursor on this path, so the callback
                                // receives null.
                                cursor = null;
                                break;
                            case TAGS:
                                cursor = mTagsDBHandler.getFilesCursorFromTag(mTagId);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
            };
        }
        return loader;
    }

    @NonNull
    private Loader<Cursor> sendEmptyCursor() {
        return new CursorLoader(mContext) {

            @Override
            public Cursor loadInBackground() {
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d("DDD", "onLoadFinished ...  : " + mLoaderIdSelected + "  loader.getId() :" + loader.getId());
        // Results from any loader other than the latest selected id are dropped, so only the
        // current selection reaches mLoaderCallbacks.
        if (mLoaderIdSelected == loader.getId()) {
            Log.d("DDD", "onLoadFinished" + mTabName.name());
            mLoaderCallbacks.onLoadFinished(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        System.out.print("");
    }

    public void start() {
        // The id and flags are updated while holding the activity's LoaderManager as the lock; the
        // delayed restart itself runs later, outside this lock.
        synchronized (mContext.getSupportLoaderManager()) {
            setLoaderIdSelected();

            // Both flags are recomputed on every start: only HIGHLIGHT sets mIsHighlighted, and
            // only SUB_PLACES sets mIsContainsLocations.
            mIsHighlighted = (mFilterType == GalleryFilter.HIGHLIGHT);
            mIsContainsLocations = (mFilterType == GalleryFilter.SUB_PLACES);
            // The runnable reads mLoaderIdSelected when it runs, so two start calls within 100 ms
            // both restart the later id.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // restartLoader replaces any existing loader with this id and calls
                    // onCreateLoader, which reads the fields as they are at that moment.
                    mContext.getSupportLoaderManager().restartLoader(mLoaderIdSelected, null, FilesGalleryLoader.this);
                }
            }, 100);
        }
    }

    /**
     * Album and tag filters use the absolute id, so an album id of -7 gives loader 7. Other
     * filters use the ordinal plus a tab offset.
     */
    private void setLoaderIdSelected() {
        if (mFilterType == GalleryFilter.FOLDER_PREFIX) {
            mLoaderIdSelected = Math.abs(mAlbumId);
        } else if (mFilterType == GalleryFilter.SUB_TAGS) {
            mLoaderIdSelected = Math.abs(mTagId);
        } else {
            // Offset the filter ordinal so cloud and local loaders use separate ids
            mLoaderIdSelected = mFilterType.ordinal();
            // For example, ordinal 2 gives id 12 on the CLOUD tab and 102 on any other tab.
            if (mTabName == MainPagerAdapter.TabName.CLOUD) {
                mLoaderIdSelected += 10;
            } else {
                mLoaderIdSelected += 100;
            }
        }
    }

    public void setFilterType(GalleryFilter filterType) {
        mFilterType = filterType;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public void setPrefixString(String prefixString) {
        mPrefixString = prefixString;
    }

    public void setFilePath(Uri filePath) {
        mFilePath = filePath;
    }

    /**
     * The cursor passed here can be null when a query throws or the filter has no matching case.
     */
    public interface LoaderCallbacks {
        void onLoadFinished(Cursor cursor);
    }

}
