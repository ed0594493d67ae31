/*
 * Stands in for the companion backup app's (com.obrono.gcloudbackup) upload database: the schema of
 * the GCloudDB it keeps on this phone and of the upload_version5.db the server keeps for each
 * device, which the gallery's DataBaseHandler opens as "<id>_GCloudDB". Creating and filling these
 * files is the host's part (the companion stand-in, the server stand-in, the seed step).
 */
package host.companion;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Base64;

public final class CompanionDb {

    /** DataBaseHandler opens device databases with SQLiteOpenHelper version 7 (CUR_DATABASE_VERSION). */
    static final int DATABASE_VERSION = 7;

    /**
     * Columns of uploadedfile and uploadstore. The order is DataBaseHandler.ColumnsUpload's except for
     * the columns DatabaseProvider.getFilesPendingDeleted reads by index: 0 FileNameBase64,
     * 6 LastDateModified, 9 FileLength, 10 AppName, 11 PackageName, 13 IsFolder, 19 FileFlags.
     * IsFolder and IsProcessed hold "true"/"false", IsCamera and IsHighlited 1/0; the columns that
     * DatabaseProvider parses as numbers are never null.
     */
    static final String UPLOAD_COLUMNS = "("
            + "FileNameBase64 TEXT,"
            + "FileType INTEGER DEFAULT 0,"
            + "UploadID TEXT,"
            + "FileAbsolutePath TEXT,"
            + "FileVirtualPath TEXT,"
            + "DateCreated INTEGER DEFAULT 0,"
            + "LastDateModified INTEGER DEFAULT 0,"
            + "IsCamera INTEGER DEFAULT 0,"
            + "DeviceId TEXT,"
            + "FileLength INTEGER DEFAULT 0,"
            + "AppName TEXT,"
            + "PackageName TEXT,"
            + "MessagesDates TEXT,"
            + "IsFolder TEXT DEFAULT 'false',"
            + "IsHighlited INTEGER DEFAULT 0,"
            + "FileMemorySource INTEGER DEFAULT 0,"
            + "Location TEXT,"
            + "IsProcessed TEXT DEFAULT 'false',"
            + "Duration INTEGER DEFAULT 0,"
            + "FileFlags INTEGER DEFAULT 0,"
            + "FileMD5 TEXT,"
            + "FileBackupDate INTEGER DEFAULT 0,"
            + "FileVersion INTEGER DEFAULT 0,"
            + "ChunkUploaded INTEGER DEFAULT 0,"
            + "FileChunk INTEGER DEFAULT 0,"
            + "FileCount INTEGER DEFAULT 0)";

    private static final long CHUNK_SIZE = 5 * 1024 * 1024;

    private CompanionDb() {
    }

    /**
     * Creates or opens the database file with the uploadedfile, uploadstore and DeletedItems tables,
     * at the version DataBaseHandler opens it with.
     */
    public static SQLiteDatabase open(File dbFile) {
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // One self-contained file, so its bytes can be served as upload_version5.db.
        db.disableWriteAheadLogging();
        db.execSQL("CREATE TABLE IF NOT EXISTS uploadedfile " + UPLOAD_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS uploadstore " + UPLOAD_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS DeletedItems (PATH TEXT, FILE_TYPE TEXT)");
        db.setVersion(DATABASE_VERSION);
        return db;
    }

    /**
     * Adds one uploaded file. virtualPath is the path the file is stored under on the server, e.g.
     * "/1/50/dcim/camera/a.jpg" ("/<storage>/<50 photo|70 video>" + the lowercased path on the card);
     * FileNameBase64 is its Base64 and FileVirtualPath the part after "/<storage>/<type>", as G9File
     * builds them. fileType is 4 (photo) or 7 (video); location is "lat,long" or null.
     */
    public static long insertUploaded(SQLiteDatabase db, String deviceId, String virtualPath, String absolutePath,
                                      long length, long lastModifiedMs, int fileType, String location) {
        long chunks = (length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        ContentValues values = new ContentValues();
        values.put("FileNameBase64", Base64.getEncoder().encodeToString(virtualPath.getBytes()));
        values.put("FileType", fileType);
        values.put("UploadID", "");
        values.put("FileAbsolutePath", absolutePath);
        values.put("FileVirtualPath", virtualPath.replaceFirst("^/[^/]+/[^/]+", ""));
        values.put("DateCreated", lastModifiedMs);
        values.put("LastDateModified", lastModifiedMs);
        values.put("DeviceId", deviceId);
        values.put("FileLength", length);
        values.put("IsFolder", "false");
        values.put("Location", location);
        values.put("IsProcessed", "true");
        values.put("FileFlags", 0);
        values.put("FileBackupDate", System.currentTimeMillis());
        values.put("ChunkUploaded", chunks);
        values.put("FileChunk", chunks);
        return db.insert("uploadedfile", null, values);
    }
}
