/*
 * Splits a cursor's rows into dated sections for a grid with sticky headers. The constructor keeps
 * the activity, cursor and current tab and loads localized short month names; set() must run
 * before the getters, since it counts items per header, gives each header the position of its
 * first item and gives each position its section number. Rows go to Today, Yesterday, This week or
 * a "MMM, yyyy" month label, and the positions assume rows of one section sit together in the
 * cursor.
 */
package com.obrono.gallery.Entity;

import android.database.Cursor;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StickyHeaders {

    private BaseActivity mContext;
    private MainPagerAdapter.TabName mTabName;
    private Cursor mCursor;

    /**
     * Seeded with English abbreviations, then overwritten by the constructor with the default
     * locale's short month names, which getMillisForMatchedTime compares against header labels.
     */
    private String[] mMonthsNames;

    /**
     * Header label to item count, kept in insertion order; the key order defines section order.
     */
    private Map<String, Integer> mHeaders;
    /**
     * Filled by setPositionsHeader, mapping a key from getMillisForMatchedTime to the adapter
     * position of that section's first item.
     */
    private Map<Long, Integer> mHeadersPosition;
    /**
     * Adapter position to 1-based section number, built at the end of determineHeaders.
     */
    private Map<Integer, Integer> mHeadersItemsPosition;

    private String mTodayString;
    private String mYesterdayString;
    private String mThisWeekString;

    public StickyHeaders(BaseActivity context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mTabName = mContext.mApplication.getCurrentTabName();

        mMonthsNames = new String[]{
                "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        Calendar calendar = Calendar.getInstance();
        // From the 1st, so that setting a shorter month does not roll over into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for  (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            mMonthsNames[i] = month;
        }

        mHeadersItemsPosition = new LinkedHashMap<>();
    }

    /**
     * Exceptions are printed and swallowed; with an empty cursor, for instance, getLong throws,
     * setPositionsHeader never runs and getHeadersPosition stays null.
     */
    public void set() {
        try {
            determineHeaders();
            setPositionsHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void determineHeaders() {
        mTodayString = mContext.getString(R.string.header_today);
        mYesterdayString = mContext.getString(R.string.header_yesturday);
        mThisWeekString = mContext.getString(R.string.header_this_week);

        // Access order false keeps insertion order, so the three relative headers come first and
        // month headers follow in the order first met; re-putting a label updates its count
        // without moving it.
        mHeaders = new LinkedHashMap<>(0, 0.75f, false);
        Map<Long, Integer> otherDates = new LinkedHashMap<>(0, 0.75f, false);

        mHeaders.put(mTodayString, 0);
        mHeaders.put(mYesterdayString, 0);
        mHeaders.put(mThisWeekString, 0);

        // 86,400,000 ms; the boundaries below are counted in fixed 24-hour steps from today's
        // local midnight.
        long oneDay = 1000 * 60 * 60 * 24;
        long oneWeek = oneDay * 7;
        Date curDate = new Date();
        int year = curDate.getYear();
        int month = curDate.getMonth();
        int date = curDate.getDate();
        Date startCurDate = new Date(year, month, date);
        long tomorrowMillis = startCurDate.getTime() + oneDay;
        Date tomorrow = new Date(tomorrowMillis);
        long yesterdayMillis = startCurDate.getTime() - oneDay;
        Date yesterday = new Date(yesterdayMillis);
        // Six days before today's midnight: with today on the 10th, This week covers items from
        // the 4th through the 8th, since the 9th is Yesterday.
        long thisWeekMillis = startCurDate.getTime() - oneWeek + oneDay;
        Date thisWeek = new Date(thisWeekMillis);

        mCursor.moveToFirst();
        int columnIndex = 0;
        // Each tab reads its own date column; a tab outside these three leaves index 0, and
        // getColumnIndex returns -1 if the column is absent.
        switch (mTabName) {
            case CLOUD:
                columnIndex = mCursor.getColumnIndex("LastDateModified");
                break;
            case LOCAL:
                columnIndex = mCursor.getColumnIndex("datetaken");
                break;
            case TAGS:
                columnIndex = mCursor.getColumnIndex("file_modification_date");
                break;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM, yyyy");
        do {
            // The value is treated as milliseconds since the epoch for every tab.
            long dateLong = mCursor.getLong(columnIndex);

            if (mTabName == MainPagerAdapter.TabName.LOCAL) {
            }

            Date itemDate = new Date(dateLong);
            // Items on or after tomorrow's midnight skip the relative headers and are counted in
            // their month bucket.
            if (!itemDate.before(tomorrow)) {
                int year1 = itemDate.getYear();
                int month1 = itemDate.getMonth();
                // The bucket key is midnight on the 1st of the item's month, so all items of one
                // month share one counter in otherDates and one label.
                dateLong = new Date(year1, month1, 1).getTime();
                Integer value = 1;
                if (otherDates.get(dateLong) != null) {
                    value = otherDates.get(dateLong) + 1;
                }
                otherDates.put(dateLong, value);
                String newDate = formatter.format(new Date(dateLong));
                mHeaders.put(newDate, value);
            } else if (!itemDate.before(startCurDate)) {
                int value = mHeaders.get(mTodayString);
                mHeaders.put(mTodayString, ++value);
            } else if (!itemDate.before(yesterday)) {
                int value = mHeaders.get(mYesterdayString);
                mHeaders.put(mYesterdayString, ++value);
            } else if (!itemDate.before(thisWeek)) {
                int value = mHeaders.get(mThisWeekString);
                mHeaders.put(mThisWeekString, ++value);
            } else {
                int year1 = itemDate.getYear();
                int month1 = itemDate.getMonth();
                long dateLong1 = new Date(year1, month1, 1).getTime();
                Integer value = 1;
                if (otherDates.get(dateLong1) != null) {
                    value = otherDates.get(dateLong1) + 1;
                }
                String newDate = formatter.format(new Date(dateLong1));
                mHeaders.put(newDate, value);
                otherDates.put(dateLong1, value);
            }

        } while (mCursor.moveToNext());
        // Empty relative headers are dropped so they produce no section, and the next header then
        // takes section 1.
        if (mHeaders.get(mTodayString) == 0) mHeaders.remove(mTodayString);
        if (mHeaders.get(mYesterdayString) == 0) mHeaders.remove(mYesterdayString);
        if (mHeaders.get(mThisWeekString) == 0) mHeaders.remove(mThisWeekString);

        Collection<Integer> collection = mHeaders.values();
        ArrayList<Integer> arrHeadres = new ArrayList<>(collection);
        // Hands out consecutive positions per section: counts 2 and 3 give positions 0–1 section 1
        // and positions 2–4 section 2.
        int position = 0;
        int section = 1;
        for (int countHeader : arrHeadres) {
            for (int i = 0; i < countHeader; i++) {
                mHeadersItemsPosition.put(position++, section);
            }
            section++;
        }
    }

    private void setPositionsHeader() {
        mHeadersPosition = new LinkedHashMap<>();
        int totalPosition = 0;
        for (Map.Entry<String, Integer> entry : mHeaders.entrySet()) {
            String date = entry.getKey();
            mHeadersPosition.put(getMillisForMatchedTime(date), totalPosition);
            int numberOfPhotos = entry.getValue();
            // A header's position is the adapter position of its section's first item, which the
            // grid's setSelection and getFirstVisiblePosition use. For example, counts 2 and 3 put
            // the headers at 0 and 2.
            totalPosition += numberOfPhotos;
        }
    }

    /**
     * Maps a header label to a key in millis. Relative labels return the current time, less a day
     * for Yesterday and two for This week, and an unmatched month falls back to January.
     */
    private long getMillisForMatchedTime(String time){
        // A label without a comma throws ArrayIndexOutOfBoundsException and a non-numeric year
        // throws NumberFormatException; both end in set()'s catch.
        Calendar calendar = Calendar.getInstance();
        if(!time.equals(mTodayString) && !time.equals(mYesterdayString) && !time.equals(mThisWeekString)) {
            String[] arrayTime = time.split(",");
            String strMonth = arrayTime[0].trim();
            String strYear = arrayTime[1].trim();

            int year = Integer.valueOf(strYear);
            int month = 0;

            for(int i = 0; i < mMonthsNames.length; i++){
                if(mMonthsNames[i].equals(strMonth)){
                    month = i;
                    break;
                }
            }

            // Day 0 of the next month resolves leniently to the last day of the parsed month at
            // midnight: month index 1 sets month 2, day 0, giving the last day of month 1.
            calendar.set(year, month + 1, 0, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        }
        calendar.add(Calendar.DAY_OF_MONTH, time.equals(mYesterdayString) ? -1 : time.equals(mThisWeekString) ? -2 : 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Null until set() has run setPositionsHeader.
     */
    public Map<Long, Integer> getHeadersPosition() {
        return mHeadersPosition;

    }

    /**
     * Created in the constructor, so it is empty rather than null before set().
     */
    public Map<Integer, Integer> getHeadersItemsPosition() {
        return mHeadersItemsPosition;
    }

    /**
     * Labels come in mHeaders' order, so the label at index n belongs to section n+1 in
     * getHeadersItemsPosition.
     */
    public String[] getHeaders() {
        ArrayList<String> sectionList = new ArrayList<>(mHeaders.keySet());
        String[] sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        return sections;
    }
}
