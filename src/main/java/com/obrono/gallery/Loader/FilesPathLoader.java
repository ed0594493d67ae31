package com.obrono.gallery.Loader;

import android.database.Cursor;
import android.net.Uri;

import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Provider.GCloudCOntentProviderContract;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;

/**
 * Asks the companion app's provider to copy one of its files to a path the app can read, off the
 * main thread, and hands the file (or null on failure) to the callback on the main thread.
 */
public class FilesPathLoader {

    public enum FilesName {
        DEVICE_INFO_LIST
    }

    public interface FilesPathLoaderCallBack {
        void onFileLoaded(File file);
    }

    /**
     * The companion's file name of its device list, passed as the provider's first argument.
     */
    private static final String DEVICES_LIST_SOURCE = "DeviceInfoList";
    private static final String DEVICES_LIST_COPY = "DeviceInfoList.json";

    private BaseActivity mContext;
    private FilesPathLoaderCallBack mCallBack;
    private FilesName mFilesName;
    private G9Log mLog;

    public FilesPathLoader(BaseActivity context, FilesPathLoaderCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        mLog = new G9Log(getClass());
    }

    public void setFilesName(FilesName filesName) {
        mFilesName = filesName;
    }

    /**
     * Must be called on the main thread; the callback runs there.
     */
    public void start() {
        new CustomAsyncTask() {
            private File mFile;

            @Override
            protected void doInBackground() {
                switch (mFilesName) {
                    case DEVICE_INFO_LIST:
                        mFile = copyDevicesList();
                        break;
                }
            }

            @Override
            protected void onPostExecute() {
                mCallBack.onFileLoaded(mFile);
            }
        }.start();
    }

    /**
     * Query CopyDevicesList with the projection [source name, destination path]: the provider
     * writes the account's devices there as a JSON array and answers one row whose Result column
     * is "true" or "false".
     */
    private File copyDevicesList() {
        File file = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true), DEVICES_LIST_COPY);
        file.delete();
        Cursor cursor = null;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("content");
            builder.authority(GCloudCOntentProviderContract.AUTHORITY);
            builder.path(GCloudCOntentProviderContract.COPY_DEVICES_LIST_PATH);
            String[] projection = new String[]{DEVICES_LIST_SOURCE, file.getPath()};
            cursor = mContext.getContentResolver().query(builder.build(), projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()
                    && "true".equals(cursor.getString(cursor.getColumnIndex("Result"))) && file.exists()) {
                return file;
            }
        } catch (Exception e) {
            mLog.i("copyDevicesList", e);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return null;
    }
}
