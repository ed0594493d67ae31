/*
 * Reads and writes backup records in the pending, uploaded and deleted-items tables, and turns
 * their rows, or MediaStore rows, into FileInfo and G9File objects. Every public read or write
 * picks its route from mIsMainDevice. On the main device it goes through the content resolver to a
 * URI built from AUTHORITY and a table path; otherwise it goes through a DataBaseHandler opened on
 * the device's own database, using the bare table name. The isPending flag chooses between the
 * pending and uploaded tables on both routes. Exceptions are caught and logged, so callers get -1,
 * 0, false, null or an empty list instead.
 */
package com.obrono.gallery.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.RestoreCacheFiles;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.List;

import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.AUTHORITY;
import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.DELETEDITEMS_TABLE_PATH;
import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.PENDING_TABLE_PATH;
import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.UPLOADED_TABLE_PATH;

public class DatabaseProvider {

    private Context mContext;
    private G9Utility mUtility;
    private G9FileGenerator mG9FileGenerator;

    private static DatabaseProvider sDatabaseProvider;

    /**
     * Set only by setIsMainDevice. When true, mDataBaseHandler is null, so each method checks this
     * flag before touching the handler.
     */
    private boolean mIsMainDevice;
    private DataBaseHandler mDataBaseHandler;
    private TagsDBHandler mTagsDBHandler;
    private RestoreCacheFiles mRestoreCacheFiles;
    private G9Log mLog;
    private BaseActivity mActivity;


    /**
     * Lazily creates one shared instance bound to the context of the first call. Later calls
     * return that instance and ignore their argument.
     */
    public static DatabaseProvider getInstance(Context context) {
        if (sDatabaseProvider == null) {
            sDatabaseProvider = new DatabaseProvider(context);
        }
        return sDatabaseProvider;
    }

    private DatabaseProvider(Context context){
        mContext = context;
        mUtility = G9Utility.getInstance(mContext);
        mG9FileGenerator = G9FileGenerator.getInstance(mContext);
        mRestoreCacheFiles = RestoreCacheFiles.getInstance(context);

        mLog = new G9Log(this.getClass());
        // Must run before any table access, because it decides whether mDataBaseHandler exists.
        setIsMainDevice();

        // mActivity stays null unless the context given on first creation is a BaseActivity.
        if (mContext instanceof BaseActivity) {
            mActivity = (BaseActivity) mContext;
        }

        mTagsDBHandler = new TagsDBHandler(mContext);

    }

    /**********
     Public Methods
     **********/

    public void setIsMainDevice(){
        // Re-reads the main-device setting and rebuilds the route. It must be called again if that
        // setting changes, since every access method branches on the cached flag rather than
        // asking again.
        mIsMainDevice = mUtility.isMainDevice();
        if (mIsMainDevice) {
            mDataBaseHandler = null;
        }else {
            mDataBaseHandler = new DataBaseHandler(mContext, mUtility.getDeviceDBName());
        }
    }

    private Uri getUri(String path){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority(AUTHORITY);
        builder.path(path);

        return builder.build();
    }

    /**
     * Gives the resolver path for the same choice getTableName makes for the local handler. The
     * two must stay in step; here they are the same strings.
     */
    private String getTablePath(boolean isPending) {
        String path;
        if (isPending) {
            path = PENDING_TABLE_PATH;
        }else {
            path = UPLOADED_TABLE_PATH;
        }
        return path;
    }

    private String getTableName(boolean isPending){
        String table;
        if (isPending) {
            table = "uploadstore";
        }else {
            table = "uploadedfile";
        }
        return table;
    }

