/*
 * Drives the gallery under Robolectric, starting from the launcher activity, and checks several
 * things: where the navigation drawer's items go, the web-gallery link built from a server token,
 * the banner and interstitial ads, the tracker's hits and the optional log file. Each test
 * launches the main screen through the base class and acts through the Ui helpers. It then reads
 * what the shadows recorded, such as the next started intent, the latest toast or dialog, and the
 * GAv4 log lines. Preferences are dropped before the class and after each test, so no setting
 * carries from one test into the next. The default uncaught-exception handler is replaced once for
 * the whole class, so the crash test can see what reaches it.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.UI.Activity.AlbumsDetailsActivity;
import com.obrono.gallery.UI.Activity.SettingsActivity;
import com.obrono.gallery.UI.Activity.TagsActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.GSUtilities;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static com.obrono.gallery.SettingsTest.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 the drawer, J19 view gallery online, J20 ads, J21 analytics and the advanced log. */
public class DrawerTest extends GalleryTestBase {

    /** What reached the handler that was in place before the app started (Android's own, on a phone). */
    private static final List<Throwable> PASSED_ON = new ArrayList<Throwable>();

    /**
     * Runs once before any test, so the recording handler is already the JVM default when the
     * first launchMain runs. The crash test expects a throwable to travel from the app's handling
     * on to this one.
     */
    @BeforeClass
    public static void noPreferencesYetAndThePlatformsHandler() throws Exception {
        SettingsTest.dropPreferences();
        // PASSED_ON is static and never cleared, so it collects throwables from every test in the
        // class. The crash test finds its own exception with contains, which for exceptions
        // compares by identity.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                PASSED_ON.add(throwable);
            }
        });
    }

    /**
     * Dropping the preferences again after each test keeps anything a test wrote, such as a
     * switched-on Advanced log, out of the next test.
     */
    @After
    public void leaveNoPreferences() throws Exception {
        SettingsTest.dropPreferences();
    }

    /** Taps the album with this name in the Albums grid. */
    private static void tapAlbum(Activity main, String name) {
        // Ui.withText finds the title view inside the grid. The loop then climbs the parents until
        // it reaches the grid's direct child, which is the whole tile, because rp_img belongs to
        // the tile and not to the title.
        View view = Ui.withText(main.findViewById(R.id.grid_view_albums), name);
        while (!(view.getParent() instanceof GridView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.rp_img).performClick();
        // Settling lets the work of the click run, such as starting the details activity, before
        // the caller looks for it.
        Ui.settle();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes and returns the oldest start not yet read, so each call
        // consumes one. Two calls in a row therefore need two starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** The banner is shown with its ad, below the screen's pager. */
    private static void assertBanner(Activity activity) {
        View ads = activity.findViewById(R.id.ly_container_ads);
        assertTrue(ads.isShown());
        assertNotNull(Ui.withText(ads, "Ad"));
        int[] adsAt = new int[2];
        // Positions are window coordinates and index 1 is y. The check holds when the pager's
        // bottom edge is at or above the banner's top. For example, a pager at y 100 with height
        // 1500 ends at 1600, so the banner must start at 1600 or lower down the screen.
        ads.getLocationInWindow(adsAt);
        View pager = activity.findViewById(R.id.custom_pager_main);
        int[] pagerAt = new int[2];
        pager.getLocationInWindow(pagerAt);
        assertTrue(pagerAt[1] + pager.getHeight() <= adsAt[1]);
    }

    /** The hits the tracker was asked to deliver (Google Analytics' debug log, as adb logcat shows it). */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        // The tests that read hits first make this tag loggable at VERBOSE, so the tracker's lines
        // are recorded from the launch on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Hit delivery requested: ")) {
                // A comma is appended so the last parameter of a hit also ends in a comma. anyHit
                // can then match each parameter as a space, name=value and a comma. For example, "
                // cd=Settings," does not match a hit holding "cd=Settings Advanced".
                hits.add(item.msg + ",");
            }
        }
        return hits;
    }

    /**
     * True only when one single hit holds every part; parts spread over different hits do not
     * count. With no parts the first hit matches, and with no hits the result is false.
     */
    private static boolean anyHit(String... parts) {
        for (String hit : hits()) {
            boolean all = true;
            for (String part : parts) {
                // The leading space and trailing comma pin each part to a whole parameter rather
                // than a piece of one.
                all &= hit.contains(" " + part + ",");
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerItemsGoWhereMainActivitySendsThem() throws Exception {
        Activity main = launchMain();

        // The companion is installed here (the next test removes it), so the item must start the
        // companion's launcher activity rather than a store page.
        tapDrawerItem(main, "Open Cloud Backup");
        Intent companion = nextStarted();
        assertEquals(CompanionApp.LAUNCHER_ACTIVITY, companion.getComponent().getClassName());
        assertTrue(companion.hasCategory(Intent.CATEGORY_LAUNCHER));

        tapDrawerItem(main, "Help");
        Intent help = nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("http://www.help.example/linker/links.aspx?linkid=359&SrcID=586"), help.getData());

        tapDrawerItem(main, "Tags");
        assertEquals(TagsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapDrawerItem(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The drawer's Favorites and Places items start no activity. They move the toolbar's
        // filter spinner, whose positions follow the ordinal order of GalleryFilter.
        Spinner filter = (Spinner) main.findViewById(R.id.toolbar_spinner);
        tapDrawerItem(main, "Favorites");
        assertEquals(GalleryFilter.HIGHLIGHT.ordinal(), filter.getSelectedItemPosition());
        tapDrawerItem(main, "Places");
        assertEquals(GalleryFilter.PLACES.ordinal(), filter.getSelectedItemPosition());
    }

    @Test
    public void openCloudBackupSendsToTheStorePageWhenTheCompanionIsMissing() throws Exception {
        // Uninstalled: its launcher entry goes with it.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(CompanionApp.PACKAGE_NAME, CompanionApp.LAUNCHER_ACTIVITY));
        // Both the launcher intent filter and the package are removed, so neither a launch-intent
        // lookup nor a package lookup finds the companion.
        shadowOf(app.getPackageManager()).removePackage(CompanionApp.PACKAGE_NAME);
        Activity main = launchMain();

        tapDrawerItem(main, "Open Cloud Backup");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer parameter is percent-encoded inside the store link, so the test compares
        // the exact data string rather than a parsed Uri.
        assertEquals("https://play.google.com/store/apps/details?id=com.obrono.gcloudbackup&referrer=utm_source%3DCloudGallery",
                store.getDataString());
    }

    @Test
    public void viewGalleryOnlineOpensTheWebGalleryWithATokenFromTheServer() throws Exception {
        Activity main = launchMain();
        tapDrawerItem(main, "View gallery online");
        // The token comes from a server call, so a longer settle is needed before the browser
        // intent can be expected.
        Ui.settle(1500);

        Intent browser = nextStarted();
        // The expected URL is built from the token the companion stores. This ties the link to
        // that stored value.
        String token = CompanionApp.getPref("AuthorizationToken");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Hosts.server().getBaseUrl() + "Account/Mobile/Login?oauth=" + token, browser.getDataString());
        // The browser is let in with it: the server shows the account's gallery.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("user@example.com"));
        }
    }

    @Test
    public void viewGalleryOnlineUsesTheStoredTokenAgain() throws Exception {
        Activity main = launchMain();
        tapDrawerItem(main, "View gallery online");
        Ui.settle(1500);
        String first = nextStarted().getDataString();

        tapDrawerItem(main, "View gallery online");
        Ui.settle(1500);
        // The second tap must yield the same URL, so the stored token is reused rather than
        // fetched again.
        assertEquals(first, nextStarted().getDataString());
    }

    @Test
    public void viewGalleryOnlineFailureShowsItsToastAndGoesToTheCloudTab() throws Exception {
        // A wrong stored password makes the token request fail. As the assertions below expect, no
        // browser then starts: a toast shows and the pager moves to the CLOUD tab.
        CompanionApp.setPref("password", "not-the-password", "String");
        Activity main = launchMain();
        tapDrawerItem(main, "View gallery online");
        Ui.settle(1500);

        // Null means the failure path started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Could not finish setting up. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainPagerAdapter.TabName.CLOUD.ordinal(),
                ((ViewPager) main.findViewById(R.id.custom_pager_main)).getCurrentItem());
    }

    @Test
    public void adsShowInTheMainAndDetailsScreensAndWhenLeavingFromAlbums() throws Exception {
        Activity main = launchMain();
        // The long settle gives the banner time to load its ad before it is checked.
        Ui.settle(3000);
        assertBanner(main);

        tapAlbum(main, "Camera");
        Activity details = next(AlbumsDetailsActivity.class);
        Ui.settle(3000);
        assertBanner(details);
        // Back closes the calendar the timeline opens on its first load, then leaves the album.
        for (int i = 0; i < 3 && !details.isFinishing(); i++) {
            details.onBackPressed();
            Ui.settle();
        }
        assertTrue(details.isFinishing());

        // Leaving the main screen with Back is what raises the interstitial, and the activity
        // still finishes while the ad dialog is showing.
        main.onBackPressed();
        Ui.settle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertTrue(Ui.texts(interstitial.getWindow().getDecorView()).contains("Ad"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountThatRemovedAdsSeesNone() throws Exception {
        // STORE_FLAGS is stored as a Long holding the remove-ads bit. With that bit set, no banner
        // shows and Back raises no dialog.
        CompanionApp.setPref("STORE_FLAGS", String.valueOf(G9Constant.STORE_REMOVE_ADS), "Long");
        Activity main = launchMain();
        Ui.settle(3000);
        assertFalse(main.findViewById(R.id.ly_container_ads).isShown());

        main.onBackPressed();
        Ui.settle();
        // Null means that no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenViewsAndEventsReachTheTracker() throws Exception {
        // The tag is made loggable before launch so that the first screen view's hit is kept too.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        Activity main = launchMain();
        tapAlbum(main, "Camera");
        tapDrawerItem(main, "Settings");
        // Tapping Advanced log switches the setting on, which the event below reports as ev=1.
        Ui.tap(next(SettingsActivity.class), "Advanced log");
        Ui.settle(1500);

        // Each assertion passes the full hit list as its message, so a failure shows what was
        // actually sent.
        assertTrue(hits().toString(), anyHit("t=screenview", "cd=Local :: Albums"));
        assertTrue(hits().toString(), anyHit("t=event", "ec=Local :: Albums", "ea=button_press", "el=Open Album"));
        assertTrue(hits().toString(), anyHit("t=screenview", "cd=Settings"));
        assertTrue(hits().toString(), anyHit("t=event", "ec=Settings", "ea=Setting_Checked", "el=Advanced log", "ev=1"));
    }

    @Test
    public void uncaughtExceptionIsReportedAndPassedOn() throws Exception {
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        launchMain();
        // The expected description names the IllegalStateException, the cause, and not the
        // RuntimeException that wraps it.
        final RuntimeException crash = new RuntimeException("wrapped", new IllegalStateException("disk gone"));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        }, "worker-7");
        worker.start();
        // join returns only after the thread has died, and a thread's uncaught-exception handling
        // runs before it dies. The forwarding has therefore happened by now; the settle then lets
        // the tracker deliver its hit.
        worker.join();
        Ui.settle(1500);

        // AnalyticsExceptionParser's description: the root cause, its top frames, the thread.
        String description = "exd=java.lang.IllegalStateException: disk gone at com.obrono.gallery.DrawerTest.";
        boolean reported = false;
        for (String hit : hits()) {
            // The thread's name appears in braces at the end of the description, which is why the
            // worker is given a fixed name.
            reported |= hit.contains(" t=exception,") && hit.contains(" " + description) && hit.contains("{worker-7},");
        }
        assertTrue(hits().toString(), reported);
        // This is checked by identity: the very throwable thrown must reach the handler that was
        // set before the app started.
        assertTrue(PASSED_ON.contains(crash));
    }

    @Test
    public void advancedLogWritesTheLogFileOnlyWhenOn() throws Exception {
        File log = new File(GSUtilities.getSdCardPathAvaible() + "/G Cloud/Gallery/Logs/CloudGallery.log");
        // Only bytes after the starting length count, because the file may already hold lines from
        // earlier tests. A missing file has length 0.
        long start = log.length();
        Activity main = launchMain();
        Ui.settle(3000);
        // With the setting off, the ad code must leave no line in the file.
        assertFalse(written(log, start).contains("publishAds"));

        long before = log.length();
        tapDrawerItem(main, "Settings");
        Ui.tap(next(SettingsActivity.class), "Advanced log");
        resetAppStatics(); // a restart: a new process over the same storage
        launchMain();
        Ui.settle(3000);
        // The line appears only after a launch that reads the setting as on, which is why the
        // restart sits between the tap and this check.
        assertTrue(written(log, before).contains("InterstitialAdUtility :: publishAds false"));
    }

    /** What was appended to the file after the given length. */
    private static String written(File file, long from) throws Exception {
        // A missing file reads as empty, so the "off" check passes when nothing was ever written.
        if (!file.exists()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The buffer spans from the offset to the file's current end, so only the appended
            // bytes are decoded as UTF-8.
            byte[] bytes = new byte[(int) (in.length() - from)];
            in.seek(from);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
