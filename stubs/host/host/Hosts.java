// The host's part of the start and the tests (not the app's): starts the cloud server stand-in once
// per JVM, registers the companion backup app and the phone's MediaStore stand-ins in the Robolectric
// application, and seeds generated photos and a video on the phone and in the cloud (two devices).
package host;

import android.content.Context;
import android.os.Environment;

import host.companion.CompanionApp;
import host.media.MediaStoreHost;
import host.server.CloudServer;
import host.server.Seed;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Hosts {

    public static final String PASSWORD = "secret";
    public static final String USER_NAME = "user@example.com";
    public static final String PHONE_ID = "phone-1";
    public static final String OTHER_ID = "tablet-2";
    public static final long DAY = 24L * 60 * 60 * 1000;

    private static CloudServer sServer;
    private static int sAccounts;

    /** What seed() made: the phone's files, this phone's uploads and the other device's. */
    public static class Seeded {
        public String guid;
        public final List<File> phoneFiles = new ArrayList<File>();
        public final List<String> phonePaths = new ArrayList<String>();
        public final List<String> otherPaths = new ArrayList<String>();
    }

    private Hosts() {
    }

    public static synchronized CloudServer server() {
        if (sServer == null) {
            try {
                sServer = new CloudServer(Files.createTempDirectory("cloud-store").toFile());
                sServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CloudServer.trustInThisJvm();
        }
        return sServer;
    }

    /** Registers the companion app (installed, version 600) and the MediaStore in this application. */
    public static void register(Context context) {
        server();
        CompanionApp.install(context, 600);
        CompanionApp.registerProvider(context);
        MediaStoreHost.register(context);
        // The phone's storage has free space (Robolectric's StatFs reports none by default).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // Like a phone's sdcard, it has the standard Download folder.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** A new account with two devices, logged in on the companion app as this phone; no files. */
    public static synchronized String newAccount() throws IOException {
        CloudServer s = server();
        String guid = "guid-" + (++sAccounts) + "-" + System.nanoTime();
        s.addAccount(guid, PASSWORD, USER_NAME);
        s.addDevice(guid, PHONE_ID, "My phone", "PHONE1");
        s.addDevice(guid, OTHER_ID, "My tablet", "TABLET2");
        Seed.logInCompanion(s, guid, PHONE_ID);
        return guid;
    }

    /** A photo on the phone (MediaStore row), taken at dateMs; lat/lon may be null. */
    public static File phonePhoto(String folder, String name, long dateMs, int color, Double lat, Double lon) {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        MediaStoreHost.writeJpeg(file, 320, 240, color);
        file.setLastModified(dateMs);
        MediaStoreHost.addFile(file, 1, "image/jpeg", dateMs, lat, lon, 0);
        return file;
    }

    public static File phoneVideo(String folder, String name, long dateMs) {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        MediaStoreHost.writeVideo(file);
        file.setLastModified(dateMs);
        MediaStoreHost.addFile(file, 3, "video/mp4", dateMs, null, null, 5000);
        return file;
    }

    /** Uploads a phone file as this phone's backup; returns its virtual path on the server. */
    public static String upload(String guid, File file, boolean video, String location) throws IOException {
        String virtualPath = "/1/50" + file.getParent().substring(Environment.getExternalStorageDirectory().getPath().length()).toLowerCase()
                + "/" + file.getName();
        Seed.uploadForThisPhone(server(), guid, PHONE_ID, file, virtualPath, file.lastModified(),
                video ? Seed.FILE_TYPE_VIDEO : Seed.FILE_TYPE_PHOTO, location);
        return virtualPath;
    }

    /** A photo only the other device backed up. */
    public static String uploadOther(String guid, String folder, String name, long dateMs, int color) throws IOException {
        File tmp = File.createTempFile("other", ".jpg");
        MediaStoreHost.writeJpeg(tmp, 320, 240, color);
        String virtualPath = "/1/50/" + folder.toLowerCase() + "/" + name;
        Seed.uploadForDevice(server(), guid, OTHER_ID, tmp, virtualPath, "/storage/emulated/0/" + folder + "/" + name,
                dateMs, Seed.FILE_TYPE_PHOTO, null);
        return virtualPath;
    }

    /** Registers the hosts and seeds a few photos and a video on the phone and in the cloud. */
    public static Seeded seed(Context context) throws IOException {
        register(context);
        Seeded seeded = new Seeded();
        long now = System.currentTimeMillis();
        seeded.phoneFiles.add(phonePhoto("DCIM/Camera", "IMG_today.jpg", now - 60000, 0xFFE53935, 48.8566, 2.3522));
        seeded.phoneFiles.add(phonePhoto("DCIM/Camera", "IMG_yesterday.jpg", now - DAY, 0xFF43A047, 48.8570, 2.3530));
        seeded.phoneFiles.add(phonePhoto("Pictures/Trips", "IMG_trip.jpg", now - 70 * DAY, 0xFF1E88E5, 40.7128, -74.0060));
        seeded.phoneFiles.add(phoneVideo("DCIM/Camera", "VID_clip.mp4", now - 2 * DAY));
        seeded.guid = newAccount();
        for (File file : seeded.phoneFiles) {
            boolean video = file.getName().endsWith(".mp4");
            String location = file.getName().equals("IMG_today.jpg") ? "48.8566,2.3522" : null;
            seeded.phonePaths.add(upload(seeded.guid, file, video, location));
        }
        seeded.otherPaths.add(uploadOther(seeded.guid, "DCIM/Camera", "IMG_tablet.jpg", now - 3 * DAY, 0xFFFDD835));
        return seeded;
    }
}
