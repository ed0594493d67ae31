package com.obrono.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.UI.Activity.PlacesDetailsActivity;
import com.obrono.gallery.UI.Fragment.PlacesFragment;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.GSUtilities;

import host.Ui;
import host.companion.CompanionApp;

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

    private static final LatLng PARIS = new LatLng(48.8566, 2.3522);
    private static final LatLng NEW_YORK = new LatLng(40.7128, -74.0060);

    private Activity main;

    @Test
    public void localClusterOpensItsPhotosAndBackReturnsToPlaces() throws Exception {
        openPlaces(null);

        Intent opened = tapMarker(PARIS);
        assertEquals(GalleryFilter.SUB_PLACES, ((MyApplication) app).getGalleryFilter());
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg"), cellNames(Ui.root(details)));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();
        assertEquals(GalleryFilter.PLACES, ((MyApplication) app).getGalleryFilter());
        assertEquals("Places", Ui.texts(main.findViewById(R.id.toolbar_spinner)).get(0));
        assertTrue(map().getView().isShown());
    }

    @Test
    public void cloudMarkerComesFromTheCompanionsLocations() throws Exception {
        openPlaces(app.getString(R.string.tab_main_cloud));

        tapMarker(PARIS);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_today.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void eachTapRewritesTheListTheDetailsRead() throws Exception {
        openPlaces(null);
        Intent opened = tapMarker(PARIS);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        details.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Ui.settle();

        tapMarker(NEW_YORK);
        File list = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true), "location_list");
        assertEquals("[\"" + mediaId("IMG_trip.jpg") + "\"]", new String(Files.readAllBytes(list.toPath())));
        details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_trip.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void cloudLocationsWithSpacesAreParsedAndMatchedAsWritten() throws Exception {
        CompanionApp.db().execSQL("UPDATE uploadedfile SET Location = ' 40.7128, -74.0060' WHERE FileAbsolutePath = ?",
                new Object[]{seeded.phoneFiles.get(2).getPath()});
        openPlaces(app.getString(R.string.tab_main_cloud));

        tapMarker(NEW_YORK);
        PlacesDetailsActivity details = next(PlacesDetailsActivity.class);
        Ui.settle(2500);
        assertEquals(Arrays.asList("IMG_trip.jpg"), cellNames(Ui.root(details)));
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

    /** The map of the Places screen shown. */
    private SupportMapFragment map() {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlacesFragment && fragment.getView() != null && fragment.getView().isShown()) {
                return (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            }
        }
        throw new AssertionError("No map is shown");
    }

    /**
     * Taps the map just above the place (a marker's icon stands on its position), as a finger on the screen;
     * returns the intent it starts.
     */
    private Intent tapMarker(LatLng place) {
        SupportMapFragment map = map();
        Point point = map.getMap().getProjection().toScreenLocation(place);
        int[] window = new int[2];
        map.getView().getLocationInWindow(window);
        float x = window[0] + point.x;
        float y = window[1] + point.y - 10;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.settle();
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertTrue("the tap opened nothing", started != null && started.getComponent().getClassName().equals(PlacesDetailsActivity.class.getName()));
        return started;
    }

    /** The MediaStore id of the phone file with this name. */
    private String mediaId(String name) {
        android.database.Cursor cursor = app.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data LIKE ?", new String[]{"%/" + name}, null);
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    private static List<String> cellNames(View page) {
        List<String> names = new ArrayList<String>();
        for (View view : Ui.all(page, View.class)) {
            if (view.getTag(R.string.position) != null && view.getTag(R.string.fileInfo) != null) {
                names.add(((FileInfo) view.getTag(R.string.fileInfo)).getFileName());
            }
        }
        return names;
    }
}
