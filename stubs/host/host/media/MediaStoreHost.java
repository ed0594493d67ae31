/*
 * Stands in for the phone's media database (what MediaStore's provider serves) and for the camera
 * that puts photos and videos on the sdcard: the `files` table behind MediaStoreProvider, and small
 * real files to put in it. Registering the provider and adding files is the host's part (the start
 * and the tests call these methods; the gallery app's code never does).
 */
package host.media;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class MediaStoreHost {

    public static final String AUTHORITY = "media";

    private static Application sApplication;
    private static SQLiteDatabase sDb;

    private MediaStoreHost() {
    }

    /** Registers MediaStoreProvider for the authority "media". */
    public static void register(Context ctx) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    /**
     * Adds the file f (it exists on the sdcard, Environment.getExternalStorageDirectory()) as the
     * scanner would: mediaType is MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1) or
     * MEDIA_TYPE_VIDEO (3); lat/lon may be null. Returns its _id.
     */
    public static long addFile(File f, int mediaType, String mime, long dateTakenMs, Double lat, Double lon, long durationMs) {
        File folder = f.getAbsoluteFile().getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", f.getAbsolutePath());
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("datetaken", dateTakenMs);
        values.put("date_modified", f.lastModified() / 1000);
        values.put("_size", f.length());
        values.put("media_type", mediaType);
        values.put("mime_type", mime);
        values.put("latitude", lat);
        values.put("longitude", lon);
        values.put("duration", durationMs);
        return db().insert("files", null, values);
    }

    /** Writes a w x h JPEG of one colour (0xRRGGBB) to dest, creating its folders. */
    public static File writeJpeg(File dest, int w, int h, int color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color);
            }
        }
        dest.getParentFile().mkdirs();
        try {
            ImageIO.write(image, "jpg", dest);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dest;
    }

    /** Writes a small file standing for a recorded video (its name should end in .mp4). */
    public static File writeVideo(File dest) {
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            byte[] bytes = new byte[4096];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) i;
            }
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dest;
    }

    /** The media database of the current Robolectric application (each test has its own). */
    static synchronized SQLiteDatabase db() {
        Application application = RuntimeEnvironment.getApplication();
        if (sDb == null || !sDb.isOpen() || sApplication != application) {
            sApplication = application;
            sDb = SQLiteDatabase.create(null);
            sDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, _size INTEGER,"
                    + " media_type INTEGER, mime_type TEXT, latitude REAL, longitude REAL, duration INTEGER)");
        }
        return sDb;
    }
}
