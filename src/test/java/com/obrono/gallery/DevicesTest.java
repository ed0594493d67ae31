/*
 * Robolectric tests of switching the shown backup between this phone and another device of the
 * account from the navigation drawer. A successful pick of the tablet downloads its database into
 * the app's databases folder, renames the header and moves the pager to the CLOUD page showing
 * that device's files. Failed picks (bad password, no network, no database, a device with no
 * backup) toast a message and leave the header, file list and current device unchanged. Most tests
 * go through pickDevice, which uses openDevices and settles. Lower-level tests call ParserManager,
 * DataStorage, RestoreFilesManager and DataBaseHandler directly for a blank date, a short
 * download, a canceled or unreachable restore and an unopened database.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersGridView;
import com.obrono.gallery.Managers.FileListingManager;
import com.obrono.gallery.Managers.ParserManager;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.Provider.DataBaseHandler;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9SharedPreferences;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;
import host.server.Seed;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's devices in the drawer (J24): the phone's seeded uploads are this device's (phone-1),
 * and one yellow photo, IMG_tablet.jpg, is the only backup of the other device (tablet-2).
 */
@Config(qualifiers = "w640dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest extends GalleryTestBase {

    /**
     * Pager index of the CLOUD page, which a successful device switch selects.
     */
    private static final int CLOUD_PAGE = 1;

    @Test
    public void pickingTheTabletShowsItsBackupAndPickingThisPhoneGoesBack() throws Exception {
        Activity main = launchMain();
        openDevices(main);
        assertEquals("My phone", headerName(main));
        assertEquals(Hosts.USER_NAME, ((TextView) main.findViewById(R.id.tv_nav_email)).getText().toString());
        // This phone is listed first and marked as this device; the tablet follows.
        assertEquals(Arrays.asList("My phone (this device)", "My tablet"), Ui.texts(main.findViewById(R.id.deviceList)));

        Ui.tap(main, "My tablet");
        Ui.settle(3000);

        // A device's database is stored as its ID followed by _GCloudDB; matching the server
        // copy's length shows the download completed.
        File tabletDb = new File(app.getApplicationInfo().dataDir, "databases/" + Hosts.OTHER_ID + "_GCloudDB");
        assertEquals(Hosts.server().getDeviceDatabase(seeded.guid, Hosts.OTHER_ID).length(), tabletDb.length());
        assertEquals("My tablet", headerName(main));
        assertEquals(CLOUD_PAGE, ((ViewPager) main.findViewById(R.id.custom_pager_main)).getCurrentItem());
        assertEquals(Arrays.asList("Camera"), Ui.texts(main.findViewById(R.id.layout_frame_cloud)));
        // onlyCell asserts there is exactly one file cell, the tablet's only backup.
        View tabletPhoto = onlyCell(cloudTimeline(main));
        assertEquals("IMG_tablet.jpg", ((FileInfo) tabletPhoto.getTag(R.string.fileInfo)).getFileName());
        int color = centerColor(((ImageView) tabletPhoto.findViewById(R.id.img_gallery)).getDrawable());
        // Yellow within JPEG drift: high red and green, low blue.
        assertTrue(Integer.toHexString(color), Color.red(color) > 0xC0 && Color.green(color) > 0xC0 && Color.blue(color) < 0x80);

        // Switching back also checks that the phone's own albums return.
        backToThisPhone(main);
    }

    @Test
    public void aFailedSwitchShowsItsToastAndKeepsThisPhone() throws Exception {
        Activity main = launchMain();
        Ui.tap(main, "Cloud");
        Ui.settle(2000);

        // A wrong companion password makes the tablet switch fail with the no-backup toast.
        CompanionApp.setPref("password", "not-the-password", "String");
        pickTabletAndExpectFailure(main, "This device has no backup.");

        CompanionApp.setPref("password", Hosts.PASSWORD, "String");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the switch fail before any download, with the
        // connectivity toast.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        pickTabletAndExpectFailure(main, "No internet connection.");

        // Restores the saved network; with the server's tablet database deleted, the switch fails
        // again as having no backup.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(Hosts.server().getDeviceDatabase(seeded.guid, Hosts.OTHER_ID).delete());
        pickTabletAndExpectFailure(main, "This device has no backup.");
    }

    @Test
    public void aFailedSwitchFromTheTabletKeepsTheTablet() throws Exception {
        // Adds a third device that has no database on the server and logs the companion in again
        // before launch.
        Hosts.server().addDevice(seeded.guid, "laptop-3", "My laptop", "LAPTOP3");
        Seed.logInCompanion(Hosts.server(), seeded.guid, Hosts.PHONE_ID);
        Activity main = launchMain();
        pickDevice(main, "My tablet");

        ShadowToast.reset();
        pickDevice(main, "My laptop");
        // A failed switch away from the tablet keeps the tablet as header and keeps its single
        // file listed.
        assertEquals("This device has no backup.", ShadowToast.getTextOfLatestToast());
        assertEquals("My tablet", headerName(main));
        assertEquals("IMG_tablet.jpg", ((FileInfo) onlyCell(cloudTimeline(main)).getTag(R.string.fileInfo)).getFileName());

        backToThisPhone(main);
    }

    @Test
    public void aDeviceWithAnEmptyLastActionDateKeepsTheRestOfTheDeviceList() {
        ParserManager parser = new ParserManager(app);
        // The first device's LastActionDT is empty; parsing must go on to the next device.
        parser.vParseMigrateXML("<User><Devices>"
                + "<Device><DeviceID>phone-1</DeviceID><LastActionDT></LastActionDT></Device>"
                + "<Device><DeviceID>tablet-2</DeviceID><LastActionDT>1700000000000</LastActionDT></Device>"
                + "</Devices></User>");

        // Both devices are kept, in document order.
        assertEquals(2, parser.arDeviceInfo.size());
        assertEquals("tablet-2", parser.arDeviceInfo.get(1).getDeviceID());
    }

    @Test
    public void aDatabaseDownloadThatEndsShortFailsAndLeavesNoFile() throws Exception {
        // The link serves a small image, not a database, so against the stated 1 << 20 (1048576)
        // expected bytes the body ends short.
        String link = Hosts.server().getBaseUrl() + "Images/Devices/139X184/TABLET2.jpg";
        File db = new File(DataStorage.getInstance(app).sGetDBPath());
        try {
            DataStorage.getInstance(app).vDownloadUploadedStore(link, db.getPath(), true, new AtomicBoolean(false), 1 << 20);
            fail("a short download returned as done");
        } catch (IOException expected) {
        }
        // The partial file is deleted and the signed-in preference stays false.
        assertFalse(db.exists());
        assertFalse(G9SharedPreferences.getInstance(app).GetBooleanPreferences("UserSignedIn", false));
    }

    @Test
    public void aTabletDatabaseRestoreThatWasCanceledIsFetchedOnTheNextSwitch() throws Exception {
        Activity main = launchMain();
        pickDevice(main, "My tablet");
        // Leaves a tablet database on disk from the first switch.
        pickDevice(main, "My phone (this device)");

        // A new tablet upload gives the server's tablet database a second row, unlike the copy
        // already on disk.
        Hosts.uploadOther(seeded.guid, "DCIM/Camera", "IMG_tablet_new.jpg", System.currentTimeMillis(), 0xFF8E24AA);
        RestoreFilesManager canceled = new RestoreFilesManager(app, Hosts.OTHER_ID);
        canceled.alFileInfo.addAll(tabletDatabaseListing());
        // Runs the restore with its cancel flag already set, so it stops without replacing the
        // file.
        canceled.vRestoreDBToSDCard(false, new AtomicBoolean(true));

        pickDevice(main, "My tablet");
        File tabletDb = new File(app.getApplicationInfo().dataDir, "databases/" + Hosts.OTHER_ID + "_GCloudDB");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(tabletDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Two rows show that the next switch fetched the fresh server copy instead of keeping
            // the stale one.
            assertEquals(2, DatabaseUtils.queryNumEntries(db, "uploadedfile"));
        } finally {
            db.close();
        }
    }

    @Test
    public void aTabletDatabaseLinkThatCannotBeRequestedFailsTheRestore() throws Exception {
        launchMain();
        RestoreFilesManager restore = new RestoreFilesManager(app, Hosts.OTHER_ID);
        restore.alFileInfo.addAll(tabletDatabaseListing());
        // With the server stopped, the expiry-link request cannot be made; finally restarts the
        // server for later tests.
        Hosts.server().stop();
        try {
            restore.vRestoreDBToSDCard(false, new AtomicBoolean(false));
            fail("the restore reported success without the database");
        } catch (Exception expected) {
            // The manager records NotConnected as the reason the restore failed.
            assertEquals(Enumeration.GenerateExpiryLinks.NotConnected, restore.enumGenerateExpiryLinks);
        } finally {
            Hosts.server().start();
        }
    }

    @Test
    public void theFoldersOfADatabaseThatIsNotOpenAreNoCursorRatherThanACrash() throws Exception {
        launchMain();
        // Querying folders on a handler whose database is not open must return null rather than
        // throw.
        assertNull(new DataBaseHandler(app, DataBaseHandler.DATABASE_NAME).Provider_getGalleryFolders());
    }

    /** The tablet's files in its database folder, as the device switch lists them. */
    private List<FileInfo> tabletDatabaseListing() {
        // Lists the tablet's files in bulk mode under path "100", the way the device switch does,
        // and expects one entry.
        FileListingManager listing = new FileListingManager(app, Hosts.OTHER_ID);
        listing.enumListingFileType = Enumeration.ListingFileType.BulkListing;
        listing.sFilePath = "100";
        List<FileInfo> files = listing.arListFiles(false);
        assertEquals(1, files.size());
        return files;
    }

    /** Picks a device in the drawer's device list, as the user does. */
    private void pickDevice(Activity main, String name) {
        // Each pick opens the device list afresh, since a switch may close the drawer.
        openDevices(main);
        Ui.tap(main, name);
        Ui.settle(3000);
    }

    /** Picks this phone again and checks that its own backup is shown. */
    private void backToThisPhone(Activity main) {
        // Checks that the phone's header name and albums are back.
        pickDevice(main, "My phone (this device)");
        assertEquals("My phone", headerName(main));
        assertEquals(Arrays.asList("Camera", "3", "Trips"), Ui.texts(main.findViewById(R.id.layout_frame_cloud)));
    }

    private void pickTabletAndExpectFailure(Activity main, String toast) {
        ShadowToast.reset();
        pickDevice(main, "My tablet");

        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("My phone", headerName(main));
        // No tablet database file may remain after a failed switch.
        assertFalse(new File(app.getApplicationInfo().dataDir, "databases/" + Hosts.OTHER_ID + "_GCloudDB").exists());
        assertEquals(Arrays.asList("Camera", "3", "Trips"), Ui.texts(main.findViewById(R.id.layout_frame_cloud)));
    }

    /** Opens the drawer and, unless it already lists them, taps its header to list the account's devices. */
    private static void openDevices(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        Ui.settle();
        // Tapping the header toggles the device list, so it is tapped only when the list is not
        // yet shown.
        if (!main.findViewById(R.id.deviceList).isShown()) {
            main.findViewById(R.id.img_nav_header).performClick();
            Ui.settle();
        }
    }

    private static String headerName(Activity main) {
        // The drawer header's device name shows which device's backup is current.
        return ((TextView) main.findViewById(R.id.tv_nav_device_name)).getText().toString();
    }

    /** Picks All in the toolbar spinner and returns the CLOUD timeline's grid. */
    private static StickyGridHeadersGridView cloudTimeline(Activity main) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PHOTOS_VIDEOS.ordinal());
        Ui.settle(2500);
        // The timeline grid lives inside the CLOUD frame and is refilled after the filter is
        // picked.
        return (StickyGridHeadersGridView) main.findViewById(R.id.layout_frame_cloud).findViewById(R.id.stickyGridView);
    }

    private static View onlyCell(StickyGridHeadersGridView grid) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children tagged with a FileInfo count as file cells; other children are
            // skipped.
            if (grid.getChildAt(i).getTag(R.string.fileInfo) instanceof FileInfo) {
                cells.add(grid.getChildAt(i));
            }
        }
        assertEquals(1, cells.size());
        return cells.get(0);
    }
}
