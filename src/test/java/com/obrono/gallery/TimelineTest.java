/*
 * Drives the LOCAL timeline the way a user does: picks a filter in the toolbar spinner, then reads
 * back what the sticky-header grid shows by walking its attached children. Assertions check header
 * text, file order, centre colours of thumbnails and photos, and the intents started or shared.
 * Calendar tests move the JVM's default time zone with clockAt and put it back in a finally block,
 * so later tests see the real zone. A few tests reach private fields and methods by reflection,
 * namely the grid's sectioned adapter and the media scanner's connection, to check state the
 * screen does not show. Among the helpers, sections turns the visible rows into "Header: file,
 * file" strings, cell finds a row by file name, and tapInDialog sends a tap either as an item
 * click on a list row or as a plain click.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Entity.History;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.SpinnerWheel.AbstractWheel;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersGridView;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.obrono.gallery.UI.Adapter.CloudGalleryAdapter;
import com.obrono.gallery.Utility.MediaScanner;
import com.obrono.gallery.Utility.SliderUtils;

import host.Hosts;
import host.Ui;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LOCAL timeline (J5), its calendar (J6), the viewer opened from it (J7) and its multi-select
 * Delete and Share (J10), over the phone's seeded files: IMG_today, IMG_yesterday, VID_clip (two
 * days ago) and IMG_trip (70 days ago).
 */