    /**
     * Sets IsHighlited to 1 or 0 on rows matching both absolute path and size, with the size
     * passed as text. Returns the number of rows updated, or -1 if an exception is thrown.
     */
    public int updateHighlightedFile(String sFilePath, boolean isChecked, boolean isPending, String FileSize) {
        int numberOfRowsUpdated = -1;
        try {
            Uri uri = getUri(getTablePath(isPending));

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsHighlited", isChecked ? 1 : 0);

            String where = "FileAbsolutePath=? and FileLength=? ";
            String[] selectionArgs = new String[]{sFilePath,FileSize};

            if (mIsMainDevice) {
                numberOfRowsUpdated = mContext.getContentResolver().update(uri, contentValues, where, selectionArgs);
            }else {
                numberOfRowsUpdated = mDataBaseHandler.Provider_UpdateFile(getTableName(isPending), contentValues, where, selectionArgs);
            }

            mLog.i("updateHighlightedFile :: NumberOfRowsUpdated: " + String.valueOf(numberOfRowsUpdated));
        }catch (Exception ex) {
            mLog.i("updateHighlightedFile", ex);
            numberOfRowsUpdated = -1;
        }

        return numberOfRowsUpdated;
    }

    public void insertItemDeleted(String sPath) {
        // Records the path with file type "1" and drops the boolean result.
        insertItemDeleted(sPath, "1");
    }

    /**
     * The insert counts as a success when the resolver returns a row URI, or when the handler
     * returns a value above zero. The result is false after an exception.
     */
    public boolean insertItemDeleted(String path, String fileType) {
        Uri uri = getUri(DELETEDITEMS_TABLE_PATH);
        boolean isInserted = false;

        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("PATH", path);
            contentValues.put("FILE_TYPE", fileType);

            if (mIsMainDevice) {
                isInserted = mContext.getContentResolver().insert(uri, contentValues) != null;
            }else {
                isInserted = mDataBaseHandler.Provider_InsertFile("DeletedItems", contentValues) > 0;
            }
        }catch (Exception ex) {
            mLog.i("insertItemDeleted", ex);
        }

        mLog.i("insertItemDeleted :: isInserted: " + String.valueOf(isInserted));

