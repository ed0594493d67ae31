/*
 * Shows a calendar panel with month and year wheels and keeps those wheels in step with a grid of
 * dated media grouped under headers. setUpDates reads the earliest and latest media dates from the
 * local media database, the tags database, the content provider or the device database, and turns
 * them into a History of years and months. setUpSpinners then fills both wheels from that History.
 * changeSpinnerValues maps a visible grid position to wheel positions on a worker thread, and
 * finishing a month wheel scroll maps the chosen month back to a grid position through the header
 * map. setupView must run before show, hide, isAnimated or resetView, and setUpDates before
 * setUpSpinners, because each reads fields the earlier call sets.
 */
package com.obrono.gallery.Entity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.CircularReveal.widget.RevealLinearLayout;
import com.obrono.gallery.Libraries.Material.widget.FloatingActionButton;
import com.obrono.gallery.Libraries.SpinnerWheel.AbstractWheel;
import com.obrono.gallery.Libraries.SpinnerWheel.OnWheelScrollListener;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersGridView;
import com.obrono.gallery.Provider.DataBaseHandler;
import com.obrono.gallery.Provider.LocalMediaDBHandler;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.AlbumsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.SpinnerMonthAdapter;
import com.obrono.gallery.UI.Adapter.SpinnerYearAdapter;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.SliderUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Acts as the click listener of the calendar button only; the close and today buttons get their
 * own listeners in setupView.
 */
public class CalendarGalleryLayout implements View.OnClickListener {
    private AbstractWheel mMonthSpinner;
    private AbstractWheel mYearSpinner;
    public View mMainView;
    public FloatingActionButton mCalendarFloatingButton;
    public BaseActivity mContext;
    public RevealLinearLayout mLySlidersHolder;
    public FloatingActionButton mBtnClose;
    public FloatingActionButton mBtnToday;
    public StickyGridHeadersGridView mGridView;
    private CalendarAnimation mCalendarAnimation;
    private History mHistory;
    /**
     * Header time in milliseconds to the grid position of that header, supplied by
     * setHeadersPosition; read by worker threads and by the month wheel listener.
     */
    private Map<Long, Integer> mHeadersPosition;
    /**
     * Wheel indexes of the current year and month: setUpSpinners resets them to the last items,
     * and setUpYearMonthPosition rewrites them on a worker thread before a posted runnable reads
     * them on the handler's thread.
     */
    private int mCurrentYearPosition;
    private int mCurrentMonthPosition;
    private MainPagerAdapter.TabName mTabName;
    private Handler mHandler;
    /**
     * Latest worker started by changeSpinnerValues; posted runnables compare themselves against it
     * to drop stale results.
     */
    private Thread mThread;
    private DataBaseHandler mDataBaseHandler;
    private LocalMediaDBHandler mLocalMediaDBHandler;
    private TagsDBHandler mTagsDBHandler;

    public CalendarGalleryLayout(BaseActivity context, View view) {
        mMainView = view;
        mContext = context;
        // The handler is bound to the looper of the thread that builds this object, so wheel
        // updates posted from workers run on that thread.
        mHandler = new Handler();
        mDataBaseHandler = new DataBaseHandler(mContext, mContext.mUtility.getDeviceDBName());
        mLocalMediaDBHandler = new LocalMediaDBHandler(mContext);
        mTagsDBHandler = new TagsDBHandler(mContext);
    }

