/*
 * Shows a video thumbnail with a round action button whose state tells whether the video can be
 * played, is being fetched or still has to be downloaded, and acts on clicks to match. After
 * setFileInfo supplies the activity and file, startLoad shows the thumbnail and works out that
 * state: on the local tab directly, otherwise on a background thread that searches candidate files
 * with getVideoFilePath and checks the application's shared map of running download jobs, then
 * posts the icon update back through mHandler. A click plays, cancels the running job or queues a
 * new DownloadVideoJob, which reports back through updateProgress and setStatusVideo. Inside a
 * list, clicks and long clicks go to item listeners with mRootView.
 */
package com.obrono.gallery.Libraries;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DeleteFilesTimeLine;
import com.obrono.gallery.Entity.DownloadVideoJob;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.IntentUtils;
import com.obrono.gallery.Libraries.FabButton.FabButton;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class VideoView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Shared by every instance, because the static isVideoValid uses it. isVideoValid is
     * synchronized, so lookups on several threads use it one at a time.
     */
    private static MediaMetadataRetriever mediaRetriever;
    /**
     * One lock shared by all instances, so progress updates from any job are applied one at a
     * time.
     */
    private static Object sSyncObject = new Object();
    private FileInfo mFileInfo;
    private String mVideoPath;
    private ImageView mImgVideo;
    private FabButton mFloatingActionButton;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private BaseActivity mActivity;
    private View mRootView;
    /**
     * Bound to the looper of the thread that builds the view, so work posted from the lookup
     * thread runs back on that thread.
     */
    private Handler mHandler;
    /**
     * Null until setVideoView has worked out the state; onClick ignores clicks until then.
     */
    public StatusVideoView mStatusVideoView;
    /**
     * Key into the application's map of running jobs; derived from the file in setFileInfo, so
     * views showing the same file find the same job.
     */
    private int mDownloadJobId;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private long mLogStartTime;

    public VideoView(Context context) {
        super(context);
        init(null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mContext = getContext();
        mHandler = new Handler(Looper.myLooper());

        LayoutInflater.from(mContext).inflate(R.layout.layout_video_view, this, true);

        mImgVideo = (ImageView) findViewById(R.id.img_video_view);
        mFloatingActionButton = (FabButton) findViewById(R.id.fab_video);

        mFloatingActionButton.setOnClickListener(this);
        mFloatingActionButton.setOnLongClickListener(this);
        // The button's inner circle and ring get the long-click listener too, so a long press on
        // any part of the button reaches onLongClick.
        findViewById(R.id.fabbutton_circle).setOnLongClickListener(this);
        findViewById(R.id.fabbutton_ring).setOnLongClickListener(this);

        mHandler = new Handler(Looper.myLooper());

        setOnClickListener(this);
        setOnLongClickListener(this);

        parseAttributes(attrs);
        invalidate();
    }

    private void parseAttributes(AttributeSet attrs) {

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setRootView(View view) {
        mRootView = view;
    }

    /**
     * Must be called before startLoad, which uses the activity, image loader and options set here.
     */
    public void setFileInfo(BaseActivity baseActivity, FileInfo fileInfo) {
        mFileInfo = fileInfo.clone();
        mActivity = baseActivity;
        mImageLoader = mActivity.mUtility.getImageLoader();
        mDisplayImageOptions = mActivity.mUtility.getGreyDisplayImageOptions();
        mDownloadJobId = DownloadVideoJob.getJobId(mFileInfo, DownloadVideoJob.DownloadVideoJobType.TRANSCODE);
    }

    private void showPlayIcon() {
        mFloatingActionButton.showEndBitmap();
        mFloatingActionButton.showProgress(false);
        mFloatingActionButton.setCircleColor(getResources().getColor(UIUtil.getColorFromTheme(mContext, android.support.design.R.attr.colorAccent)));
    }

    private void showDownloadIcon(boolean isShowProgress) {
        mFloatingActionButton.showProgress(isShowProgress);
        mFloatingActionButton.setIndeterminate(false);
        mFloatingActionButton.showStartBitmap();
        mFloatingActionButton.setCircleColor(getResources().getColor(UIUtil.getColorFromTheme(mContext, android.support.design.R.attr.colorPrimaryDark)));
    }

    public void startLoad() {
        setVideoView();
    }

    private void setVideoView() {
        mImageLoader.displayImage(mFileInfo.getThumbURL(), mImgVideo, mDisplayImageOptions);
        // On the local tab the file's own path is played as is, with no existence or job check.
        if (mActivity.mApplication.getCurrentTabName() == MainPagerAdapter.TabName.LOCAL) {
            mVideoPath = mFileInfo.getFilePath();
            mStatusVideoView = StatusVideoView.PLAY;
            showPlayIcon();
        } else {
            new Thread() {
                private void setFloatingImage() {
                    // Done off the UI thread because the search opens candidate files and reads
                    // their metadata; an empty result means no valid copy was found.
                    mVideoPath = getVideoFilePath(mContext, mFileInfo.getFilePath(), false);

                    boolean mIsFileExist = GSUtilities.doesFileExist(mVideoPath);
                    boolean mIsVideoDownloading = mActivity.mApplication.mDownloadingVideosJobs.containsKey(mDownloadJobId);

                    mStatusVideoView = StatusVideoView.PLAY;

                    // A running job wins over a missing file: the job is pointed at this view so
                    // its progress lands here, even when a reused view now shows this file, and
                    // stored back under the same id. With no job and a found file the status stays
                    // PLAY.
                    if (mIsVideoDownloading) {
                        DownloadVideoJob downloadVideoJob = mActivity.mApplication.mDownloadingVideosJobs.get(mDownloadJobId);
                        downloadVideoJob.setVideoView(VideoView.this);
                        mActivity.mApplication.mDownloadingVideosJobs.put(mDownloadJobId, downloadVideoJob);
                        mStatusVideoView = StatusVideoView.DOWNLOADING;
                    } else if (!mIsFileExist) {
                        mStatusVideoView = StatusVideoView.NOT_EXIST;
                    }
                }

                @Override
                public void run() {
                    setFloatingImage();

                    // The button is changed through mHandler because only the view's own thread
                    // may touch it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setVideoFrame();
                        }
                    });
                }

                private void setVideoFrame() {
                    switch (mStatusVideoView) {
                        case PLAY:
                            showPlayIcon();
                            break;

                        case DOWNLOADING:
                            showDownloadIcon(true);
                            // showDownloadIcon clears indeterminate, so it is set again to show a
                            // spinner until the job reports progress.
                            mFloatingActionButton.setIndeterminate(true);
                            break;
                        case NOT_EXIST:
                            showDownloadIcon(false);
                            break;
                    }
                }
            }.start();
        }
    }

    public void updateProgress(int number) {
        synchronized (sSyncObject) {
            // Only 0 to 99 is drawn as determinate progress, e.g. 42 fills 42 percent; 100 and
            // above are ignored here, and setStatusVideo(PLAY) draws the full ring.
            if (number <= 99) {
                mFloatingActionButton.setIndeterminate(false);
                mFloatingActionButton.setProgress(number);
            }
        }
    }

    public void setStatusVideo(StatusVideoView statusVideo) {
        switch (statusVideo) {

            case PLAY: {
                // The path is looked up again so playback uses whichever local copy is valid now.
                mVideoPath = getVideoFilePath(mContext, mFileInfo.getFilePath(), false);
                mFloatingActionButton.setProgress(100);
                // The colour changes after 500 ms, once the full ring has been drawn.
                mFloatingActionButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFloatingActionButton.setCircleColor(getResources().getColor(UIUtil.getColorFromTheme(mContext, android.support.design.R.attr.colorAccent)));
                    }
                }, 500);
                mStatusVideoView = StatusVideoView.PLAY;
                break;
            }

            case ADD:
            case DOWNLOADING: {
                showDownloadIcon(true);
                // ADD shows a spinner because a job was just queued with no progress yet; it is
                // stored as DOWNLOADING, so mStatusVideoView never holds ADD.
                if (statusVideo == StatusVideoView.ADD) {
                    mFloatingActionButton.setIndeterminate(true);
                }
                mStatusVideoView = StatusVideoView.DOWNLOADING;
                break;
            }
            case NOT_EXIST: {
                showDownloadIcon(false);
                mStatusVideoView = StatusVideoView.NOT_EXIST;
                break;
            }

        }
    }

    public void setVideoDeleted() {
        // Hands a one-entry map, keyed by this file's path, to DeleteFilesTimeLine to mark the
        // file as deleted.
        DeleteFilesTimeLine deleteFilesTimeLine = new DeleteFilesTimeLine(mActivity, null);
        HashMap<String, FileInfo> listSelected = new HashMap<>();
        String sFilePath = mFileInfo.getFilePath();
        listSelected.put(sFilePath, mFileInfo);
        deleteFilesTimeLine.setFilesDeleted(listSelected);
        deleteFilesTimeLine.setFilesIsDeleted();
    }

    @Override
    public void onClick(final View v) {
        mLogStartTime = System.currentTimeMillis();
        // In selection mode a click toggles selection through the item listener, with position and
        // id -1, and never plays or downloads. Before the lookup has set the status, a click does
        // nothing.
        if (isSelectionEnable()) {
            mOnItemClickListener.onItemClick(null, mRootView, -1, -1);
        } else if (mStatusVideoView != null) {
            // Locking the shared job map keeps the lookup, cancel or add here from interleaving
            // with other threads that change it.
            synchronized (mActivity.mApplication.mDownloadingVideosJobs) {
                switch (mStatusVideoView) {
                    case PLAY:
                        playVideo();
                        break;
                    case DOWNLOADING:
                        DownloadVideoJob oJob = mActivity.mApplication.mDownloadingVideosJobs.get(mDownloadJobId);
                        // If the job has already left the map, the click does nothing.
                        if (oJob != null) {
                            oJob.cancel();
                        }
                        break;
                    case NOT_EXIST:
                        if (mContext instanceof MediaViewerFragActivity)
                            ((MediaViewerFragActivity) mContext).mIsUserMakeAction = true;
                        addVideoToDownloadJob();
                        break;
                }
            }
            write("onClick");
        }
    }

    private void write(String log) {
        // Logs the milliseconds since mLogStartTime, then restarts the timer.
        Log.d("Time", log + " :: " + String.valueOf(System.currentTimeMillis() - mLogStartTime));
        mLogStartTime = System.currentTimeMillis();
    }

    private boolean isSelectionEnable() {
        boolean isSelect = false;
        if (mRootView == null)
            return false;

        // A visible selection border in the root row is what marks selection mode; without a root
        // view there is never selection.
        if (mRootView.findViewById(R.id.flBorder).getVisibility() == View.VISIBLE) {
            isSelect = true;
        }
        return isSelect;
    }

    private void playVideo() {
        mActivity.startTrackEvent(R.string.event_name_play_video);
        // Standalone use, with no root row, plays directly after 100 ms; inside a list the path is
        // put on the root view as a tag under R.string.videoPath and the item listener handles it.
        if (mRootView == null) {
            mImgVideo.postDelayed(new Runnable() {
                public void run() {
                    IntentUtils.playVideo(mContext, mVideoPath);
                }
            }, 100);
        } else {
            mRootView.setTag(R.string.videoPath, mVideoPath);
            mOnItemClickListener.onItemClick(null, mRootView, -1, -1);
        }
    }

    private void addVideoToDownloadJob() {
        mActivity.startTrackEvent(R.string.event_name_download_video);
        DownloadVideoJob.DownloadVideoJobType jobType = DownloadVideoJob.DownloadVideoJobType.TRANSCODE;
        DownloadVideoJob oJob = new DownloadVideoJob(mActivity, this, jobType, mDownloadJobId);
        // The job is queued and also recorded under mDownloadJobId, which is how setVideoView and
        // onClick find it later. The status is set at once so a second click cancels instead of
        // queuing again; the icon is left as it is.
        mActivity.mApplication.getVideoJobManager().addJob(oJob);
        mActivity.mApplication.mDownloadingVideosJobs.put(mDownloadJobId, oJob);
        mStatusVideoView = StatusVideoView.DOWNLOADING;
    }

    /**
     * Searches without deleting invalid candidates.
     */
    public static String getVideoFilePath(Context mContext, String filePath) {
        return getVideoFilePath(mContext, filePath, false);
    }

    /**
     * Checks candidates in order and returns the first valid one: the transcoded cache file, that
     * transcoded name in the cloud video folder, the lowercased file name in the cloud video
     * folder, the same name in the download folder, then the original path. Returns "" if none is
     * valid. E.g. "/x/Clip.MP4" is looked for as "clip.mp4" in both folders but as given at its
     * own path.
     */
    public static String getVideoFilePath(Context mContext, String filePath, boolean isDeleteFile) {
        String pathToReturn = "";
        FileCacheUtility fileCacheUtility = FileCacheUtility.getInstance(mContext);
        File folderVideo = GSUtilities.getGCloudFolder(Enumeration.FolderQueryType.Video);
        String fileName = new File(filePath).getName().toLowerCase(Locale.getDefault());

        File videoOrginalFile = new File(filePath);
        File videoTranscodeFile = fileCacheUtility.getUriVideoTranscode(filePath);
        File videoTranscodeGcloudFile = new File(folderVideo, videoTranscodeFile.getName());
        File videoGcloudFile = new File(folderVideo, fileName);
        File videoDownloadFile = new File(GSUtilities.getDownloadFolder(), fileName);

        // With isDeleteFile true, each candidate that exists but is not a valid video is deleted
        // while the search goes on.
        if (isVideoValid(videoTranscodeFile, isDeleteFile)) {
            pathToReturn = videoTranscodeFile.getPath();
        } else if (isVideoValid(videoTranscodeGcloudFile, isDeleteFile)) {
            pathToReturn = videoTranscodeGcloudFile.getPath();
        } else if (isVideoValid(videoGcloudFile, isDeleteFile)) {
            pathToReturn = videoGcloudFile.getPath();
        } else if (isVideoValid(videoDownloadFile, isDeleteFile)) {
            pathToReturn = videoDownloadFile.getPath();
        } else if (isVideoValid(videoOrginalFile, isDeleteFile)) {
            pathToReturn = videoOrginalFile.getPath();
        }

        return pathToReturn;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static synchronized boolean isVideoValid(File file, boolean isDeleteFile) {
        boolean isValid = false;
        if (file.exists()) {
            if (mediaRetriever == null)
                mediaRetriever = new MediaMetadataRetriever();

            try {
                mediaRetriever.setDataSource(file.getPath());
                String isVideo = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if (isVideo != null && isVideo.equals("yes")) {
                    isValid = true;
                } else if (isDeleteFile) {
                    file.delete();
                }
            } catch (Exception e) {
                if (isDeleteFile)
                    file.delete();
            }
        }
        return isValid;
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    @Override
    public boolean onLongClick(View v) {
        // Forwards to the item listener only when one is set, with position and id -1 as onClick
        // does, and leaves the long press unconsumed.
        if (mOnItemLongClickListener != null)
            mOnItemLongClickListener.onItemLongClick(null, mRootView, -1, -1);
        return false;
    }

    public enum StatusVideoView {
        /**
         * ADD is only ever passed to setStatusVideo; the stored status is always one of the other
         * three.
         */
        ADD, PLAY, DOWNLOADING, NOT_EXIST
    }
}
