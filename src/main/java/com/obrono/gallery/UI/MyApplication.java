/*
 * Holds application-wide state. On creation it stores a static app context, loads the preferences
 * wrapper, installs an analytics exception reporter as the default uncaught handler, builds the
 * video job queue and registers its own activity lifecycle callbacks, which only log. Setters for
 * tab, album, tag and gallery filter write through to preferences under fixed keys, and getters
 * reload from preferences when the in-memory value is null. It also keeps shared cursors and the
 * map of running video download jobs, keyed by job id, which the notification receiver uses to
 * cancel a download.
 */
package com.obrono.gallery.UI;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DownloadVideoJob;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.UI.Adapter.AlbumsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.Utility.AnalyticsExceptionParser;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.util.HashMap;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Static so getAppContext works without an instance; it stays null until onCreate has run.
     */
    private static Context mContext;
    /**
     * Shared cursors are only held here; this class neither opens nor closes them.
     */
    private Cursor mImagesCursorShared;
    private AlbumsAdapter.AlbumsItem mAlbumsItem;
    private TagsAdapter.TagsItem mTagsItem;
    private MainPagerAdapter.TabName mCurrentTabName;

    private Cursor mAlbumsCursorShared;
    /**
     * Created on first use by getTracker.
     */
    private Tracker sGaTracker;
    private JobManager mVideoJobManager;
    private G9SharedPreferences mSharedPreferences;
    // current mode 'Albums' / 'Tags'
    private GalleryFilter mGalleryFilter;

    // HashMap for the current Downloading Videos Jobs
    public HashMap<Integer, DownloadVideoJob> mDownloadingVideosJobs = new HashMap<>();

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and preferences must be set first: the exception reporter below is given
        // mContext, and the getters rely on mSharedPreferences.
        mContext = getApplicationContext();
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        setUncaughtExceptionParser();
        configureJobManagers();
        registerActivityLifecycleCallbacks(this);
    }

    private void setUncaughtExceptionParser() {
        // The reporter receives the previous default handler, so that handler still runs after the
        // exception is reported.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                getTracker(),Thread.getDefaultUncaughtExceptionHandler(), mContext);
        ((ExceptionReporter) myHandler).setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * Synchronized so that concurrent first calls create just one tracker.
     */
    synchronized public Tracker getTracker() {
        if (sGaTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Get tracker.
            sGaTracker = analytics.newTracker(R.xml.analytics_config);
            sGaTracker.enableAdvertisingIdCollection(true);
        }
        return sGaTracker;
    }

    private void configureJobManagers() {
        Configuration configuration; //Custom logger
        // The custom logger's methods are empty, so job queue log output is discarded even though
        // debug is reported as enabled.
        configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                    }

                    @Override
                    public void e(String text, Object... args) {
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)
                .consumerKeepAlive(120)//wait 2 minute
                .id("video")
                .build();

        mVideoJobManager = new JobManager(this, configuration);
    }

    public JobManager getVideoJobManager() {
        return mVideoJobManager;
    }

    public void setImagesCursorShared(Cursor cursor) {
        this.mImagesCursorShared = cursor;
    }

    public void setAlbumsCursorShared(Cursor cursor) {
        this.mAlbumsCursorShared = cursor;
    }

    public Cursor getImagesCursorShared() {
        return this.mImagesCursorShared;
    }

    public Cursor getAlbumsCursorShared() {
        return this.mAlbumsCursorShared;
    }

    public void setCurrentTabName(MainPagerAdapter.TabName currentTabName) {
        // The preference is written before the field, under the key that getCurrentTabName reads
        // back.
        mSharedPreferences.setObjectPreferences("app_tab_selected", currentTabName);
        mCurrentTabName = currentTabName;

    }

    public MainPagerAdapter.TabName getCurrentTabName() {
        if (mCurrentTabName == null) {
            // Read from preferences only while the field is null, with LOCAL as the default when
            // nothing was saved.
            mCurrentTabName = (MainPagerAdapter.TabName) mSharedPreferences.getObjectPreferences("app_tab_selected", MainPagerAdapter.TabName.LOCAL);
        }
        return mCurrentTabName;
    }

    public boolean isTabLocal() {
        // Both checks go through getCurrentTabName and so also trigger its lazy load.
        return (getCurrentTabName() == MainPagerAdapter.TabName.LOCAL);
    }

    public boolean isTabCloud() {
        return (getCurrentTabName() == MainPagerAdapter.TabName.CLOUD);
    }

    public void setAlbumsItem(AlbumsAdapter.AlbumsItem albumsItem) {
        mSharedPreferences.setObjectPreferences("app_album_item", albumsItem);
        this.mAlbumsItem = albumsItem;
    }

    public AlbumsAdapter.AlbumsItem getAlbumsItem() {
        // Reads the mGalleryFilter field directly, not getGalleryFilter, so the saved album is
        // reloaded only when the filter is already in memory and equals FOLDER_PREFIX; otherwise
        // the current field, possibly null, is returned.
        if (mGalleryFilter != null) {
            if (mGalleryFilter == GalleryFilter.FOLDER_PREFIX
                && mAlbumsItem == null) {
                mAlbumsItem = (AlbumsAdapter.AlbumsItem) mSharedPreferences.getObjectPreferences("app_album_item", new AlbumsAdapter.AlbumsItem());
                // A loaded item with a null title counts as no saved album, so null is returned
                // and preferences are read again on the next call.
                if (mAlbumsItem.title == null) {
                    mAlbumsItem = null;
                }
            }
        }
        return mAlbumsItem;
    }

    public void setTagsItem(TagsAdapter.TagsItem mTagsItem) {
        mSharedPreferences.setObjectPreferences("app_tag_item", mTagsItem);
        this.mTagsItem = mTagsItem;
    }

    public TagsAdapter.TagsItem getTagsItem() {
        if (mTagsItem == null) {
            // Unlike getAlbumsItem, whatever comes back, including the default TagsItem, is kept
            // and returned.
            mTagsItem = (TagsAdapter.TagsItem) mSharedPreferences.getObjectPreferences("app_tag_item", new TagsAdapter.TagsItem());
        }
        return mTagsItem;
    }

    public void setGalleryFilter(GalleryFilter galleryFilter) {
        mSharedPreferences.setObjectPreferences("app_gallery_filter", galleryFilter);
        this.mGalleryFilter = galleryFilter;
    }

    public GalleryFilter getGalleryFilter() {
        if (mGalleryFilter == null) {
            // Defaults to ALBUMS when no filter was saved.
            mGalleryFilter = (GalleryFilter) mSharedPreferences.getObjectPreferences("app_gallery_filter", GalleryFilter.ALBUMS);
        }
        return mGalleryFilter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every lifecycle callback only logs the event under the class's simple name; none of them
        // changes state.
        Log.d(getClass().getSimpleName(), "onActivityCreated");

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(getClass().getSimpleName(), "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityDestroyed");
    }
}
