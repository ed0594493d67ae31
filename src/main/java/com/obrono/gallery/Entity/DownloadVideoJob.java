/*
 * Downloads one cloud video to local storage as a background job on a job queue, and keeps a
 * notification and an optional VideoView in step with its progress. onRun first checks that the
 * job id is still in the application's shared mDownloadingVideosJobs map. It then picks a
 * transcoded or original download link, checks storage and streams the response body into
 * mRestoredFile. Every outcome goes through setStatusVideoJob, which posts to a Handler, so
 * notification and view updates run on the thread that built the job. Removing the id from the
 * shared map is how a cancel is signalled: onRun and each chunk of the download loop check for it
 * under the map's lock, and the finishing statuses remove it.
 */
package com.obrono.gallery.Entity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.VideoView;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.Receiver.NotificationReceiver;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.MediaScanner;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Serves as its own MediaScanner listener; the scanner built in the constructor is given this
 * object.
 */
public class DownloadVideoJob extends Job implements MediaScanner.OnMediaScannerFinished {

    private final String TAQ = "DownloadVideoJob";
    private static final long serialVersionUID = 1L;
    /**
     * Used for both the connect and the read timeout, in milliseconds, as setConnectTimeout and
     * setReadTimeout take them.
     */
    private static final int TIMEOUT_READ_CONNECTION = 10000;
    /**
     * With the post-increment test in the FAILED branch, the first three failures re-queue the job
     * and the fourth ends it.
     */
    private static final int MAX_RETRY_READ_DATA = 3;
    /**
     * Must carry mApplication, mUtility and mDatabaseProvider, which the job reads throughout its
     * life.
     */
    private BaseActivity mContext;
    /**
     * Created in the constructor, so it binds to the looper of the constructing thread, and that
     * thread must have one.
     */
    private Handler mHandler;
    /**
     * mRestoredFile is chosen while the link is resolved and is the write target; the other two
     * are the folders for transcoded and original downloads.
     */
    private File mRestoredFile, mRootVideoDir, mDownloadDir;
    /**
     * Key in the shared downloading-jobs map, notification id and base for the PendingIntent
     * request codes.
     */
    private int mJobId;
    private VideoView mVideoView;
    private boolean mShowProgressNotification;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private String mDownloadProgressText;
    private FileInfo mFileInfo;
    private FileCacheUtility mFileCacheUtility;
    private G9MediaDetails mG9MediaDetails;
    private DownloadVideoJobType mDownloadVideoJobType;
    private RestoreFilesManager mRestoreFilesManager;
    private MediaScanner mMediaScanner;
    /**
     * Counts failures across re-queues of this same object and is never reset.
     */
    private int mRetryCount;
    /**
     * Set only once the output stream is open, which marks the file as written by this job so
     * deleteFile may remove it.
     */
    private boolean mIsFileCreated;

