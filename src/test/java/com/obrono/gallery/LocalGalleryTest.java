/*
 * Exercises the first screens in NATIVE graphics mode at a fixed phone size. It covers the intro
 * and its image cycling, the tab and filter choices and whether they survive a restart, the albums
 * grid with its counts, thumbnails and sort order, and an album's details timeline. Tests start
 * the app through the base class, act on views through the Ui helpers, and read results from view
 * tags, texts and drawn pixels. restartApp between launches stands for a new process that keeps
 * files and preferences. The helpers find album tiles by their first text, list timeline cells by
 * their FileInfo tags and drive pull-to-refresh with synthetic touches.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.UI.Activity.AlbumsDetailsActivity;
import com.obrono.gallery.UI.Activity.LoginActivity;
import com.obrono.gallery.UI.Activity.MainActivity;
import com.obrono.gallery.UI.Adapter.AlbumsDetailsAdapter;
import com.obrono.gallery.UI.Fragment.LoginFragment;

import host.Hosts;
import host.Ui;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro, the LOCAL and CLOUD tabs with the filter spinner, the phone's albums and an album's details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class LocalGalleryTest extends GalleryTestBase {

    @Test
    public void introTapOpensMainAndLaterStartsGoStraightThere() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Ui.settle();
        ImageSwitcher images = (ImageSwitcher) login.findViewById(R.id.imageSwitcher);
        View firstImage = images.getCurrentView();
        // After a long settle the switcher must show a different view, which shows that the intro
        // cycles its images.
        Ui.settle(3500);
        assertNotSame(firstImage, images.getCurrentView());

        Ui.tap(login, app.getString(R.string.layout_login_primary_message));
        assertTrue(login.isFinishing());
        Activity main = next(Activity.class);
        assertTrue(main instanceof MainActivity);

        main.finish();
        // After a restart the intro does not come back. The launcher finishes at once, shows no
        // action button and forwards to MainActivity.
        restartApp();
        Activity again = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertNull(again.findViewById(R.id.btn_action));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIntroCyclesOnceThroughRotationsAndStopsWhenItsScreenGoes() throws Exception {
        // The count is taken relative to threads already alive, since threads from earlier tests
        // may still be running.
        int before = introCycles();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Two recreations act like rotations. The count must rise by one only, so a recreated
        // screen must not add a second cycling thread.
        login.recreate();
        login.recreate();
        Ui.settle();
        assertEquals(before + 1, introCycles());

        // Tearing the activity down must stop its cycling thread, bringing the count back to where
        // it started.
        login.pause().stop().destroy();
        Ui.settle();
        assertEquals(before, introCycles());
    }

    @Test
    public void filterAndTabShowTheirFilesAndComeBackAfterARestart() throws Exception {
        Activity main = launchMain();
        // Tab and filter labels are compared in order, so any reordering fails this test.
        assertEquals(Arrays.asList("Local", "Cloud"), Ui.texts(main.findViewById(R.id.tab_pager_main)));
        assertEquals(Arrays.asList("Albums", "All", "Photos", "Videos", "Favorites", "Places", "Tags"), openFilters(main));

        pickFilter(main, "Videos");
        assertEquals(Arrays.asList("VID_clip.mp4"), cells(main.findViewById(R.id.layout_frame_local)));
        Ui.tap(main, "Cloud");
        Ui.settle(1500);
        assertTrue(Ui.withText(main.findViewById(R.id.tab_pager_main), "Cloud").isSelected());
        assertEquals(Arrays.asList("VID_clip.mp4"), cells(main.findViewById(R.id.layout_frame_cloud)));

        main.finish();
        // The restart keeps preferences, so the chosen filter and tab must come back from them.
        restartApp();
        Activity again = launchMain();
        assertTrue(Ui.texts(again.findViewById(R.id.toolbar_actionbar)).contains("Videos"));
        assertTrue(Ui.withText(again.findViewById(R.id.tab_pager_main), "Cloud").isSelected());
        assertEquals(Arrays.asList("VID_clip.mp4"), cells(again.findViewById(R.id.layout_frame_cloud)));
    }

    @Test
    public void albumsShowCountThumbnailAndVideoBadgeAndPullRefreshes() throws Exception {
        // A phone video dated five days ago makes a Movies album that holds only video, and that
        // tile must show the video badge.
        Hosts.phoneVideo("Movies", "VID_movie.mp4", System.currentTimeMillis() - 5 * Hosts.DAY);
        Activity main = launchMain();

        assertEquals(Arrays.asList("Camera", "Movies", "Trips"), albumTitles(main));
        View camera = tile(main, "Camera");
        // A tile's second text is its count, and Camera holds three seeded files. Trips shows only
        // its title, with no count text.
        assertEquals("3", Ui.texts(camera).get(1));
        // Colours are compared within a tolerance because thumbnails are JPEG; see assertColor.
        assertColor(0xFFE53935, camera.findViewById(R.id.img_album_thumb));
        assertEquals(Arrays.asList("Trips"), Ui.texts(tile(main, "Trips")));
        assertColor(0xFF1E88E5, tile(main, "Trips").findViewById(R.id.img_album_thumb));
        assertTrue(tile(main, "Movies").findViewById(R.id.fab_video).isShown());
        assertFalse(camera.findViewById(R.id.fab_video).isShown());

        // The photo is added after the first load, so it only shows once the pull reloads the
        // albums. Beach then sorts right after Camera.
        Hosts.phonePhoto("Pictures/Beach", "IMG_beach.jpg", System.currentTimeMillis(), 0xFFFDD835, null, null);
        pullDown(main.findViewById(R.id.swipe_refresh));
        assertEquals(Arrays.asList("Camera", "Beach", "Movies", "Trips"), albumTitles(main));
    }

    @Test
    public void cameraFoldersComeFirstThenTheRestByNameWhateverTheCase() throws Exception {
        long now = System.currentTimeMillis();
        Hosts.phonePhoto("Pictures/zebra", "IMG_z.jpg", now, 0xFF8E24AA, null, null);
        Hosts.phonePhoto("Pictures/Apple", "IMG_a.jpg", now, 0xFF8E24AA, null, null);
        Hosts.phonePhoto("DCIM/100ANDRO", "IMG_b.jpg", now - 7 * Hosts.DAY, 0xFF00ACC1, null, null);
        Activity main = launchMain();

        // Both DCIM folders show as Camera and come first. The rest sort by name without regard to
        // case, so the folder named zebra, shown as Zebra, comes last after Trips.
        assertEquals(Arrays.asList("Camera", "Camera", "Apple", "Trips", "Zebra"), albumTitles(main));
    }

    @Test
    public void aPhoneWithoutPhotosShowsTheEmptyText() throws Exception {
        // Deleting every external MediaStore file leaves the phone with no media, so the main
        // screen shows the empty-section text.
        app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        Activity main = launchMain();

        assertTrue(Ui.texts(Ui.root(main)).contains(app.getString(R.string.text_there_are_no_files_in_this_section)));
    }

    @Test
    public void tappingAnAlbumOpensItsTabWithItsTimelineAndBackReturns() throws Exception {
        Activity main = launchMain();
        // rp_img is the part of the tile that opens the album when clicked.
        tile(main, "Trips").findViewById(R.id.rp_img).performClick();
        Ui.settle();
        AlbumsDetailsActivity details = next(AlbumsDetailsActivity.class);

        View tabs = details.findViewById(R.id.tab_pager_main);
        assertEquals(Arrays.asList("Camera", "Trips"), Ui.texts(tabs));
        assertTrue(Ui.withText(tabs, "Trips").isSelected());
        assertEquals(Arrays.asList("IMG_trip.jpg"), cells(shownPage(details)));
        Ui.withText(tabs, "Camera").performClick();
        Ui.settle(1500);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg", "VID_clip.mp4"), cells(shownPage(details)));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Robolectric does not pass the result back by itself, so it is handed to main by hand,
        // completing the return before the second album is opened.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();
        tile(main, "Camera").findViewById(R.id.rp_img).performClick();
        Ui.settle();
        AlbumsDetailsActivity again = next(AlbumsDetailsActivity.class);
        assertTrue(Ui.withText(again.findViewById(R.id.tab_pager_main), "Camera").isSelected());
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg", "VID_clip.mp4"), cells(shownPage(again)));
    }

    /** The live threads that cycle the intro's images. */
    private static int introCycles() {
        int count = 0;
        // Counts each thread with a frame in a class nested in LoginFragment. The break keeps one
        // thread from being counted twice when several of its frames match.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LoginFragment.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Opens the toolbar's filter spinner; returns the names of its rows. */
    private List<String> openFilters(Activity main) {
        // performClick opens the popup, and its list is then taken from the latest ListPopupWindow
        // that Robolectric recorded.
        main.findViewById(R.id.toolbar_spinner).performClick();
        Ui.settle();
        List<String> names = new ArrayList<String>();
        ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
        // Only child views are read, so only rows that have been laid out in the popup appear in
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.addAll(Ui.texts(list.getChildAt(i)));
        }
        return names;
    }

    /** Picks the row with this name from the toolbar's filter spinner. */
    private void pickFilter(Activity main, String name) {
        // The row's place in the popup is found from its label, so the filter is picked by the
        // text the user sees.
        int position = openFilters(main).indexOf(name);
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        popup.performItemClick(position);
        Ui.settle(1500);
    }

    private static List<String> albumTitles(Activity main) {
        List<String> titles = new ArrayList<String>();
        GridView grid = (GridView) main.findViewById(R.id.grid_view_albums);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile's first text is its title.
            titles.add(Ui.texts(grid.getChildAt(i)).get(0));
        }
        return titles;
    }

    /** The album tile with this title. */
    private static View tile(Activity main, String title) {
        GridView grid = (GridView) main.findViewById(R.id.grid_view_albums);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Ui.texts(grid.getChildAt(i)).get(0).equals(title)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("No album " + title + " in " + Ui.texts(grid));
    }

    /** The names of the files whose cells the view shows. */
    private static List<String> cells(View view) {
        List<String> names = new ArrayList<String>();
        for (View cell : Ui.all(view, View.class)) {
            if (cell.getTag(R.string.position) != null && cell.getTag(R.string.fileInfo) != null) {
                names.add(((FileInfo) cell.getTag(R.string.fileInfo)).getFileName());
            }
        }
        return names;
    }

    /** The page the details screen's pager shows. */
    private static View shownPage(AlbumsDetailsActivity details) {
        ViewPager pager = (ViewPager) details.findViewById(R.id.custom_pager_main);
        // The adapter's fragments are indexed by the pager's current page, so this returns the
        // view of the tab being shown.
        return ((AlbumsDetailsAdapter) pager.getAdapter()).getFragments()[pager.getCurrentItem()].getView();
    }

    /** A finger drags down the view from its top, as to pull it to refresh. */
    private static void pullDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 40 px, one every 16 ms, drag the finger from y 10 to 810, 800 px in
            // all. The rising event times make the gesture read as a drag rather than a jump.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 810, 0));
        // The spinner then moves to its place in a view animation, which ends on a drawn frame; the
        // screen is not drawn here, so its end is given to the spinner.
        ViewGroup layout = (ViewGroup) view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                // onAnimationEnd is protected in View, so it is reached by reflection.
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(layout.getChildAt(i));
            }
        }
        Ui.settle(2000);
    }

    /** The view, drawn, shows about this colour (a JPEG thumbnail of a plain photo). */
    private static void assertColor(int expected, View view) {
        // The view is drawn into an off-screen bitmap, since NATIVE mode renders real pixels that
        // can then be read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The sample is taken a quarter of the way in from the top-left corner of the view.
        int actual = bitmap.getPixel(view.getWidth() / 4, view.getHeight() / 4);
        // Each channel may differ by at most 15, so an expected red of 200 accepts anything from
        // 185 to 215, allowing for JPEG loss.
        assertTrue(String.format("colour %08X, expected %08X", actual, expected),
                Math.abs(Color.red(actual) - Color.red(expected)) < 16
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 16
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 16);
    }
}
