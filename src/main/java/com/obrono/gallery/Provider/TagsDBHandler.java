/*
 * Stores the gallery's tags, the files those tags point to, the links between files and tags, and
 * a separate favorites list, all in one SQLite database. The database is created on first use and
 * shared by every instance through a static connection. Write methods add and remove rows in the
 * Files, Files_Tags and Favorites tables, mostly inside transactions. Query methods either return
 * raw Cursors already moved to their first row, which the caller must close, or read rows into
 * FileInfo and Tag objects and close the cursor themselves. getFileInfo turns one row of a file
 * cursor into a FileInfo that has thumbnail URLs set.
 */
package com.obrono.gallery.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.RestoreCacheFiles;
import com.obrono.gallery.Entity.Tag;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Callers that receive a Cursor own it and must close it. The list-returning readers close their
 * cursor in a finally block, log any exception and return what they have collected so far.
 */
public class TagsDBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "CloudGalleryDB";
    private static final String TAG = TagsDBHandler.class.getSimpleName();

    /**
     * The query strings below also spell "Tags", "Files" and "Files_Tags" as literals, so renaming
     * a table here means editing those literals too.
     */
    public interface TableName {
        String TAGS_FTS = "Tags";
        String FILES = "Files";
        String FILES_TAGS = "Files_Tags";
        String FAVORITES = "Favorites";
    }

    /**
     * tag_id is an ordinary column of the full-text table and is separate from its built-in docid.
     * Queries expose docid as _id, but joins, edits and deletes match on tag_id.
     */
    public interface TableTags_Columns {
        String TAG_ID = "tag_id";
        String TAG_NAME = "tag_name";
    }

    /**
     * _ID is the table's own autoincrement key, while file_id is the identifier supplied by
     * FileInfo. Files_Tags and Favorites refer to files by file_id.
     */
    public interface TableFiles_Columns extends BaseColumns {
        String FILE_ID = "file_id";
        String FILE_PATH = "file_path";
        String FILE_MODIFICATION_DATE = "file_modification_date";
        String FILE_SIZE = "file_size";
        String FILE_BASE64 = "file_base64";
        String FILE_TYPE = "file_type";
        String FILE_FLAGS = "file_flags";
        String FILE_DEVICE_ID = "file_device_id";
    }

    /**
     * Each row links one file_id to one tag_id. onCreate makes the pair unique, so the same link
     * cannot be stored twice.
     */
    public interface TableFilesTags_Columns {
        String FILE_ID = "file_id";
        String TAG_ID = "tag_id";
    }

    /**
     * Favorites keeps its own copy of each file's columns. Because deleteFiles never touches this
     * table, favorites remain after their Files rows are removed.
     */
    public interface TableFavorites_Columns {
        String ID = "id"; // DO NOT CHANGE!
        String FILE_ID = "file_id";
        String FILE_PATH = "file_path";
        String FILE_MODIFICATION_DATE = "file_modification_date";
        String FILE_SIZE = "file_size";
        String FILE_BASE64 = "file_base64";
        String FILE_TYPE = "file_type";
        String FILE_FLAGS = "file_flags";
        String FILE_DEVICE_ID = "file_device_id";
    }

    /**
     * Used as the alias of COUNT(*) in searchTagsWithFiles and getTagsWithFiles, so callers can
     * read the number of files per tag under this column name.
     */
    public interface SpecialQueryParams {
        String FILES_COUNT = "FilesCount";
    }

    /**
     * Static, so every TagsDBHandler reads and writes through whichever connection was opened
     * first, or through the one most recently set by open().
     */
    public static SQLiteDatabase mDb;
    private final Context mContext;

    /**
     * Used only by getFileInfo to get the cached frame paths of video files.
     */
    private RestoreCacheFiles mRestoreCacheFiles;
    private G9Log mLog;

    /**
     * Used only by getFileInfo to build local thumbnail URLs for files flagged as not uploaded.
     */
    private final G9FileGenerator mG9FileGenerator;

    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet. The first
     * getWritableDatabase call in the constructor triggers it. Each CREATE statement is logged
     * before it runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        String CREATE_TAGS_TABLE = "CREATE VIRTUAL TABLE Tags USING fts3(" +
                TableTags_Columns.TAG_ID + " integer primary key autoincrement," +
                TableTags_Columns.TAG_NAME +
                ");";
        Log.w(TAG, CREATE_TAGS_TABLE);
        db.execSQL(CREATE_TAGS_TABLE);

        // file_id and file_path are both UNIQUE, so a second insert with either value already
        // present hits a constraint. addFiles relies on this to skip files it already has.
        String CREATE_FILES_TABLE = "CREATE TABLE Files(" +
                TableFiles_Columns._ID + " integer primary key autoincrement, " +
                TableFiles_Columns.FILE_ID + " integer UNIQUE , " +
                TableFiles_Columns.FILE_PATH + " TEXT UNIQUE, " +
                TableFiles_Columns.FILE_MODIFICATION_DATE + " long, " +
                TableFiles_Columns.FILE_SIZE + " long, " +
                TableFiles_Columns.FILE_BASE64 + " TEXT, " +
                TableFiles_Columns.FILE_TYPE + " integer, " +
                TableFiles_Columns.FILE_FLAGS + " integer, " +
                TableFiles_Columns.FILE_DEVICE_ID + " integer" +
                ");";
        Log.w(TAG, CREATE_FILES_TABLE);
        db.execSQL(CREATE_FILES_TABLE);

        // The UNIQUE (file_id, tag_id) constraint makes a repeated link fail. A plain INSERT such
        // as the one in insertFile then throws instead of creating a duplicate.
        String CREATE_FILES_TAGS_TABLE = "CREATE TABLE Files_Tags"
                + "(" + TableFilesTags_Columns.FILE_ID + " INTEGER " + " REFERENCES " + TableName.FILES
                + "," + TableFilesTags_Columns.TAG_ID + " INTEGER " + " REFERENCES " + TableName.TAGS_FTS
                + ", UNIQUE (" + TableFilesTags_Columns.FILE_ID + ", " + TableFilesTags_Columns.TAG_ID + ")"
                + ");";
        Log.w(TAG, CREATE_FILES_TAGS_TABLE);
        db.execSQL(CREATE_FILES_TAGS_TABLE);

        // Only file_path is unique here. file_id is not, so two favorites can share a file_id as
        // long as their paths differ, and removeFavorites would delete both.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TableName.FAVORITES + "(" +
                TableFavorites_Columns.ID + " integer primary key autoincrement, " +
                TableFavorites_Columns.FILE_ID + " integer, " +
                TableFavorites_Columns.FILE_PATH + " TEXT UNIQUE, " +
                TableFavorites_Columns.FILE_MODIFICATION_DATE + " long, " +
                TableFavorites_Columns.FILE_SIZE + " long, " +
                TableFavorites_Columns.FILE_BASE64 + " TEXT, " +
                TableFavorites_Columns.FILE_TYPE + " integer, " +
                TableFavorites_Columns.FILE_FLAGS + " integer, " +
                TableFavorites_Columns.FILE_DEVICE_ID + " integer" +
                ");";
        Log.w(TAG, CREATE_FAVORITES_TABLE);
        db.execSQL(CREATE_FAVORITES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The Context is kept for thumbnail URL generation, and the two singletons are fetched here so
     * getFileInfo can use them later.
     */
    public TagsDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Only the first instance opens the shared connection; later instances reuse it.
        if(mDb == null) {
            mDb = this.getWritableDatabase();
        }
        mRestoreCacheFiles = RestoreCacheFiles.getInstance(context);
        mLog = new G9Log(getClass());

        mG9FileGenerator = G9FileGenerator.getInstance(mContext);
    }

    //---opens the database---
    public TagsDBHandler open() throws SQLException {
        // Replaces the static connection for all instances, not just this one.
        mDb = this.getWritableDatabase();
        return this;
    }

    // The shared database stays open
    @Override
    public void close() {
    }

    /**
     * Adds one file to Favorites inside its own transaction. Android's insert returns -1 on a
     * constraint conflict rather than throwing, so true means only that no exception escaped, not
     * that a row was added.
     */
    public boolean addToFavorites(FileInfo fileInfo) {
        mDb.beginTransaction();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(TableFavorites_Columns.FILE_ID, fileInfo.getFileID());
            initialValues.put(TableFavorites_Columns.FILE_PATH, fileInfo.getFilePath());
            initialValues.put(TableFavorites_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
            initialValues.put(TableFavorites_Columns.FILE_SIZE, fileInfo.getFileSize());
            initialValues.put(TableFavorites_Columns.FILE_BASE64, fileInfo.getFilePathBase64());
            initialValues.put(TableFavorites_Columns.FILE_TYPE, fileInfo.getFileType());
            initialValues.put(TableFavorites_Columns.FILE_FLAGS, fileInfo.getFileFlags());
            initialValues.put(TableFavorites_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

            mDb.insert(TableName.FAVORITES, null, initialValues);

            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Adds every file in one transaction, so either all inserts are committed or, if an exception
     * occurs, none are. An empty list commits nothing and still returns true.
     */
    public boolean addToFavorites(List<FileInfo> filesList) {
        mDb.beginTransaction();
        try {
            for (FileInfo fileInfo : filesList) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TableFavorites_Columns.FILE_ID, fileInfo.getFileID());
                initialValues.put(TableFavorites_Columns.FILE_PATH, fileInfo.getFilePath());
                initialValues.put(TableFavorites_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
                initialValues.put(TableFavorites_Columns.FILE_SIZE, fileInfo.getFileSize());
                initialValues.put(TableFavorites_Columns.FILE_BASE64, fileInfo.getFilePathBase64());
                initialValues.put(TableFavorites_Columns.FILE_TYPE, fileInfo.getFileType());
                initialValues.put(TableFavorites_Columns.FILE_FLAGS, fileInfo.getFileFlags());
                initialValues.put(TableFavorites_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

                // A file whose path is already a favorite is skipped silently. The rest of the
                // batch carries on.
                mDb.insertWithOnConflict(TableName.FAVORITES, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Renames the columns to _id, _data, datetaken, _size and media_type, so consumers that expect
     * those column names can read favorites directly. The newest modification date comes first,
     * and IsHighlited is the constant 1 on every row.
     */
    public Cursor getFavorites() {
        String GET_FAVORITES_FILES = "SELECT " +
                TableFavorites_Columns.FILE_ID + " AS " + BaseColumns._ID + ", " +
                TableFavorites_Columns.FILE_PATH + " AS _data, " +
                TableFavorites_Columns.FILE_MODIFICATION_DATE + " AS datetaken, " +
                TableFavorites_Columns.FILE_SIZE + " AS _size, " +
                TableFavorites_Columns.FILE_BASE64 + ", " +
                TableFavorites_Columns.FILE_TYPE + " AS media_type, " +
                TableFavorites_Columns.FILE_FLAGS + ", " +
                TableFavorites_Columns.FILE_DEVICE_ID + ", " +
                " 1 AS IsHighlited" + // ALWAYS HIGHLITED
                " FROM " + TableName.FAVORITES +
                " ORDER BY " + TableFavorites_Columns.FILE_MODIFICATION_DATE +  " DESC" +
                ";";

        Log.w(TAG, GET_FAVORITES_FILES);
        Cursor cursor = mDb.rawQuery(GET_FAVORITES_FILES, null);
        // The cursor is already on its first row. If there are no rows, moveToFirst returns false
        // and the cursor is left before the first row.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Collects the file_id of every favorite into a set, so duplicate ids collapse. On any failure
     * it returns whatever was read before the exception, or an empty set.
     */
    public HashSet<Integer> getFavoritesIds() {
        HashSet<Integer> ids = new HashSet<>();
        String QUERY = "SELECT " + TableFavorites_Columns.FILE_ID + " FROM " + TableName.FAVORITES;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(QUERY, null);

            int index_file_id = cursor.getColumnIndex(TableFavorites_Columns.FILE_ID);
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(index_file_id));
                } while (cursor.moveToNext());
            }
            Log.d("getFavoritesIds()", ids.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return ids;
    }

    /**
     * Returns the ids of files that have at least one tag. GROUP BY gives each file_id once, and
     * the result is empty when no links exist or the query fails.
     */
    public HashSet<Integer> getTagsIdsList() {
        HashSet<Integer> list = new HashSet<>();
        String QUERY = "SELECT " + TableFilesTags_Columns.FILE_ID + " FROM " + TableName.FILES_TAGS + " GROUP BY " + TableFilesTags_Columns.FILE_ID;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(QUERY, null);

            int index_file_id = cursor.getColumnIndex(TableFilesTags_Columns.FILE_ID);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getInt(index_file_id));
                } while (cursor.moveToNext());
            }
            Log.d("getFavoritesIds()", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * Deletes every favorite whose file_id is in the list with a single IN clause. The list must
     * hold at least one file: with an empty list, get(listSize - 1) throws
     * IndexOutOfBoundsException.
     */
    public void removeFavorites(List<FileInfo> filesList) {
        StringBuilder ids = new StringBuilder();
        int listSize = filesList.size();

        // Every id except the last is followed by a comma. For ids 4, 7 and 9 this gives "4,7,9",
        // and the resulting clause is file_id IN (4,7,9).
        for (int i = 0; i < listSize - 1; i++) {
            ids.append(filesList.get(i).getFileID() + ",");
        }
        ids.append(filesList.get(listSize - 1).getFileID());

        String WHERE = TableFavorites_Columns.FILE_ID + " IN (" + ids.toString() + ")";

        Log.d(TAG, "removeFavorites(): " + ids.toString());
        mDb.delete(TableName.FAVORITES, WHERE, null);
    }

    /**
     * Inserts all files in one transaction. Rows whose file_id or file_path already exist are
     * ignored, so calling this again with the same files leaves the table unchanged.
     */
    public boolean addFiles(List<FileInfo> filesList) {
        mDb.beginTransaction();
        try {
            for (FileInfo fileInfo : filesList) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TableFiles_Columns.FILE_ID, fileInfo.getFileID());
                initialValues.put(TableFiles_Columns.FILE_PATH, fileInfo.getFilePath());
                initialValues.put(TableFiles_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
                initialValues.put(TableFiles_Columns.FILE_SIZE, fileInfo.getFileSize());
                // The file_base64 column is filled from getRemotePath here, and getFileInfo reads
                // the same column back into SetRemotePath.
                initialValues.put(TableFiles_Columns.FILE_BASE64, fileInfo.getRemotePath());
                initialValues.put(TableFiles_Columns.FILE_TYPE, fileInfo.getFileType());
                initialValues.put(TableFiles_Columns.FILE_FLAGS, fileInfo.getFileFlags());
                initialValues.put(TableFiles_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

                mDb.insertWithOnConflict(TableName.FILES, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Both arguments must already be comma-separated id lists. With replaceAll set, every tag link
     * of those files is removed. Otherwise only links whose file and tag are both listed are
     * removed: files "6,7" with tags "2" delete (6,2) and (7,2). The Files rows are kept either
     * way.
     */
    public void deleteFile(StringBuilder fileIdsIn, StringBuilder tag_idsIn, boolean replaceAll)
            throws SQLException {
        if (replaceAll) {
            String DELETES = TableFilesTags_Columns.FILE_ID + " IN (" + fileIdsIn.toString() + ")";
            mDb.delete(TableName.FILES_TAGS, DELETES, null);
        } else {
            String DELETES = TableFilesTags_Columns.FILE_ID + " IN (" + fileIdsIn.toString() + ")" +
                    " AND " +
                    TableFilesTags_Columns.TAG_ID + " IN (" + tag_idsIn.toString() + ")";
            mDb.delete(TableName.FILES_TAGS, DELETES, null);
        }
    }

    /**
     * Removes the files' tag links first and then their Files rows, both matched on file_id. The
     * list must not be empty, for the same reason as in removeFavorites.
     */
    public void deleteFiles(List<FileInfo> filesList) {
        StringBuilder ids = new StringBuilder();
        int listSize = filesList.size();

        for (int i = 0; i < listSize - 1; i++) {
            ids.append(filesList.get(i).getFileID() + ",");
        }
        ids.append(filesList.get(listSize - 1).getFileID());

        String DELETES = TableFilesTags_Columns.FILE_ID + " IN (" + ids.toString() + ")";
        String DELETES2 = TableFilesTags_Columns.FILE_ID + " IN (" + ids.toString() + ")";
        Log.d(TAG, "deleteFiles(): " + ids.toString());
        mDb.delete(TableName.FILES_TAGS, DELETES, null);
        // The Favorites table is not touched, so favorites of deleted files remain.
        mDb.delete(TableName.FILES, DELETES2, null);
    }

    /**
     * Expects value groups such as "(6,2),(6,1)". One leading and one trailing comma are trimmed,
     * so ",(6,2),(6,1)," becomes "(6,2),(6,1)". All groups go into one INSERT statement, so a
     * single pair that is already linked makes the whole statement throw SQLException and nothing
     * is inserted.
     */
    public void insertFile(StringBuilder stringBuilder) throws SQLException {
        String values = stringBuilder.toString();
        if (values.startsWith(",")) {
            values = values.substring(1);
        }
        if (values.endsWith(",")) {
            values = values.substring(0, values.length() - 1);
        }
        Log.d(" Values: ", values.toString());
        // INSERT INTO Files_Tags (file_id, tag_id)  VALUES (6,2), (6,1), (6,3);
        mDb.execSQL("INSERT INTO " + TableName.FILES_TAGS +
                " (" + TableFilesTags_Columns.FILE_ID + ", " + TableFilesTags_Columns.TAG_ID + ") "
                + " VALUES " + values + ";");
    }

    /**
     * Stores the tag's own id in tag_id and its name in tag_name. It does not check the result of
     * insert, so it returns true in every case.
     */
    public boolean addTag(Tag tag) {
        //---insert tag into the database---
        ContentValues initialValues = new ContentValues();
        initialValues.put(TableTags_Columns.TAG_ID, tag.getTagID());
        initialValues.put(TableTags_Columns.TAG_NAME, tag.getTagName());

        mDb.insert(TableName.TAGS_FTS, null, initialValues);

        return true;
    }

    /**
     * Searches tags by substring. Asterisks are removed and the text is wrapped in %, so "cat*"
     * becomes "%cat%". The pattern is passed as a bound argument, and in SQLite LIKE ignores case
     * for ASCII letters.
     */
    public Cursor searchTag(String tagName) throws SQLException {
        Log.w(TAG, tagName);

        String SELECT_QUERY = "SELECT " +
                "docid" + " AS " + BaseColumns._ID + ", " +
                TableTags_Columns.TAG_NAME + ", " +
                TableTags_Columns.TAG_ID +
                " FROM " + TableName.TAGS_FTS + " WHERE " + TableTags_Columns.TAG_NAME + " LIKE ?;";
        Log.w(TAG, SELECT_QUERY);

        Cursor cursor = mDb.rawQuery(SELECT_QUERY, new String[]{"%" + tagName.replace("*","") + "%"});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns one row per matching tag that has at least one linked file present in Files. The
     * inner joins drop tags with no such files, and FilesCount holds the number of joined rows.
     * The Files columns are bare columns under GROUP BY, so SQLite fills them from one file of the
     * group. The pattern is built as in searchTag.
     */
    public Cursor searchTagsWithFiles(String tagName) throws SQLException {
        Log.w(TAG, tagName);

        String SELECT_QUERY =
                "SELECT " +
                        "docid" + " AS " + BaseColumns._ID + ", " +
                        "Tags." + TableTags_Columns.TAG_ID + ", " +
                        "Tags." + TableTags_Columns.TAG_NAME + " AS FolderPath,  " +
                        "COUNT(*) AS " + SpecialQueryParams.FILES_COUNT + ", " +

                        "Files." + TableFiles_Columns.FILE_PATH + ", " +
                        "Files." + TableFiles_Columns.FILE_MODIFICATION_DATE + ", " +
                        "Files." + TableFiles_Columns.FILE_SIZE + ", " +
                        "Files." + TableFiles_Columns.FILE_BASE64 + ", " +
                        "Files." + TableFiles_Columns.FILE_TYPE + ", " +
                        "Files." + TableFiles_Columns.FILE_FLAGS + ", " +
                        "Files." + TableFiles_Columns.FILE_DEVICE_ID +

                        " FROM " + TableName.TAGS_FTS +

                        " INNER JOIN " + TableName.FILES_TAGS +
                        " ON Tags." + TableTags_Columns.TAG_ID + " = " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.TAG_ID +

                        " INNER JOIN " + TableName.FILES +
                        " ON " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.FILE_ID + " = " + TableName.FILES + "." + TableFiles_Columns.FILE_ID +

                        " WHERE Tags." + TableTags_Columns.TAG_NAME + " LIKE ?" +

                        " GROUP BY Tags." + TableTags_Columns.TAG_ID +
                        ";";
        Log.w(TAG, SELECT_QUERY);

        Cursor cursor = mDb.rawQuery(SELECT_QUERY, new String[]{"%" + tagName.replace("*","") + "%"});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Lists all tags, with docid as _id, sorted case-insensitively by name through LOWER. Tags
     * without files are included, unlike in getTagsWithFiles.
     */
    public Cursor getTagsFromCursor() {
        String SELECT_QUERY = "SELECT " +
                "docid" + " AS " + BaseColumns._ID + ", " +
                TableTags_Columns.TAG_NAME +
                " FROM " + TableName.TAGS_FTS +
                " ORDER BY LOWER(" + TableTags_Columns.TAG_NAME + ") ASC;";
        Log.w(TAG, SELECT_QUERY);

        Cursor cursor = mDb.rawQuery(SELECT_QUERY, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same grouping as searchTagsWithFiles but with no name filter, ordered case-insensitively by
     * the tag name aliased as FolderPath.
     */
    public Cursor getTagsWithFiles() throws SQLException {
        String GET_TAGS_WITH_FILES_QUERY =
                "SELECT " +
                        "docid" + " AS " + BaseColumns._ID + ", " +
                        "Tags." + TableTags_Columns.TAG_ID + ", " +
                        "Tags." + TableTags_Columns.TAG_NAME + " AS FolderPath ,  " +
                        "COUNT(*) AS " + SpecialQueryParams.FILES_COUNT + ", " +

                        "Files." + TableFiles_Columns.FILE_PATH + ", " +
                        "Files." + TableFiles_Columns.FILE_MODIFICATION_DATE + ", " +
                        "Files." + TableFiles_Columns.FILE_SIZE + ", " +
                        "Files." + TableFiles_Columns.FILE_BASE64 + ", " +
                        "Files." + TableFiles_Columns.FILE_TYPE + ", " +
                        "Files." + TableFiles_Columns.FILE_FLAGS + ", " +
                        "Files." + TableFiles_Columns.FILE_DEVICE_ID +
                        " FROM Tags" +

                        " INNER JOIN Files_Tags" +
                        " ON Tags.tag_id = Files_Tags.tag_id" +

                        " INNER JOIN Files" +
                        " ON Files_Tags.file_id = Files.file_id" +

                        " GROUP BY Tags."+ TableTags_Columns.TAG_ID +
                        " ORDER BY " + " LOWER(FolderPath) ASC";

        Log.w(TAG, GET_TAGS_WITH_FILES_QUERY);

        Cursor cursor = mDb.rawQuery(GET_TAGS_WITH_FILES_QUERY, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns a file cursor shaped for getFileInfo: Files.file_id becomes _id, and the other Files
     * columns keep their names. The tag id is concatenated into the SQL as an int, newest
     * modification date first, with IsHighlited always 0.
     */
    public Cursor getFilesCursorFromTag(int tagId) {

        String QUERY = "SELECT " +
                TableName.FILES + "." + TableFiles_Columns.FILE_ID + " AS " + BaseColumns._ID + ", " +
                TableFiles_Columns.FILE_PATH + ", " +
                TableFiles_Columns.FILE_MODIFICATION_DATE + ", " +
                TableFiles_Columns.FILE_SIZE + ", " +
                TableFiles_Columns.FILE_BASE64 + ", " +
                TableFiles_Columns.FILE_TYPE + ", " +
                TableFiles_Columns.FILE_FLAGS + ", " +
                TableFiles_Columns.FILE_DEVICE_ID + ", " +
                " 0 AS IsHighlited" +
                " FROM " + TableName.FILES +
                " INNER JOIN " + TableName.FILES_TAGS +
                " ON " + TableName.FILES_TAGS
                + "." + TableFilesTags_Columns.FILE_ID + " = " + TableName.FILES
                + "." + TableFiles_Columns.FILE_ID +
                " WHERE " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.TAG_ID + " = " + tagId +
                " ORDER BY " + TableFiles_Columns.FILE_MODIFICATION_DATE + " DESC" +
                ";";

        Log.w(TAG, QUERY);

        Cursor taggedFilesNames = mDb.rawQuery(QUERY, null);

        if (taggedFilesNames != null) {
            taggedFilesNames.moveToFirst();
        }

        return taggedFilesNames;
    }

    /**
     * Only the exact string "First" selects the earliest date. Any other value, including a
     * different case, selects the latest. The date comes back as a one-row Key/Value MatrixCursor.
     */
    public Cursor getTagsDate(String userOperation, int nFileType, String sTable, int nTagId, boolean isOneCloud,
                              boolean isContainsLocation) {
        if (userOperation.equals("First")) {
            return getTagsFirstDate(nFileType, sTable, nTagId, isOneCloud, isContainsLocation);
        } else {
            return getTagsLastDate(nFileType, sTable, nTagId, isOneCloud, isContainsLocation);
        }
    }

    /**
     * "First" maps to SQL min and anything else to max over the favorites' modification dates.
     */
    public Calendar getFavouritesDate(String userOperation, int nFileType) {
        if (userOperation.equals("First")) {
            return getFavoutitesMillisDateCreated("min", nFileType);
        } else {
            return getFavoutitesMillisDateCreated("max", nFileType);
        }
    }

    /**
     * The operation string is spliced into the SQL as an aggregate function name, so only values
     * such as min or max form a valid query. If the query fails, or the value read is negative,
     * the returned Calendar is set to 0 ms, which is the epoch.
     */
    private Calendar getFavoutitesMillisDateCreated(String userDateOperation, int type) {
        Cursor cursor = null;
        long date_taken = 0;
        try {
            StringBuilder QUERY = new StringBuilder();
            QUERY.append("SELECT " + userDateOperation + " (" + TableFavorites_Columns.FILE_MODIFICATION_DATE + ") ");
            QUERY.append("FROM " + TableName.FAVORITES);
            // Dates at or above DataBaseHandler.lMaxDateForTimeLine are left out of the min or
            // max.
            QUERY.append( " WHERE " + TableFavorites_Columns.FILE_MODIFICATION_DATE + " < " + DataBaseHandler.lMaxDateForTimeLine);
            Log.w(TAG, "Calendar query: " + QUERY);

            cursor = mDb.rawQuery(QUERY.toString(), null);

            cursor.moveToFirst();
            date_taken = cursor.getLong(0);
            if (date_taken < 0)
                date_taken = 0;

        } catch (Exception e) {
            mLog.i("getMillisDateCreated", e);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(date_taken);
        return date;
    }

    /**
     * Wraps the earliest qualifying date of the tag in a cursor. The Value column holds the
     * Calendar serialized by Gson under the key FirstOperationDate.
     */
    private MatrixCursor getTagsFirstDate(int nFileType, String sTable, int nTagId, boolean isOneCloud,
                                          boolean isContainsLocation) {

        long date_taken = getMillisDateCreated("min", "Files", nFileType, sTable, nTagId, isOneCloud
                , isContainsLocation);

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(date_taken);

        // The whole Calendar object is serialized by Gson, so readers of Value must deserialize it
        // back into a Calendar with Gson rather than parse a number.
        Gson sjson = new Gson();
        String dateJson = sjson.toJson(date);

        MatrixCursor cursor = new MatrixCursor(new String[]{"Key", "Value"});
        cursor.addRow(new Object[]{"FirstOperationDate", dateJson});
        return cursor;
    }

    /**
     * Same as getTagsFirstDate, but uses max and the key LastOperationDate.
     */
    private MatrixCursor getTagsLastDate(int nFileType, String sTable, int nTagId, boolean isOneCloud
            , boolean isContainsLocation) {

        long date_taken = getMillisDateCreated("max", "Files", nFileType, sTable, nTagId, isOneCloud, isContainsLocation);

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(date_taken);

        Gson sjson = new Gson();
        String dateJson = sjson.toJson(date);

        MatrixCursor cursor = new MatrixCursor(new String[]{"Key", "Value"});
        cursor.addRow(new Object[]{"LastOperationDate", dateJson});
        return cursor;
    }

    /**
     * Both callers pass "Files" as the table name, so the FROM clause and the Files.-qualified
     * columns agree. The parameter named sSelectionArgs receives the callers' sTable value and is
     * not read here, and neither is type. On failure or a negative result the method returns 0.
     */
    private long getMillisDateCreated(String userDateOperation, String sTable, int type, String sSelectionArgs, int nTagId,
                                      boolean isOneCloud, boolean isContainsLocation) {
        Cursor cursor = null;
        long date_taken = 0;
        Log.d(TAG, "Is contains location:" + isContainsLocation);

        try {
            StringBuilder QUERY = new StringBuilder();

            QUERY.append("SELECT " + userDateOperation + " (Files." + TableFiles_Columns.FILE_MODIFICATION_DATE + ") ");
            QUERY.append("FROM " + sTable);
            QUERY.append(" INNER JOIN Files_Tags ON Files_Tags.file_id = Files.file_id");
            QUERY.append(" WHERE Files_Tags." + TableFilesTags_Columns.TAG_ID + " = " + nTagId);
            // Files with a non-positive modification date are excluded, so they cannot become the
            // earliest date.
            QUERY.append(" AND Files." + TableFiles_Columns.FILE_MODIFICATION_DATE + " > 0");
            // Only rows whose file_flags is one of this fixed set of values take part in the min
            // or max.
            QUERY.append(" AND Files." + TableFiles_Columns.FILE_FLAGS + " IN (0,3,4,5) ");
            QUERY.append(" AND Files." + TableFiles_Columns.FILE_MODIFICATION_DATE + " < " + DataBaseHandler.lMaxDateForTimeLine);
            Log.w(TAG, "Calendar query: " + QUERY);

            cursor = mDb.rawQuery(QUERY.toString(), null);

            cursor.moveToFirst();
            date_taken = cursor.getLong(0);
            if (date_taken < 0)
                date_taken = 0;

        } catch (Exception e) {
            mLog.i("getMillisDateCreated", e);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return date_taken;
    }

    /**
     * Reads the cursor's current row without moving it. The row must contain _id, file_path,
     * file_modification_date, file_size, file_base64, file_type, file_flags and file_device_id, as
     * getFilesCursorFromTag provides; a missing column gives index -1 and the read fails. The
     * small thumbnail URL depends on the file type, and both URLs are replaced for files flagged
     * as not uploaded.
     */
    public FileInfo getFileInfo(Cursor filesCursor) {
        FileInfo fi;
        int dataColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_TYPE);
        int base64NameColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_BASE64);
        int dateColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE);
        int localPathColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_PATH);
        int sizeColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_SIZE);

        int type = filesCursor.getInt(dataColumn);
        String sBase64 = filesCursor.getString(base64NameColumn);
        long lModificationDate = filesCursor.getLong(dateColumn);
        String sPath = filesCursor.getString(localPathColumn);
        long lSize = filesCursor.getLong(sizeColumn);

        // The display name is taken from the stored path; the two empty-string arguments are
        // passed as given.
        fi = new FileInfo(GSUtilities.getFileName(sPath), sPath, "", lSize, lModificationDate, "");

        fi.setFileID(filesCursor.getInt(filesCursor.getColumnIndex(BaseColumns._ID)));
        fi.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, sBase64, String.valueOf(lModificationDate), lSize, "l"));
        fi.SetRemotePath(sBase64);

        int dataColumnFlag = filesCursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS);
        int deviceColumn = filesCursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID);
        fi.setFileFlags(filesCursor.getInt(dataColumnFlag));
        String sDeviceId = filesCursor.getString(deviceColumn);
        fi.setDeviceId(sDeviceId);
        fi.setLastDateModified(lModificationDate);
        fi.setFileType(type);

        String sThumbnail;
        // Videos use the first cached frame path from RestoreCacheFiles, so that call must return
        // at least one element or get(0) throws. Other types get a generated small ("s") thumbnail
        // URL.
        if (type == Enumeration.FolderQueryType.Video.ordinal()) {
            List<String> vCache = mRestoreCacheFiles.vRestoreVideoFrames(fi.getFilePath(), fi.getFileSize(), String.valueOf(fi.getLastDateModified()),
                    fi.getRemotePath());
            sThumbnail = vCache.get(0);
        } else {
            sThumbnail = GSUtilities.sGenerateThumbUrl(mContext, sBase64, String.valueOf(lModificationDate), lSize, "s");
        }
        // For files not yet uploaded, both thumbnail URLs point at the local file. They share one
        // base URL carrying a Base64 string built from a fixed prefix, the generated file's
        // decoded name, its modification date after "*M" and its length after "*S". The base URL
        // ends with "&type=", and "s" or "l" is appended to it, which replaces the large URL set
        // earlier.
        if (fi.getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal()) {
            // Not uploaded yet: thumbnails come from the local file
            G9File g9File = mG9FileGenerator.generate(sPath);
            String fullBase64 = GSUtilities.sEncBase64("0/zz/b/t" + GSUtilities.sDecodeBase64(g9File.getFileNameBase64()) + "*M" +
                    g9File.getLastDateModified() + "*S" + g9File.getFileLength());
            sThumbnail = "file://" + sPath + "?path=" + fullBase64 + "&type=";
            fi.setThumbURL(sThumbnail + "s");
            fi.setThumbLargeURL(sThumbnail + "l");
        } else {
            sThumbnail = GSUtilities.getThumbFullUrl(sThumbnail, fi);
            fi.setThumbURL(sThumbnail);
        }
        return fi;
    }

    /**
     * Returns the tag ids linked to the file's file_id. The list is empty when the file has no
     * links or the query fails.
     */
    public List<Integer> getTagIdsForSpecificFileId(FileInfo fi){
        List<Integer> list = new ArrayList<>();

        String CHECK_IF_EXIST = "SELECT " + TableFilesTags_Columns.TAG_ID + " FROM " + TableName.FILES_TAGS +
                " WHERE " + TableFilesTags_Columns.FILE_ID + " = " + fi.getFileID();

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(CHECK_IF_EXIST, null);

            if (GSUtilities.isCursorEmpty(cursor)) return list;

            int index = cursor.getColumnIndex(TableFilesTags_Columns.TAG_ID);
            cursor.moveToFirst();
            do {
                list.add(cursor.getInt(index));
            } while (cursor.moveToNext());
            Log.d("getTagIdsForSpecificFileId()", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * Removes every tag row but leaves Files_Tags untouched. Returns true only if at least one row
     * was deleted.
     */
    public boolean deleteAllTags() {
        int nRows = mDb.delete(TableName.TAGS_FTS, null, null);
        Log.w(TAG, Integer.toString(nRows));
        return nRows > 0;
    }

    /**
     * Reads each Files row linked to the tag into a FileInfo. Both joined tables have a file_id
     * column, and for linked rows the two values are equal. file_base64 goes into
     * setFilePathBase64, and the list is empty if nothing matches or the query fails.
     */
    public List<FileInfo> getFilesFromTag(int tagID) {
        List<FileInfo> list = new ArrayList<>();

        String CHECK_IF_EXIST = "SELECT * FROM Files i INNER JOIN Files_Tags"
                + " t ON t.file_id=i.file_id WHERE t.tag_id=" + tagID + ";";

        Cursor cursor = null;

        try {
            cursor = mDb.rawQuery(CHECK_IF_EXIST, null);

            int index_file_id = cursor.getColumnIndex(TableFiles_Columns.FILE_ID);
            int index_file_path = cursor.getColumnIndex(TableFiles_Columns.FILE_PATH);
            int index_file_modification_date = cursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE);
            int index_file_size = cursor.getColumnIndex(TableFiles_Columns.FILE_SIZE);
            int index_file_base64 = cursor.getColumnIndex(TableFiles_Columns.FILE_BASE64);
            int index_file_type = cursor.getColumnIndex(TableFiles_Columns.FILE_TYPE);
            int index_file_flags = cursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS);
            int index_file_device_id = cursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID);

            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();

                    fileInfo.setFileID(cursor.getInt(index_file_id));
                    fileInfo.setFilePath(cursor.getString(index_file_path));
                    fileInfo.setLastDateModified(cursor.getLong(index_file_modification_date));
                    fileInfo.setFileSize(cursor.getLong(index_file_size));
                    fileInfo.setFilePathBase64(cursor.getString(index_file_base64));
                    fileInfo.setFileType(cursor.getInt(index_file_type));
                    fileInfo.setFileFlags(cursor.getInt(index_file_flags));
                    fileInfo.setDeviceId(cursor.getString(index_file_device_id));

                    list.add(fileInfo);
                } while (cursor.moveToNext());
            }
            Log.d("getFilesFromTag(): ", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * Reads tag_id from the column, not docid, together with each name, in the table's natural
     * order.
     */
    public List<Tag> getTags() {
        List<Tag> list = new LinkedList<>();

        String SELECT_ALL_TAGS = "SELECT * FROM Tags";

        Cursor cursor = null;

        int index_tag_id;
        int index_tag_name;

        try {
            cursor = mDb.rawQuery(SELECT_ALL_TAGS, null);

            index_tag_id  = cursor.getColumnIndex(TableTags_Columns.TAG_ID);
            index_tag_name = cursor.getColumnIndex(TableTags_Columns.TAG_NAME);

            if (cursor.moveToFirst()) {
                do {
                    Tag tag = new Tag();

                    tag.setTagID(cursor.getInt(index_tag_id));
                    tag.setTagName(cursor.getString(index_tag_name));

                    list.add(tag);
                } while (cursor.moveToNext());
            }
            Log.d("getTags()", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * Matches the name exactly, so case matters here, unlike searchTag. Returns the first matching
     * tag_id, or 0 if none is found or the query fails.
     */
    public int getTagIdFromTagName(String tagName) {
        int tagId = 0, colIndex;

        String sql = "SELECT tag_id FROM Tags WHERE tag_name = ?";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, new String[]{tagName});

            colIndex = cursor.getColumnIndex(TableTags_Columns.TAG_ID);

            if (cursor.moveToFirst()) {
                tagId = cursor.getInt(colIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return tagId;
    }

    /**
     * Renames the tag whose tag_id matches; the id is concatenated into the WHERE clause.
     */
    public void editTag(String newTagName, int nEditSelectedTagId) {
        ContentValues cv = new ContentValues();
        cv.put(TableTags_Columns.TAG_NAME, newTagName);
        mDb.update(TableName.TAGS_FTS, cv, TableTags_Columns.TAG_ID + " = " + nEditSelectedTagId, null);
    }

    /**
     * Deletes the tag and then every link to it. Both clauses use the column name tag_id, which is
     * the same in Tags and Files_Tags. The Files rows are kept.
     */
    public void deleteTag(int nDeleteSelectedTagId) {
        String DELETE_FROM_TAGS = TableTags_Columns.TAG_ID + " = " + nDeleteSelectedTagId;
        String DELETE_FROM_FILES_TAGS = TableTags_Columns.TAG_ID + " = " + nDeleteSelectedTagId;

        mDb.delete(TableName.TAGS_FTS, DELETE_FROM_TAGS, null);
        mDb.delete(TableName.FILES_TAGS, DELETE_FROM_FILES_TAGS, null);
    }

    /**
     * Despite its name, this reads every row of Files, whether or not the file is still linked to
     * a tag, mapping the columns as getFilesFromTag does.
     */
    public List<FileInfo> getTaggedFiles() {
        List<FileInfo> list = new LinkedList<>();

        String getFiles = "SELECT * FROM Files";

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(getFiles, null);

            int index_file_id = cursor.getColumnIndex(TableFiles_Columns.FILE_ID);
            int index_file_path = cursor.getColumnIndex(TableFiles_Columns.FILE_PATH);
            int index_file_modification_date = cursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE);
            int index_file_size = cursor.getColumnIndex(TableFiles_Columns.FILE_SIZE);
            int index_file_base64 = cursor.getColumnIndex(TableFiles_Columns.FILE_BASE64);
            int index_file_type = cursor.getColumnIndex(TableFiles_Columns.FILE_TYPE);
            int index_file_flags = cursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS);
            int index_file_device_id = cursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID);

            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();

                    fileInfo.setFileID(cursor.getInt(index_file_id));
                    fileInfo.setFilePath(cursor.getString(index_file_path));
                    fileInfo.setLastDateModified(cursor.getLong(index_file_modification_date));
                    fileInfo.setFileSize(cursor.getLong(index_file_size));
                    fileInfo.setFilePathBase64(cursor.getString(index_file_base64));
                    fileInfo.setFileType(cursor.getInt(index_file_type));
                    fileInfo.setFileFlags(cursor.getInt(index_file_flags));
                    fileInfo.setDeviceId(cursor.getString(index_file_device_id));

                    list.add(fileInfo);
                } while (cursor.moveToNext());
            }
            Log.d("getTaggedFiles()", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return list;
    }

    /**
     * The table name is concatenated into the SQL, so it must be a real table name. The count is 0
     * if the query fails.
     */
    public int getCount(String tableName) {
        int count = 0;
        String countQuery = "SELECT COUNT(*) FROM " + tableName;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(countQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        Log.d(tableName + " Count: ", String.valueOf(count));
        return count;
    }

    /**
     * Reads MAX(docid), so the table must have a docid column, as Tags does. Failures leave the
     * result at 0. The log line labels the value as a count.
     */
    public int getMaxTagId(String tableName) {
        int maxTagId = 0;
        String maxTagIdQuery = "SELECT MAX(docid) FROM " + tableName;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(maxTagIdQuery, null);
            if (cursor.moveToFirst()) {
                maxTagId = cursor.getInt(0);
            } else {
                maxTagId = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        Log.d(tableName + " Count: ", String.valueOf(maxTagId));
        return maxTagId;
    }

    /**
     * Counts rows through DatabaseUtils.queryNumEntries on the shared connection. Unlike getCount,
     * this does not catch exceptions.
     */
    public long getTableCount(String tableName) {
        return DatabaseUtils.queryNumEntries(mDb, tableName);
    }
}