    public void setupView() {
        // Every view is looked up inside mMainView; show, hide, isAnimated and resetView depend on
        // the mCalendarAnimation created at the end of this method.
        mLySlidersHolder = (RevealLinearLayout) mMainView.findViewById(R.id.ly_sliders_holder);
        mCalendarFloatingButton = (FloatingActionButton) mMainView.findViewById(R.id.calendarFloatingButton);
        mCalendarFloatingButton.setOnClickListener(this);
        mBtnClose = (FloatingActionButton) mMainView.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        mBtnToday = (FloatingActionButton) mMainView.findViewById(R.id.btn_today);
        mBtnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGridView != null) {
                    // Jumps the grid to its first item and syncs the wheels to the header at
                    // position 0 through the same worker path changeSpinnerValues uses for any
                    // position.
                    mGridView.setSelection(0);
                    changeSpinnerValues(0);
                }
            }
        });
        mCalendarAnimation = new CalendarAnimation(this);
    }

    public void show() {
        // Opens only when the panel is hidden and the calendar button is enabled; disabling that
        // button and enabling close makes repeated taps during the animation do nothing until hide
        // runs.
        if (!isShow() && mCalendarFloatingButton.isEnabled()) {
            mContext.startTrackEvent(R.string.event_name_calendar);
            mBtnClose.setEnabled(true);
            mCalendarFloatingButton.setEnabled(false);
            mCalendarAnimation.show();
        }
    }

    public void hide() {
        // Mirror of show: closes only once, then re-enables the calendar button so the panel can
        // be opened again.
        if (isShow() && mBtnClose.isEnabled()) {
            mBtnClose.setEnabled(false);
            mCalendarFloatingButton.setEnabled(true);
            mCalendarAnimation.hide();
        }
    }

    public void resetView(int height) {
        // Passes the height to the animation so it can recompute where the panel sits.
        mCalendarAnimation.setNewPositionAfterAdsLoaded(height);
    }

    public boolean isAnimated() {
        return mCalendarAnimation.isAnimated();
    }

    public boolean isShow() {
        // False before setupView has found the holder; after that, a visible holder means the
        // panel is shown.
        return mLySlidersHolder == null ? false : mLySlidersHolder.getVisibility() == View.VISIBLE;
    }

    public void setUpDates(GalleryFilter galleryFilter, AlbumsAdapter.AlbumsItem albumsItem) {
        // HIGHLIGHT and SUB_PLACES filters become the highlight and locations flags, and a null
        // album leaves an empty prefix and id 0.
        boolean isHighlight = galleryFilter == GalleryFilter.HIGHLIGHT;
        boolean isContainsLocations = galleryFilter == GalleryFilter.SUB_PLACES;
        String prefix = "";
        int albumId = 0;
        if (albumsItem != null) {
            prefix = albumsItem.folderName;
            albumId = albumsItem.albumId;
        }
        Calendar calendarFirst, calendarLast;
        mTabName = mContext.mApplication.getCurrentTabName();
        // The LOCAL tab reads the local media database with the album id; other tabs read the
        // content provider on the main device and the device database otherwise.
        if (mTabName == MainPagerAdapter.TabName.LOCAL) {
            calendarFirst = getCalendar("First", galleryFilter, prefix, albumId, isContainsLocations);
            calendarLast = getCalendar("Last", galleryFilter, prefix, albumId, isContainsLocations);
        }else {
            if (mContext.mUtility.isMainDevice()) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("content");
                builder.authority("com.obrono.gcloudbackup.GCloudContentProvider");
                builder.path("Gallery_GetDates");
                Uri newUri = builder.build();
                calendarFirst = getCalendar(newUri, "First", galleryFilter, prefix, isHighlight, isContainsLocations);
                calendarLast = getCalendar(newUri, "Last", galleryFilter, prefix, isHighlight, isContainsLocations);
            } else {
                boolean showOnlyCameraPhoto = false;
                calendarFirst = getCalendar("First", galleryFilter, prefix, showOnlyCameraPhoto, isHighlight, isContainsLocations);
                calendarLast = getCalendar("Last", galleryFilter, prefix, showOnlyCameraPhoto, isHighlight, isContainsLocations);
            }
        }
        // A non-positive time at either end replaces both with one current-time Calendar, so first
        // and last become the same object and the same instant.
        if (calendarFirst.getTimeInMillis() <= 0 || calendarLast.getTimeInMillis() <= 0) {
            calendarLast = Calendar.getInstance();
            calendarFirst = calendarLast;
        }
        // mHistory must be set here before setUpSpinners, which reads its years and months arrays.
        mHistory = SliderUtils.getRanges(calendarFirst, calendarLast);
    }

    /**
     * Same flow as the album variant but with the flags passed in; the TAGS tab reads the tags
     * database with the tag id, and other tabs use the same provider and device fallbacks.
     */
    public void setUpDates(GalleryFilter galleryFilter, TagsAdapter.TagsItem tagsItem
            , boolean isHighlight, boolean isContainsLocations) {
        Calendar calendarFirst, calendarLast;
        String prefix = "";
        int tagId = 0;
        if (tagsItem != null) {
            prefix = tagsItem.tagName;
            tagId = tagsItem.tagId;
        }
        mTabName = mContext.mApplication.getCurrentTabName();
        if (mTabName == MainPagerAdapter.TabName.TAGS) {
            calendarFirst = getCalendar("First", galleryFilter, prefix, tagId, isHighlight, isContainsLocations);
            calendarLast = getCalendar("Last", galleryFilter, prefix, tagId, isHighlight, isContainsLocations);
        }else {
            if (mContext.mUtility.isMainDevice()) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("content");
                builder.authority("com.obrono.gcloudbackup.GCloudContentProvider");
                builder.path("Gallery_GetDates");
                Uri newUri = builder.build();
                calendarFirst = getCalendar(newUri, "First", galleryFilter, prefix, isHighlight, isContainsLocations);
                calendarLast = getCalendar(newUri, "Last", galleryFilter, prefix, isHighlight, isContainsLocations);
            } else {
                boolean showOnlyCameraPhoto = false;
                calendarFirst = getCalendar("First", galleryFilter, prefix, showOnlyCameraPhoto, isHighlight, isContainsLocations);
                calendarLast = getCalendar("Last", galleryFilter, prefix, showOnlyCameraPhoto, isHighlight, isContainsLocations);
            }
        }
        if (calendarFirst.getTimeInMillis() <= 0 || calendarLast.getTimeInMillis() <= 0) {
            calendarLast = Calendar.getInstance();
            calendarFirst = calendarLast;
        }
        mHistory = SliderUtils.getRanges(calendarFirst, calendarLast);
    }

    public void setUpSpinners () {
        // Reads mHistory, so setUpDates must have run first; calling again rebuilds both adapters
        // and resets each wheel to its last item.
        setUpSpinnerMonth ();
        setupSpinnerYear ();
    }

    private Calendar getCalendar(String queryType, GalleryFilter galleryFilter, String prefix, int parentId, boolean isContainsLocations) {
        // The highlight flag is derived from the filter itself here rather than passed by the
        // caller.
        return mLocalMediaDBHandler.Provider_getGalleryDate(queryType,galleryFilter.getFileType(), prefix, galleryFilter == GalleryFilter.HIGHLIGHT, parentId, isContainsLocations);
    }

    /**
     * With no row, the result falls back to the current time.
     */
    private Calendar getCalendar(String dateType, GalleryFilter galleryFilter, String prefix, boolean showOnlyCameraPhoto, boolean isHighlight, boolean onlyGeolocations) {
        // Decodes the first row's Value column as Gson JSON for a Calendar, and closes the cursor
        // on both paths.
        Cursor resultCursor = mDataBaseHandler.Provider_getGalleryDate(dateType, galleryFilter.getFileType(), prefix, isHighlight, onlyGeolocations);
        Calendar calendar;
        if (resultCursor != null && resultCursor.moveToFirst()) {
            Gson gson = new Gson();
            String json = resultCursor.getString(resultCursor.getColumnIndex("Value"));
            calendar = gson.fromJson(json, Calendar.class);
            GSUtilities.closeRes(resultCursor);
        } else {
            GSUtilities.closeRes(resultCursor);
            calendar = Calendar.getInstance();
        }

        return calendar;
    }

    private Calendar getCalendar(String dateType, GalleryFilter galleryFilter, String prefix, int tagId, boolean isHighlight, boolean onlyGeolocations) {
        // Same Value-column JSON decoding as the device variant, but with no current-time
        // fallback, so the cursor must hold a row.
        Cursor resultCursor = mTagsDBHandler.getTagsDate(dateType, galleryFilter.getFileType(), prefix , tagId, isHighlight, onlyGeolocations);
        resultCursor.moveToFirst();
        Gson gson = new Gson();
        String json = resultCursor.getString(resultCursor.getColumnIndex("Value"));
        Calendar calendar = gson.fromJson(json, Calendar.class);
        GSUtilities.closeRes(resultCursor);

        return calendar;
    }

    private Calendar getCalendar(Uri newUri, String dateType, GalleryFilter galleryFilter, String prefix, boolean isHighlight, boolean onlyGeolocations) {
        String[] projection = null;
        // The projection array carries query arguments, not column names: date type,
        // FolderQueryType ordinal, folder prefix, highlight flag and locations flag, all as
        // strings. Only FOLDER_PREFIX sends the prefix, TAGS sends four values with no prefix
        // slot, and any filter not listed leaves projection null.
        switch (galleryFilter) {
            case HIGHLIGHT:
            case SUB_PLACES:
            case PHOTOS_VIDEOS:
                projection = new String [] {dateType, String.valueOf(Enumeration.FolderQueryType.NotSet.ordinal()), "" , String.valueOf(isHighlight), String.valueOf(onlyGeolocations)};
                break;
            case PHOTOS:
                projection = new String [] {dateType, String.valueOf(Enumeration.FolderQueryType.Photos.ordinal()), "" , String.valueOf(isHighlight), String.valueOf(onlyGeolocations)};
                break;
            case VIDEOS:
                projection = new String [] {dateType, String.valueOf(Enumeration.FolderQueryType.Video.ordinal()), "" , String.valueOf(isHighlight), String.valueOf(onlyGeolocations)};
                break;
            case FOLDER_PREFIX:
                projection = new String [] {dateType, String.valueOf(Enumeration.FolderQueryType.NotSet.ordinal()), prefix , String.valueOf(isHighlight), String.valueOf(onlyGeolocations)};
                break;
            case TAGS:
                projection = new String [] {dateType, String.valueOf(Enumeration.FolderQueryType.NotSet.ordinal()), String.valueOf(isHighlight), String.valueOf(onlyGeolocations)};
                break;
        }

        Cursor resultCursor = null;
        // Any exception from the provider leaves the cursor null, so the result below becomes the
        // current time.
        try {
            resultCursor = mContext.getContentResolver().query(newUri, projection, null, null, null);
        }catch (Exception e){}

        Calendar calendar;
        if (resultCursor != null && resultCursor.moveToFirst()) {
            Gson gson = new Gson();
            String json = resultCursor.getString(resultCursor.getColumnIndex("Value"));
             calendar = gson.fromJson(json, Calendar.class);
            GSUtilities.closeRes(resultCursor);
        }else {
            GSUtilities.closeRes(resultCursor);
            calendar = Calendar.getInstance();
        }

        return calendar;
    }

    private void setUpSpinnerMonth() {
        // Records whether the wheel was wired before, so the scroll listener is added only on the
        // first call even though the adapter is replaced each time.
        boolean isSet = mMonthSpinner != null;
        SpinnerMonthAdapter monthArrayAdapter = new SpinnerMonthAdapter(mContext, mHistory.months);
        monthArrayAdapter.setItemResource(R.layout.adapter_month_spinner);
        monthArrayAdapter.setItemTextResource(android.support.design.R.id.text);
        mMonthSpinner = (AbstractWheel) mMainView.findViewById(R.id.monthSpinner);
        mMonthSpinner.setViewAdapter(monthArrayAdapter);
        // Starts the wheel on the last month entry of the History.
        mCurrentMonthPosition = mHistory.months.length -1;
        mMonthSpinner.setCurrentItem(mCurrentMonthPosition);

        if (!isSet) {
            mMonthSpinner.addScrollingListener(mMonthWheelScrollListener);
        }
    }

    private void setupSpinnerYear() {
        // Same once-only listener wiring and last-item start as the month wheel.
        boolean isSet = mYearSpinner != null;
        SpinnerYearAdapter yearArrayAdapter = new SpinnerYearAdapter(mContext, mHistory.years);
        yearArrayAdapter.setItemResource(R.layout.adapter_month_spinner);
        yearArrayAdapter.setItemTextResource(android.support.design.R.id.text);
        mYearSpinner = (AbstractWheel) mMainView.findViewById(R.id.yearSpinner);
        mYearSpinner.setViewAdapter(yearArrayAdapter);
        mCurrentYearPosition = mHistory.years.length - 1;
        mYearSpinner.setCurrentItem(mCurrentYearPosition);

        if (!isSet) {
            mYearSpinner.addScrollingListener(mYearWheelScrollListener);
        }
    }

    /**
     * Maps the grid position to wheel positions on a worker thread. A new call interrupts the
     * previous worker, whose loops then stop early, and waits for it to end before its own search;
     * only the latest worker's runnable updates the wheels.
     */
    public void changeSpinnerValues(final int firstVisiblePosition) {
        if (mHistory != null) {
            // Captured before mThread is replaced; the new worker joins it, so two workers never
            // write mCurrentYearPosition and mCurrentMonthPosition at once.
            final Thread previous = mThread;
            if (previous != null) {
                previous.interrupt();
            }
            mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (previous != null) previous.join();
                    } catch (InterruptedException e) {
                        // Being interrupted while waiting means an even newer call exists, so this
                        // worker gives up without searching.
                        return;
                    }
                    long time = getMatchedTime(firstVisiblePosition);
                    // A time of 0 means no headers, or a search cut short by a newer call. In that
                    // case nothing is posted.
                    if (time > 0) {
                        // Writes the position fields on this worker; the runnable below reads them
                        // on the handler's thread.
                        setUpYearMonthPosition(time);
                        final Thread worker = this;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // A runnable from a worker that has since been replaced does
                                // nothing, so an older result never overwrites a newer one.
                                if (worker != mThread) {
                                    return;
                                }

                                int curYear = mYearSpinner.getCurrentItem();
                                int curMonth = mMonthSpinner.getCurrentItem();
                                // Only a wheel whose index differs is moved.
                                if (curMonth != mCurrentMonthPosition) {
                                    mMonthSpinner.setCurrentItem(mCurrentMonthPosition, false, false);
                                }
                                if (curYear != mCurrentYearPosition) {
                                    mYearSpinner.setCurrentItem(mCurrentYearPosition, false, false);
                                }
                            }
                        };

                        mHandler.post(runnable);
                    }
                }
            };
            mThread.start();
        }
    }

    private void setUpYearMonthPosition(long time) {
        try {
        // The header time is read as a UTC date-time to get its year and month.
        DateTime dt = new DateTime(time, DateTimeZone.UTC);
        int resultYear = 0;
        // Finds the year's index in History.years; a missing year or an interrupt leaves index 0.
        for (int y = 0; y < mHistory.years.length && !Thread.currentThread().isInterrupted(); y++) {
            if (mHistory.years[y] == dt.getYear()) {
                resultYear = y;
                break;
            }
        }

        int resultMonth = 0;
        // At year index 0 the month is found by value, comparing History.months entries with
        // Joda's one-based month minus one.
        if (resultYear == 0) {
            for (int m = 0; m < mHistory.months.length && !Thread.currentThread().isInterrupted(); m++) {
                if (mHistory.months[m] == dt.getMonthOfYear() - 1) {
                    resultMonth = m;
                    break;
                }
            }
        }else if (resultYear > 0) {
            // Later years are offset through monthsRange: for example monthsRange[0] = 3 and a
            // date in month 2 of the second year give month position 3 + 2 = 5.
            resultMonth = mHistory.monthsRange[resultYear-1] + dt.getMonthOfYear();
        }

        mCurrentYearPosition = resultYear;
        mCurrentMonthPosition = resultMonth;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks header positions from last to first in the map's iteration order and takes the first
     * one at or before the visible item. It then finds that position's time by a linear key
     * search. Returns 0 when no map is set or a newer call interrupts the search.
     */
    private long getMatchedTime(int firstVisibleItem) {
        long time = 0;
        if (mHeadersPosition == null) {
            return time;
        }
        Object[] values = mHeadersPosition.values().toArray();
        // For example, with entries in order t1→0, t2→12, t3→30 and a first visible item of 20, 30
        // is skipped, 12 matches, and the key search returns t2. An interrupt seen in this loop's
        // condition ends the walk and drops to the fallback below.
        for (int h = values.length - 1; h >= 0 && !Thread.currentThread().isInterrupted(); h--) {
            int item = (int) values[h];
            if (item <= firstVisibleItem) {
                Iterator<Long> keyIterator = mHeadersPosition.keySet().iterator();
                while (keyIterator.hasNext()) {
                    Long key = keyIterator.next();
                    if (Thread.currentThread().isInterrupted()) {
                        return 0;
                    }

                    // Unboxes each key's position to compare it with the matched value.
                    int value = mHeadersPosition.get(key);
                    if (value == item) {
                        return key;
                    }
                }
            }
        }

        // No header at or before the visible position: fall back to the first header, if any
        if (time == 0 && !mHeadersPosition.isEmpty()) {
            // First key in the map's iteration order, unboxed from Long.
            time = (long) mHeadersPosition.keySet().toArray()[0];
        }
        return time;
    }

    /**
     * Turns the month the wheel settled on into a grid position and moves the grid there; nothing
     * happens until both the grid and the header map have been set.
     */
    private OnWheelScrollListener mMonthWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {}

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            if (mGridView != null && mHeadersPosition != null) {
                int newPosition = wheel.getCurrentItem();
                int gridPosition = getPosition(newPosition);
                mGridView.setSelection(gridPosition);
            }
        }

        private int getPosition(int newPosition) {
            int gridPosition = 0;
            // Any exception in this block is swallowed and leaves position 0, the grid's first
            // item.
            try {
                // Converts the month wheel index into a date item holding the year, month and year
                // wheel index, then moves the year wheel to match.
                History.DateItem item = mHistory.monthToDate(newPosition, 0, mCurrentMonthPosition);
                mYearSpinner.setCurrentItem(item.yearPosition, true);
                Calendar calendar = Calendar.getInstance();
                // With a lenient Calendar, day 0 of month item.month + 1 rolls back to the last
                // day of month item.month at local midnight; that instant is the key looked up in
                // the header map.
                calendar.set(item.year, item.month + 1, 0, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long time = calendar.getTimeInMillis();
                boolean itemExists = mHeadersPosition.containsKey(time);
                if (itemExists) {
                    gridPosition = mHeadersPosition.get(time);
                }else {
                    gridPosition = getNearestPosition(time);
                }
            }catch (Exception e){}
            return gridPosition;
        }

        // Finds the header whose time is closest to the selected time
        private int getNearestPosition(long time) {
            // Maps each header's distance from the target time to that header's time. For example,
            // headers at 100 and 300 with a target of 180 give distances 80 and 120, so 100 wins.
            // Headers at the same distance overwrite each other, so only the last one in iteration
            // order survives.
            HashMap<Long, Long> hashMap = new HashMap<>();
            Iterator<Map.Entry<Long, Integer>> iterator = mHeadersPosition.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Integer> entry = iterator.next();
                long itemTime = entry.getKey();
                long distance = Math.abs(itemTime - time);
                hashMap.put(distance, itemTime);
            }
            // -1 marks that no distance has been seen yet.
            long nearestDistance = -1;
            Iterator<Map.Entry<Long, Long>> hashMapIterator = hashMap.entrySet().iterator();
            while (hashMapIterator.hasNext()) {
                Map.Entry<Long, Long> entry = hashMapIterator.next();
                long key = entry.getKey();
                if (nearestDistance == -1 || key < nearestDistance) {
                    nearestDistance = key;
                }
            }
            // With an empty header map nothing was stored, so the lookup gives null and unboxing
            // throws; getPosition catches that and returns 0.
            long nearestItem = hashMap.get(nearestDistance);
            int nearestPosition;
            // A nearest header that GSUtilities.isToday accepts maps to grid position 0 instead of
            // its stored position.
            if (GSUtilities.isToday(nearestItem)) {
                nearestPosition = 0;
            }else {
                nearestPosition = mHeadersPosition.get(nearestItem);
            }

            return nearestPosition;
        }
    };

    /**
     * Keeps the month wheel consistent with the chosen year by passing the year and current month
     * indexes through History.yearToDate; this listener does not touch the grid.
     */
    private OnWheelScrollListener mYearWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {}

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            int year = wheel.getCurrentItem();
            int month = mMonthSpinner.getCurrentItem();
            History.DateItem item = mHistory.yearToDate(year, month, 0);
            mMonthSpinner.setCurrentItem(item.monthPosition, true);
        }
    };

    public void setHeadersPosition(Map<Long, Integer> headersPosition) {
        // Stores the caller's map itself, not a copy, so later changes to it are seen by the
        // worker threads and the wheel listeners.
        mHeadersPosition = headersPosition;
    }

    public void setGridView(StickyGridHeadersGridView gridView) {
        // Until this is set, the today button and the month wheel leave the grid alone.
        mGridView = gridView;
    }

    @Override
    public void onClick(View v) {
        // Only the calendar button is routed here, and it opens the panel.
        switch (v.getId()){
            case R.id.calendarFloatingButton:
                show();
                break;
        }
    }
}
