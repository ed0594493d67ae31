/*
 * Switches the app's current device and, for any device but the main one, fetches that device's
 * database in the background behind a cancelable progress dialog. switchTo remembers the previous
 * id and sets the new one, then either reports success at once or checks connectivity and starts
 * the task. The background step lists remote files, queues "upload_version5.db" for restore and
 * sets a status from the cancel flag, the listing result and whether the local database file
 * exists. Any non-success outcome deletes that file and restores the previous device id.
 * setDeviceInfo and setDevicePosition should be called before switchTo, because the success
 * callback passes their values.
 */
package com.obrono.gallery.Utility;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.FileListingManager;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.UI.Activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HandleSwitchDevice extends CustomAsyncTask implements DialogInterface.OnCancelListener {
    private BaseActivity mContext;
    private File mCurrentDbFile;
    private G9Log mLog;
    private ProgressDialog mProgress;
    /**
     * Created in onPreExecute and shared by the dialog's cancel handler on the UI thread, the
     * background work and the restore manager.
     */
    private AtomicBoolean mAsyncIsCanceled;
    private RestoreFilesManager mRestoreFilesManager;
    private FileListingManager mFileListingManager;
    private String mDeviceId;
    private String mLastSelectedDeviceID;
    private StatusHandleSwitchDevice mStatusHandleSwitchDevice;
    private DeviceInfo mDeviceInfo;
    private int mDevicePosition;
    private HandleSwitchDeviceCallBack mHandleSwitchDeviceCallBack;

    public interface HandleSwitchDeviceCallBack {
        void onSuccessSwitchDevice(DeviceInfo deviceInfo, int devicePosition);

        void onFailureSwitchDevice(StatusHandleSwitchDevice statusHandleSwitchDevice);
    }

    /**
     * Failure states carry a toast string id; SUCCESS uses the no-argument constructor, so its
     * getResMessageId returns 0.
     */
    public enum StatusHandleSwitchDevice {
        NOT_SET(R.string.toast_switching_device_failed),
        CANCELED(R.string.toast_switching_device_canceled),
        FAILED_GETTING_DATABASE(R.string.toast_switching_device_device_no_backup),
        DATABASE_NOT_EXISTS(R.string.toast_switching_device_device_no_backup),
        SUCCESS;
        private int resMessageId;

        StatusHandleSwitchDevice(int resId) {
            resMessageId = resId;
        }

        StatusHandleSwitchDevice() {

        }

        public int getResMessageId() {
            return resMessageId;
        }
    }

    public HandleSwitchDevice(BaseActivity context, HandleSwitchDeviceCallBack callBack) {
        mContext = context;
        mLog = new G9Log(getClass());
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.NOT_SET;
        mHandleSwitchDeviceCallBack = callBack;
        // Starts as the device being viewed, which handleOnCancel rolls back to.
        mDeviceId = mContext.mUtility.getCurrentDeviceId();
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    public void setDevicePosition(int devicePosition) {
        this.mDevicePosition = devicePosition;
    }

    public void switchTo(String deviceId) {
        // The previous id is kept so handleOnCancel can roll back to it.
        mLastSelectedDeviceID = mDeviceId;
        mDeviceId = deviceId;
        mContext.mUtility.setCurrentDeviceId(deviceId);
        // Checked after the new id is set; on this path no dialog or task runs and only the
        // success callback fires.
        if (mContext.mUtility.isMainDevice()) {
            mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
        } else {
            boolean isConnected = GSUtilities.bAnyConnectioAvialble(mContext);
            if (!isConnected) {
                Toast.makeText(mContext, R.string.toast_no_internet_connection, Toast.LENGTH_SHORT).show();
                // Without a connection the id is rolled back and a toast is shown, but neither
                // callback is called.
                handleOnCancel();
                return;
            }
            // The managers are bound to the new id before start(), because doInBackground uses
            // them.
            mRestoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
            mFileListingManager = new FileListingManager(mContext, mDeviceId);

            start();
        }
    }

    @Override
    protected void onPreExecute() {
        mAsyncIsCanceled = new AtomicBoolean(false);
        View view = mContext.mInflater.inflate(R.layout.dialog_waiting, null);
        mProgress = new ProgressDialog(mContext);
        mProgress.setView(view);
        mProgress.setMessage(mContext.getString(R.string.dialog_message_please_wait));
        mProgress.setCancelable(true);
        mProgress.setOnCancelListener(this);
        mProgress.show();
    }

    @Override
    protected void doInBackground() {
        String currentDbName = mContext.mUtility.getDeviceDBName();
        // The database name is read after the switch, so it is the file under the app's
        // "databases" folder for the chosen device.
        mCurrentDbFile = new File(mContext.getApplicationInfo().dataDir + "/databases/" + currentDbName);

        boolean success = getDeviceDatabaseLink();

        // The cancel flag is checked first, so a cancel wins over a failed listing.
        if (mAsyncIsCanceled.get()) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        } else if (!success) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.FAILED_GETTING_DATABASE;
        } else if (mCurrentDbFile != null && mCurrentDbFile.exists()) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.SUCCESS;
            // The CurrentDB preference is written only when the database file is present.
            mContext.mSharedPreferencesProvider.setStringPreferences("CurrentDB", currentDbName);
        } else {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.DATABASE_NOT_EXISTS;
        }
    }

    @Override
    protected void onPostExecute() {
        // Checked again because the dialog may be canceled after doInBackground has already
        // finished.
        if (mAsyncIsCanceled.get()) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        }
        switch (mStatusHandleSwitchDevice) {
            case NOT_SET:
            case FAILED_GETTING_DATABASE:
            case DATABASE_NOT_EXISTS:
            case CANCELED:
                // The rollback runs before the failure callback, so the callback sees the restored
                // device id.
                handleOnCancel();
                mHandleSwitchDeviceCallBack.onFailureSwitchDevice(mStatusHandleSwitchDevice);
                break;
            case SUCCESS:
                mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
                break;
        }
        mProgress.dismiss();
    }

    private void handleOnCancel() {
        if (mCurrentDbFile != null && mCurrentDbFile.exists()) {
            mCurrentDbFile.delete();
        }
        // With no previous id, the device's own id from getDeviceID is used.
        if (GSUtilities.isNullOrEmpty(mLastSelectedDeviceID)) {
            mDeviceId = mContext.mUtility.getDeviceID();
        } else {
            mDeviceId = mLastSelectedDeviceID;
        }
        mContext.mUtility.setCurrentDeviceId(mDeviceId);
    }

    private boolean getDeviceDatabaseLink() {
        try {
            mRestoreFilesManager.bSingleFileRequested = true;
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            mFileListingManager.sFilePath = "100";
            mFileListingManager.bGetLatestVersion = false;

            ArrayList<FileInfo> listFiles = mFileListingManager.arListFiles(false);
            // A null listing or a cancel returns false, which becomes FAILED_GETTING_DATABASE or
            // CANCELED.
            if (listFiles == null || mAsyncIsCanceled.get()) {
                return false;
            }

            ArrayList<FileInfo> listFileToRestore = new ArrayList<FileInfo>();
            for (FileInfo fileInfo : listFiles) {
                String fileName = fileInfo.getFileName();
                // Only an exact name match is queued for restore.
                boolean isDatabaseVer5 = fileName.equals("upload_version5.db");
                boolean isDatabaseVer2 = fileName.equals("upload.db");
                if (isDatabaseVer5) {
                    listFileToRestore.add(fileInfo);
                }
            }

            // With no match the method still returns true, and the status is then decided by
            // whether the local database file exists, giving DATABASE_NOT_EXISTS if it does not.
            if (!listFileToRestore.isEmpty()) {
                mRestoreFilesManager.alFileInfo.addAll(listFileToRestore);
                mRestoreFilesManager.vRestoreDBToSDCard(false, mAsyncIsCanceled);
            }
            return true;
        } catch (Exception e) {
            // The exception is logged only while G9Log.IS_ENABLE is true, and the method returns
            // false.
            mLog.i("getDeviceDatabaseLink", e);
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on the UI thread when the dialog is canceled; the flag lets the background work and
        // the restore stop, and the rollback happens at once.
        mAsyncIsCanceled.set(true);
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        handleOnCancel();
    }
}