@Config(qualifiers = "w640dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest extends GalleryTestBase {

    /**
     * Pattern for the expected month headers of files older than the week. For example, a file
     * from March 2024 formats as "Mar, 2024" in an English locale.
     */
    private static final String MONTH = "MMM, yyyy";

    @Test
    public void timelineShowsEachFileUnderItsDateHeaderWithItsThumbnail() throws Exception {
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        // Expected sections follow the seeded files: today, then yesterday, then the clip from two
        // days ago under "This week", then the trip photo from 70 days ago under its own month
        // header.
        assertEquals(Arrays.asList("Today: IMG_today.jpg", "Yesterday: IMG_yesterday.jpg", "This week: VID_clip.mp4",
                month(seeded.phoneFiles.get(2)) + ": IMG_trip.jpg"), sections(grid));
        // The centre pixel of today's thumbnail must be strongly red, with red above 0xC0 and
        // green below 0x60; the hex string is only the failure message.
        int color = thumbnailColor(cell(grid, "IMG_today.jpg"));
        assertTrue(Integer.toHexString(color), Color.red(color) > 0xC0 && Color.green(color) < 0x60);
    }

    @Test
    public void headersSplitAtMidnightsAndTheWeekAndGroupOlderFilesByMonth() throws Exception {
        // Local midnight of today in the default zone, the boundary the day headers split on.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        // Six days before today's midnight, the earliest instant the test expects under "This
        // week".
        long weekStart = today - 6 * Hosts.DAY;
        // Each photo sits at a boundary or one millisecond before it. A file at midnight is
        // expected under Today, a file one ms earlier under Yesterday, and so on for yesterday's
        // midnight and the start of the week.
        Hosts.phonePhoto("DCIM/Camera", "A_midnight.jpg", today, 0xFF000000, null, null);
        Hosts.phonePhoto("DCIM/Camera", "B_before_midnight.jpg", today - 1, 0xFF000000, null, null);
        Hosts.phonePhoto("DCIM/Camera", "C_before_yesterday.jpg", today - Hosts.DAY - 1, 0xFF000000, null, null);
        Hosts.phonePhoto("DCIM/Camera", "D_week_start.jpg", weekStart, 0xFF000000, null, null);
        Hosts.phonePhoto("DCIM/Camera", "E_before_week.jpg", weekStart - 1, 0xFF000000, null, null);
        // One minute older than the trip photo, so it is expected under the same month header.
        File tripMate = Hosts.phonePhoto("Pictures/Trips", "F_trip_mate.jpg", seeded.phoneFiles.get(2).lastModified() - 60000,
                0xFF000000, null, null);

        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        // Within a header, files are listed newest first. IMG_today, taken after midnight, comes
        // before A_midnight, and C_before_yesterday comes before the older clip and D_week_start.
        assertEquals(Arrays.asList("Today: IMG_today.jpg, A_midnight.jpg",
                "Yesterday: B_before_midnight.jpg, IMG_yesterday.jpg",
                "This week: C_before_yesterday.jpg, VID_clip.mp4, D_week_start.jpg",
                new SimpleDateFormat(MONTH).format(new Date(weekStart - 1)) + ": E_before_week.jpg",
                month(tripMate) + ": IMG_trip.jpg, F_trip_mate.jpg"), sections(grid));
    }

    @Test
    public void photosAndVideosFiltersShowOnlyTheirKind() throws Exception {
        Activity main = launchMain();
        String trip = month(seeded.phoneFiles.get(2)) + ": IMG_trip.jpg";

        // The PHOTOS filter drops the clip, and with it the whole "This week" header, since the
        // clip is its only file.
        assertEquals(Arrays.asList("Today: IMG_today.jpg", "Yesterday: IMG_yesterday.jpg", trip),
                sections(timeline(main, GalleryFilter.PHOTOS)));
        // The VIDEOS filter keeps only the clip.
        assertEquals(Arrays.asList("This week: VID_clip.mp4"), sections(timeline(main, GalleryFilter.VIDEOS)));
        // Switching back to PHOTOS_VIDEOS restores all four sections.
        assertEquals(4, sections(timeline(main, GalleryFilter.PHOTOS_VIDEOS)).size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void calendarWheelsScrollTheGridToTheChosenMonth() throws Exception {
        // Photos 130, 190 and 250 days back give the calendar older months to scroll to on this
        // small screen.
        long now = System.currentTimeMillis();
        Hosts.phonePhoto("Pictures/Old", "IMG_130.jpg", now - 130 * Hosts.DAY, 0xFF000000, null, null);
        Hosts.phonePhoto("Pictures/Old", "IMG_190.jpg", now - 190 * Hosts.DAY, 0xFF000000, null, null);
        File oldest = Hosts.phonePhoto("Pictures/Old", "IMG_250.jpg", now - 250 * Hosts.DAY, 0xFF000000, null, null);
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);
        View wheels = main.findViewById(R.id.ly_sliders_holder);
        // The calendar shows itself once after the first load; close hides it.
        assertTrue(wheels.isShown());
        // Closing hides the wheels; the floating button below must bring them back.
        main.findViewById(R.id.btn_close).performClick();
        Ui.settle();
        assertFalse(wheels.isShown());

        main.findViewById(R.id.calendarFloatingButton).performClick();
        Ui.settle();
        assertTrue(wheels.isShown());
        AbstractWheel monthWheel = (AbstractWheel) main.findViewById(R.id.monthSpinner);
        // The month wheel's items run from the oldest file's month. With the oldest in January and
        // the trip photo in June, item 5 is the trip's month.
        monthWheel.setCurrentItem(monthsBetween(oldest, seeded.phoneFiles.get(2)), true);
        Ui.settle();

        // Scrolling to the chosen month is expected to leave that month's header as the first
        // attached row of the grid.
        TextView topHeader = (TextView) grid.getChildAt(0).findViewById(R.id.tv_header_title);
        assertNotNull("the grid's top row is not a header", topHeader);
        assertEquals(month(seeded.phoneFiles.get(2)), topHeader.getText().toString());
        main.findViewById(R.id.btn_close).performClick();
        Ui.settle();
        assertFalse(wheels.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onTheLastDaysOfALongMonthTheCalendarStillFindsFebruary() throws Exception {
        // Today becomes the 30th or 31st, a day that February lacks.
        TimeZone zone = clockAt(30, 31);
        try {
            // The photos go in the year before this one, so every month lies in the past.
            int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
            // November and December of the year before, then January and February.
            for (int month = -2; month <= Calendar.FEBRUARY; month++) {
                // GregorianCalendar is lenient, so month -2 rolls to November of the year before
                // year. The files are named IMG_0 to IMG_3, oldest first.
                Hosts.phonePhoto("Pictures/Old", "IMG_" + (month + 2) + ".jpg",
                        new GregorianCalendar(year, month, 10).getTimeInMillis(), 0xFF000000, null, null);
            }
            Activity main = launchMain();
            StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);
            ((AbstractWheel) main.findViewById(R.id.monthSpinner)).setCurrentItem(3, true);
            Ui.settle();

            assertEquals(new SimpleDateFormat(MONTH).format(new GregorianCalendar(year, Calendar.FEBRUARY, 1).getTime()),
                    topHeader(grid));
        } finally {
            // Restores the zone that clockAt replaced, even if an assertion failed.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onTheFirstOfAMonthTheCalendarTakesLastMonthToYesterday() throws Exception {
        // Today becomes the 1st, so yesterday belongs to last month.
        TimeZone zone = clockAt(1);
        try {
            long now = System.currentTimeMillis();
            Hosts.phonePhoto("Pictures/Old", "IMG_130.jpg", now - 130 * Hosts.DAY, 0xFF000000, null, null);
            File oldest = Hosts.phonePhoto("Pictures/Old", "IMG_190.jpg", now - 190 * Hosts.DAY, 0xFF000000, null, null);
            Activity main = launchMain();
            StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);
            AbstractWheel monthWheel = (AbstractWheel) main.findViewById(R.id.monthSpinner);
            // From the first month, since the wheels may already show last month.
            monthWheel.setCurrentItem(0, true);
            Ui.settle();
            // The index of yesterday's month, counted from the oldest file's month.
            monthWheel.setCurrentItem(monthsBetween(oldest, seeded.phoneFiles.get(1)), true);
            Ui.settle();

            // Last month's newest file is yesterday's photo, so its header is expected on top.
            assertEquals("Yesterday", topHeader(grid));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theYearWheelKeepsTheMonthInAYearThatStartsLate() throws Exception {
        // Two years back, a year whose first file comes in March.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        Hosts.phonePhoto("Pictures/Old", "IMG_march.jpg", new GregorianCalendar(year, Calendar.MARCH, 15).getTimeInMillis(),
                0xFF000000, null, null);
        Activity main = launchMain();
        timeline(main, GalleryFilter.PHOTOS_VIDEOS);
        AbstractWheel monthWheel = (AbstractWheel) main.findViewById(R.id.monthSpinner);
        // The first year shows March to December, so June of the next year is item 10 + 5.
        monthWheel.setCurrentItem(10 + Calendar.JUNE, true);
        Ui.settle();
        ((AbstractWheel) main.findViewById(R.id.yearSpinner)).setCurrentItem(0, true);
        Ui.settle();

        // June is kept, and its index becomes 3, counted from March.
        assertEquals(Calendar.JUNE - Calendar.MARCH, monthWheel.getCurrentItem());
    }

    @Test
    public void tappingTodayTwiceQuicklyLeavesTheWheelsOnToday() throws Exception {
        Activity main = launchMain();
        timeline(main, GalleryFilter.PHOTOS_VIDEOS);
        AbstractWheel monthWheel = (AbstractWheel) main.findViewById(R.id.monthSpinner);
        AbstractWheel yearWheel = (AbstractWheel) main.findViewById(R.id.yearSpinner);
        // The month wheel starts on its last item, the current month.
        assertEquals(monthWheel.getItemsCount() - 1, monthWheel.getCurrentItem());

        // The two taps come before any settling, so the second lands while the first may still be
        // moving the wheels.
        main.findViewById(R.id.btn_today).performClick();
        main.findViewById(R.id.btn_today).performClick();
        Ui.settle();

        assertEquals(monthWheel.getItemsCount() - 1, monthWheel.getCurrentItem());
        assertEquals(yearWheel.getItemsCount() - 1, yearWheel.getCurrentItem());
    }

    @Test
    public void aDayMovedToAMonthThatStartsLateKeepsItsDate() {
        Calendar from = new GregorianCalendar(2025, Calendar.MARCH, 10);
        History history = SliderUtils.getRanges(from, new GregorianCalendar(2025, Calendar.JUNE, 5));
        // Days count from 0: March holds the 10th to the 31st (items 0 to 21), so April 20th is item 22 + 19.
        History.DateItem march = history.monthToDate(0, 22 + 19, 1);

        assertEquals(19, march.day);
    }

    @Test
    public void aCalendarRangeThatEndsBeforeItStartsGivesTheEmptyRange() {
        // Each end date lies before March 5th, 2024: an earlier month of the same year, a later
        // month of the year before, and an earlier month of the year before.
        Calendar from = new GregorianCalendar(2024, Calendar.MARCH, 5);
        for (Calendar to : new Calendar[]{new GregorianCalendar(2024, Calendar.JANUARY, 20),
                new GregorianCalendar(2023, Calendar.DECEMBER, 20), new GregorianCalendar(2023, Calendar.FEBRUARY, 20)}) {
            History history = SliderUtils.getRanges(from, to);
            // Each case gives one-element arrays holding 0 for both the years and the months.
            assertArrayEquals(new int[]{0}, history.years);
            assertArrayEquals(new int[]{0}, history.months);
        }
    }

    @Test
    public void tappingAPhotoOpensTheViewerOnItWhichSwipesRotatesSharesAndReturns() throws Exception {
        // Registers an app that takes ACTION_SEND for images, so the share sheet can list it.
        ComponentName messenger = installActivity("Messenger", Intent.ACTION_SEND, "image/*");
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        cell(grid, "IMG_today.jpg").findViewById(R.id.img_gallery).performClick();
        // peek leaves the viewer intent queued and keeps it, so it can be passed to receiveResult
        // below.
        Intent opened = shadowOf(app).peekNextStartedActivity();
        MediaViewerFragActivity viewer = next(MediaViewerFragActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager_media_viewer);
        int color = shownPhotoColor(pager);
        // The first page shown is today's red photo.
        assertTrue(Integer.toHexString(color), Color.red(color) > 0xC0 && Color.green(color) < 0x60);

        // The next page is yesterday's green photo, which is the file shared below.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        Ui.settle();
        color = shownPhotoColor(pager);
        assertTrue(Integer.toHexString(color), Color.green(color) > 0x90 && Color.red(color) < 0x60);

        shadowOf(viewer).clickMenuItem(R.id.action_media_viewer_rotate_right);
        // One rotate-right turns the shown photo by 90 degrees.
        assertEquals(90f, shownPhoto(pager).getPhotoViewRotation(), 0.1f);

        shadowOf(viewer).clickMenuItem(R.id.action_media_viewer_share);
        Ui.settle();
        tapInDialog("Messenger");
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        // The shared stream is yesterday's file, because the pager moved off today's photo.
        assertEquals(Uri.fromFile(seeded.phoneFiles.get(1)), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back: on the device a back press ends in the activity's finish(); Robolectric's shadow
        // of onBackPressed skips that override, so it is called as the back press would.
        viewer.finish();
        // Hands the viewer's result to the main screen as the result of the intent that opened it.
        shadowOf(main).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Ui.settle();
        cell(grid, "IMG_trip.jpg").findViewById(R.id.img_gallery).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertNotNull("the viewer did not open again", again);
        assertEquals(MediaViewerFragActivity.class.getName(), again.getComponent().getClassName());
        // The trip photo is row 3 of PHOTOS_VIDEOS, after today (0), yesterday (1) and the clip
        // (2).
        assertEquals(3, again.getIntExtra("current_position", -1));
    }

    @Test
    public void theViewerPagesTheRowsOfTheFilterItWasOpenedFrom() throws Exception {
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS);

        // Under PHOTOS the trip photo is the third row, not the fourth.
        cell(grid, "IMG_trip.jpg").findViewById(R.id.img_gallery).performClick();
        MediaViewerFragActivity viewer = next(MediaViewerFragActivity.class);

        int color = shownPhotoColor((ViewPager) viewer.findViewById(R.id.pager_media_viewer));
        // Blue is the trip photo. If the viewer paged the rows of all files at the trip photo's
        // PHOTOS position, it would show another file.
        assertTrue(Integer.toHexString(color), Color.blue(color) > 0xC0 && Color.red(color) < 0x60);
    }

    @Test
    public void tappingAVideoTileStartsAnExternalPlayer() throws Exception {
        installActivity("Player", Intent.ACTION_VIEW, "video/*");
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        // The tap goes to the tile's video_view, not to img_gallery.
        cell(grid, "VID_clip.mp4").findViewById(R.id.video_view).performClick();
        // The viewer is started first; the player is the activity started after it.
        next(MediaViewerFragActivity.class);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertNotNull("no player was started", play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Seeded index 3 is the clip.
        assertEquals(Uri.fromFile(seeded.phoneFiles.get(3)), play.getData());
        assertTrue(play.getType(), play.getType().startsWith("video/"));
    }

    @Test
    public void deleteRemovesTheSelectedFileAndItsMediaRowAfterConfirmation() throws Exception {
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);
        File yesterday = seeded.phoneFiles.get(1);

        // A long press starts selection with this one file.
        cell(grid, "IMG_yesterday.jpg").findViewById(R.id.img_gallery).performLongClick();
        Ui.settle();
        main.findViewById(R.id.delete).performClick();
        Ui.settle();
        // Nothing is removed before the confirmation dialog is answered.
        assertTrue(yesterday.exists());
        tapInDialog(app.getString(android.R.string.yes));
        Ui.settle(2000);

        assertFalse(yesterday.exists());
        // The MediaStore row for the path must be gone as well as the file itself.
        Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "_data = ?", new String[]{yesterday.getPath()}, null);
        assertEquals(0, rows.getCount());
        rows.close();
        // The Yesterday header disappears, since its only file was deleted.
        assertEquals(Arrays.asList("Today: IMG_today.jpg", "This week: VID_clip.mp4",
                month(seeded.phoneFiles.get(2)) + ": IMG_trip.jpg"), sections(grid));
    }

    @Test
    public void shareOffersTheSelectedFilesInABottomSheet() throws Exception {
        ComponentName messenger = installActivity("Messenger", Intent.ACTION_SEND_MULTIPLE, "image/*");
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        // The long press starts selection, and the plain tap adds the trip photo.
        cell(grid, "IMG_today.jpg").findViewById(R.id.img_gallery).performLongClick();
        cell(grid, "IMG_trip.jpg").findViewById(R.id.img_gallery).performClick();
        Ui.settle();
        main.findViewById(R.id.share).performClick();
        Ui.settle();
        tapInDialog("Messenger");

        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        // Both files are shared, in the order they were selected.
        assertEquals(Arrays.asList(Uri.fromFile(seeded.phoneFiles.get(0)), Uri.fromFile(seeded.phoneFiles.get(2))),
                shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aTimelineCursorSwappedOutIsReportedToTheGrid() throws Exception {
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);
        // The grid wraps the gallery adapter in a private sectioned adapter. Both the field and
        // its getAdapter method are reached by reflection.
        Field sectioned = StickyGridHeadersGridView.class.getDeclaredField("mSectionedAdapter");
        sectioned.setAccessible(true);
        Method inner = sectioned.getType().getDeclaredMethod("getAdapter");
        inner.setAccessible(true);
        CloudGalleryAdapter adapter = (CloudGalleryAdapter) inner.invoke(sectioned.get(grid));
        assertTrue(grid.getCount() > 0);

        // A null cursor must empty the grid: no rows counted and no children attached.
        adapter.swapCursor(null);
        Ui.settle();
        assertEquals(0, grid.getCount());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void sharingPhotosWithVideosOffersTheAppsThatTakeEitherKind() throws Exception {
        // One app takes images only, the other videos only.
        ComponentName messenger = installActivity("Messenger", Intent.ACTION_SEND_MULTIPLE, "image/*");
        installActivity("Editor", Intent.ACTION_SEND_MULTIPLE, "video/*");
        Activity main = launchMain();
        StickyGridHeadersGridView grid = timeline(main, GalleryFilter.PHOTOS_VIDEOS);

        cell(grid, "IMG_today.jpg").findViewById(R.id.img_gallery).performLongClick();
        cell(grid, "VID_clip.mp4").findViewById(R.id.video_view).performClick();
        Ui.settle();
        main.findViewById(R.id.share).performClick();
        Ui.settle();
        List<String> targets = Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A mix of a photo and a video still lists both apps.
        assertTrue(targets.toString(), targets.containsAll(Arrays.asList("Messenger", "Editor")));
        tapInDialog("Messenger");

        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        assertEquals("*/*", shared.getType());
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void theMediaScannerAfterADeleteReportsEachPathAndLetsGoOfTheScanner() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        // The callback counts finished paths, so two paths should bring the count to 2.
        MediaScanner scanner = new MediaScanner(app, finished::incrementAndGet);
        scanner.scan(Arrays.asList(seeded.phoneFiles.get(0).getPath(), seeded.phoneFiles.get(1).getPath()));

        Field field = MediaScanner.class.getDeclaredField("mScanner");
        field.setAccessible(true);
        MediaScannerConnection connection = (MediaScannerConnection) field.get(scanner);
        // Polls up to 50 times 100 ms, about 5 seconds, until the connection is closed and both
        // paths are reported.
        for (int i = 0; i < 50 && (connection.isConnected() || finished.get() < 2); i++) {
            Thread.sleep(100);
        }
        assertFalse("the scanner is still connected", connection.isConnected());
        assertEquals(2, finished.get());
    }

    /** Picks the filter in the toolbar spinner, as the user does, and returns the LOCAL timeline's grid. */
    private static StickyGridHeadersGridView timeline(Activity main, GalleryFilter filter) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(filter.ordinal());
        // Waits after the spinner change before the grid is read.
        Ui.settle(2500);
        // Looked up inside layout_frame_local, so the grid returned is the LOCAL timeline's.
        return (StickyGridHeadersGridView) main.findViewById(R.id.layout_frame_local).findViewById(R.id.stickyGridView);
    }

    /** What the grid shows, one entry per header: "Header: file, file". */
    private static List<String> sections(StickyGridHeadersGridView grid) {
        List<String> out = new ArrayList<>();
        String line = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView header = (TextView) cell.findViewById(R.id.tv_header_title);
            FileInfo file = (FileInfo) cell.getTag(R.string.fileInfo);
            // A header row closes the line being built and starts a new one.
            if (header != null) {
                if (line != null) {
                    out.add(line);
                }
                line = header.getText() + ":";
            } else if (file != null) {
                line += (line.endsWith(":") ? " " : ", ") + file.getFileName();
            }
        }
        // Keeps the last section, which no later header closes.
        if (line != null) {
            out.add(line);
        }
        return out;
    }

    private static String topHeader(StickyGridHeadersGridView grid) {
        // Child 0 is the top attached row; it must be a header, or the assertion fails.
        TextView header = (TextView) grid.getChildAt(0).findViewById(R.id.tv_header_title);
        assertNotNull("the grid's top row is not a header", header);
        return header.getText().toString();
    }

    /**
     * Moves the default time zone so that it is 10:00 on the nearest day whose day of month is one
     * of days, and returns the zone it replaced. A zone's offset reaches about 24 days either way.
     */
    private static TimeZone clockAt(int... days) {
        // Starts from 10:00 UTC on today's UTC day and tries k days either way, nearest first,
        // until the day of month matches.
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int k = 0; k <= 24; k++) {
            for (int sign : new int[]{-1, 1}) {
                long at = now - now % Hosts.DAY + sign * k * Hosts.DAY + 10 * 3600000L;
                utc.setTimeInMillis(at);
                for (int day : days) {
                    if (utc.get(Calendar.DAY_OF_MONTH) == day) {
                        TimeZone zone = TimeZone.getDefault();
                        // A raw offset of at minus now makes the local clock read at's UTC time.
                        // For example, at 15:00 UTC on the 29th, k=1 gives 10:00 on the 30th and
                        // an offset of +19 h. At most that is 24 days plus 10 h, about
                        // 2,109,600,000 ms, which still fits in an int.
                        TimeZone.setDefault(new SimpleTimeZone((int) (at - now), "Test"));
                        return zone;
                    }
                }
            }
        }
        // Skips the test, rather than failing it, when no such day is in reach; assumeTrue(false)
        // throws, so the return below is never reached.
        Assume.assumeTrue("no day " + Arrays.toString(days) + " within a zone's offset", false);
        return null;
    }

    private static View cell(StickyGridHeadersGridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Rows without a FileInfo tag, such as headers, are passed over.
            FileInfo file = (FileInfo) grid.getChildAt(i).getTag(R.string.fileInfo);
            if (file != null && file.getFileName().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("The grid shows no " + name + ": " + sections(grid));
    }

    private static int thumbnailColor(View cell) {
        return centerColor(((ImageView) cell.findViewById(R.id.img_gallery)).getDrawable());
    }

    private static PhotoView shownPhoto(ViewPager pager) {
        // ViewPager keeps neighbour pages attached off screen. The shown page is the one whose
        // left edge, less the pager's scroll, lies in [0, width).
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            float left = page.getLeft() - pager.getScrollX();
            if (left >= 0 && left < pager.getWidth()) {
                return (PhotoView) page.findViewById(R.id.ivImageViewLarge);
            }
        }
        throw new AssertionError("The viewer shows no page");
    }

    private static int shownPhotoColor(ViewPager pager) {
        return centerColor(shownPhoto(pager).getDrawable());
    }

    private static String month(File file) {
        // Formatted in the default zone, so it follows any zone set by clockAt.
        return new SimpleDateFormat(MONTH).format(new Date(file.lastModified()));
    }

    private static int monthsBetween(File from, File to) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(from.lastModified());
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(to.lastModified());
        // Whole months between the two files' calendar months. For example, November 2023 to
        // February 2024 gives 12 + 1 - 10 = 3.
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    /** Another app on the phone with an activity, labelled label, that takes action on mime. */
    private ComponentName installActivity(String label, String action, String mime) throws Exception {
        // Package and class names are built from the lowercased label, e.g. "Messenger" gives the
        // package com.example.messenger.
        ComponentName name = new ComponentName("com.example." + label.toLowerCase(), "com.example." + label.toLowerCase() + ".Main");
        ActivityInfo info = new ActivityInfo();
        info.name = name.getClassName();
        info.packageName = name.getPackageName();
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents only resolve to activities whose filters carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mime);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        return name;
    }

    /** Taps the entry showing text in the dialog on top: a button, or a row of a sheet's list. */
    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        TextView view = Ui.withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("The dialog shows no \"" + text + "\": " + Ui.texts(dialog.getWindow().getDecorView()));
        }
        View child = view;
        ViewParent parent = view.getParent();
        // Climbs to the view just under the nearest AdapterView, which is the row of a sheet's
        // list.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        // List rows react to item clicks, not view clicks, so they are tapped through
        // performItemClick with their position and id.
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else {
            // Outside a list, such as a dialog button, the text view itself is clicked.
            view.performClick();
        }
        Ui.settle();
    }
}
