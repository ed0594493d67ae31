/*
 * Wraps one SQLite database file for a gallery content provider. Read queries against the
 * uploadedfile table are built by string concatenation, while inserts, updates and deletes pass
 * straight through to the shared connection. The constructor opens that connection once through
 * openDBConnection, and every query method reads _localDBConnection, so the database name chosen
 * at construction decides whether any query can run. The file, location and date queries share the
 * same filters: file type, folder path, highlight flag, a location list read from a cache file,
 * and a one-day window from GetMinMaxFromMillis. Folder listing groups files by their containing
 * directory in SQL and then reorders the groups in memory before returning them as a MatrixCursor.
 */
package com.obrono.gallery.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Subclasses SQLiteOpenHelper to obtain a writable connection. onCreate and onUpgrade are empty,
 * so the tables queried here are expected to already exist in the database file.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "GCloudDB";
    public static final String TAQ = "DataBaseHandler";
    public static boolean isSecondaryDBModified = false;
    public static long lMinimumDateForTimeLine = 1262353830000L;
    /**
     * Exclusive upper bound on DateCreated in getMillisDateCreated, so rows with larger timestamps
     * never become the first or last timeline date. Because it is public and static, a change
     * affects every instance.
     */
    public static long lMaxDateForTimeLine = 4073796509000L;
    // -----------------------------------------------------------------------
    public boolean isMigratedDevice = true;
    private String mDBName;
    private Context mContext;
    /**
     * Shared by every query and write method. It stays null unless openDBConnection succeeded; the
     * Provider methods then catch the resulting exception and return 0 or null.
     */
    private SQLiteDatabase _localDBConnection = null;
    private G9Utility mUtility;
    private G9Log mLog;
    private G9SharedPreferencesProvider mSharedPreferences;
    private FileCacheUtility mCacheUtility;
    private DataStorage mDataStorage;
    /**
     * Directory holding the location_list file read by getLocationSelectionString. It is chosen
     * once, at construction, from whether this is the main device.
     */
    private File mFilesCacheDir;
    public DataBaseHandler(Context context, String name) {
        // The version is handed to the helper, but the create and upgrade callbacks below do
        // nothing with it.
        super(context, name, null, CUR_DATABASE_VERSION);
        // init context
        this.mDBName = name;
        this.mContext = context;
        this.mUtility = G9Utility.getInstance(mContext);
        this.mLog = new G9Log(this.getClass());
        this.mSharedPreferences = G9SharedPreferencesProvider.getInstance(mContext);
        this.mCacheUtility = FileCacheUtility.getInstance(mContext);
        this.mDataStorage = DataStorage.getInstance(mContext);
        this.mFilesCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, mUtility.isMainDevice());

        openDBConnection();
    }

    public DataBaseHandler(BaseActivity context) {
        this(context, DATABASE_NAME);
    }

    public void openDBConnection() {
        // Only a name other than GCloudDB opens a connection. The BaseActivity constructor always
        // passes GCloudDB, so an instance built that way keeps a null connection. Open failures
        // are logged and also leave it null.
        if (!mDBName.equals(DATABASE_NAME)) {
            try {
                _localDBConnection = this.getWritableDatabase();
            } catch (Exception e) {
                mLog.i("openDBConnection", e);
            }
        }
    }

    public String getDBName() {
        return mDBName;
    }

    // ---------------------------------------------------------------------------------------
    // #Provider and database methods
    public Cursor Provider_getGalleryFiles(long millis, int nFileType, String cloudRoot, boolean isHightlight, boolean isContainsLocations) {
        // The camera-only filter is fixed to false here, and files always come from uploadedfile,
        // newest modification first.
        boolean bshowOnlyCamera = false;
        return getFilesCursor(TableType.UPLOADEDFILES, bshowOnlyCamera, nFileType, millis, cloudRoot, isHightlight, isContainsLocations);
    }

    public Cursor Provider_getGalleryDate(String sType, int nFileType, String cloudRoot, boolean isHightlight, boolean isContainsLocations) {
        boolean bshowOnlyCamera = false;
        // Only the exact string "First" selects the earliest date; any other value, including
        // "first", selects the latest. sType must not be null.
        if (sType.equals("First")) {
            return Provider_getGalleryFirstDate(nFileType, cloudRoot, bshowOnlyCamera, isHightlight, isContainsLocations);
        } else {
            return Provider_getGalleryLastDate(nFileType, cloudRoot, bshowOnlyCamera, isHightlight, isContainsLocations);
        }
    }

    /**
     * Returns the number of rows changed, or 0 when nothing matched or the update threw. whereArgs
     * fill the ? placeholders in whereClause.
     */
    public int Provider_UpdateFile(String TableName, ContentValues oContentValues, String whereClause, String[] whereArgs) {
        int nResult = 0;
        try {
            nResult = _localDBConnection.update(TableName, oContentValues, whereClause, whereArgs);
            if (nResult <= 0)
                mLog.i(" Provider_UpdateFile Failed to Update Row ... nResult :  " + nResult);
            else
                mLog.i(" Provider_UpdateFile:: Update Row Succedde ... nResult : " + nResult);
        } catch (Exception e) {
            mLog.i(" Provider_UpdateFile ", e);
            nResult = 0;
        }
        return nResult;
    }

    public int Provider_DeleteFile(String TableName, String whereClause, String[] whereArgs) {
        int nResult = 0;
        try {
            // Returns the number of rows removed, or 0 on no match or exception.
            // SQLiteDatabase.delete treats a null whereClause as every row of the table.
            nResult = _localDBConnection.delete(TableName, whereClause, whereArgs);
            if (nResult <= 0)
                mLog.i(" Provider_DeleteFile:: Failed to Update Row ... nResult :  " + nResult);
            else
                mLog.i(" Provider_DeleteFile:: Update Row Succedde ... nResult : " + nResult);
        } catch (Exception e) {
            mLog.i(" Provider_DeleteFile ", e);
        }
        return nResult;
    }

    public long Provider_InsertFile(String TableName, ContentValues oContentValues) {
        long nResult = 0;
        try {
            // SQLiteDatabase.insert returns the new rowid or -1 on error, so a result of 0 or less
            // is logged as failure. An exception leaves the initial 0.
            nResult = _localDBConnection.insert(TableName, null, oContentValues);
            if (nResult <= 0)
                mLog.i(" Provider_InsertFile:: Failed to Insert Row ... nResult :  " + nResult);
            else
                mLog.i(" Provider_InsertFile:: Insert Row Succedde ... nResult : " + nResult);
        } catch (Exception e) {
            mLog.i(" Provider_InsertFile ", e);
        }
        return nResult;
    }

    /**
     * Assembles one SELECT by appending optional " and ..." clauses after the fixed FileFlags
     * filter, so every condition string must either start with " and " or be empty. Returns null
     * when the query throws; the caller owns the cursor and must close it.
     */
    private Cursor getFilesCursor(TableType enumType, boolean bshowOnlyCamera, int nFileType, long millis, String cloudRoot, boolean isHightlight, boolean isContainsLocations) {
        Cursor rsMediacursor = null;

        String DateCreatedCondition = "";
        // A positive millis narrows results to the UTC day containing it; 0 or less applies no
        // date filter.
        if (millis > 0) {
            long[] arrMinMax = new long[2];
            arrMinMax = GetMinMaxFromMillis(millis);
            DateCreatedCondition = String.format(" and DateCreated between %1$s and %2$s ", arrMinMax[0], arrMinMax[1]);
        }

        // Default type filter. It is replaced by an exact FileType match whenever nFileType is not
        // the NotSet ordinal.
        String FileTypeCondition = " and FileType in(4,7) ";
        String IsCameraCondition = "";
        String PathCondition = "";

        if (nFileType != Enumeration.FolderQueryType.NotSet.ordinal()) {
            FileTypeCondition = " and FileType = " + nFileType;
        }

        if (bshowOnlyCamera) {
            IsCameraCondition = " and IsCamera = 1  ";
        }

        // Matches the computed FolderPath alias with LIKE and no added wildcard, so only files
        // directly inside that folder qualify. SQLite compares ASCII letters case-insensitively
        // here, and any % or _ in cloudRoot still acts as a wildcard.
        if (!GSUtilities.isNullOrEmpty(cloudRoot)) {
            // quotes are doubled so the value stays inside the SQL literal
            PathCondition = " and FolderPath like '" + cloudRoot.replace("'", "''") + "'";
        }

        String highlightedCondition = "";
        if (isHightlight) {
            highlightedCondition = " and IsHighlited = 1 ";
        }

        Log.d(TAQ, "Is contains FUCKING Location:" + isContainsLocations);
        // Returns an empty string when locations are not requested or the stored list is empty.
        String locationListCondition = getLocationSelectionString(isContainsLocations);

        String PROJECTION = "FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId,FileVirtualPath";
        // TableType is a constant column telling the caller which table a row came from.
        // FolderPath keeps everything up to the last '/'. For /sdcard/DCIM/a.jpg, replace gives
        // sdcardDCIMa.jpg, and rtrim strips trailing characters found in that set until it reaches
        // '/', leaving /sdcard/DCIM/.
        String sql = " select " + PROJECTION + " , rowid as _id"
                + " , "
                + ((enumType.ordinal() == TableType.STOREDB.ordinal()) ? Enumeration.FileFlags.NotUploaded.ordinal()
                : Enumeration.FileFlags.Uploaded.ordinal())
                + " as TableType"
                + " , " + "rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) as FolderPath " // Folder path of the current file
                + " from " + enumType.getTableName() + " where FileFlags in (0,5)  "
                + ((!GSUtilities.isNullOrEmpty(DateCreatedCondition)) ? DateCreatedCondition : " ")// DateCreated
                + IsCameraCondition + FileTypeCondition + PathCondition
                + highlightedCondition + locationListCondition
                + " ORDER BY LastDateModified  DESC ";
        Log.d(TAQ, sql);

        try {
            // Null selection args are passed because every value is already inlined into sql.
            rsMediacursor = _localDBConnection.rawQuery(sql, null);
        } catch (Exception e) {
            mLog.i("getGalleryFiles", e);
        }
        return rsMediacursor;
    }

    /**
     * Builds " and Location IN (...)" from the list serialized in the location_list cache file,
     * doubling single quotes in each entry. For entries a and b'c the result is " and Location IN
     * ('a' , 'b''c' )". An empty list yields no condition, so rows with any location pass.
     */
    private String getLocationSelectionString(boolean isContainsLocations) {
        String locationListCondition = "";
        if (isContainsLocations) {
            StringBuilder builder = new StringBuilder();
            List<String> locationList = (List<String>) mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));
            Log.d(TAQ, "LocationList Size: " + locationList.size());
            if (!locationList.isEmpty()) {
                builder.append(" and Location IN (");
                for (int i = 0; i < locationList.size(); i++) {
                    // String.valueOf accepts entries that are not strings; a null entry becomes
                    // the text null.
                    String locationID = String.valueOf(locationList.get(i)).replace("'", "''");
                    // The last entry closes the parenthesis instead of adding a separator.
                    if (i != locationList.size() - 1) {
                        builder.append("'" + locationID + "' , ");
                    } else {
                        builder.append("'" + locationID + "' )");
                    }
                }

                locationListCondition = builder.toString();
            }
        }
        return locationListCondition;
    }

    private MatrixCursor Provider_getGalleryFirstDate(int nFileType, String cloudRoot, boolean bShowOnlyCamera, boolean bHighLighted, boolean isContainLocations) {
        // Earliest DateCreated, or 0 when nothing matched or the query failed; a 0 turns into a
        // Calendar set to the epoch.
        long uploadedFileResultMillis = getMillisDateCreated("min", "uploadedfile", nFileType, cloudRoot, bShowOnlyCamera, bHighLighted, isContainLocations);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(uploadedFileResultMillis);
        Gson gson = new Gson();
        // Gson's built-in Calendar adapter writes year, month, dayOfMonth, hourOfDay, minute and
        // second, so milliseconds and the time zone do not reach the Value column.
        String calendarJson = gson.toJson(calNow);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"Key", "Value"});
        matrixCursor.addRow(new Object[]{"FirstOperationDate", calendarJson});
        return matrixCursor;
    }

    private MatrixCursor Provider_getGalleryLastDate(int nFileType, String cloudRoot, boolean bShowOnlyCamera, boolean bHighLighted, boolean isContainLocations) {
        // Mirror of the first-date method using max, returned under the key LastOperationDate.
        long uploadedFileResultMillis = getMillisDateCreated("max", "uploadedfile", nFileType, cloudRoot, bShowOnlyCamera, bHighLighted, isContainLocations);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(uploadedFileResultMillis);
        Gson gson = new Gson();
        String calendarJson = gson.toJson(calNow);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"Key", "Value"});
        matrixCursor.addRow(new Object[]{"LastOperationDate", calendarJson});
        return matrixCursor;
    }

    /**
     * sMinMax and TableName are inserted into the SQL verbatim, so callers pass only min or max
     * and an existing table name. Unlike getFilesCursor, the path filter here is a prefix match on
     * FileAbsolutePath, so files in subfolders of cloudRoot count too. No day window applies.
     */
    private long getMillisDateCreated(String sMinMax, String TableName, int nFileType, String cloudRoot, boolean bShowOnlyCamera, boolean bHighLighted, boolean isContainsLocations) {
        long mCurrentOperationDate = 0;
        Cursor MediaCursor = null;

        String FileTypeCondition = " and FileType in(4,7) ";
        if (nFileType != Enumeration.FolderQueryType.NotSet.ordinal()) {
            FileTypeCondition = " and FileType = " + nFileType;
        }

        String PathCondition = "";
        if (!GSUtilities.isNullOrEmpty(cloudRoot))
            PathCondition = " and FileAbsolutePath LIKE '" + cloudRoot.replace("'", "''") + "%'";


        String IsCameraCondition = "";
        if (bShowOnlyCamera) {
            IsCameraCondition = " and IsCamera = 1  ";
        }
        String highlitedCondition = "";
        if (bHighLighted) {
            highlitedCondition = " and IsHighlited = 1 ";
        }

        Log.d(TAQ, "Is contains FUCKING Location:" + isContainsLocations);
        String locationListCondition = getLocationSelectionString(isContainsLocations);

        try {
            String query = "SELECT " + sMinMax + " (DateCreated) " + // min or max date created
                    "FROM " + TableName + // table name
                    " where DateCreated > 0 and FileFlags in (0,5) " + // get only uploaded entries
                    FileTypeCondition + // Add the condition for ALl or OnlyPhotos
                    PathCondition + // where we want the max date
                    IsCameraCondition +
                    highlitedCondition +
                    locationListCondition +
                    " and DateCreated <" + lMaxDateForTimeLine;

            MediaCursor = _localDBConnection.rawQuery(query, null);
            // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
            // even when no file matches; the value in that row is then SQL NULL.
            MediaCursor.moveToFirst();
            mCurrentOperationDate = MediaCursor.getLong(0);
            // A negative value is clamped to 0, the same result callers get on failure.
            if (mCurrentOperationDate < 0)
                mCurrentOperationDate = 0;
        } catch (Exception e) {
            mLog.i("getMillisDateCreated", e);
        } finally {
            // Closing in finally releases the cursor on both the success and the exception paths.
            GSUtilities.closeRes(MediaCursor);
        }
        return mCurrentOperationDate;
    }

    /**
     * Returns {start, end} of the UTC calendar day containing millis. Hour, minute and second are
     * set to 0 for the start and to 23:59:59 for the end, while the input's millisecond part is
     * kept in both. For 14:30:12.345 UTC the bounds are 00:00:00.345 and 23:59:59.345 of that day,
     * and callers compare them inclusively with BETWEEN.
     */
    private long[] GetMinMaxFromMillis(long millis) {
        long[] arrMinMax = new long[2];
        arrMinMax[0] = 0;
        arrMinMax[1] = 0;
        DateTimeZone Zone = DateTimeZone.UTC;
        LocalDateTime dateTime = new LocalDateTime(millis, Zone).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
        DateTime oDateTime = new DateTime(millis, DateTimeZone.UTC);
        DateTime d = null;
        try {
            d = dateTime.toDateTime(Zone);
        } catch (IllegalArgumentException ex) {

        }
        DateTime dtGoodCopy = null;
        // 25 hours plus 2 seconds, which is 90,002,000 ms; it is added to 00:01 of the previous
        // day in the gap branch.
        long lDay = 25 * 60 * 60 * 1000 + 2000;
        if (Zone.isLocalDateTimeGap(dateTime)) {
            DateTime dt1 = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth() - 1, 0, 1);
            long lTime = dt1.getMillis();
            lTime += lDay;
            dtGoodCopy = new DateTime(lTime, DateTimeZone.UTC);
        } else {
            dtGoodCopy = dateTime.toDateTime(Zone);
        }
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");
        arrMinMax[0] = dtGoodCopy.getMillis();
        DateTime dtMaxDatetime = dtGoodCopy.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        arrMinMax[1] = dtMaxDatetime.getMillis();
        return arrMinMax;
    }

    /**
     * Lists one row per folder. The grouped query supplies a sample file and a file count for each
     * folder, and the rows are copied into FolderInfo objects. Camera folders are then moved to
     * the front and the rest sorted by name, and everything is written to a MatrixCursor whose
     * columns follow arrColumns. Returns null if the grouped query failed.
     */
    public Cursor Provider_getGalleryFolders() {
        final String[] arrColumns = {"FolderPath", "FileVirtualPath", "FileNameBase64", "LastDateModified", "FileLength", "FileType", "FilesCount", "TableType", "_id", "DeviceId", "FileAbsolutePath"};
        Cursor UploadedCursor = getFoldersCursor(TableType.UPLOADEDFILES);
        if (UploadedCursor == null) {
            return null;
        }
        MatrixCursor resultCursor = new MatrixCursor(arrColumns);
        int nFolderPathCol = UploadedCursor.getColumnIndex("FolderPath");
        UploadedCursor.getColumnIndex("FileType");
        int FileCountCol = UploadedCursor.getColumnIndex("FilesCount");
        int TableTypeCol = UploadedCursor.getColumnIndex("TableType");
        int ColIndexRowID = UploadedCursor.getColumnIndex("_id");

        String sFolderName = "";
        FolderInfo oInfo = null;
        String[] split = null;
        ArrayList<FolderInfo> lstResultFolders = new ArrayList<FolderInfo>();
        UploadedCursor.moveToFirst();
        // Visits every row once, by count, advancing with moveToNext; an empty cursor skips the
        // loop.
        for (int i = 0; i < UploadedCursor.getCount(); i++) {
            oInfo = new FolderInfo();
            oInfo.sFolderPath = UploadedCursor.getString(nFolderPathCol);
            oInfo.FileCount = UploadedCursor.getInt(FileCountCol);
            oInfo.TableType = UploadedCursor.getInt(TableTypeCol);
            oInfo.rowID = UploadedCursor.getInt(ColIndexRowID);
            // FolderPath ends with '/', and split drops trailing empty strings, so
            // /sdcard/dcim/camera/ gives camera. A path of "/" splits to nothing. A file with no
            // '/' yields an empty FolderPath that splits to one empty string. Both of those cases
            // keep the SD-Card label.
            split = oInfo.sFolderPath.split("/");
            sFolderName = "SD-Card";
            if (split.length > 1)
                sFolderName = split[split.length - 1];
            oInfo.FinalFolderName = sFolderName;
            oInfo.sSampleFileVirtualPath = UploadedCursor.getString(UploadedCursor.getColumnIndex("FileVirtualPath"));
            oInfo.FileNameBase64 = UploadedCursor.getString(UploadedCursor.getColumnIndex("FileNameBase64"));
            oInfo.LastDateModified = UploadedCursor.getLong(UploadedCursor.getColumnIndex("LastDateModified"));
            oInfo.FileLength = UploadedCursor.getLong(UploadedCursor.getColumnIndex("FileLength"));
            oInfo.FileType = UploadedCursor.getInt(UploadedCursor.getColumnIndex("FileType"));
            oInfo.deviceId = UploadedCursor.getString(UploadedCursor.getColumnIndex("DeviceId"));
            oInfo.sSampleFileAbsolutePath = UploadedCursor.getString(UploadedCursor.getColumnIndex("FileAbsolutePath"));
            lstResultFolders.add(oInfo);
            UploadedCursor.moveToNext();
        }
        // The source cursor is closed before the result is built; nothing later reads from it.
        UploadedCursor.close();
        //Move the camera folders into a separate list
        List<String> alCameraFolders = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames));
        final String CameraString = mContext.getString(R.string.app_Camera);
        ArrayList<FolderInfo> mAlbumsListCamera = new ArrayList<FolderInfo>();
        // Walking backwards lets remove(i) run without shifting entries still to be visited. As a
        // result, camera folders collect in reverse cursor order.
        for (int i = lstResultFolders.size() - 1; i >= 0; i--) {
            FolderInfo album = lstResultFolders.get(i);
            // The constant list is compared case-sensitively against a name taken from the
            // lowercased FolderPath, while the localized camera label is compared ignoring case.
            if (alCameraFolders.contains(album.FinalFolderName) || album.FinalFolderName.equalsIgnoreCase(CameraString)) {
                lstResultFolders.remove(i);
                mAlbumsListCamera.add(album);
            }
        }
        //Sort the remaining folders by name
        Collections.sort(lstResultFolders, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo v1, FolderInfo v2) {
                return v1.FinalFolderName.compareToIgnoreCase(v2.FinalFolderName);
            }
        });
        //Add cameraList in the top
        lstResultFolders.addAll(0, mAlbumsListCamera);
        for (FolderInfo object : lstResultFolders) {
            // Values must stay in the same order as arrColumns, because MatrixCursor maps them by
            // position.
            resultCursor.addRow(new Object[]{object.sFolderPath, object.sSampleFileVirtualPath, object.FileNameBase64, object.LastDateModified, object.FileLength, object.FileType, object.FileCount, object.TableType, object.rowID, object.deviceId, object.sSampleFileAbsolutePath});
        }
        return resultCursor;
    }

    /**
     * Groups uploadedfile rows of the default file types by lowercased folder path, so folders
     * differing only in letter case merge into one. FilesCount is the row count per group. The
     * other selected columns are bare columns that SQLite fills from one row of each group, which
     * becomes the folder's sample file. TableType is fixed at 1.
     */
    private Cursor getFoldersCursor(TableType enumType) {
        Cursor cursor = null;
        String sql = "select *" +
                " " + " , " + "LOWER ( rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) ) as FolderPath"
                + " , " + "Count(*) as FilesCount" + " from"
                + "( Select rowid as _id " + ", " + "1 as TableType" + ", " + "FileVirtualPath , FileNameBase64,LastDateModified,FileLength,FileType,FileAbsolutePath,DeviceId from "
                + "uploadedfile"
                + " where filetype in (4,7)"
                + " and  FileFlags in (0,5) "
                + "ORDER BY DateCreated , FileVirtualPath " + ") group by FolderPath ";

        try {
            cursor = _localDBConnection.rawQuery(sql, null);
        } catch (Exception ex) {
            mLog.i("Provider_getFoldersCursor", ex);
        }
        return cursor;
    }

    /**
     * Reads a Java-serialized list of DeviceInfo from the app's private file sDevicesFilePath and
     * writes it as JSON to sBakDevicesFilePath. The outcome is reported as a one-row cursor with
     * Result "true" or "false". openFileInput takes a bare file name, not a path containing
     * separators.
     */
    public Cursor Provider_CopyDevicesList(String sDevicesFilePath, String sBakDevicesFilePath) {
        MatrixCursor deviceListCursor = new MatrixCursor(new String[]{"Operation", "Result"});
        ObjectInputStream ois = null;
        Writer oWriter = null;
        FileInputStream fis1 = null;
        Gson gson = new Gson();
        try {
            fis1 = mContext.openFileInput(sDevicesFilePath);
            ois = new ObjectInputStream(fis1);
            ArrayList<DeviceInfo> DevicesList = (ArrayList<DeviceInfo>) ois.readObject();
            String json = gson.toJson(DevicesList);
            Log.d(TAQ, json);
            File bakDeviceList = new File(sBakDevicesFilePath);
            oWriter = new BufferedWriter(new FileWriter(bakDeviceList));
            // The buffered JSON reaches the file when the writer is closed in finally. FileWriter
            // replaces any existing content of the backup file.
            oWriter.write(json);
            deviceListCursor.addRow(new Object[]{"Result", "true"});
        } catch (Exception ex) {
            deviceListCursor.addRow(new Object[]{"Result", "false"});
            Log.d(TAQ, "Provider_CopyDevicesList", ex);
        } finally {
            GSUtilities.closeRes(fis1);
            GSUtilities.closeRes(ois);
            GSUtilities.closeRes(oWriter);
        }
        return deviceListCursor;
    }

    /**
     * Same filters as the gallery file query, minus the location list, with the camera-only filter
     * fixed to false. Rows carry the Location column so callers can group them.
     */
    public Cursor Provider_getLocationsList(long millis, int nFileType, String cloudRoot, boolean isHightlight) {
        boolean bshowOnlyCamera = false;
        return getLocationCursor(TableType.UPLOADEDFILES, bshowOnlyCamera, nFileType, millis, cloudRoot, isHightlight);
    }

    /**
     * Returns null if the query throws; otherwise the caller owns and must close the cursor.
     */
    private Cursor getLocationCursor(TableType enumType, boolean bshowOnlyCamera, int nFileType, long millis, String cloudRoot, boolean isHightlight) {
        Cursor rsMediRetCursor = null;

        String DateCreatedCondition = "";
        if (millis > 0) {
            long[] arrMinMax = new long[2];
            arrMinMax = GetMinMaxFromMillis(millis);
            DateCreatedCondition = String.format(" and DateCreated between %1$s and %2$s ", arrMinMax[0], arrMinMax[1]);
        }

        String FileTypeCondition = " and FileType in(4,7) ";
        String IsCameraCondition = "";
        String PathCondition = "";

        if (nFileType != Enumeration.FolderQueryType.NotSet.ordinal()) {
            FileTypeCondition = " and FileType = " + nFileType;
        }

        if (bshowOnlyCamera) {
            IsCameraCondition = " and IsCamera = 1  ";
        }

        // Prefix match on FileVirtualPath, unlike the exact FolderPath match in getFilesCursor;
        // quotes are doubled so the literal stays closed.
        if (!GSUtilities.isNullOrEmpty(cloudRoot)) {
            PathCondition = " and FileVirtualPath LIKE '" + cloudRoot.replace("'", "''") + "%'";
        }

        String highlitedCondition = "";
        if (isHightlight) {
            highlitedCondition = " and IsHighlited = 1 ";
        }

        String PROJECTION = "Location,FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId";
        // TableType is a constant column chosen from enumType, as in the file query. No FolderPath
        // column is computed here.
        String sql = " select " + PROJECTION + " , rowid as _id"
                + " , "
                + ((enumType.ordinal() == TableType.STOREDB.ordinal()) ? Enumeration.FileFlags.NotUploaded.ordinal()
                : Enumeration.FileFlags.Uploaded.ordinal())
                + " as TableType" + " from " + enumType.getTableName()
                + " where FileFlags in (0,5)  "
                + ((!GSUtilities.isNullOrEmpty(DateCreatedCondition)) ? DateCreatedCondition : " ")// DateCreated
                + IsCameraCondition + FileTypeCondition + PathCondition
                + highlitedCondition + " ORDER BY LastDateModified  DESC ";
        Log.d(TAQ, sql);
        try {
            rsMediRetCursor = _localDBConnection.rawQuery(sql, null);
        } catch (Exception ex) {
            mLog.i("getGalleryFiles", ex);
        }
        return rsMediRetCursor;
    }

    // ------------------------------------------------------------------------------------------------------------------------------
    // create tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // ------------------------------------------------------------------------------------------------------------------------------
    // upgrade database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------------------------------
    public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs) {
        // Runs a structured query rather than raw SQL. selection may hold ? placeholders bound
        // from selectionArgs, and with no GROUP BY, HAVING or ORDER BY the row order is whatever
        // SQLite returns. Unlike the Provider methods, an exception or a null connection reaches
        // the caller.
        return _localDBConnection.query(table, columns, selection, selectionArgs, null, null, null);
    }

    // #Columns interfaces
    public interface ColumnsUpload {
        /**
         * Column names of the upload tables. They match the literal names written into the SQL
         * strings above, so a rename must change both places.
         */
        static final String FILE_FLAGS = "FileFlags";

        static final String FILE_TYPE = "FileType";

        static final String UPLOAD_ID = "UploadID";

        static final String FILE_NAME_BASE64 = "FileNameBase64";

        static final String ABSOLUTE_PATH = "FileAbsolutePath";

        static final String FILE_VIRTUAL_PATH = "FileVirtualPath";

        static final String DATE_CREATED = "DateCreated";

        static final String LAST_DATE_MODIFIED = "LastDateModified";

        static final String FILE_LENGTH = "FileLength";

        static final String IS_FOLDER = "IsFolder";

        static final String IS_CAMERA = "IsCamera";

        static final String DEVICE_ID = "DeviceId";

        static final String APP_NAME = "AppName";

        static final String MESSAGES_DATES = "MessagesDates";

        static final String PACKAGE_NAME = "PackageName";

        static final String IS_HIGHLITED = "IsHighlited";

        static final String FILE_MEMORY_SOURCE = "FileMemorySource";

        static final String LOCATION = "Location";

        static final String IS_PROCESSED = "IsProcessed";

        static final String DURATION = "Duration";

        static final String FILE_MD5 = "FileMD5";

        static final String FILE_BACKUP_DATE = "FileBackupDate";

        static final String FILE_VERSION = "FileVersion";

        static final String CHUNK_UPLOADED = "ChunkUploaded";

        static final String FILE_CHUNK = "FileChunk";

        static final String FILE_COUNT = "FileCount";

    }

    /**
     * AbsolutePath and FileLength reuse the same column names as ColumnsUpload.
     */
    public interface ColumnsPending {
        static final String AbsolutePath = "FileAbsolutePath";

        static final String FILE_PATH_DEST = "PATH_DEST";

        static final String FILE_PATH_THUMB = "PATH_THUMB";

        static final String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";

        static final String FILE_MODIFICATION = "MODIFICATION";

        static final String FileLength = "FileLength";
    }

    public interface ColumnsDeletedItems {
        static final String FILE_PATH = "PATH";
        static final String FILE_TYPE = "FILE_TYPE";
    }

    public interface ColumnsDataExported {
        static final String FILE_TIMESTAMP = "TIME_STAMP";
        static final String FILE_PATH = "PATH";
        static final String FILE_TYPE = "FILE_TYPE";
        static final String FILE_FLAG = "FILE_FLAG";
        static final String FILE_UPLOADED = "IS_UPLOADED";
        static final String FILE_COUNT = "COUNT";
        static final String FILE_SAMPLE = "SAMPLE";
        static final String FILE_DELETED = "FILE_DELETED";
    }

    // Table names
    static public interface TableName {
        /**
         * Values used by TableType below. uploadedfile is also written literally in several
         * queries above.
         */
        static final String UPLOAD_STORE = "uploadstore";

        static final String UPLOADED_FILES = "uploadedfile";

        static final String PENDING_ITEMS = "PendingItems";

        static final String ITEMS_DELETED = "DeletedItems";

        static final String DATA_EXPORTED = "DataExported";
    }

    /**
     * Each pattern anchors at the start of a path. SOURCE_INTERNAL and SOURCE_EXTERNAL test
     * whether the path starts with /1 or /2. The others require '/', any single digit, '/', a
     * fixed number, '/', and at least one more character. For /1/50/x, both SOURCE_INTERNAL and
     * PHOTO match.
     */
    static public interface Regex {
        String SOURCE_INTERNAL = "^/1.+";
        String SOURCE_EXTERNAL = "^/2.+";

        String CONTANCT = "^/\\d/10/.+";
        String CALLLOG = "^/\\d/20/.+";
        String SMS = "^/\\d/30/.+";
        String BOOKMARKS = "^/\\d/35/.+";
        String SETINGS = "^/\\d/37/.+";
        String DOCUMENT = "^/\\d/40/.+";
        String PHOTO = "^/\\d/50/.+";
        String MUSIC = "^/\\d/60/.+";
        String VIDEO = "^/\\d/70/.+";
        String CALENDER = "^/\\d/80/.+";

    }

    public interface ColumnsType {
        static final String INT = "INTEGER";
        static final String TEXT = "TEXT";
    }

    /**
     * Maps a table to its name. getFilesCursor and getLocationCursor read from getTableName and
     * emit the NotUploaded ordinal as TableType only for STOREDB. MYAPP carries an empty name.
     */
    public enum TableType {
        STOREDB(TableName.UPLOAD_STORE), UPLOADEDFILES(TableName.UPLOADED_FILES), MYAPP("");
        private String tableName = "";

        TableType(String type) {
            tableName = type;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * Plain holder for one grouped folder row plus its display name. Provider_getGalleryFolders
     * fills it from the cursor and copies it back out in arrColumns order.
     */
    public static class FolderInfo {
        public String sFolderPath;
        public String sSampleFileVirtualPath;
        public String sSampleFileAbsolutePath;
        public String FinalFolderName;
        public long LastDateModified;
        public long FileLength;
        public int FileType;
        public String FileNameBase64;
        public int FileCount;
        public int TableType;
        public int rowID;
        public String deviceId;
    }

    // ****************************************************************************************
    //  Database Version
    private static final int CUR_DATABASE_VERSION = 7;
    private static final int VER_RELEASE_GCLOUD_4 = 1;
    private static final int VER_RELEASE_GCLOUD_5 = 5;
    /**
     * Equal to CUR_DATABASE_VERSION, the version passed to the helper.
     */
    private static final int VER_RELEASE_GCLOUD_5_1 = 7;
}
