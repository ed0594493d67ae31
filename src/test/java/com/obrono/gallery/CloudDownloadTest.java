/*
 * Robolectric tests of getting cloud files back on the phone. Files are made cloud-only either by
 * uploading a photo and deleting it with cloudOnlyPhoto, or by deleting the seeded video with
 * cloudOnlyVideo. Each test then opens the cloud timeline with cloudTimeline and acts on grid
 * cells found through their FileInfo tag. Background work is awaited by polling with waitFor or
 * waitForNotification. Some tests hold the lock of MyApplication.mDownloadingVideosJobs while they
 * act, which keeps the job queue's thread from starting the transfer until the block ends. Results
 * are compared with the bytes the server stores (stored), with the Download and cloud video
 * folders, and with notifications, toasts and the activities that were started.
 */
package com.obrono.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Entity.PhotoType;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Libraries.VideoView;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.GSUtilities;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;
import host.media.MediaStoreHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CLOUD timeline's downloads: multi-select Download to the phone (J26), tapping a cloud video
 * (J27) and multi-select Share of a cloud photo (J28), against the server stand-in. The screen is
 * wide enough for every selection action to show in the bar.
 */
@Config(qualifiers = "w800dp-h1280dp")
public class CloudDownloadTest extends GalleryTestBase {

    // J26

    @Test
    public void downloadSavesTheOriginalInDownloadsThenOffersShowAndShare() throws Exception {
        String beach = cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        Activity main = cloudTimeline();
        select(main, "beach.jpg");
        Ui.tap(main, app.getString(R.string.menu_download));

        // The Share action is waited for, so this waits for the finished notification, which
        // carries Show as action 0 and Share as action 1.
        Notification done = waitForNotification(R.string.notification_btn_text_share);
        File saved = new File(GSUtilities.getDownloadFolder(), "beach.jpg");
        assertArrayEquals(Files.readAllBytes(stored(beach).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.notification_btn_text_show), done.actions[0].title.toString());

        // Sending the Share pending intent starts an ACTION_SEND activity, read back from the
        // shadow, whose stream is the saved file.
        done.actions[1].actionIntent.send();
        Ui.settle();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        done.actions[0].actionIntent.send();
        Ui.settle();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        assertEquals(Uri.fromFile(saved), show.getData());
    }

