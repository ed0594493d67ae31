/*
 * Robolectric tests that launch the main activity, open the CLOUD tab, and check one of two
 * outcomes. One is the album, timeline and calendar browsing built from the seeded backup. The
 * other is the gate shown when the companion app is missing, too old, signed out or not set up.
 * Each test changes companion state (its package, prefs or database) before calling openCloud.
 * openCloud stores the activity in the main field, which pick and the resume test reuse, so
 * openCloud must run first. The gate tests share assertGate, which drains earlier started intents
 * before clicking, so the next started intent is the button's.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.SpinnerWheel.AbstractWheel;
import com.obrono.gallery.Managers.ParserManager;
import com.obrono.gallery.Utility.Enumeration;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 the CLOUD tab's gate and J23 browsing this phone's backed-up files (albums, timeline, calendar). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class CloudTest extends GalleryTestBase {

    /**
     * The store page that the install and update gates' button must open; assertGate compares it
     * as intent data.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.obrono.gcloudbackup&referrer=utm_source%3DCloudGallery";

    @Test
    public void cloudTabShowsThisPhonesAlbumsWhenTheCompanionIsReady() throws Exception {
        View cloud = openCloud();

        assertTrue(cloud.findViewById(R.id.grid_view_albums).isShown());
        // Ui.texts returns the page's texts in order, so this checks both which texts show and
        // their order.
        assertEquals(Arrays.asList("Camera", "3", "Trips"), Ui.texts(cloud));
        // The album cell is the name text's grandparent; its thumbnail must match the colour
        // within assertColor's tolerance.
        View trips = (View) Ui.withText(cloud, "Trips").getParent().getParent();
        assertColor(0xFF1E88E5, trips.findViewById(R.id.img_album_thumb));
    }

    @Test
    public void timelineShowsThisPhonesFilesWithThumbnailsFromTheServer() throws Exception {
        View cloud = openCloud();
        // pick needs main, which openCloud has just set.
        pick(GalleryFilter.PHOTOS_VIDEOS);

        // The cells come newest first: today, yesterday, the two-day-old clip, then the oldest
        // trip photo.
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg", "VID_clip.mp4", "IMG_trip.jpg"), cellNames(cloud));
        assertTrue(Ui.texts(cloud).containsAll(Arrays.asList("Today", "Yesterday", "This week")));
        View today = cell(cloud, "IMG_today.jpg");
        assertColor(0xFFE53935, today.findViewById(R.id.img_gallery));
        assertColor(0xFF43A047, cell(cloud, "IMG_yesterday.jpg").findViewById(R.id.img_gallery));
        // Video cells draw their thumbnail into img_video_view rather than img_gallery.
        assertColor(0xFF37474F, cell(cloud, "VID_clip.mp4").findViewById(R.id.img_video_view));

        // The same thumbnail asked for without the user's headers is refused.
        String thumbUrl = ((FileInfo) today.getTag(R.string.fileInfo)).getThumbURL();
        // The thumbnail URL points at the test server, so the 401 below comes from that server.
        assertTrue(thumbUrl.startsWith(Hosts.server().getBaseUrl()));
        HttpURLConnection plain = (HttpURLConnection) new URL(thumbUrl).openConnection();
        // A plain connection sends no user headers and is refused, so the cells drawn above must
        // have been fetched with those headers.
        assertEquals(401, plain.getResponseCode());
    }

    @Test
    public void filtersPassTheirFileTypeAndHighlightToTheProvider() throws Exception {
        // Marks only IMG_yesterday as highlighted in the companion's database before the app reads
        // it; the leading % matches any path ending in that name.
        CompanionApp.db().execSQL("UPDATE uploadedfile SET IsHighlited = 1 WHERE FileAbsolutePath LIKE ?",
                new Object[]{"%IMG_yesterday.jpg"});
        View cloud = openCloud();

        // Each pick reloads the grid: PHOTOS drops the clip, VIDEOS keeps only the clip, HIGHLIGHT
        // keeps only the row updated above.
        pick(GalleryFilter.PHOTOS);
        assertEquals(Arrays.asList("IMG_today.jpg", "IMG_yesterday.jpg", "IMG_trip.jpg"), cellNames(cloud));
        pick(GalleryFilter.VIDEOS);
        assertEquals(Arrays.asList("VID_clip.mp4"), cellNames(cloud));
        pick(GalleryFilter.HIGHLIGHT);
        assertEquals(Arrays.asList("IMG_yesterday.jpg"), cellNames(cloud));
    }

    @Test
    public void calendarSpansTheMonthsOfTheBackedUpFiles() throws Exception {
        View cloud = openCloud();
        pick(GalleryFilter.PHOTOS_VIDEOS);
        AbstractWheel months = (AbstractWheel) cloud.findViewById(R.id.monthSpinner);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(seeded.phoneFiles.get(2).lastModified()); // IMG_trip, the oldest
        Calendar last = Calendar.getInstance();
        // Inclusive month count with zero-based months: oldest file in month 10 of year Y and now
        // month 1 of Y+1 gives 12 + 1 - 10 + 1 = 4.
        int span = (last.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                + last.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
        assertEquals(span, months.getItemsCount());
        // The year wheel holds every year from the oldest file's year to now, inclusive.
        assertEquals(last.get(Calendar.YEAR) - first.get(Calendar.YEAR) + 1,
                ((AbstractWheel) cloud.findViewById(R.id.yearSpinner)).getItemsCount());

        // Only the video, two days old.
        pick(GalleryFilter.VIDEOS);
        // With only the clip listed, the month wheel collapses to one entry.
        assertEquals(1, months.getItemsCount());
    }

    @Test
    public void albumPassesItsFolderAsThePrefix() throws Exception {
        View cloud = openCloud();
        ((View) Ui.withText(cloud, "Trips").getParent().getParent()).performClick();
        Ui.settle();
        // Takes the activity that the click started.
        Activity details = next(Activity.class);

        // Only the trip photo lies in the Trips folder, so it is the single cell.
        assertEquals(Arrays.asList("IMG_trip.jpg"), cellNames(Ui.root(details)));
    }

    @Test
    public void missingCompanionAppSendsToItsStorePage() throws Exception {
        // With the package removed, the app finds no companion installed and shows the install
        // gate.
        shadowOf(app.getPackageManager()).removePackage(CompanionApp.PACKAGE_NAME);
        assertGate(R.string.login_actions_install_app_primary_message, R.string.login_actions_install_app_secondary_message,
                R.string.login_actions_install_app_text_button, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
    }

    @Test
    public void tooOldCompanionAppSendsToItsStorePage() throws Exception {
        // Installs the companion with version code 599, which the gate must treat as too old,
        // giving the update texts.
        CompanionApp.install(app, 599);
        assertGate(R.string.login_actions_install_app_primary_message, R.string.login_actions_update_app_secondary_message,
                R.string.login_actions_update_app_text_button, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
    }

    @Test
    public void loggedOutCompanionIsOpenedAndTheGalleryShowsOnReturnOnceSignedIn() throws Exception {
        // An empty guid counts as signed out; the button then opens the companion instead of the
        // store.
        CompanionApp.setPref("guid", "", "String");
        assertGate(R.string.login_actions_install_app_primary_message, R.string.login_actions_user_not_login_secondary_message,
                R.string.login_actions_user_not_login_text_button, companionLaunch());

        CompanionApp.setPref("guid", seeded.guid, "String");
        // Pause then resume stands in for the user returning from the companion, so the tab checks
        // the gate again and, now signed in, loads the albums.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle(2500);
        assertEquals(Arrays.asList("Camera", "3", "Trips"), Ui.texts(main.findViewById(R.id.layout_frame_cloud)));
    }

    @Test
    public void dataSelectionNotSetOpensTheCompanion() throws Exception {
        // With DataSelection false the data-selection gate shows; its button reuses the sign-in
        // text and opens the companion.
        CompanionApp.setPref("DataSelection", "false", "Boolean");
        assertGate(R.string.login_actions_data_selection_not_set_primary_message, R.string.login_actions_data_selection_not_set_secondary_message,
                R.string.login_actions_user_not_login_text_button, companionLaunch());
    }

    @Test
    public void databaseNotRestoredOpensTheCompanion() throws Exception {
        // With DataBaseRestored false the not-restored gate shows, again opening the companion.
        CompanionApp.setPref("DataBaseRestored", "false", "Boolean");
        assertGate(R.string.login_actions_database_not_restored_primary_message, R.string.login_actions_database_not_restored_secondary_message,
                R.string.login_actions_user_not_login_text_button, companionLaunch());
    }

    @Test
    public void aListingPageParsedIntoAMapGivesItsNextMarker() {
        // A one-item listing page; the parser returns its NextMarker so a caller can request the
        // next page.
        String page = "<Listing><URL>http://127.0.0.1/Thumbs</URL><Prefix></Prefix><NextMarker>page-2</NextMarker>"
                + "<Item Name=\"IMG_today.jpg\" Path=\"/DCIM/Camera/IMG_today.jpg\" Size=\"10\"/></Listing>";
        HashMap<String, FileInfo> files = new HashMap<String, FileInfo>();
        assertEquals("page-2", new ParserManager(app).vParseXMLListOfItemToMap(page, Hosts.PHONE_ID, files, "*",
                Enumeration.ListingFileType.BulkListing, "token"));
        // The single Item element yields a single map entry.
        assertEquals(1, files.size());
    }

    // ---------------------------------------------------------------------------------------

    private Activity main;

    /** Starts the app and taps the CLOUD tab; returns the tab's page. */
    private View openCloud() throws Exception {
        // Keeps the activity in main for pick and the resume test.
        main = launchMain();
        Ui.tap(main, app.getString(R.string.tab_main_cloud));
        Ui.settle(2500);
        // Returns the tab's frame; the album grid, timeline and gate views are all looked up
        // inside it.
        return main.findViewById(R.id.layout_frame_cloud);
    }

    /** Picks the filter in the toolbar spinner. */
    private void pick(GalleryFilter filter) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(filter.ordinal());
        // Waits for the provider reload that a filter change triggers before cells are read.
        Ui.settle(2500);
    }

    /**
     * Finds a file's grid cell: only views tagged with both a position and a FileInfo count. When
     * none matches it fails with the file name.
     */
    private static View cell(View page, String name) {
        for (View view : Ui.all(page, View.class)) {
            Object info = view.getTag(R.string.fileInfo);
            if (view.getTag(R.string.position) != null && info != null && ((FileInfo) info).getFileName().equals(name)) {
                return view;
            }
        }
        throw new AssertionError("No cell for " + name);
    }

    /** The view, drawn, shows about this colour (a JPEG thumbnail of a plain photo) clear of its badges. */
    private static void assertColor(int expected, View view) {
        // Draws the view at its laid-out size; a view of zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples a quarter in from the top-left, away from badges. Each channel may differ by
        // under 16 to absorb JPEG error: expected red 0xE5 accepts 0xD6 through 0xF4.
        int actual = bitmap.getPixel(view.getWidth() / 4, view.getHeight() / 4);
        assertTrue(String.format("colour %08X, expected %08X", actual, expected),
                Math.abs(Color.red(actual) - Color.red(expected)) < 16
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 16
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 16);
    }

    /**
     * The companion's launcher intent. assertGate checks only action, data and component, so the
     * category is not compared.
     */
    private Intent companionLaunch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(CompanionApp.PACKAGE_NAME, CompanionApp.LAUNCHER_ACTIVITY);
    }

    /** The CLOUD tab shows the gate with these texts; its button starts the expected intent. */
    private void assertGate(int primary, int secondary, int button, Intent expected) throws Exception {
        View cloud = openCloud();
        // On the gate the album grid is absent from the hierarchy, not merely hidden.
        assertNull(cloud.findViewById(R.id.grid_view_albums));
        assertEquals(Arrays.asList(app.getString(primary), app.getString(secondary), app.getString(button)), Ui.texts(cloud));
        // Empties the started-activity queue so that the next entry read after the click is the
        // one the button started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts
        }

        Ui.withText(cloud, app.getString(button)).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // Only action, data and component are compared, so extras or flags on the started intent
        // do not matter.
        assertEquals(expected.getAction(), started.getAction());
        assertEquals(expected.getData(), started.getData());
        assertEquals(expected.getComponent(), started.getComponent());
    }
}
