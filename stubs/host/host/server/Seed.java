// Stands in for the companion backup app's uploads: puts the files a start or a test gives it on the
// cloud server stand-in (CloudServer) and records them where the app looks for them: the companion
// app's database for this phone, the device's upload_version5.db on the server for another device.
// Videos get a "<name>_frame1.jpg" frame beside them, which the app asks for as their thumbnail.
// Also makes the companion app logged in to an account, with the account's device list.
package host.server;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import host.companion.CompanionApp;
import host.companion.CompanionDb;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;

public final class Seed {

    /** FileType of a video in the upload database (Enumeration.FolderQueryType.Video). */
    public static final int FILE_TYPE_VIDEO = 7;
    /** FileType of a photo (Enumeration.FolderQueryType.Photos). */
    public static final int FILE_TYPE_PHOTO = 4;

    private Seed() {
    }

    /**
     * This phone's upload: file (on the phone) stored on the server under virtualPath (e.g.
     * "/1/50/dcim/camera/a.jpg") for deviceId, and a row in the companion app's database.
     */
    public static void uploadForThisPhone(CloudServer s, String guid, String deviceId, File file, String virtualPath,
                                          long lastModifiedMs, int fileType, String location) throws IOException {
        store(s, guid, deviceId, file, virtualPath, lastModifiedMs, fileType);
        CompanionDb.insertUploaded(CompanionApp.db(), deviceId, virtualPath, file.getAbsolutePath(), file.length(),
                lastModifiedMs, fileType, location);
    }

    /**
     * Another device's upload: file stored on the server under virtualPath for deviceId, and a row
     * in that device's upload_version5.db on the server; absolutePath is where the file is on that
     * device (e.g. "/storage/emulated/0/DCIM/Camera/b.jpg").
     */
    public static void uploadForDevice(CloudServer s, String guid, String deviceId, File file, String virtualPath,
                                       String absolutePath, long lastModifiedMs, int fileType, String location) throws IOException {
        store(s, guid, deviceId, file, virtualPath, lastModifiedMs, fileType);
        File dbFile = s.getDeviceDatabase(guid, deviceId);
        SQLiteDatabase db = CompanionDb.open(dbFile);
        try {
            CompanionDb.insertUploaded(db, deviceId, virtualPath, absolutePath, file.length(), lastModifiedMs,
                    fileType, location);
        } finally {
            db.close();
        }
    }

    /**
     * Logs the companion app in to the account as deviceId (this phone): its guid, password,
     * deviceID and userName preferences, and the account's devices as its device list.
     */
    public static void logInCompanion(CloudServer s, String guid, String deviceId) {
        Properties account = s.readAccount(guid);
        if (account == null) {
            throw new IllegalArgumentException("No account " + guid);
        }
        CompanionApp.setPref("guid", guid, "String");
        CompanionApp.setPref("password", account.getProperty("password"), "String");
        CompanionApp.setPref("deviceID", deviceId, "String");
        CompanionApp.setPref("userName", account.getProperty("userName"), "String");

        JsonArray devices = new JsonArray();
        for (Properties device : s.listDevices(guid)) {
            JsonObject info = new JsonObject();
            info.addProperty("sDeviceID", device.getProperty("deviceID"));
            info.addProperty("sNickName", device.getProperty("name"));
            info.addProperty("sModelNumber", device.getProperty("model"));
            info.addProperty("sManufacturer", "");
            info.addProperty("deviceStatus", "Active");
            info.addProperty("bThisDevice", device.getProperty("deviceID").equals(deviceId));
            info.addProperty("lCreatedDate", Long.parseLong(device.getProperty("created")));
            devices.add(info);
        }
        CompanionApp.setDevicesJson(devices.toString());
    }

    private static void store(CloudServer s, String guid, String deviceId, File file, String virtualPath,
                              long lastModifiedMs, int fileType) throws IOException {
        s.putFile(guid, deviceId, virtualPath, file, lastModifiedMs);
        if (fileType == FILE_TYPE_VIDEO) {
            int dot = virtualPath.lastIndexOf('.');
            String framePath = (dot > virtualPath.lastIndexOf('/') ? virtualPath.substring(0, dot) : virtualPath) + "_frame1.jpg";
            File frame = File.createTempFile("frame", ".jpg");
            try {
                BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x37474F));
                g.fillRect(0, 0, 320, 240);
                g.dispose();
                ImageIO.write(image, "jpg", frame);
                s.putFile(guid, deviceId, framePath, frame, lastModifiedMs);
            } finally {
                frame.delete();
            }
        }
    }
}
