/*
 * Robolectric tests of multi-select Delete on the cloud timeline. Most tests launch the main
 * activity, select cells with selectAndDelete and answer the confirmation dialog. Answering only
 * starts DeleteFileService, so runDeleteService then runs it by hand. Results are read from the
 * server's store directory through storedOnServer, from the file flags, and from the phone's files
 * and MediaStore rows. Index 0 of seeded.phonePaths and phoneFiles is IMG_today and index 1 is
 * IMG_yesterday.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersGridView;
import com.obrono.gallery.Managers.DeleteFilesManager;
import com.obrono.gallery.Service.DeleteFileService;
import com.obrono.gallery.Utility.Enumeration;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Multi-select Delete on the CLOUD timeline (J25), over this phone's seeded uploads: IMG_today,
 * IMG_yesterday, VID_clip and IMG_trip.
 */
@Config(qualifiers = "w640dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudDeleteTest extends GalleryTestBase {

    private static final String DELETE_FROM_PHONE = "Also delete the files from this phone";

    @Test
    public void deleteRemovesTheFileFromTheCloudAndItLeavesTheGridForGood() throws Exception {
        Activity main = launchMain();
        // The confirmation must show both the cloud question and the option to delete the phone
        // copy.
        Dialog confirm = selectAndDelete(main, "IMG_yesterday.jpg");
        assertTrue(Ui.texts(confirm.getWindow().getDecorView()).containsAll(
                Arrays.asList("Delete the selected files from the cloud?", DELETE_FROM_PHONE)));

        tap(confirm, app.getString(android.R.string.yes));
        // Tapping yes only records a service start; nothing is deleted until the service is run
        // here.
        runDeleteService();

        // Only the selected file leaves the server; IMG_today, selected nowhere, must still be
        // there.
        assertFalse(storedOnServer(seeded.phonePaths.get(1)).exists());
        assertTrue(storedOnServer(seeded.phonePaths.get(0)).exists());
        // The file's row is kept and flagged Deleted, compared by the enum's ordinal.
        assertEquals(Enumeration.FileFlags.Deleted.ordinal(), fileFlags(seeded.phonePaths.get(1)));
        // cloudTimeline reselects the filter and waits, so this reload shows the grid without
        // IMG_yesterday.
        assertEquals(Arrays.asList("IMG_today.jpg", "VID_clip.mp4", "IMG_trip.jpg"), names(cloudTimeline(main)));
        // The phone option was not ticked, so the phone copy survives.
        assertTrue(seeded.phoneFiles.get(1).exists());
    }

    @Test
    public void whenTheServerRefusesTheFileStaysInTheCloudAndIsLeftPendingDeletion() throws Exception {
        Activity main = launchMain();
        tap(selectAndDelete(main, "IMG_yesterday.jpg"), app.getString(android.R.string.yes));

        // Changing the companion app's stored password after confirming makes the server refuse
        // the service's request.
        CompanionApp.setPref("password", "not-the-password", "String");
        runDeleteService();

        assertTrue(storedOnServer(seeded.phonePaths.get(1)).exists());
        // A refused delete leaves the file flagged PendingDeleted.
        assertEquals(Enumeration.FileFlags.PendingDeleted.ordinal(), fileFlags(seeded.phonePaths.get(1)));
    }

    @Test
    public void aFileTheServerReportsAsNotDeletedIsLeftPendingWhileTheOtherIsDeleted() throws Exception {
        Activity main = launchMain();
        tap(selectAndDelete(main, "IMG_today.jpg", "IMG_yesterday.jpg"), app.getString(android.R.string.yes));

        // Gone from the server before the request, so the server's reply lists this file as failed.
        assertTrue(storedOnServer(seeded.phonePaths.get(1)).delete());
        runDeleteService();

        assertEquals(Enumeration.FileFlags.Deleted.ordinal(), fileFlags(seeded.phonePaths.get(0)));
        // Files of one request can end with different flags: the one the server removed becomes
        // Deleted and the one it reported as failed stays PendingDeleted.
        assertEquals(Enumeration.FileFlags.PendingDeleted.ordinal(), fileFlags(seeded.phonePaths.get(1)));
    }

    @Test
    public void oneManagerDeletesAnAppsFileAndThenAnother() throws Exception {
        launchMain();
        // A single manager runs twice; each pass replaces alFileInfo with a one-file list. The
        // second pass therefore shows that state left by the first does not stop a later delete.
        DeleteFilesManager manager = new DeleteFilesManager(app);
        for (int i = 0; i < 2; i++) {
            String path = seeded.phonePaths.get(i);
            FileInfo file = new FileInfo();
            file.setDeviceId(Hosts.PHONE_ID);
            file.setFilePath(path);
            // The manager is given the path both as it is and as Base64 of its default-charset
            // bytes.
            file.setFilePathBase64(Base64.getEncoder().encodeToString(path.getBytes()));
            file.setPackageName("com.example.notes");
            manager.alFileInfo = new ArrayList<FileInfo>(Arrays.asList(file));
            manager.vDeleteFiles();

            // enumDeleteFiles holds the result of the latest vDeleteFiles call.
            assertEquals(Enumeration.DeleteFilesError.Success, manager.enumDeleteFiles);
            assertFalse(storedOnServer(path).exists());
        }
    }

    @Test
    public void alsoDeleteFromThePhoneRemovesThePhoneFileAndItsMediaRow() throws Exception {
        Activity main = launchMain();
        Dialog confirm = selectAndDelete(main, "IMG_yesterday.jpg");
        // The phone option is ticked before yes, so one confirmation asks for both deletes.
        tap(confirm, DELETE_FROM_PHONE);
        tap(confirm, app.getString(android.R.string.yes));
        runDeleteService();

        File yesterday = seeded.phoneFiles.get(1);
        assertFalse(yesterday.exists());
        // The MediaStore must hold no row whose _data equals the deleted file's exact path.
        Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "_data = ?", new String[]{yesterday.getPath()}, null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertFalse(storedOnServer(seeded.phonePaths.get(1)).exists());
    }

    @Test
    public void alsoDeleteFromThePhoneLeavesTheMediaRowOfAFileWhoseNameStartsTheSame() throws Exception {
        // Two phone photos share a folder: IMG_new.jpg.jpg, whose name begins with IMG_new.jpg,
        // and IMG_new.jpg. Only the second is uploaded, so only it can be selected on the cloud
        // timeline.
        long now = System.currentTimeMillis();
        File copy = Hosts.phonePhoto("DCIM/Camera", "IMG_new.jpg.jpg", now, 0xFF8E24AA, null, null);
        File photo = Hosts.phonePhoto("DCIM/Camera", "IMG_new.jpg", now, 0xFF8E24AA, null, null);
        Hosts.upload(seeded.guid, photo, false, null);
        Activity main = launchMain();
        Dialog confirm = selectAndDelete(main, "IMG_new.jpg");
        tap(confirm, DELETE_FROM_PHONE);
        tap(confirm, app.getString(android.R.string.yes));
        runDeleteService();

        assertFalse(photo.exists());
        assertEquals(0, mediaRows(photo));
        // The copy's row survives, so rows are matched by the whole path, not by a path prefix.
        assertEquals(1, mediaRows(copy));
    }

    /**
     * Counts MediaStore file rows whose _data is exactly this path; the cursor is closed even if
     * counting throws.
     */
    private int mediaRows(File file) {
        Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "_data = ?", new String[]{file.getPath()}, null);
        try {
            return rows.getCount();
        } finally {
            rows.close();
        }
    }

    /** On the CLOUD tab's timeline, long-presses the first file, taps the others and Delete; returns the confirmation. */
    private static Dialog selectAndDelete(Activity main, String... names) {
        Ui.tap(main, "Cloud");
        StickyGridHeadersGridView grid = cloudTimeline(main);
        // The long press starts multi-select with the first name, so it has to come before the
        // plain clicks that add the other names.
        cell(grid, names[0]).findViewById(R.id.img_gallery).performLongClick();
        for (int i = 1; i < names.length; i++) {
            cell(grid, names[i]).findViewById(R.id.img_gallery).performClick();
        }
        Ui.settle();
        main.findViewById(R.id.delete).performClick();
        Ui.settle();
        // The confirmation is taken as the latest dialog Robolectric saw, so no other dialog may
        // open after Delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", dialog);
        return dialog;
    }

    /** Runs the service the delete started, as Android would, and waits for its worker. */
    private void runDeleteService() {
        // Robolectric records a started service without running it. After 1500 ms for the app to
        // start it, the recorded intent is checked and used to build DeleteFileService, and
        // onStartCommand is called with flags 0 and start id 1. The final 3000 ms wait lets the
        // service's worker finish.
        Ui.settle(1500);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service was started", started);
        assertEquals(DeleteFileService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DeleteFileService.class, started).create().startCommand(0, 1);
        Ui.settle(3000);
    }

    private File storedOnServer(String virtualPath) {
        // The virtual path is appended directly after "files", so it must begin with a separator.
        // For example "/a.jpg" gives ".../files/a.jpg".
        return new File(Hosts.server().getStoreDir(), "accounts/" + seeded.guid + "/devices/" + Hosts.PHONE_ID + "/files" + virtualPath);
    }

    private static void tap(Dialog dialog, String text) {
        View view = Ui.withText(dialog.getWindow().getDecorView(), text);
        // On a miss, the failure message lists every text the dialog shows.
        assertNotNull("The dialog shows no \"" + text + "\": " + Ui.texts(dialog.getWindow().getDecorView()), view);
        view.performClick();
        Ui.settle();
    }

    /** Picks All in the toolbar spinner and returns the CLOUD timeline's grid. */
    private static StickyGridHeadersGridView cloudTimeline(Activity main) {
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PHOTOS_VIDEOS.ordinal());
        // 2500 ms lets the timeline reload after the filter change.
        Ui.settle(2500);
        return (StickyGridHeadersGridView) main.findViewById(R.id.layout_frame_cloud).findViewById(R.id.stickyGridView);
    }

    private static List<String> names(StickyGridHeadersGridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells carry their FileInfo under the R.string.fileInfo tag; children without it,
            // such as headers, are skipped.
            Object file = grid.getChildAt(i).getTag(R.string.fileInfo);
            if (file instanceof FileInfo) {
                names.add(((FileInfo) file).getFileName());
            }
        }
        return names;
    }

    private static View cell(StickyGridHeadersGridView grid, String name) {
        // Only the grid's current children are searched, so a cell that is not laid out cannot be
        // found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object file = grid.getChildAt(i).getTag(R.string.fileInfo);
            if (file instanceof FileInfo && ((FileInfo) file).getFileName().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("The grid shows no " + name + ": " + names(grid));
    }
}