        return isInserted;
    }

    public int updateDeletedFile(FileInfo oOldFile,
                                 Enumeration.FileFlags enumflags,
                                 boolean isPending,
                                 boolean bIgnoreMDate) {
        int numberOfRowsUpdated = -1;
        try {

            Uri uri = getUri(getTablePath(isPending));

            ContentValues contentValues = new ContentValues();
            // The flag is stored as the enum ordinal, so reordering Enumeration.FileFlags changes
            // the meaning of rows already stored.
            contentValues.put("FileFlags", enumflags.ordinal());

            String where;
            String[] selectionArgs;
            // With bIgnoreMDate false, a row must match the remote path in FileNameBase64 and the
            // file size. With true, only the absolute path is matched, so every row for that path
            // is updated.
            if(bIgnoreMDate == false) {
                where = "FileNameBase64=? and FileLength=? ";
                selectionArgs = new String[]{oOldFile.getRemotePath(),String.valueOf(oOldFile.getFileSize())};
            }else {
                where = "FileAbsolutePath=?";
                selectionArgs = new String[]{oOldFile.getFilePath()};
            }

            if (mIsMainDevice) {
                numberOfRowsUpdated = mContext.getContentResolver().update(uri, contentValues, where, selectionArgs);
            }else {
                numberOfRowsUpdated =  mDataBaseHandler.Provider_UpdateFile(getTableName(isPending), contentValues, where, selectionArgs);
            }
            mLog.i("updateDeletedFile :: NumberOfRowsUpdated: " + String.valueOf(numberOfRowsUpdated));
        }catch (Exception ex) {
            mLog.i("updateDeletedFile", ex);
            numberOfRowsUpdated = -1;
        }

        return numberOfRowsUpdated;

    }

    /**
     * Deletes by FileNameBase64 alone. Returns 0 both when nothing matched and when an exception
     * occurred, unlike the update methods, which return -1 on failure.
     */
    public int deleteFile(G9File oFile, boolean isPending) {
        Uri uri = getUri(getTablePath(isPending));
        int numberOfRowsDeleted = 0;
        try {
            String where = "FileNameBase64 = ?";
            String[] selectionArgs = new String[]{oFile.getFileNameBase64()};

            if (mIsMainDevice) {
                numberOfRowsDeleted = mContext.getContentResolver().delete(uri, where, selectionArgs);
            }else {
                numberOfRowsDeleted = mDataBaseHandler.Provider_DeleteFile(getTableName(isPending), where, selectionArgs);
            }
            mLog.i("deleteFile :: NumberOfRowsDeleted: " + String.valueOf(numberOfRowsDeleted));
        }catch (Exception ex) {
            mLog.i("deleteFile", ex);
        }

        return numberOfRowsDeleted;
    }

    public ArrayList<FileInfo> getFilesPendingDeleted() {

        ArrayList<FileInfo> lstFiles = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            // Always reads the uploaded table, selecting rows whose FileFlags equals the
            // PendingDeleted ordinal.
            Uri uri = getUri(UPLOADED_TABLE_PATH);

            String where = "FileFlags=?";
            String[] selectionArgs = new String[]{String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal())};

            if (mIsMainDevice) {
                cursor = mContext.getContentResolver().query(uri, null, where, selectionArgs, null);
            }else {
                cursor = mDataBaseHandler.rawQuery("uploadedfile", null, where, selectionArgs);
            }

            // Columns are read by position, so this depends on the uploaded table's column order;
            // only DeviceId is looked up by name. A row that fails to parse is logged and skipped,
            // and the loop continues. A null cursor throws into the outer catch and yields an
            // empty list.
            while (cursor.moveToNext()) {
                String sFilePath = "";
                try {
                    sFilePath = cursor.getString(0);
                    // Column 0 is decoded from Base64 and its first character dropped. For
                    // example, a decoded "/sdcard/a.jpg" becomes "sdcard/a.jpg", while the raw
                    // column 0 value becomes the remote path.
                    sFilePath = GSUtilities.sDecodeBase64(sFilePath);
                    sFilePath = sFilePath.substring(1);

                    FileInfo oFile = new FileInfo();
                    oFile.setFilePath(sFilePath);
                    oFile.SetRemotePath(cursor.getString(0));
                    oFile.setLastDateModified(Long.valueOf(cursor.getString(6)));
                    oFile.setFileSize(Long.parseLong(cursor.getString(9)));
                    oFile.setPackageName(cursor.getString(11));
                    oFile.setIsFolder(Boolean.parseBoolean(cursor.getString(13)));
                    oFile.setFileFlags(Integer.parseInt(cursor.getString(19)));
                    oFile.setAppName(cursor.getString(10));
                    oFile.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));

                    lstFiles.add(oFile);
                } catch (Exception ex) {
                    mLog.i("getFilesPendingDeleted :: sFilePath: " + sFilePath, ex);
                }
            }
        }catch (Exception ex) {
            mLog.i("getFilesPendingDeleted", ex);
        }finally {
            GSUtilities.closeRes(cursor);
        }

        return lstFiles;
    }

    /**
     * Maps the current row of a table cursor, located by column names, to a FileInfo with
     * thumbnail URLs. The caller owns the cursor and its position.
     */
    public FileInfo getFileInfo(Cursor cursor) {
        int fileType = cursor.getInt(cursor.getColumnIndex("FileType"));
        String sRemotePath = cursor.getString(cursor.getColumnIndex("FileNameBase64"));
        long lastDateModified = cursor.getLong(cursor.getColumnIndex("LastDateModified"));
        String sFilePath = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));
        long fileLenght = cursor.getLong(cursor.getColumnIndex("FileLength"));
        FileInfo oFileInfo = new FileInfo(GSUtilities.getFileName(sFilePath), sFilePath, "", fileLenght, lastDateModified, "");

        String thumbLargeUrl = GSUtilities.sGenerateThumbUrl(mContext, sRemotePath, lastDateModified + "", fileLenght, "l");
        oFileInfo.setThumbLargeURL(thumbLargeUrl);

        oFileInfo.SetRemotePath(sRemotePath);
        Integer column_id = cursor.getInt(cursor.getColumnIndex("_id"));
        oFileInfo.setFileID(column_id);
        // File flags come from the TableType column here, not from FileFlags.
        oFileInfo.setFileFlags(cursor.getInt(cursor.getColumnIndex("TableType")));

        boolean isHighlight = cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1;
        oFileInfo.setIsHighlited(isHighlight);

        oFileInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));

        oFileInfo.setLastDateModified(lastDateModified);
        oFileInfo.setFileType(fileType);

        String thumbSmallUrl;
        // For videos, the small thumbnail is the first entry of the restored video frame list;
        // other types get a generated URL of type "s".
        if (fileType == Enumeration.FolderQueryType.Video.ordinal()) {
            List<String> vlist = mRestoreCacheFiles.vRestoreVideoFrames(oFileInfo.getFilePath(),
                    oFileInfo.getFileSize(),
                    String.valueOf(oFileInfo.getLastDateModified()),
                    oFileInfo.getRemotePath());
            thumbSmallUrl = vlist.get(0);
        }else {
            thumbSmallUrl = GSUtilities.sGenerateThumbUrl(mContext, sRemotePath, lastDateModified + "", fileLenght, "s");
        }

        thumbSmallUrl = GSUtilities.getThumbFullUrl(thumbSmallUrl, oFileInfo);
        oFileInfo.setThumbURL(thumbSmallUrl);

        // The final large URL is the small one with "type=s" swapped for "type=l", replacing the
        // value set earlier. If the small URL has no "type=s", both URLs end up equal.
        oFileInfo.setThumbLargeURL(thumbSmallUrl.replace("type=s", "type=l"));

        return oFileInfo;
    }

    /**
     * Returns the first row whose FileNameBase64 equals sBase64Path, or null when none matches or
     * the query throws.
     */
    public G9File getG9FileFromDB(String sBase64Path, boolean isPending){
        G9File ofile = null;
        Cursor cur = null;

        try {
            mLog.i("getG9FileFromDB:: BEGIN");

            Uri uri = getUri(getTablePath(isPending));
            String where = "FileNameBase64=?";
            String[] selectionArgs = new String[]{sBase64Path};

            if (mIsMainDevice) {
                cur = mContext.getContentResolver().query(uri, null, where, selectionArgs, null);
            }else {
                cur = mDataBaseHandler.rawQuery(getTableName(isPending), null, where, selectionArgs);
            }

            if (cur.moveToFirst()) {
                ofile = getG9FileFromTable(cur);
            }

        } catch (Exception ex) {
            mLog.i("getG9FileFromDB", ex);
            ofile = null;
        } finally {
            mLog.i("getG9FileFromDB:: END");
            GSUtilities.closeRes(cur);
        }
        return ofile;
    }

    /**
     * Builds a FileInfo from a MediaStore files cursor for a local item not yet backed up.
     */
    public FileInfo getFileInfoFromLocal(Cursor cursor) {
        FileInfo oFileInfo = null;
        int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        // A media type equal to MEDIA_TYPE_VIDEO, or equal to the Video ordinal, maps to Video;
        // any other value, including images, maps to Photos.
        int fileType = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                || mediaType == Enumeration.FolderQueryType.Video.ordinal()) ?
                Enumeration.FolderQueryType.Video.ordinal()
                : Enumeration.FolderQueryType.Photos.ordinal();

        // The "datetaken" column, not the modification time, fills lastDateModified.
        long lastDateModified = cursor.getLong(cursor.getColumnIndex("datetaken"));
        String sFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        long fileLenght = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

        oFileInfo = new FileInfo(GSUtilities.getFileName(sFilePath), sFilePath, "", fileLenght, lastDateModified, "");

        Integer column_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        oFileInfo.setFileID(column_id);
        // Local items are always flagged NotUploaded, not highlighted, and tagged with the current
        // device id.
        oFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());

        oFileInfo.setIsHighlited(false);

        oFileInfo.setLastDateModified(lastDateModified);
        oFileInfo.setFileType(fileType);
        oFileInfo.setDeviceId(mUtility.getCurrentDeviceId());
        int URI_ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        oFileInfo.setFileUri(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), URI_ID + ""));

        G9File ofile = mG9FileGenerator.generate(sFilePath);
        // The thumbnail key joins the decoded name of the generated G9File with its modified date
        // after "*M" and its length after "*S", then re-encodes the result as Base64.
        String thumbPathBase64 = GSUtilities.sEncBase64("0/zz/b/t" + (GSUtilities.sDecodeBase64(ofile.getFileNameBase64()))
                + "*M" + ofile.getLastDateModified()
                + "*S" + ofile.getFileLength());
        String thumbSmallUrl = "file://"+sFilePath+"?path=" + thumbPathBase64 + "&type=";
        oFileInfo.setThumbURL(thumbSmallUrl + "s");
        oFileInfo.setThumbLargeURL(thumbSmallUrl + "l");

        return oFileInfo;
    }

    /**********
     Private Methods
     **********/

    private G9File getG9FileFromTable(Cursor cur){
        long startTime = System.currentTimeMillis();
        G9File ofile = null;
        try {
            // Numeric columns are read as strings and parsed, so a null or non-numeric value
            // throws into the catch. The object built so far is then returned with the later
            // fields unset; only a failure in the constructor yields null.
            ofile = new G9File(cur.getString(cur.getColumnIndex("FileAbsolutePath")));
            ofile.setChunkUploaded(Integer.parseInt(cur.getString(cur.getColumnIndex("ChunkUploaded"))));
            ofile.setFileNameBase64(cur.getString(cur.getColumnIndex("FileNameBase64")));
            ofile.setFileVirtualPath(cur.getString(cur.getColumnIndex("FileVirtualPath")));
            ofile.setFileChunk(Integer.parseInt(cur.getString(cur.getColumnIndex("FileChunk"))));
            ofile.setFileCount(Integer.parseInt(cur.getString(cur.getColumnIndex("FileCount"))));
            ofile.setUploadID(cur.getString(cur.getColumnIndex("UploadID")));
            ofile.setLastDateModified(cur.getString(cur.getColumnIndex("LastDateModified")));
            ofile.setFileMD5(cur.getString(cur.getColumnIndex("FileMD5")));
            ofile.setFileLength(Long.parseLong(cur.getString(cur.getColumnIndex("FileLength"))));
            ofile.setAppName(cur.getString(cur.getColumnIndex("AppName")));
            ofile.setPackageName(cur.getString(cur.getColumnIndex("PackageName")));
            ofile.setIsProcessed(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsProcessed"))));
            ofile.setIsFolder(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsFolder"))));
            ofile.setBackupDate(Long.valueOf(cur.getString(cur.getColumnIndex("FileBackupDate"))));
            ofile.setFileType(Integer.parseInt(cur.getString(cur.getColumnIndex("FileType"))));
            ofile.setFileFlags(Integer.parseInt(cur.getString(cur.getColumnIndex("FileFlags"))));
            ofile.setDateCreated(Long.valueOf(cur.getString(cur.getColumnIndex("DateCreated"))));
            ofile.setDuration(Long.valueOf(cur.getString(cur.getColumnIndex("Duration"))));
            // IsCamera and IsHighlited are stored as integers, where only 1 means true.
            ofile.setIsCamera(cur.getInt(cur.getColumnIndex("IsCamera")) == 1);
            ofile.setLocation(cur.getString(cur.getColumnIndex("Location")));
            boolean isHighlight = cur.getInt(cur.getColumnIndex("IsHighlited")) == 1;
            ofile.setIsHighlited(isHighlight);
            ofile.setDeviceId(cur.getString(cur.getColumnIndex("DeviceId")));
            Log.d("HiHiHi",""+ (System.currentTimeMillis() - startTime));
        } catch (Exception ex) {
            mLog.i("getG9FileFromTable", ex);
        }
        return ofile;
    }

}
