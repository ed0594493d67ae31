/*
 * Started service that removes files pending deletion. onStartCommand chooses a device id and
 * builds a DeleteFilesManager, then starts a new thread. That thread loads the pending list from
 * the database, runs the manager and, on success, marks each accepted file as deleted. onCreate
 * must set up the singletons before onStartCommand and the thread use them.
 */
package com.obrono.gallery.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.DeleteFilesManager;
import com.obrono.gallery.Provider.DatabaseProvider;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Utility;

import java.util.ArrayList;

public class DeleteFileService  extends Service {
    public static final String EXTRA_DELETE_SOURCE = "delete_source";
    public static final String EXTRA_DEVICE_ID = "device_id";

    private G9Utility oUtility;
    private DatabaseProvider mDatabaseProvider;
    private DeleteFilesManager oDeleteManager;
    /**
     * Empty until onStartCommand sets it from the intent or from the utility.
     */
    private String sCurrentDeviceID ="";
    private G9FileGenerator mG9FileGenerator;
    private FileCacheUtility mFileCacheUtility;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            oUtility = G9Utility.getInstance(null);
            mDatabaseProvider = DatabaseProvider.getInstance(this);
            mFileCacheUtility = FileCacheUtility.getInstance(this);
            mG9FileGenerator = G9FileGenerator.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An exception here is ignored, so the thread below runs with whichever manager was
        // assigned before; any exception inside startDeleting is caught and printed on that
        // thread.
        try {
            // With a device id extra, the manager works for that device. Otherwise, as when the
            // system restarts the service with a null intent, the current device's id is used.
            if(intent != null && intent.hasExtra(EXTRA_DEVICE_ID)) {
                sCurrentDeviceID = intent.getStringExtra(EXTRA_DEVICE_ID);
                oDeleteManager = new DeleteFilesManager(this, sCurrentDeviceID);
            } else {
                sCurrentDeviceID = oUtility.getDeviceID();
                oDeleteManager = new DeleteFilesManager(this);
            }
        } catch (Exception e) {

        }

        // delete on a background thread
        Thread mDeletingThread = new Thread(){
            @Override
            public void run(){
                try {
                    startDeleting();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each start command spawns its own thread, and all of them share sCurrentDeviceID and
        // oDeleteManager.
        mDeletingThread.start();

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent must be handled above.
        return START_STICKY;
    }

    private void startDeleting() throws Exception {
        // A fresh list per run, so files from an earlier run are not deleted or updated again.
        oDeleteManager.alFileInfo = new ArrayList<FileInfo>();
        ArrayList<FileInfo> alDeleteList = mDatabaseProvider.getFilesPendingDeleted();
        oDeleteManager.alFileInfo.addAll(alDeleteList);
        // The device id chosen in onStartCommand is copied onto the manager before it runs.
        oDeleteManager.sDeviceID = sCurrentDeviceID;
        //  start the delete manager
        oDeleteManager.vDeleteFiles();
        // Only the Success outcome updates the database; any other outcome leaves it untouched.
        switch (oDeleteManager.enumDeleteFiles){
            case Success:
                for(FileInfo fileInfo : oDeleteManager.alFileInfo) {
                    // Only files whose delete response is 0 or 1000 are marked deleted; files with
                    // other responses are not updated.
                    if (fileInfo.getDeleteResponse() == 0 || fileInfo.getDeleteResponse() == 1000) {
                        Log.d("cloudGallery", "Adding Files ot DB BEGIN");
                        // Prefixes a slash before the database update, e.g. "dir/a.jpg" becomes
                        // "/dir/a.jpg"; this changes the FileInfo held in the manager's list.
                        fileInfo.setFilePath("/" + fileInfo.getFilePath());
                        int nResult = mDatabaseProvider.updateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, false, false);
                        Log.d("cloudGallery", "Adding Files ot DB END ... Update result : " + nResult);
                    }
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only by being started.
        return null;
    }
}
