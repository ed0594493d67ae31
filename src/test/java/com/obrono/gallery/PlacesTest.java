/*
 * Robolectric tests of the gallery's Places filter. Each test launches the main screen, optionally
 * switches tab, and selects Places in the toolbar spinner. It then touches the map just above a
 * place's projected screen point and checks that PlacesDetailsActivity starts and lists the
 * expected photo names. The helpers read the shared `main` field, so openPlaces or launchMain must
 * set it before map(), tapMarker or iconShows run. To come back from the details screen, a test
 * calls back() and then hands its result to main with the intent tapMarker returned, which
 * restores the PLACES filter.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.UI.Activity.PlacesDetailsActivity;
import com.obrono.gallery.UI.Fragment.PlacesFragment;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.GSUtilities;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;
import host.media.MediaStoreHost;
import host.server.Seed;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 Places: the Places filter shows the photos that carry a location as clustered markers on the (stand-in)
 * map; tapping one opens PlacesDetailsActivity with exactly its photos. The screen is wide enough for the
 * world map at its first zoom to show both Paris (IMG_today, IMG_yesterday) and New York (IMG_trip).
 */
@Config(qualifiers = "w640dp-h800dp")
public class PlacesTest extends GalleryTestBase {

    /**
     * Coordinates the tests tap and sample around; a tap or colour check only succeeds if a
     * cluster is drawn at the projected screen point of one of them.
     */
    private static final LatLng PARIS = new LatLng(48.8566, 2.3522);
    private static final LatLng NEW_YORK = new LatLng(40.7128, -74.0060);

    /**
     * Set by openPlaces or launchMain; map() looks up the Places fragment through this activity's
     * fragment manager.
     */
    private Activity main;

    @Test
    public void localClusterOpensItsPhotosAndBackReturnsToPlaces() throws Exception {
        openPlaces(null);

        Intent opened = tapMarker(PARIS);
        // While the details screen is open the application's filter is SUB_PLACES; it must read
        // PLACES again once the result has been handed back below.
        assertEquals(GalleryFilter.SUB_PLACES, ((MyApplication) app).getGalleryFilter());
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg"), cellNames(Ui.root(details)));

        back(details);
        assertTrue(details.isFinishing());
        // Robolectric does not deliver the result by itself, so the details screen's result code
        // and intent are passed to main against the intent that started it.
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();
        assertEquals(GalleryFilter.PLACES, ((MyApplication) app).getGalleryFilter());
        assertEquals("Places", Ui.texts(main.findViewById(R.id.toolbar_spinner)).get(0));
        assertTrue(map().getView().isShown());
    }

    @Test
    public void eachClusterIconShowsItsOwnPhotoWhenTheThumbnailsComeAfterTheMap() throws Exception {
        main = launchMain();
        // The thumbnails arrive only once the map has drawn its clusters, as from a slow server.
        ImageLoader.getInstance().clearMemoryCache();
        // Paused so that no thumbnail reaches the map while it builds its clusters; the cache was
        // cleared first, so images must be loaded again rather than served from memory.
        ImageLoader.getInstance().pause();
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PLACES.ordinal());
        Ui.settle(3000);
        // Resuming only after the three-second settle means the thumbnails land on icons that are
        // already drawn.
        ImageLoader.getInstance().resume();
        Ui.settle();