    @Test
    public void filesAlreadyInDownloadsAreReportedAndOnlyTheOthersFetched() throws Exception {
        String beach = cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        String dune = cloudOnlyPhoto("dune.jpg", 480, 360, 0xFFFFB300);
        File downloads = GSUtilities.getDownloadFolder();
        // beach.jpg is placed in Download with the server's own bytes before the timeline opens.
        Files.copy(stored(beach).toPath(), new File(downloads, "beach.jpg").toPath());
        Activity main = cloudTimeline();

        select(main, "beach.jpg");
        Ui.tap(main, app.getString(R.string.menu_download));
        // When every selected file is already in Download, a toast says so and no download starts,
        // so no notification is posted.
        assertEquals(app.getString(R.string.toast_files_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());

        // beach.jpg is still selected after the first Download, so this click makes a selection
        // with one existing file and one new file.
        cell(main, "dune.jpg").findViewById(R.id.img_gallery).performClick();
        Ui.tap(main, app.getString(R.string.menu_download));
        assertEquals(app.getString(R.string.toast_some_files_exist), ShadowToast.getTextOfLatestToast());
        waitForNotification(R.string.notification_btn_text_share);
        assertArrayEquals(Files.readAllBytes(stored(dune).toPath()), Files.readAllBytes(new File(downloads, "dune.jpg").toPath()));
        // Only dune.jpg was fetched, so there is exactly one notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void linksRefusedForAFileTheServerNoLongerHasAreNotStoredForRestore() throws Exception {
        Activity main = cloudTimeline();
        FileInfo today = (FileInfo) cell(main, "IMG_today.jpg").getTag(R.string.fileInfo);
        // The server copy of IMG_today is removed before any links are asked for.
        assertTrue(stored(seeded.phonePaths.get(0)).delete());

        RestoreFilesManager restore = new RestoreFilesManager(app);
        restore.alFileInfo.add(today);
        // The restore runs on the test thread, so its results can be read as soon as it returns.
        restore.vRestoreFilesToSDCard();

        // Nothing may be stored for restore, and the result must say the file does not exist.
        assertTrue(DataStorage.getInstance(app).hmReadvRestoreStore().isEmpty());
        assertEquals(Enumeration.GenerateExpiryLinks.NotExist, restore.enumGenerateExpiryLinks);
    }

    @Test
    public void cancelOnTheProgressNotificationStopsTheDownload() throws Exception {
        cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        Activity main = cloudTimeline();
        select(main, "beach.jpg");
        MyApplication application = (MyApplication) app;
        // The job queue's thread waits on this lock, so the user's Cancel comes before the transfer.
        synchronized (application.mDownloadingVideosJobs) {
            main.findViewById(R.id.download).performClick();
            // Only the main looper is idled, which posts the progress notification while the queue
            // thread is still blocked on the lock.
            shadowOf(Looper.getMainLooper()).idle();
            Notification progress = notifications().get(0);
            assertEquals(app.getString(R.string.notification_btn_text_cancel), progress.actions[0].title.toString());
            // The notification's first action is Cancel; sending it reaches the app before any
            // transfer has started.
            progress.actions[0].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the lock is released, 2000 ms lets the queue thread meet the cancelled job.
        Ui.settle(2000);

        assertFalse(new File(GSUtilities.getDownloadFolder(), "beach.jpg").exists());
        assertTrue(notifications().isEmpty());
        // The cancel leaves no file, no notification and no queued job.
        assertTrue(application.mDownloadingVideosJobs.isEmpty());
    }

    @Test
    public void aDownloadThatKeepsFailingIsGivenUp() throws Exception {
        cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        // The phone has no Download folder, so the file cannot be saved however often it is fetched.
        assertTrue(GSUtilities.getDownloadFolder().delete());
        Activity main = cloudTimeline();
        select(main, "beach.jpg");
        Ui.tap(main, app.getString(R.string.menu_download));

        MyApplication application = (MyApplication) app;
        // The job list emptying within waitFor's 10 s limit shows the app stopped trying, and no
        // notification may remain.
        waitFor(() -> application.mDownloadingVideosJobs.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aDownloadThatFindsNoRoomLeavesAFileOfTheSameNameAlone() throws Exception {
        cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        Activity main = cloudTimeline();
        select(main, "beach.jpg");
        File other = new File(GSUtilities.getDownloadFolder(), "beach.jpg");
        MyApplication application = (MyApplication) app;
        // The job queue's thread waits on this lock: before the download starts, another app saves a
        // beach.jpg in Download and the phone's storage fills up.
        synchronized (application.mDownloadingVideosJobs) {
            main.findViewById(R.id.download).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Files.write(other.toPath(), new byte[]{1, 2, 3});
            // Registers the root file system with 1 << 20 = 1048576 blocks, 0 free and 0
            // available, so any check of free space finds none.
            ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
        }
        waitFor(() -> application.mDownloadingVideosJobs.isEmpty());

        // The failed download must not overwrite or delete the file another app wrote.
        assertTrue(other.exists());
    }

    // J27

    @Test
    public void tappingACloudVideoDownloadsItsTranscodedCopyThenPlaysIt() throws Exception {
        File clip = cloudOnlyVideo();
        installApp("com.example.player", Intent.ACTION_VIEW, "video/*");
        Activity main = cloudTimeline();
        // The transcode's name comes from getUriVideoTranscode on the clip's phone path: the hex
        // MD5 of that path plus ".mp4". The server holds it under "71/transcode/" with that name.
        String name = FileCacheUtility.getInstance(app).getUriVideoTranscode(clip.getPath()).getName();
        File transcoded = File.createTempFile("transcoded", ".mp4");
        // The transcoded copy is 100 * 1024 = 102400 zero bytes, different from the original, so
        // the byte check shows which file was fetched.
        Files.write(transcoded.toPath(), new byte[100 * 1024]);
        Hosts.server().putFile(seeded.guid, Hosts.PHONE_ID, "71/transcode/" + name, transcoded, clip.lastModified());
        File saved = new File(GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video), name);
        // The copy is saved in the cloud video folder under the transcode's name; decodableVideo
        // makes that path read as a 5000 ms video.
        decodableVideo(saved);

        VideoView video = cell(main, "VID_clip.mp4").findViewById(R.id.video_view);
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the tap, before the download ends, the tile shows its progress ring.
        assertEquals(View.VISIBLE, video.findViewById(R.id.fabbutton_ring).getVisibility());
        waitFor(() -> video.mStatusVideoView == VideoView.StatusVideoView.PLAY);
        // The saved file holds the transcode's bytes, not the original's.
        assertArrayEquals(Files.readAllBytes(transcoded.toPath()), Files.readAllBytes(saved.toPath()));

        // Once the video is playable, a second tap opens the viewer. The activity started after
        // MediaViewerFragActivity must be a VIEW of the saved file, which the installed player can
        // take.
        video.performClick();
        Ui.settle();
        next(MediaViewerFragActivity.class);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(saved), play.getData());
    }

    @Test
    public void withoutATranscodedCopyTheOriginalIsDownloaded() throws Exception {
        cloudOnlyVideo();
        Activity main = cloudTimeline();
        // With no transcode on the server, the original is saved under the lower-cased name in the
        // cloud video folder.
        File saved = new File(GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video), "vid_clip.mp4");
        decodableVideo(saved);

        VideoView video = cell(main, "VID_clip.mp4").findViewById(R.id.video_view);
        video.performClick();
        waitFor(() -> video.mStatusVideoView == VideoView.StatusVideoView.PLAY);
        // The bytes must equal the server's copy of the seeded video at index 3.
        assertArrayEquals(Files.readAllBytes(stored(seeded.phonePaths.get(3)).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aVideoWhoseMetadataHasNoDurationStillPlays() throws Exception {
        cloudOnlyVideo();
        Activity main = cloudTimeline();
        File saved = new File(GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video), "vid_clip.mp4");
        // Only HAS_VIDEO is registered; no duration is given for this file.
        ShadowMediaMetadataRetriever.addMetadata(saved.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");

        VideoView video = cell(main, "VID_clip.mp4").findViewById(R.id.video_view);
        video.performClick();
        waitFor(() -> video.mStatusVideoView == VideoView.StatusVideoView.PLAY);
    }

    @Test
    public void aSecondTapCancelsTheVideoDownload() throws Exception {
        cloudOnlyVideo();
        Activity main = cloudTimeline();
        VideoView video = cell(main, "VID_clip.mp4").findViewById(R.id.video_view);
        MyApplication application = (MyApplication) app;
        // The job queue's thread waits on this lock, so the second tap comes before the transfer.
        synchronized (application.mDownloadingVideosJobs) {
            video.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            video.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Ui.settle(2000);

        // The second tap cancels the download: the tile returns to NOT_EXIST, no file is saved and
        // no job is left.
        assertEquals(VideoView.StatusVideoView.NOT_EXIST, video.mStatusVideoView);
        assertFalse(new File(GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video), "vid_clip.mp4").exists());
        assertTrue(application.mDownloadingVideosJobs.isEmpty());
    }

    @Test
    public void aTapOnAVideoTileBeforeItsLookupEndsDoesNothing() throws Exception {
        Activity main = cloudTimeline();
        // The new tile was only handed the file with setFileInfo, unlike the grid's own tile, and
        // a tap on it must start nothing and queue nothing.
        VideoView tile = new VideoView(main);
        tile.setFileInfo((BaseActivity) main, (FileInfo) cell(main, "VID_clip.mp4").getTag(R.string.fileInfo));

        tile.performClick();
        Ui.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((MyApplication) app).mDownloadingVideosJobs.isEmpty());
    }

    @Test
    public void aVideoTheServerNoLongerHasIsMarkedDeleted() throws Exception {
        cloudOnlyVideo();
        // The server copy is removed before the timeline opens, so the download finds nothing.
        assertTrue(stored(seeded.phonePaths.get(3)).delete());
        Activity main = cloudTimeline();

        VideoView video = cell(main, "VID_clip.mp4").findViewById(R.id.video_view);
        video.performClick();
        // The file's flags turn to Deleted and the tile goes back to NOT_EXIST.
        waitFor(() -> fileFlags(seeded.phonePaths.get(3)) == Enumeration.FileFlags.Deleted.ordinal());

        assertEquals(VideoView.StatusVideoView.NOT_EXIST, video.mStatusVideoView);
        assertTrue(((MyApplication) app).mDownloadingVideosJobs.isEmpty());
    }

    // J28

    @Test
    public void sharingACloudPhotoFetchesItsLargeThumbnail() throws Exception {
        cloudOnlyPhoto("beach.jpg", 320, 240, 0xFF00897B);
        installApp("com.example.messenger", Intent.ACTION_SEND, "image/*");
        Activity main = cloudTimeline();
        FileInfo beach = (FileInfo) cell(main, "beach.jpg").getTag(R.string.fileInfo);
        select(main, "beach.jpg");
        Ui.tap(main, app.getString(R.string.menu_share));
        // 2000 ms lets the large thumbnail be fetched before the share sheet is used.
        Ui.settle(2000);

        Intent share = pickFirstShareTarget();
        File thumb = FileCacheUtility.getInstance(app).getUriThumb(beach, PhotoType.LARGE);
        // The shared stream is the image loader's disc cache file for the large thumbnail URL, not
        // a file in Download.
        assertEquals(Uri.fromFile(thumb), share.getParcelableExtra(Intent.EXTRA_STREAM));
        BufferedImage image = ImageIO.read(thumb);
        // The large thumbnail keeps the full 320 by 240 size the photo was written at.
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        int rgb = image.getRGB(160, 120);
        // Checks the centre pixel (160, 120). The sum of its channel differences from red 0x00,
        // green 0x89 and blue 0x7B, the channels of the colour beach.jpg was written in, must stay
        // under 24 to allow for JPEG loss. For example, a pixel of 0x02867D differs by 2 + 3 + 2 =
        // 7 and passes.
        assertTrue(Math.abs(((rgb >> 16) & 0xFF) - 0x00) + Math.abs(((rgb >> 8) & 0xFF) - 0x89) + Math.abs((rgb & 0xFF) - 0x7B) < 24);
    }

    @Test
    public void aCloudPhotoWhoseThumbnailFailsIsReportedMissingNotSharedEmpty() throws Exception {
        // The server copy of dune.jpg is deleted, so its thumbnail fetch fails.
        assertTrue(stored(cloudOnlyPhoto("dune.jpg", 320, 240, 0xFFFFA000)).delete());
        installApp("com.example.messenger", Intent.ACTION_SEND, "image/*");
        Activity main = cloudTimeline();
        FileInfo dune = (FileInfo) cell(main, "dune.jpg").getTag(R.string.fileInfo);
        select(main, "dune.jpg");
        Ui.tap(main, app.getString(R.string.menu_share));
        Ui.settle(2000);

        // No empty cache file is left behind, and the user is told that some files are not
        // available.
        assertFalse(FileCacheUtility.getInstance(app).getUriThumb(dune, PhotoType.LARGE).exists());
        assertEquals(app.getString(R.string.toast_some_selected_files_are_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoStillOnThePhoneIsSharedFromThePhone() throws Exception {
        installApp("com.example.messenger", Intent.ACTION_SEND, "image/*");
        Activity main = cloudTimeline();
        select(main, "IMG_today.jpg");
        Ui.tap(main, app.getString(R.string.menu_share));

        Intent share = pickFirstShareTarget();
        // A file still on the phone is shared by its phone file Uri, without a download.
        assertEquals(Uri.fromFile(seeded.phoneFiles.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Helpers

    /**
     * A photo this phone backed up and no longer has; returns its path on the server. Names are lower
     * case: the app saves under the lower-cased name and looks for the file under its own name, which
     * is one file on the phone's sdcard but not on the host's disk.
     */
    private String cloudOnlyPhoto(String name, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        MediaStoreHost.writeJpeg(file, width, height, color);
        // The photo is dated 30 * 60 * 1000 = 1800000 ms, half an hour, before now.
        file.setLastModified(System.currentTimeMillis() - 30 * 60 * 1000);
        String path = Hosts.upload(seeded.guid, file, false, null);
        // Deleting the phone copy after the upload leaves the file only on the server; the
        // assertion makes sure the delete happened.
        assertTrue(file.delete());
        return path;
    }

    /** The seeded video, removed from the phone. */
    private File cloudOnlyVideo() {
        File clip = seeded.phoneFiles.get(3);
        assertTrue(clip.delete());
        return clip;
    }

    /** What the phone's media framework reads from a video file once it is there. */
    private static void decodableVideo(File file) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    }

    private File stored(String virtualPath) {
        // The virtual path is appended right after "files", so it must begin with a separator.
        return new File(Hosts.server().getStoreDir(), "accounts/" + seeded.guid + "/devices/" + Hosts.PHONE_ID + "/files" + virtualPath);
    }

    /** An app on the phone with an activity for this action and type. */
    private void installApp(String packageName, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        // A VIEW filter also needs the file scheme, since the player is started with a file Uri. A
        // SEND intent carries its file in EXTRA_STREAM, so the type alone matches it.
        if (action.equals(Intent.ACTION_VIEW)) {
            filter.addDataScheme("file");
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Taps the first app in the share sheet; returns the intent it was started with. */
    private Intent pickFirstShareTarget() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("no share sheet", sheet);
        assertTrue(Ui.texts(sheet.getWindow().getDecorView()).contains(app.getString(R.string.dialog_share_title_share_to)));
        // The first GridView in the sheet holds the targets. Its first child is clicked with that
        // position's item id.
        GridView targets = Ui.all(sheet.getWindow().getDecorView(), GridView.class).get(0);
        targets.performItemClick(targets.getChildAt(0), 0, targets.getItemIdAtPosition(0));
        Ui.settle();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was shared", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Picks All in the toolbar spinner on the CLOUD tab. */
    private Activity cloudTimeline() throws Exception {
        Activity main = launchMain();
        // The tab is found by the text of its string resource.
        Ui.tap(main, app.getString(R.string.tab_main_cloud));
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(GalleryFilter.PHOTOS_VIDEOS.ordinal());
        Ui.settle(2500);
        return main;
    }

    private static void select(Activity main, String name) {
        cell(main, name).findViewById(R.id.img_gallery).performLongClick();
        Ui.settle();
    }

    private static View cell(Activity main, String name) {
        List<View> cells = cells(main.findViewById(R.id.layout_frame_cloud));
        List<String> names = new ArrayList<String>();
        for (View cell : cells) {
            // The cast holds because cells returns only views tagged with a FileInfo.
            FileInfo file = (FileInfo) cell.getTag(R.string.fileInfo);
            if (file.getFileName().equals(name)) {
                return cell;
            }
            names.add(file.getFileName());
        }
        throw new AssertionError("The grid shows no " + name + ": " + names);
    }

    private static List<View> cells(View view) {
        List<View> out = new ArrayList<View>();
        // A cell is a view tagged with a FileInfo that contains flBorder. The search does not
        // descend into a cell, so its inner views are never counted twice.
        if (view.getTag(R.string.fileInfo) instanceof FileInfo && view.findViewById(R.id.flBorder) != null) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private List<Notification> notifications() {
        // Notifications the shadow manager still holds; cancelled ones are gone.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for a notification with an action of this title. */
    private Notification waitForNotification(int actionTitle) {
        String title = app.getString(actionTitle);
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification notification : notifications()) {
                // A notification without actions has a null actions array, hence the null check.
                for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                    if (title.equals(notification.actions[i].title.toString())) {
                        found[0] = notification;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms away. The condition is checked before each 200 ms settle, so a
        // met condition returns at once, and the last check comes after the final settle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Ui.settle(200);
        }
    }
}
