/*
 * Handles taps on notification actions. onReceive copies the action type, job id, file path and
 * file type from the broadcast extras into fields, then handleNotificationType reads them, so the
 * fields must be filled first. The notification whose id equals the job id is closed. Then one of
 * three things happens: the matching download job in the application's shared job map is
 * cancelled, a share activity is started for the file, or a video player is started for it.
 */
package com.obrono.gallery.Receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obrono.gallery.Entity.DownloadVideoJob;
import com.obrono.gallery.Entity.IntentUtils;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver {

    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationReceiverType mNotificationType;
    private int mJobId;
    private String mFilePath;
    private Enumeration.FolderQueryType mFileType;
    private MyApplication mMyApplication;

    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
    public static final String EXTRA_JOB_ID = "job_id";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_FILE_TYPE = "file_type";

    /**
     * Action carried in EXTRA_NOTIFICATION_TYPE; the sender must put it as a Serializable enum
     * value for the cast below to work.
     */
    public enum NotificationReceiverType {
        CANCEL,
        SHARE,
        PLAY,
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // An extra that is absent leaves its field unchanged, so a broadcast without a type finds
        // mNotificationType unset and returns below.
        if (intent.hasExtra(EXTRA_NOTIFICATION_TYPE))
            mNotificationType = (NotificationReceiverType) extras.getSerializable(EXTRA_NOTIFICATION_TYPE);
        if (intent.hasExtra(EXTRA_JOB_ID))
            mJobId = extras.getInt(EXTRA_JOB_ID);
        if (intent.hasExtra(EXTRA_FILE_PATH))
            mFilePath = extras.getString(EXTRA_FILE_PATH);
        if (intent.hasExtra(EXTRA_FILE_TYPE))
            mFileType = Enumeration.FolderQueryType.getType(extras.getInt(EXTRA_FILE_TYPE));

        // If no notification action,
        // no need to proceed
        if (mNotificationType == null)
            return;

        // The context, application and notification manager are only fetched once a valid action
        // is known.
        mContext = context;
        mMyApplication = (MyApplication) mContext.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        handleNotificationType();
    }

    /*
    Handle type of notification interaction
     */
    private void handleNotificationType() {

        // Close notification event
        mNotificationManager.cancel(mJobId);

        // The notification id and the download job id are the same number, so cancelling the
        // notification above needs no separate id.
        switch (mNotificationType) {

            case CANCEL:
                // Looks up the running job by id in the application's map; null means no job is
                // registered under that id, and nothing is cancelled.
                DownloadVideoJob downloadVideoJob = mMyApplication.mDownloadingVideosJobs.get(mJobId);
                // cancel running job
                if (downloadVideoJob != null) {
                    downloadVideoJob.cancel();
                }
                break;

            case SHARE:
                GSUtilities.closeStatusBar(mContext);
                ArrayList<Uri> lstFileUris = new ArrayList<Uri>();
                Uri uri = Uri.fromFile(new File(mFilePath));
                lstFileUris.add(uri);
                // Video sets only the videos-only flag and Photos only the images-only flag. Any
                // other or null type leaves both false.
                boolean isImagesOnly = false;
                boolean isVideosOnly = false;
                if (mFileType == Enumeration.FolderQueryType.Video) {
                    isVideosOnly = true;
                } else if (mFileType == Enumeration.FolderQueryType.Photos) {
                    isImagesOnly = true;
                }
                Intent sendIntent = IntentUtils.shareFiles(lstFileUris, isImagesOnly, isVideosOnly, false);
                // Starting an activity from a receiver's non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and setFlags replaces any flags the share intent already
                // carried.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(sendIntent);
                break;

            case PLAY:
                GSUtilities.closeStatusBar(mContext);
                // Same launch as the share branch, but the intent plays the video at mFilePath.
                Intent playIntent = IntentUtils.GetPlayVideoIntent(mFilePath);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(playIntent);
                break;
        }
    }
}