    private DownloadVideoJob(BaseActivity context, FileInfo fileInfo, DownloadVideoJobType downloadVideoJobType, int jobId, boolean showProgressNotification) {
        // The jobs need network and share one group, so the queue runs them one after another
        // rather than in parallel.
        super(new Params(Priority.MID).requireNetwork().groupBy("download_video"));
        mContext = context;
        mHandler = new Handler();
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);
        mG9MediaDetails = G9MediaDetails.getInstance(mContext);
        mRestoreFilesManager = new RestoreFilesManager(mContext, mContext.mUtility.getCurrentDeviceId());
        mMediaScanner = new MediaScanner(mContext, this);
        mRootVideoDir = GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video);
        mDownloadDir = GSUtilities.getDownloadFolder();
        mShowProgressNotification = showProgressNotification;
        mFileInfo = fileInfo;
        mDownloadVideoJobType = downloadVideoJobType;
        mJobId = jobId;
        // The notification fields stay null when progress notifications are off; every use of them
        // is guarded by mShowProgressNotification.
        if (mShowProgressNotification) {
            initNotificationManager();
        }
    }

    private void initNotificationManager() {
        mDownloadProgressText = mContext.getResources().getString(R.string.notification_content_download_in_progress);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(mFileInfo.getFileName()).setTicker(mContext.getResources().getString(R.string.notification_content_download))
                .setContentText(mDownloadProgressText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true);
        // Clears any notification left under the same id, since ids come from getJobId and repeat
        // for the same file and type.
        mNotifyManager.cancel(mJobId);
    }

    public DownloadVideoJob(BaseActivity context, FileInfo fileInfo, DownloadVideoJobType downloadVideoJobType, int jobId) {
        this(context, fileInfo, downloadVideoJobType, jobId, true);
    }

    public DownloadVideoJob(BaseActivity context, VideoView videoView, DownloadVideoJobType downloadVideoJobType, int jobId) {
        this(context, videoView, downloadVideoJobType, jobId, true);
    }

    public DownloadVideoJob(BaseActivity context, VideoView videoView, DownloadVideoJobType downloadVideoJobType, int jobId, boolean showProgressNotification) {
        // Takes the file from the view and keeps the view, so progress and status also drive it.
        this(context, videoView.getFileInfo(), downloadVideoJobType, jobId, showProgressNotification);
        mVideoView = videoView;
    }

    /**
     * Swaps the view that status updates go to; the handler code checks it for null, so a job may
     * run without one.
     */
    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * Priority values for Params; the constructor always uses MID.
     */
    public class Priority {
        public static final int HIGH = 1000;
        public static final int MID = 500;
        public static final int LOW = 0;
    }

    /**
     * ORIGINAL saves to the download folder and is media-scanned on completion; TRANSCODE tries
     * the transcoded copy first and keeps the result in the video folder either way.
     */
    public enum DownloadVideoJobType {
        ORIGINAL, TRANSCODE
    }

    private enum StatusVideoJob {
        ADD, CANCEL, DOWNLOADING, DELETED, COMPLETE, STORAGE_FULL, FAILED
    }

    /**
     * Posts CANCEL, whose branch removes the map entry; a running download loop sees the missing
     * id at its next chunk and stops.
     */
    public void cancel() {
        setStatusVideoJob(StatusVideoJob.CANCEL);
    }

    @Override
    public void onAdded() {
        // Called when the queue accepts the job; shows the indeterminate notification with its
        // cancel action.
        setStatusVideoJob(StatusVideoJob.ADD);
    }

    @Override
    public void onRun() throws Throwable {

        synchronized (mContext.mApplication.mDownloadingVideosJobs) {
            Log.d(TAQ, "Download Job ... Begin onRun");
            // A job whose id is no longer in the map ends here with CANCEL and makes no request.
            if (!mContext.mApplication.mDownloadingVideosJobs.containsKey(mJobId)) {
                Log.e(TAQ, "Download Job ... Begin onRun ... Job Id " + mJobId);
                cancel();
                return;
            }
        }
        try {
            String videoUrl = getVideoUrl();
            // An empty link means no link could be obtained; the two marker values returned as
            // links mean the server file is gone.
            if (GSUtilities.isNullOrEmpty(videoUrl)) {
                setStatusVideoJob(StatusVideoJob.FAILED);
            } else if (videoUrl.equals("deleted") || videoUrl.equals("file_not_set")) {
                setStatusVideoJob(StatusVideoJob.DELETED);
            } else {
                boolean isFileReadyToDownload = GSUtilities.isFileReadyToDownload(mFileInfo.getFileSize());
                // A false result from the check on the file's size reports STORAGE_FULL instead of
                // starting the transfer.
                if (!isFileReadyToDownload) {
                    setStatusVideoJob(StatusVideoJob.STORAGE_FULL);
                } else {
                    download(videoUrl);
                }
            }
        } catch (Exception e) {
            Log.d(TAQ, "Exception onRun ... " + e.getMessage());
            Log.e(TAQ, "Exception onRun ... " + e.getMessage());
            setStatusVideoJob(StatusVideoJob.FAILED);
        }
    }

    private String getVideoUrl() {
        // Example: a TRANSCODE job whose transcoded link comes back empty falls back to the
        // original link, and mRestoredFile is then reset to the original name in the video folder.
        String videoUrl = getUrlTransCodedVideo();
        if (GSUtilities.isNullOrEmpty(videoUrl)) {
            videoUrl = getUrlOriginalVideo();
        }
        return videoUrl;
    }

    /**
     * Returns an empty string for ORIGINAL jobs or a "deleted" link; any other result, even an
     * empty one, is returned and sets mRestoredFile to the transcoded name in the video folder.
     */
    private String getUrlTransCodedVideo() {
        String videoUrl = "";
        if (mDownloadVideoJobType != DownloadVideoJobType.ORIGINAL) {
            FileInfo fileInfo = mFileInfo.clone();
            String videoNameTransCode = mFileCacheUtility.getUriVideoTranscode(fileInfo.getFilePath()).getName();
            // The remote path is rebuilt under a fixed transcode prefix from the cached transcode
            // file's name, and the link is requested for that path.
            final String urlPathTransCode = "71/transcode/" + videoNameTransCode;
            fileInfo.setFilePath(urlPathTransCode);
            String videoTransCodeUrl = mRestoreFilesManager.getExpiryDownloadLinks(fileInfo).getExpiryLink();
            if (GSUtilities.isNullOrEmpty(videoTransCodeUrl)) {
                videoTransCodeUrl = "";
            }
            if (!videoTransCodeUrl.equals("deleted")) {
                videoUrl = videoTransCodeUrl;
                mRestoredFile = new File(mRootVideoDir, videoNameTransCode);
            }
        }
        return videoUrl;
    }

    /**
     * Lowercases the local name with the default locale and requests the link for the decoded
     * remote path minus its first character; an empty link is left for onRun to report.
     */
    private String getUrlOriginalVideo() {
        FileInfo fileInfo = mFileInfo.clone();
        String videoNameOriginal = fileInfo.getFileName().toLowerCase(Locale.getDefault());
        fileInfo.setFilePath(GSUtilities.sDecodeBase64(fileInfo.getRemotePath()).substring(1));
        String videoUrl = mRestoreFilesManager.getExpiryDownloadLinks(fileInfo).getExpiryLink();
        if (GSUtilities.isNullOrEmpty(videoUrl)) {
            videoUrl = "";
        }
        switch (mDownloadVideoJobType) {
            case ORIGINAL:
                mRestoredFile = new File(mDownloadDir, videoNameOriginal);
                break;
            case TRANSCODE:
                mRestoredFile = new File(mRootVideoDir, videoNameOriginal);
                break;
        }
        return videoUrl;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable arg0) {
        return true;
    }

    /**
     * Streams the response in 32 KB chunks into mRestoredFile, posting progress and ending with
     * COMPLETE, FAILED or CANCEL.
     */
    private void download(String url) throws Exception {

        boolean isDownloadComplete = false;
        InputStream isFile = null;
        FileOutputStream fosFile = null;
        HttpURLConnection oConnection = null;
        byte data[] = new byte[32 * 1024];
        try {

            URL oUrl = new URL(url);
            int nBytesRead = 0;
            long lTotal = 0;
            long lLenghtOfFile = 0;
            long lTime = System.currentTimeMillis();
            oConnection = (HttpURLConnection) oUrl.openConnection();
            oConnection.setRequestProperty("Connection", "Keep-Alive");
            oConnection.setReadTimeout(TIMEOUT_READ_CONNECTION);
            oConnection.setConnectTimeout(TIMEOUT_READ_CONNECTION);
            oConnection.connect();
            oConnection.getResponseMessage();
            // When the server sends no length, getContentLength gives -1, the percentage comes out
            // negative and the progress >= 1 test keeps updates from being posted.
            lLenghtOfFile = oConnection.getContentLength();
            // Opening without append truncates any file of that name; from here on deleteFile
            // treats it as this job's file.
            fosFile = new FileOutputStream(mRestoredFile, false);
            mIsFileCreated = true;
            isFile = new DataInputStream(oConnection.getInputStream());

            // read returns -1 at end of stream, which ends the loop.
            while ((nBytesRead = isFile.read(data)) > 0) {
                // The cancel check and the write share the map's lock, which removeJob also takes,
                // so once the check passes the id cannot vanish before that chunk is written.
                synchronized (mContext.mApplication.mDownloadingVideosJobs) {
                    if (!mContext.mApplication.mDownloadingVideosJobs.containsKey(mJobId)) {
                        setStatusVideoJob(StatusVideoJob.CANCEL);
                        // Returning inside try still runs finally, which disconnects and closes
                        // the streams; isDownloadComplete is false, so COMPLETE is not posted.
                        return;
                    }
                    lTotal += nBytesRead;
                    long lCurrent = lTotal;
                    // Example: 3,145,728 bytes of a 10,485,760-byte file give 100 * 3145728 /
                    // 10485760 = 30; multiplying first in long keeps whole percents for large
                    // files.
                    int progress = (int) (100L * lTotal / lLenghtOfFile);
                    long lEnd = System.currentTimeMillis();
                    // Posts at most about one update per second and none below 1%, which keeps
                    // handler and notification traffic low.
                    if (lEnd - lTime > 1000 && progress >= 1) {
                        String textProgress = GSUtilities.sFormatSize(lCurrent, false) + "/" + GSUtilities.sFormatSize(lLenghtOfFile, false);
                        setStatusVideoJob(StatusVideoJob.DOWNLOADING, progress, textProgress);
                        lTime = lEnd;
                    }
                    fosFile.write(data, 0, nBytesRead);
                }
            }
            // Runs after the last chunk is written, before the download counts as complete.
            checkDurationVideoIsValid();
            isDownloadComplete = true;

        } catch (Exception ex) {
            Log.d("Download Video", ex.getMessage());
            // Download errors are reported here rather than thrown, so neither onRun's catch nor
            // the queue's re-run sees them.
            setStatusVideoJob(StatusVideoJob.FAILED);
        } finally {
            if (oConnection != null) {
                oConnection.disconnect();
            }
            GSUtilities.closeRes(fosFile);
            GSUtilities.closeRes(isFile);
            if (isDownloadComplete) {
                setStatusVideoJob(StatusVideoJob.COMPLETE);
            }
        }
    }

    /**
     * Reads the downloaded file's duration and, when it is non-zero and a database record exists
     * for the remote path, compares it with the stored duration.
     */
    private void checkDurationVideoIsValid() {
        if (mRestoredFile != null && mRestoredFile.exists()) {
            mG9MediaDetails.setFile(mRestoredFile);
            long duration = mG9MediaDetails.getDuration();
            if (duration != 0) {
                G9File oFile = mContext.mDatabaseProvider.getG9FileFromDB(mFileInfo.getRemotePath(), false);
                if (oFile != null) {
                    if (oFile.getDuration() != duration) {
                    }
                }
            }
        }
    }

    /**
     * Only a file this job has opened for writing is removed, so a file already there under the
     * same name stays when the job ends before downloading.
     */
    private void deleteFile() {
        if (mIsFileCreated && mRestoredFile != null && mRestoredFile.exists()) {
            mRestoredFile.delete();
        }
    }

    private void removeJob() {
        // Takes the same lock as the checks in onRun and download; removing the id is what makes a
        // running loop stop.
        synchronized (mContext.mApplication.mDownloadingVideosJobs) {
            mContext.mApplication.mDownloadingVideosJobs.remove(mJobId);
        }
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    /**
     * Cleanup for a cancel is done by the CANCEL status branch, which cancel() and a missing map
     * entry reach, not by this queue callback.
     */
    @Override
    protected void onCancel() {
    }

    @Override
    public void OnMediaScannerFinished() {
    }

    private void setStatusVideoJob(final StatusVideoJob statusVideoJob) {
        // Shorthand for statuses that carry no progress.
        setStatusVideoJob(statusVideoJob, 0, "");
    }

    private void setStatusVideoJob(final StatusVideoJob statusVideoJob, final int progress, final String textNotification) {
        Log.d(TAQ, "setStatusVideoJob: " + statusVideoJob.name());
        // Each status is applied inside a Runnable on mHandler, so it runs later, in posting
        // order, on the handler's thread and not on the queue's worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (statusVideoJob) {
                    case ADD:
                        // Rebuilds the notification with a cancel action that broadcasts the job
                        // id to NotificationReceiver, and an indeterminate bar until the first
                        // percentage arrives.
                        if (mShowProgressNotification) {
                            mNotifyManager.cancel(mJobId);
                            mBuilder = new NotificationCompat.Builder(mContext);
                            mBuilder.setContentTitle(mFileInfo.getFileName())
                                    .setTicker(mContext.getResources().getString(R.string.notification_content_download))
                                    .setContentText(mDownloadProgressText)
                                    .setSmallIcon(android.R.drawable.stat_sys_download)
                                    .setAutoCancel(true);

                            //Cancel
                            Intent intentCancel = new Intent(mContext, NotificationReceiver.class);
                            intentCancel.putExtra("notification_type", NotificationReceiver.NotificationReceiverType.CANCEL);
                            intentCancel.putExtra("job_id", mJobId);
                            // The job id is the request code, so each job's cancel intent is its
                            // own PendingIntent and FLAG_UPDATE_CURRENT only refreshes the extras
                            // of that job's earlier one.
                            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(mContext, mJobId, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.addAction(R.drawable.ic_close_grey600_24dp, mContext.getString(R.string.notification_btn_text_cancel), pendingIntentCancel);

                            mBuilder.setProgress(100, 0, true);
                            mBuilder.setContentText("");
                            mNotifyManager.notify(mJobId, mBuilder.build());

                        }
                        setStatusVideo(VideoView.StatusVideoView.ADD);
                        break;
                    case DOWNLOADING:
                        // progress and textNotification are used only in this branch.
                        if (mVideoView != null) {
                            mVideoView.updateProgress(progress);
                        }
                        if (mShowProgressNotification) {
                            mBuilder.setProgress(100, progress, false);
                            mBuilder.setContentText(textNotification);
                            mNotifyManager.notify(mJobId, mBuilder.build());
                        }
                        break;
                    case COMPLETE:
                        setStatusVideo(VideoView.StatusVideoView.PLAY);
                        // The map entry is removed here, so a later cancel for this id finds
                        // nothing to stop.
                        removeJob();

                        if (mShowProgressNotification) {
                            mBuilder = new NotificationCompat.Builder(mContext);
                            mBuilder.setContentTitle(mFileInfo.getFileName())
                                    .setAutoCancel(true);

                            //Play / show
                            Intent intentPlay = new Intent(mContext, NotificationReceiver.class);
                            intentPlay.putExtra("job_id", mJobId);
                            intentPlay.putExtra("notification_type", NotificationReceiver.NotificationReceiverType.PLAY);
                            intentPlay.putExtra("file_path", mRestoredFile.getPath());
                            // All three intents target the same receiver, and PendingIntent
                            // matching ignores extras, so the per-action multiplier on the job id
                            // is what keeps play and share apart.
                            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(mContext, 10010 * mJobId, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
                            if (mFileInfo.isVideo()) {
                                mBuilder.addAction(R.drawable.ic_play_arrow_grey600_24dp, mContext.getString(R.string.notification_btn_text_play), pendingIntentPlay);
                            } else if (mFileInfo.isPhoto()) {
                                mBuilder.addAction(R.drawable.ic_view_module_grey600_24dp, mContext.getString(R.string.notification_btn_text_show), pendingIntentPlay);
                            }
                            //Share
                            Intent intentShare = new Intent(mContext, NotificationReceiver.class);
                            intentShare.putExtra("notification_type", NotificationReceiver.NotificationReceiverType.SHARE);
                            intentShare.putExtra("job_id", mJobId);
                            intentShare.putExtra("file_path", mRestoredFile.getPath());
                            intentShare.putExtra("file_type", mFileInfo.getFileType());
                            PendingIntent pendingIntentShare = PendingIntent.getBroadcast(mContext, 10011 * mJobId, intentShare, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.addAction(R.drawable.ic_share_grey600_24dp, mContext.getString(R.string.notification_btn_text_share), pendingIntentShare);

                            // Tapping the notification body fires the same play or show broadcast.
                            mBuilder.setContentIntent(pendingIntentPlay);
                            mBuilder.setTicker(mContext.getResources().getString(R.string.notification_content_download_complete));
                            mBuilder.setContentText(mContext.getResources().getString(R.string.notification_content_download_complete));
                            // setProgress(0, 0, false) removes the progress bar.
                            mBuilder.setProgress(0, 0, false);
                            mBuilder.setSmallIcon(R.drawable.cloud_gallery_notification);
                            mNotifyManager.notify(mJobId, mBuilder.build());

                        }

                        // Only ORIGINAL downloads, saved to the download folder, are handed to the
                        // media scanner and recorded by lowercased path in the database.
                        if (mDownloadVideoJobType == DownloadVideoJobType.ORIGINAL) {
                            mMediaScanner.scan(mRestoredFile.getAbsolutePath());
                            mContext.mDatabaseProvider.insertItemDeleted(mRestoredFile.getPath().toLowerCase(Locale.getDefault()));
                        }
                        break;
                    case FAILED:
                        // The same job is put back in the queue up to MAX_RETRY_READ_DATA times,
                        // then given up as a cancel is; the partial file is removed.
                        if (mRetryCount++ < MAX_RETRY_READ_DATA) {
                            // The re-queued object keeps its id in the map, so its next onRun
                            // passes the start check.
                            mContext.mApplication.getVideoJobManager().addJob(DownloadVideoJob.this);
                        } else {
                            removeJob();
                            if (mShowProgressNotification) {
                                mNotifyManager.cancel(mJobId);
                            }
                        }
                        // Runs on both branches, so each retry starts without the partial file.
                        deleteFile();
                        setStatusVideo(VideoView.StatusVideoView.NOT_EXIST);
                        break;
                    // Marks the view's video as deleted and ends the job without a retry; no
                    // transfer was started in this run.
                    case DELETED:
                        setStatusVideo(VideoView.StatusVideoView.NOT_EXIST);
                        if (mVideoView != null) {
                            mVideoView.setVideoDeleted();
                        }
                        removeJob();
                        break;
                    case STORAGE_FULL:
                        removeJob();
                        // A file this job wrote earlier is removed so a partial download is not
                        // left behind.
                        deleteFile();
                        if (mShowProgressNotification) {
                            mNotifyManager.cancel(mJobId);
                            mBuilder = new NotificationCompat.Builder(mContext);
                            mBuilder.setAutoCancel(true);
                            mBuilder.setSmallIcon(R.drawable.cloud_gallery_notification);
                            mBuilder.setContentTitle(mContext.getString(R.string.notification_title_faild_to_Download) + mFileInfo.getFileName());
                            mBuilder.setTicker(mContext.getString(R.string.notification_content_there_is_not_available_storage));
                            mBuilder.setContentText(mContext.getString(R.string.notification_content_there_is_not_available_storage));
                            mNotifyManager.notify(mJobId, mBuilder.build());
                        }
                        setStatusVideo(VideoView.StatusVideoView.NOT_EXIST);
                        break;
                    // Reached from cancel() and from the map checks; removing an id that is
                    // already gone leaves the map as it was.
                    case CANCEL:
                        removeJob();
                        deleteFile();
                        if (mShowProgressNotification) {
                            mNotifyManager.cancel(mJobId);
                        }
                        setStatusVideo(VideoView.StatusVideoView.NOT_EXIST);
                        break;
                }
            }

            // Forwards to the view only when one is attached.
            private void setStatusVideo (VideoView.StatusVideoView statusVideo){
                if (mVideoView != null) {
                    mVideoView.setStatusVideo(statusVideo);
                }
            }
        });
    }

    /**
     * Example: device id "d1", remote path "p" and TRANSCODE hash the string "d1pTRANSCODE"; the
     * same file and type always give the same id, which the map and the notification both use.
     */
    public static int getJobId(FileInfo fileInfo, DownloadVideoJobType videoJobType) {
        // The id depends on the file's device, its remote path and the job type, so two files of
        // equal size get different ids.
        return (fileInfo.getDeviceId() + fileInfo.getRemotePath() + videoJobType).hashCode();
    }
}