        assertTrue("New York does not show IMG_trip", iconShows(NEW_YORK, 0xFF1E88E5));
        // The Paris cluster holds two photos, so finding either photo's colour counts as showing a
        // photo of its own.
        assertTrue("Paris shows no photo of its own", iconShows(PARIS, 0xFFE53935) || iconShows(PARIS, 0xFF43A047));
    }

    @Test
    public void cloudMarkerComesFromTheCompanionsLocations() throws Exception {
        // The tab is found by its resource title, so the Places screen opens in the cloud frame.
        openPlaces(app.getString(R.string.tab_main_cloud));

        tapMarker(PARIS);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        // On the cloud tab only one photo is expected at Paris, as opposed to the two in the local
        // test.
        assertEquals(Arrays.asList("IMG_today.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void eachTapRewritesTheListTheDetailsRead() throws Exception {
        openPlaces(null);
        Intent opened = tapMarker(PARIS);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        back(details);
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();

        tapMarker(NEW_YORK);
        // This is the file the details screen reads; the boolean argument picks the directory, and
        // the other-device test reads it with false.
        File list = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true), "location_list");
        // On the local tab the list is a JSON array of MediaStore ids, here the single id of the
        // tapped New York photo, so the earlier Paris ids must have been overwritten.
        assertEquals("[\"" + mediaId("IMG_trip.jpg") + "\"]", new String(Files.readAllBytes(list.toPath())));
        details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_trip.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void cloudLocationsWithSpacesAreParsedAndMatchedAsWritten() throws Exception {
        // Gives the third seeded phone file a location with a leading space and a space after the
        // comma; tapping New York must still match it.
        CompanionApp.db().execSQL("UPDATE uploadedfile SET Location = ' 40.7128, -74.0060' WHERE FileAbsolutePath = ?",
                new Object[]{seeded.phoneFiles.get(2).getPath()});
        openPlaces(app.getString(R.string.tab_main_cloud));

        tapMarker(NEW_YORK);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_trip.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void whileAnotherDeviceIsShownEachTabReadsTheListWhereItWrote() throws Exception {
        File photo = File.createTempFile("rome", ".jpg");
        MediaStoreHost.writeJpeg(photo, 320, 240, 0xFF8E24AA);
        // Uploads a temporary JPEG for another device with a location string, so that only that
        // device's view has a marker at Rome.
        Seed.uploadForDevice(Hosts.server(), seeded.guid, Hosts.OTHER_ID, photo, "/1/50/dcim/camera/IMG_rome.jpg",
                "/storage/emulated/0/DCIM/Camera/IMG_rome.jpg", System.currentTimeMillis() - Hosts.DAY, Seed.FILE_TYPE_PHOTO, "41.9028,12.4964");
        main = launchMain();
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        Ui.settle();
        main.findViewById(R.id.img_nav_header).performClick();
        Ui.settle();
        // Switches the shown device from the list opened by the drawer header.
        Ui.tap(main, "My tablet");
        Ui.settle(3000);
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PLACES.ordinal());
        Ui.settle(3000);

        tapMarker(new LatLng(41.9028, 12.4964));
        File list = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, false), "location_list");
        // With another device shown, the list holds the location string itself rather than a
        // MediaStore id.
        assertEquals("[\"41.9028,12.4964\"]", new String(Files.readAllBytes(list.toPath())));
        Intent opened = shadowOf(app).peekNextStartedActivity();
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_rome.jpg"), cellNames(Ui.root(details)));
        back(details);
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();

        // Going back to the local tab must make the Paris tap write and read the list in the local
        // directory again.
        Ui.tap(main, app.getString(R.string.tab_main_local));
        Ui.settle(3000);
        tapMarker(PARIS);
        details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg"), cellNames(Ui.root(details)));
    }

    // ---------------------------------------------------------------------------------------

    /** Starts the app, taps the tab with this title (null: stay on LOCAL) and picks Places in the spinner. */
    private void openPlaces(String tab) throws Exception {
        main = launchMain();
        if (tab != null) {
            Ui.tap(main, tab);
            Ui.settle(2500);
        }
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PLACES.ordinal());
        Ui.settle(3000);
    }

    /** The map of the Places screen on the current tab. */
    private SupportMapFragment map() {
        // Each tab hosts its Places fragment in its own frame, so the lookup follows the current
        // tab.
        int frame = ((MyApplication) app).isTabLocal() ? R.id.layout_frame_local : R.id.layout_frame_cloud;
        Fragment places = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(frame);
        assertTrue("Places is not shown", places instanceof PlacesFragment);
        // The map is a child fragment of PlacesFragment, not of the activity.
        return (SupportMapFragment) places.getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Taps the map's view just above the place (a marker's icon stands on its position); returns the intent it
     * starts.
     */
    private Intent tapMarker(LatLng place) {
        SupportMapFragment map = map();
        // The projection turns the place into a pixel in the map view's coordinates.
        Point point = map.getMap().getProjection().toScreenLocation(place);
        long down = SystemClock.uptimeMillis();
        // Ten pixels above the point, because the icon extends upward from its anchored position.
        map.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        // The up event comes 50 ms after the down event at the same point, so it reads as a tap.
        map.getView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
        Ui.settle();
        Intent started = shadowOf(app).peekNextStartedActivity();
        // peekNextStartedActivity leaves the intent queued, so next() can still build the details
        // screen from it.
        assertTrue("the tap opened nothing", started != null && started.getComponent().getClassName().equals(PlacesDetailsActivity.class.getName()));
        return started;
    }

    /** Whether the icon standing on the place (up to 100 px above it, 50 px to each side) shows this colour. */
    private boolean iconShows(LatLng place, int color) {
        View view = map().getView();
        // The map view is rendered into an ARGB bitmap so that single pixels can be read back.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Point point = map().getMap().getProjection().toScreenLocation(place);
        // Scans rows from 100 px above the point up to just above it, and columns 50 px to each
        // side, clamped to the bitmap's left and right edges.
        for (int y = Math.max(0, point.y - 100); y < point.y; y++) {
            for (int x = Math.max(0, point.x - 50); x < Math.min(drawn.getWidth(), point.x + 50); x++) {
                int pixel = drawn.getPixel(x, y);
                // A pixel matches when the summed red, green and blue differences are under 20; a
                // pixel 5 off in each channel sums to 15 and matches. Alpha is ignored.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 20) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses back until the details screen leaves (the first press closes the calendar it opens once). */
    private static void back(Activity details) {
        // At most three presses, stopping as soon as the activity is finishing.
        for (int i = 0; i < 3 && !details.isFinishing(); i++) {
            details.onBackPressed();
            Ui.settle();
        }
    }

    /** The MediaStore id of the phone file with this name. */
    private String mediaId(String name) {
        // Matches _data values that end in "/name" and returns the _id of the first row as a
        // string.
        android.database.Cursor cursor = app.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data LIKE ?", new String[]{"%/" + name}, null);
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }
}
