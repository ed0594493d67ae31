/*
 * Stands in for the companion backup app's ContentProvider (authority
 * com.obrono.gcloudbackup.GCloudContentProvider), over the companion's own SQLite database
 * (CompanionApp.db()). It answers the paths the gallery calls, as its code calls them: on
 * Gallery_Listing, Gallery_GetFolders, Location_Listing and Gallery_GetDates the projection carries
 * arguments by position, and the answers follow the queries DataBaseHandler makes on a device
 * database. Registering it is the host's part (CompanionApp.registerProvider).
 */
package host.companion;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CompanionProvider extends ContentProvider {

    public static final String AUTHORITY = "com.obrono.gcloudbackup.GCloudContentProvider";

    /** FolderQueryType.NotSet: photos and videos (FileType 4 and 7). */
    private static final int FILE_TYPE_ALL = 10;
    /** DataBaseHandler.lMaxDateForTimeLine. */
    private static final long MAX_DATE_FOR_TIMELINE = 4073796509000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = getPath(uri);
        switch (path) {
            case "SharePref":
                return queryPref(projection[0]);
            case "Gallery_Listing":
                return galleryListing(projection);
            case "Gallery_GetFolders":
                return galleryFolders();
            case "Location_Listing":
                return locationListing(projection);
            case "Gallery_GetDates":
                return galleryDate(projection);
            case "CopyDevicesList":
                return copyDevicesList(projection[0], projection[1]);
            case "uploadedfile":
            case "uploadstore":
                return CompanionApp.db().query(path, projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    /** SharePref?SharedPrefType=type with {key: value}; DeletedItems with {PATH, FILE_TYPE}. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (getPath(uri)) {
            case "SharePref":
                String type = uri.getQueryParameter("SharedPrefType");
                for (String key : values.keySet()) {
                    CompanionApp.setPref(key, values.getAsString(key), type);
                }
                return uri;
            case "DeletedItems":
                long id = CompanionApp.db().insert("DeletedItems", null, values);
                return id < 0 ? null : ContentUris.withAppendedId(uri, id);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String path = getPath(uri);
        if (path.equals("uploadedfile") || path.equals("uploadstore")) {
            return CompanionApp.db().update(path, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = getPath(uri);
        if (path.equals("uploadedfile") || path.equals("uploadstore")) {
            return CompanionApp.db().delete(path, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String getPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    /** Projection [key, type]: one row with column Value, or no row when the key is not set. */
    private Cursor queryPref(String key) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Value"});
        String value = CompanionApp.getPref(key);
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    /**
     * Projection [millis, fileType, prefix, isHighlighted, isContainsLocations]: the uploaded photos
     * and videos, newest first (DataBaseHandler.getFilesCursor). prefix is one folder (FolderPath with
     * its trailing "/", case-insensitive).
     */
    private Cursor galleryListing(String[] args) {
        List<String> sqlArgs = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT FileType, FileNameBase64, LastDateModified, FileAbsolutePath,"
                + " FileLength, IsHighlited, DeviceId, FileVirtualPath, rowid AS _id, 3 AS TableType,"
                + " rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '')) AS FolderPath"
                + " FROM uploadedfile WHERE FileFlags IN (0,5)");
        appendDay(sql, sqlArgs, args[0]);
        appendFileType(sql, sqlArgs, args[1]);
        if (!TextUtils.isEmpty(args[2])) {
            sql.append(" AND FolderPath LIKE ?");
            sqlArgs.add(args[2]);
        }
        if (Boolean.parseBoolean(args[3])) {
            sql.append(" AND IsHighlited = 1");
        }
        if (Boolean.parseBoolean(args[4])) {
            appendLocations(sql, sqlArgs);
        }
        sql.append(" ORDER BY LastDateModified DESC");
        return CompanionApp.db().rawQuery(sql.toString(), sqlArgs.toArray(new String[0]));
    }

    /**
     * Projection [millis, fileType, prefix, isHighlighted, ...]: the uploaded photos and videos with
     * their Location, newest first (DataBaseHandler.getLocationCursor); prefix starts FileVirtualPath.
     */
    private Cursor locationListing(String[] args) {
        List<String> sqlArgs = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT Location, FileType, FileNameBase64, LastDateModified,"
                + " FileAbsolutePath, FileLength, IsHighlited, DeviceId, rowid AS _id, 3 AS TableType"
                + " FROM uploadedfile WHERE FileFlags IN (0,5)");
        appendDay(sql, sqlArgs, args[0]);
        appendFileType(sql, sqlArgs, args[1]);
        if (!TextUtils.isEmpty(args[2])) {
            sql.append(" AND FileVirtualPath LIKE ?");
            sqlArgs.add(args[2] + "%");
        }
        if (Boolean.parseBoolean(args[3])) {
            sql.append(" AND IsHighlited = 1");
        }
        sql.append(" ORDER BY LastDateModified DESC");
        return CompanionApp.db().rawQuery(sql.toString(), sqlArgs.toArray(new String[0]));
    }

    /**
     * One row per folder (lowercased FolderPath with its trailing "/") with one of its files as a
     * sample and FilesCount; camera folders first, the others by name (DataBaseHandler
     * .Provider_getGalleryFolders).
     */
    private Cursor galleryFolders() {
        String[] columns = {"FolderPath", "FileVirtualPath", "FileNameBase64", "LastDateModified", "FileLength",
                "FileType", "FilesCount", "TableType", "_id", "DeviceId", "FileAbsolutePath"};
        Cursor folders = CompanionApp.db().rawQuery("SELECT *, LOWER(rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '')))"
                + " AS FolderPath, COUNT(*) AS FilesCount FROM (SELECT rowid AS _id, 1 AS TableType, FileVirtualPath,"
                + " FileNameBase64, LastDateModified, FileLength, FileType, FileAbsolutePath, DeviceId FROM uploadedfile"
                + " WHERE FileType IN (4,7) AND FileFlags IN (0,5) ORDER BY DateCreated, FileVirtualPath)"
                + " GROUP BY FolderPath", null);
        List<Object[]> rows = new ArrayList<Object[]>();
        List<String> names = new ArrayList<String>();
        try {
            while (folders.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = folders.getColumnIndex(columns[i]);
                    row[i] = folders.getType(index) == Cursor.FIELD_TYPE_INTEGER ? folders.getLong(index) : folders.getString(index);
                }
                String[] split = ((String) row[0]).split("/");
                rows.add(row);
                names.add(split.length > 1 ? split[split.length - 1] : "SD-Card");
            }
        } finally {
            folders.close();
        }

        // Camera folders go first, in reverse query order; the others follow sorted by name.
        List<String> cameraNames = Arrays.asList(G9Constant.CameraFoldersNames);
        MatrixCursor result = new MatrixCursor(columns);
        List<Object[]> others = new ArrayList<Object[]>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (cameraNames.contains(names.get(i))) {
                result.addRow(rows.get(i));
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (!cameraNames.contains(names.get(i))) {
                others.add(new Object[]{names.get(i), rows.get(i)});
            }
        }
        Collections.sort(others, (a, b) -> ((String) a[0]).compareToIgnoreCase((String) b[0]));
        for (Object[] other : others) {
            result.addRow((Object[]) other[1]);
        }
        return result;
    }

    /**
     * Projection [First|Last, fileType, prefix, isHighlighted, onlyGeolocations] (without prefix on the
     * TAGS form): one Key/Value row whose Value is the Gson JSON of a Calendar at the earliest or latest
     * DateCreated (DataBaseHandler.Provider_getGalleryDate); prefix starts FileAbsolutePath.
     */
    private Cursor galleryDate(String[] args) {
        if (args == null) {
            return null;
        }
        String prefix = args.length > 4 ? args[2] : "";
        boolean highlighted = Boolean.parseBoolean(args[args.length - 2]);
        boolean onlyLocations = Boolean.parseBoolean(args[args.length - 1]);
        boolean first = args[0].equals("First");

        List<String> sqlArgs = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT " + (first ? "min" : "max") + "(DateCreated) FROM uploadedfile"
                + " WHERE DateCreated > 0 AND FileFlags IN (0,5)");
        appendFileType(sql, sqlArgs, args[1]);
        if (!TextUtils.isEmpty(prefix)) {
            sql.append(" AND FileAbsolutePath LIKE ?");
            sqlArgs.add(prefix + "%");
        }
        if (highlighted) {
            sql.append(" AND IsHighlited = 1");
        }
        if (onlyLocations) {
            appendLocations(sql, sqlArgs);
        }
        sql.append(" AND DateCreated < ").append(MAX_DATE_FOR_TIMELINE);

        long millis;
        Cursor cursor = CompanionApp.db().rawQuery(sql.toString(), sqlArgs.toArray(new String[0]));
        try {
            cursor.moveToFirst();
            millis = Math.max(0, cursor.getLong(0));
        } finally {
            cursor.close();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        MatrixCursor result = new MatrixCursor(new String[]{"Key", "Value"});
        result.addRow(new Object[]{first ? "FirstOperationDate" : "LastOperationDate", new Gson().toJson(calendar)});
        return result;
    }

    /**
     * Projection [source, destination]: writes the companion's file source (its device list,
     * "DeviceInfoList", a JSON array of DeviceInfo) to the destination path; one row, Result "true"
     * or "false" (DataBaseHandler.Provider_CopyDevicesList).
     */
    private Cursor copyDevicesList(String source, String destination) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Operation", "Result"});
        try {
            Files.write(new File(destination).toPath(), Files.readAllBytes(CompanionApp.privateFile(source).toPath()));
            cursor.addRow(new Object[]{"Result", "true"});
        } catch (IOException e) {
            cursor.addRow(new Object[]{"Result", "false"});
        }
        return cursor;
    }

    /** millis > 0 limits the rows to that UTC day. */
    private static void appendDay(StringBuilder sql, List<String> sqlArgs, String millisArg) {
        long millis = Long.parseLong(millisArg);
        if (millis > 0) {
            long dayStart = millis - millis % DAY_MS;
            sql.append(" AND DateCreated BETWEEN ? AND ?");
            sqlArgs.add(String.valueOf(dayStart));
            sqlArgs.add(String.valueOf(dayStart + DAY_MS - 1000));
        }
    }

    private static void appendFileType(StringBuilder sql, List<String> sqlArgs, String fileTypeArg) {
        int fileType = Integer.parseInt(fileTypeArg);
        if (fileType == FILE_TYPE_ALL) {
            sql.append(" AND FileType IN (4,7)");
        } else {
            sql.append(" AND FileType = ?");
            sqlArgs.add(String.valueOf(fileType));
        }
    }

    /**
     * Location IN the places the gallery listed in location_list (a JSON array, in its files cache
     * folder on the card); an empty or missing list adds no condition.
     */
    private static void appendLocations(StringBuilder sql, List<String> sqlArgs) {
        File file = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true), "location_list");
        List<?> locations = null;
        try {
            locations = new Gson().fromJson(new String(Files.readAllBytes(file.toPath())), List.class);
        } catch (IOException e) {
            // no list: every location matches
        }
        if (locations == null || locations.isEmpty()) {
            return;
        }
        sql.append(" AND Location IN (");
        for (int i = 0; i < locations.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
            sqlArgs.add(String.valueOf(locations.get(i)));
        }
        sql.append(")");
    }
}
