/*
 * Keeps the user's current selection of photos, videos, music and contact, message and call-log
 * ids for a timeline gallery, and runs bulk actions on it: delete, restore from the cloud,
 * highlight, share, tag and print. The selection is built through the add/remove toggles or the
 * setters, and each action copies the media lists into its own working list or map before it acts.
 * Delete goes through a confirmation dialog and then, when needed, an sd-card access dialog; in
 * that case the prepared delete task starts only when callBackAccessSdcard is called. Share first
 * gathers files already on disk. It may then run an AsyncTask that fetches missing photo
 * thumbnails and calls share again without fetching, and it ends in a bottom sheet of target apps.
 * Delete, restore, highlight and share report through the CallBackTimelineOperations listener, so
 * it must be set before they run.
 */
package com.obrono.gallery.Entity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.print.PrintHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DownloadVideoJob.DownloadVideoJobType;
import com.obrono.gallery.Libraries.Material.app.DialogFragment;
import com.obrono.gallery.Libraries.Material.app.SimpleDialog;
import com.obrono.gallery.Libraries.Material.widget.CheckBox;
import com.obrono.gallery.Libraries.Material.widget.TextView;
import com.obrono.gallery.Libraries.VideoView;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.ShareAdapter;
import com.obrono.gallery.UI.Dialog.TagsDialog;
import com.obrono.gallery.Utility.DocumentPikerUtil;
import com.obrono.gallery.Utility.DownloadImage;
import com.obrono.gallery.Utility.Enumeration.FolderQueryType;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.GaTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.obrono.gallery.Utility.GSUtilities.bAnyConnectioAvialble;
import static com.obrono.gallery.Utility.GSUtilities.getDownloadFolder;
import static com.obrono.gallery.Utility.GSUtilities.getSdcardPath;
import static com.obrono.gallery.Utility.GSUtilities.isNullOrEmpty;
import static com.obrono.gallery.Utility.GSUtilities.sDecodeBase64;
import static com.obrono.gallery.Utility.ShareUtil.getResolveInfoItemsSorted;

/**
 * Handles operation to photos & videos for timeline galleries
 */
public class TimelineOperations {

    /**
     * Read once at construction; both highlight methods branch on this snapshot, while delete()
     * reads the application's current tab anew each time.
     */
    public MainPagerAdapter.TabName mTabName;
    /**
     * Toggling relies on contains and remove, so FileInfo equality decides what counts as the same
     * selected item.
     */
    private ArrayList<FileInfo> mImagesSelected, mVideosSelected, mMusicsSelected;
    /**
     * Record selections are held as boxed Longs and toggled by value.
     */
    private ArrayList<Long> mContactsSelected, mMessagesSelected, mCallLogsSelected;
    private BaseActivity mContext;
    //files to delete
    private HashMap<String, FileInfo> mFilesToDelete;
    //files to restore
    private ArrayList<FileInfo> mFilesRestore, mFilesToTag, mUnavailableImages;
    //files to highlight
    private ArrayList<FileInfo> mFilesHighlight;
    //files to share
    private ArrayList<File> mFilesReadyToShare;
    // path of Sdcard
    private String mSdCardPath;
    /**
     * mIsContainsSdcardFiles is recomputed by prepareBeforeDelete for each delete.
     * mShareDeletedFiles is cleared at the start of each share and set when a selected file cannot
     * be found. highlightSuccess keeps the result of the last add-to-favorites call.
     */
    private boolean mIsContainsSdcardFiles, mShareDeletedFiles, highlightSuccess;

    /**
     * Both delete dialogs are stored in mConfirmDeleteDialog, so showing the sd-card dialog
     * replaces the reference to the confirmation dialog.
     */
    private DialogFragment mConfirmDeleteDialog, mShareDialog;
    /**
     * Read by the progress dialog's cancel listener to cancel the running fetch.
     */
    private DownloadPhotosTask mDownloadPhotosTask;
    /**
     * Kept between startDelete and callBackAccessSdcard, so a delete that waits for sd-card access
     * can be started later.
     */
    private DeleteFilesTimeLine mDeleteFilesTimeLine;
    private FileCacheUtility mFileCacheUtility;
    private TagsDBHandler tDBHelper;
    private GaTracker mTracker;
    private PackageManager mPackageManager;

    private CallBackTimelineOperations mCallBackTimelineOperations;
    private ImageLoader mImageLoader;


    /**
     * Only the media and record lists are created here; the working lists for restore, highlight,
     * tag, share and delete are created by reset() or by the action that uses them.
     */
    public TimelineOperations(BaseActivity context) {
        mIsContainsSdcardFiles = false;
        highlightSuccess = false;
        mContext = context;
        tDBHelper = new TagsDBHandler(mContext);
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);
        mTracker = new GaTracker(mContext);
        mPackageManager = mContext.getPackageManager();
        mImageLoader = mContext.mUtility.getImageLoader();

        mVideosSelected = new ArrayList<FileInfo>();
        mImagesSelected = new ArrayList<FileInfo>();
        mMusicsSelected = new ArrayList<FileInfo>();
        mContactsSelected = new ArrayList<Long>();
        mMessagesSelected = new ArrayList<Long>();
        mCallLogsSelected = new ArrayList<Long>();
        mTabName = mContext.mApplication.getCurrentTabName();
        // A null or empty sd card path turns off the sd-card check in prepareBeforeDelete.
        mSdCardPath = getSdcardPath();
    }

    /**
     * Replaces the image selection with a new one-element list, so later toggles never touch a
     * list the caller holds.
     */
    public void setImageSelected(FileInfo imageSelected) {
        ArrayList<FileInfo> list = new ArrayList<>();
        list.add(imageSelected);
        this.mImagesSelected = list;
    }

    public ArrayList<FileInfo> getVideosSelected() {
        return mVideosSelected;
    }


    public void setVideoSelected(FileInfo videoSelected) {
        ArrayList<FileInfo> list = new ArrayList<>();
        list.add(videoSelected);
        this.mVideosSelected = list;
    }

    /**
     * Stores the caller's list itself, so later addRemoveVideo calls change that same list.
     */
    public void setVideosSelected(ArrayList<FileInfo> mVideosSelected) {
        this.mVideosSelected = mVideosSelected;
    }

    public ArrayList<FileInfo> getImagesSelected() {
        return mImagesSelected;
    }

    public void setImagesSelected(ArrayList<FileInfo> mImagesSelected) {
        this.mImagesSelected = mImagesSelected;
    }

    public ArrayList<FileInfo> getMusicsSelected() {
        return mMusicsSelected;
    }

    public void setMusicsSelected(ArrayList<FileInfo> mMusicsSelected) {
        this.mMusicsSelected = mMusicsSelected;
    }

    public ArrayList<Long> getContactsSelected() {
        return mContactsSelected;
    }

    public void setContactsSelected(ArrayList<Long> mContactsSelected) {
        this.mContactsSelected = mContactsSelected;
    }

    public ArrayList<Long> getMessagesSelected() {
        return mMessagesSelected;
    }

    public void setMessagesSelected(ArrayList<Long> mMessagesSelected) {
        this.mMessagesSelected = mMessagesSelected;
    }

    public ArrayList<Long> getCallLogsSelected() {
        return mCallLogsSelected;
    }

    public void setCallLogsSelected(ArrayList<Long> mCallLogsSelected) {
        this.mCallLogsSelected = mCallLogsSelected;
    }

    public void addRemoveImage(FileInfo imageSelected) {
        addRemoveFile(imageSelected, mImagesSelected);
    }

    public void addRemoveVideo(FileInfo videoSelected) {
        addRemoveFile(videoSelected, mVideosSelected);
    }

    public void addRemoveMusic(FileInfo musicSelected) {
        addRemoveFile(musicSelected, mMusicsSelected);
    }

    public void addRemoveContacts(long id) {
        addRemoveFile(id, mContactsSelected);
    }

    public void addRemoveMessage(long id) {
        addRemoveFile(id, mMessagesSelected);
    }

    public void addRemoveCalls(long id) {
        addRemoveFile(id, mCallLogsSelected);
    }


    /**
     * Toggle: an item already present (by equals) is removed, otherwise it is appended; remove
     * takes out only the first equal entry.
     */
    private void addRemoveFile(FileInfo fileInfo, List<FileInfo> list) {

        if (list.contains(fileInfo)) {
            list.remove(fileInfo);
        } else {
            list.add(fileInfo);
        }

    }

    private void addRemoveFile(long id, List<Long> list) {

        if (list.contains(id)) {
            // The explicit Long makes this remove by value rather than by index, e.g. removing id
            // 3 from [5, 3] leaves [5].
            list.remove((Long) id);
        } else {
            list.add(id);
        }

    }

    /**
     * Checks only the media list that matches the file's type; any type other than photos, music
     * or video gives false.
     */
    public boolean isFileInfoExist(FileInfo fileInfo) {

        FolderQueryType type = FolderQueryType.getType(fileInfo.getFileType());
        boolean exists = false;
        switch (type) {
            case Photos:
                exists = mImagesSelected.contains(fileInfo);
                break;
            case Music:
                exists = mMusicsSelected.contains(fileInfo);
                break;
            case Video:
                exists = mVideosSelected.contains(fileInfo);

                break;
            default:
                break;
        }

        return exists;
    }

    /**
     * Counts media and records together; for example, 2 images, 1 video and 3 contact ids give 6.
     */
    public int getCount() {
        return mImagesSelected.size() + mVideosSelected.size() + mMusicsSelected.size() + mContactsSelected.size() + mMessagesSelected.size() + mCallLogsSelected.size();
    }

    /**
     * Assigns fresh lists and a fresh map instead of calling clear(), so lists already handed out
     * through getters or to a running photo fetch keep their contents.
     */
    public void reset() {
        mVideosSelected = new ArrayList<FileInfo>();
        mImagesSelected = new ArrayList<FileInfo>();
        mMusicsSelected = new ArrayList<FileInfo>();
        mContactsSelected = new ArrayList<Long>();
        mMessagesSelected = new ArrayList<Long>();
        mCallLogsSelected = new ArrayList<Long>();
        mFilesRestore = new ArrayList<FileInfo>();
        mFilesHighlight = new ArrayList<FileInfo>();
        mFilesToTag = new ArrayList<FileInfo>();
        mFilesReadyToShare = new ArrayList<File>();
        mUnavailableImages = new ArrayList<FileInfo>();
        mFilesToDelete = new HashMap<String, FileInfo>();
    }

    public void setCallBackTimelineOperations(CallBackTimelineOperations mCallBackTimelineOperations) {
        this.mCallBackTimelineOperations = mCallBackTimelineOperations;
    }

    // delete files
    public void delete() {
        mContext.startTrackEvent(R.string.event_name_delete);

        // A dialog still open from an earlier call is dismissed before the new one is built.
        if (mConfirmDeleteDialog != null)
            mConfirmDeleteDialog.dismiss();

        View view = mContext.mInflater.inflate(R.layout.dialog_delete, null);
        final TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        final CheckBox chConfirmDeleted = (CheckBox) view.findViewById(R.id.ch_dialog_confirm);
        int deleteMessage;
        String sDeleteMessage;
        // Local tab: delete-from-source is forced on and its checkbox hidden. Cloud tab: the user
        // chooses, starting unchecked. Tags tab: the message names the current tag.
        switch (mContext.mApplication.getCurrentTabName()) {
            case LOCAL:
                deleteMessage = R.string.dialog_message_delete_from_local_gallery;
                chConfirmDeleted.setChecked(true);
                chConfirmDeleted.setVisibility(View.GONE);
                tvMessage.setText(deleteMessage);
                break;
            case CLOUD:
                chConfirmDeleted.setChecked(false);
                deleteMessage = R.string.dialog_message_delete_from_gcloud;
                tvMessage.setText(deleteMessage);
                break;
            case TAGS:
                sDeleteMessage = String.format(mContext.getString(R.string.dialog_message_delete_from_tags_gallery), mContext.mApplication.getTagsItem().tagName);
                chConfirmDeleted.setChecked(false);
                tvMessage.setText(sDeleteMessage);
            default:
                break;
        }
        // Runs after the switch, so it overrides the local tab's forced check: when isMainDevice
        // is false, delete-from-source is always off and hidden.
        if (!mContext.mUtility.isMainDevice()) {
            chConfirmDeleted.setChecked(false);
            chConfirmDeleted.setVisibility(View.GONE);
        }

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The checkbox state read at click time becomes the delete-from-source flag.
                startDelete(chConfirmDeleted.isChecked());
            }
        };
        builder.contentView(view).title(mContext.getString(android.R.string.dialog_alert_title)).positiveAction(mContext.getString(android.R.string.yes)).negativeAction(mContext.getString(android.R.string.no));

        mConfirmDeleteDialog = DialogFragment.newInstance(builder);
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(), null);

    }

    /**
     * Collect selected files to delete and note whether any of them is on the sd card
     */

    private void prepareBeforeDelete() {
        // Keyed by file path. The same path selected in two lists is deleted once, and the
        // FileInfo from the later list (images, then videos, then music) is the one kept.
        mFilesToDelete = new HashMap<>();
        mIsContainsSdcardFiles = false;
        ArrayList<FileInfo> listFiles = new ArrayList<>();
        listFiles.addAll(mImagesSelected);
        listFiles.addAll(mVideosSelected);
        listFiles.addAll(mMusicsSelected);

        for (FileInfo oFileInfo : listFiles) {
            String sFilePath = oFileInfo.getFilePath();
            // The sd card test is skipped when no sd card path is known. The flag, cleared for each
            // delete, stays true once any selected path lies under that path.
            if (!isNullOrEmpty(mSdCardPath)) {
                // The test is a substring match anywhere in the path, not a prefix match.
                if (!mIsContainsSdcardFiles && sFilePath.contains(mSdCardPath)) {
                    mIsContainsSdcardFiles = true;
                }
            }
            mFilesToDelete.put(sFilePath, oFileInfo);
        }


    }


    /**
     * An empty selection finishes at once through the callback, and no task is created.
     */
    private void startDelete(boolean isChecked) {
        prepareBeforeDelete();
        if (mFilesToDelete.isEmpty()) {
            mCallBackTimelineOperations.onOperationDeleteFinished();
        } else {
            mDeleteFilesTimeLine = new DeleteFilesTimeLine(mContext, mCallBackTimelineOperations);
            mDeleteFilesTimeLine.setFilesDeleted(mFilesToDelete);
            mDeleteFilesTimeLine.setIsDeleteFromSource(isChecked);
            // The access dialog appears only when deleting from source, some path is on the sd
            // card and no storage permission is held; otherwise the task starts at once. In the
            // dialog case the task stays prepared and nothing is deleted until
            // callBackAccessSdcard runs.
            if (isChecked && mIsContainsSdcardFiles && !DocumentPikerUtil.isTakePermissions()) {
                showDialogAccessSdCard();
            } else {
                mDeleteFilesTimeLine.start();
            }

        }
    }

    /**
     * Show sd card files access permission dialog
     */
    private void showDialogAccessSdCard() {
        View view = mContext.mInflater.inflate(R.layout.dialog_access_sdcard_lolipop, null);
        final TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        tvMessage.setText(mContext.getString(R.string.dialog_message_access_sd_card, mSdCardPath));

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight_Large_Width) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Opens the storage access picker; the delete itself waits for
                // callBackAccessSdcard.
                DocumentPikerUtil.triggerStorageAccessFramework(mContext);

            }

        };
        builder.contentView(view).title(mContext.getString(android.R.string.dialog_alert_title)).positiveAction(mContext.getString(android.R.string.yes)).negativeAction(mContext.getString(android.R.string.no));

        mConfirmDeleteDialog = DialogFragment.newInstance(builder);
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(), null);

    }

    /**
     * Start delete process when sd card access token granted
     */
    public void callBackAccessSdcard() {
        // Precondition: startDelete must already have created the task, because before any delete
        // mDeleteFilesTimeLine is null.
        mDeleteFilesTimeLine.start();
    }


    public void restore() {
        mContext.startTrackEvent(R.string.event_name_download_original);
        boolean isConnected = bAnyConnectioAvialble(mContext);
        // Without a connection nothing is queued and the selection is left unchanged.
        if (!isConnected) {
            Toast.makeText(mContext, R.string.toast_no_internet_connection,
                    Toast.LENGTH_SHORT).show();
        } else {
            mFilesRestore = new ArrayList<>();
            // Only files with a remote path and no matching copy in the download folder are added;
            // the rest are skipped.
            addSelectedFilesToRestoreList(mImagesSelected);
            addSelectedFilesToRestoreList(mVideosSelected);
            addSelectedFilesToRestoreList(mMusicsSelected);
            if (mFilesRestore.isEmpty()) {
                Toast.makeText(mContext, R.string.toast_files_exist, Toast.LENGTH_LONG).show();
            } else {
                // Example: if 3 files are selected and 1 is already downloaded, 2 are restored, so
                // the partial toast shows before queuing.
                if (mFilesRestore.size() != (mImagesSelected.size() + mVideosSelected.size() + mMusicsSelected.size())) {
                    Toast.makeText(mContext, R.string.toast_some_files_exist, Toast.LENGTH_LONG).show();
                }
                // Locks the application's shared job map so that each id's check and put happen
                // together; an id that is already present is not queued again.
                synchronized (mContext.mApplication.mDownloadingVideosJobs) {
                    for (FileInfo fileInfo : mFilesRestore) {

                        DownloadVideoJobType jobType = DownloadVideoJobType.ORIGINAL;
                        int jobId = DownloadVideoJob.getJobId(fileInfo, jobType);
                        if (!mContext.mApplication.mDownloadingVideosJobs.containsKey(jobId)) {
                            DownloadVideoJob job = new DownloadVideoJob(mContext, fileInfo, jobType, jobId);
                            mContext.mApplication.getVideoJobManager().addJob(job);
                            mContext.mApplication.mDownloadingVideosJobs.put(jobId, job);
                        }

                    }
                }

                // Completion is reported through the share-finished callback once the jobs are
                // queued, not when their downloads end.
                mCallBackTimelineOperations.onOperationShareFinished();
            }
        }

    }


    private void addSelectedFilesToRestoreList(ArrayList<FileInfo> files) {
        for (FileInfo fileInfo : files) {
            if (!isNullOrEmpty(fileInfo.getRemotePath()) && isFileNotExistInDownloadFolder(fileInfo)) {
                // Side effect: the selected FileInfo's file path is overwritten with the
                // base64-decoded remote path minus its first character.
                fileInfo.setFilePath(sDecodeBase64(fileInfo.getRemotePath()).substring(1));
                mFilesRestore.add(fileInfo);
            }
        }
    }

    /**
     * Returns true when the download-folder file with this name is missing or its length differs
     * from the recorded size. A size mismatch also deletes the stale file; for a missing file,
     * File.length() is 0. Example: a 1,000-byte local copy of a 2,000-byte entry is deleted, and
     * the entry counts as not present.
     */
    private boolean isFileNotExistInDownloadFolder(FileInfo oFileInfo) {
        String sFileName = oFileInfo.getFileName();
        File dFile = new File(getDownloadFolder(), sFileName);
        boolean isNotExists = !dFile.exists();
        boolean isSizeMatched = dFile.length() == oFileInfo.getFileSize();
        if (!isSizeMatched)
            dFile.delete();
        return isNotExists || !isSizeMatched;
    }

    public void highlight(FileInfo fileInfo) {

        // Toggles one file from its current isHighlited state and does not notify the callback; on
        // the local and tags tabs only the add branch updates highlightSuccess.
        boolean isHighlight = fileInfo.isHighlited();
        switch (mTabName) {
            case LOCAL:
            case TAGS:
                if (isHighlight) {
                    List<FileInfo> mRemoveFavoritesList = new ArrayList<FileInfo>();
                    mRemoveFavoritesList.add(fileInfo);
                    mContext.mLocalMediaDBHandler.removeFavorites(mRemoveFavoritesList);
                } else {
                    highlightSuccess = mContext.mLocalMediaDBHandler.addFilesToFavorites(fileInfo);
                }

                break;
            case CLOUD:
                // Writes the inverted flag; the third argument is true when the file is not yet
                // uploaded, and the size is passed as text.
                mContext.mDatabaseProvider.updateHighlightedFile(fileInfo.getFilePath(), !isHighlight, !fileInfo.isUploaded(), String.valueOf(fileInfo.getFileSize()));
                break;
        }

    }

    // highlight files
    public void highlight() {
        mContext.startTrackEvent(R.string.event_name_highlight);
        // Each selected file is flipped on its own: highlighted ones are removed from favorites
        // and the rest are added, so a mixed selection swaps both groups.
        mFilesHighlight = new ArrayList<>();
        addSelectedFilesToHighlightList(mImagesSelected);
        addSelectedFilesToHighlightList(mVideosSelected);
        addSelectedFilesToHighlightList(mMusicsSelected);
        switch (mTabName) {
            case LOCAL:
            case TAGS:
                List<FileInfo> mRemoveFavoritesList = new ArrayList<FileInfo>();
                List<FileInfo> mAddFavoritesList = new ArrayList<FileInfo>();
                for (FileInfo fileInfo : mFilesHighlight) {
                    if (fileInfo.isHighlited()) {
                        mRemoveFavoritesList.add(fileInfo);
                    } else {
                        mAddFavoritesList.add(fileInfo);
                    }

                }
                // Database calls are skipped for empty groups; highlightSuccess changes only when
                // something was added.
                if (mRemoveFavoritesList.size() != 0)
                    mContext.mLocalMediaDBHandler.removeFavorites(mRemoveFavoritesList);
                if (mAddFavoritesList.size() != 0) {
                    highlightSuccess = mContext.mLocalMediaDBHandler.addFilesToFavorites(mAddFavoritesList);
                }


                break;
            case CLOUD:
                for (FileInfo file : mFilesHighlight) {
                    boolean isFileHighlighted = file.isHighlited();
                    mContext.mDatabaseProvider.updateHighlightedFile(file.getFilePath(), !isFileHighlighted, !file.isUploaded(), String.valueOf(file.getFileSize()));
                }
                break;
        }
        // The callback fires for every tab, including a tab outside these cases where nothing was
        // written.
        mCallBackTimelineOperations.onOperationHighlightFinished();
    }

    private void addSelectedFilesToHighlightList(ArrayList<FileInfo> files) {
        if (!files.isEmpty())
            mFilesHighlight.addAll(files);

    }

    /**
     * Shows the local success message when the given flag is true, and the failure message
     * otherwise.
     */
    public void checkHighlightState(boolean highlightSuccess) {
        if (highlightSuccess) {
            String message = mContext.getString(R.string.highlight_local_success_message);
            mContext.showToast(message);
        } else {
            String message = mContext.getString(R.string.highlight_local_failure_message);
            mContext.showToast(message);
        }
    }


    /**
     * With isDownloadFileFromUrl true, photos that have neither a file nor a cached large
     * thumbnail are fetched first, and share(false) runs afterwards. The false pass never fetches,
     * so the two passes cannot loop.
     */
    public void share(boolean isDownloadFileFromUrl) {
        mContext.startTrackEvent(R.string.event_name_share);
        // Needs at least one image, video or music file; record ids alone cannot be shared.
        boolean isActionSupported = isActionSupported();
        if (!isActionSupported) {
            mContext.showToast(R.string.toast_action_not_supported);
        } else {
            mFilesReadyToShare = new ArrayList<File>();
            mUnavailableImages = new ArrayList<FileInfo>();
            mShareDeletedFiles = false;
            // Fills mFilesReadyToShare in music, video, image order, which sets the order of the
            // URIs. Each call returns whether its list was non-empty, and that tells the intent
            // which media kinds it carries.
            boolean hasMusic = addFilesToShareList(mMusicsSelected, FolderQueryType.Music);
            boolean hasVideos = addFilesToShareList(mVideosSelected, FolderQueryType.Video);
            boolean hasImages = addFilesToShareList(mImagesSelected, FolderQueryType.Photos);


            // If any photo was queued for fetching, this pass hands over to the fetch task; the
            // files that were already ready are shared only in the later pass.
            if (mUnavailableImages.size() > 0 && isDownloadFileFromUrl) {
                mDownloadPhotosTask = new DownloadPhotosTask(mUnavailableImages);
                mDownloadPhotosTask.execute();

            } else {
                // With nothing ready, no sheet is shown, but the callback still fires and the
                // missing-files toast may still appear.
                if (!mFilesReadyToShare.isEmpty()) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (File file : mFilesReadyToShare) {
                        Uri uri = Uri.fromFile(file);
                        uris.add(uri);
                    }

                    final Intent shareIntent = IntentUtils.shareFiles(uris, hasImages, hasVideos, hasMusic);

                    showShareActions(shareIntent);

                }

                mCallBackTimelineOperations.onOperationShareFinished();
                if (mShareDeletedFiles)
                    Toast.makeText(mContext, R.string.toast_some_selected_files_are_not_available, Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Returns true for any non-empty list, even if none of its files is found. A file is ready
     * only when it exists at its path with exactly the recorded size; otherwise a fallback is
     * tried, and if that fails mShareDeletedFiles is set. Example: a photo recorded as 2,000 bytes
     * but 1,500 on disk falls back to its cached large thumbnail.
     */
    private boolean addFilesToShareList(ArrayList<FileInfo> files, FolderQueryType queryType) {
        boolean result = false;
        if (files.isEmpty()) {
            result = false;
        } else {
            result = true;
            for (FileInfo fileInfo : files) {
                String path = fileInfo.getFilePath();
                File file = new File(path);
                if (file.exists() && file.length() == fileInfo.getFileSize()) {
                    mFilesReadyToShare.add(file);
                } else {
                    File fileShare = getAvailableFilePath(fileInfo, queryType);
                    if (fileShare != null && fileShare.exists()) {
                        mFilesReadyToShare.add(fileShare);
                    } else {
                        mShareDeletedFiles = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Prefers the physical path and falls back to the file path; if both are empty it returns
     * null. Photos map to the cached large thumbnail, and a missing thumbnail is queued in
     * mUnavailableImages and null is returned. Videos map to the path VideoView derives, and music
     * gets null.
     */
    private File getAvailableFilePath(FileInfo fileInfo, FolderQueryType queryType) {
        File fileShare = null;
        String path = fileInfo.getPhysicalFilePath();
        if (isNullOrEmpty(path)) {
            path = fileInfo.getFilePath();
        }
        if (!isNullOrEmpty(path)) {
            switch (queryType) {
                case Photos:
                    File thumbFile = mFileCacheUtility.getUriThumb(fileInfo, PhotoType.LARGE);
                    if (thumbFile.exists()) {
                        fileShare = thumbFile;
                    } else {
                        mUnavailableImages.add(fileInfo);
                    }
                    break;
                case Video:
                    String pathVideo = VideoView.getVideoFilePath(mContext, path);
                    fileShare = new File(pathVideo);
                    break;
            }
        }
        return fileShare;
    }


    private void shareData(final Intent shareIntent) {
        View view = mContext.mInflater.inflate(R.layout.dialog_share_list, null);
        ListView listViewShare = (ListView) view.findViewById(R.id.list_view_share);
        final List<ResolveInfo> activityList = mPackageManager.queryIntentActivities(shareIntent, 0);

        listViewShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mShareDialog.dismiss();
                ActivityInfo activity = activityList.get(position).activityInfo;
                ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.setComponent(componentName);
                mContext.startActivity(shareIntent);
                try {
                    @SuppressWarnings("unused")
                    ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(activity.applicationInfo.packageName, 0);

                } catch (NameNotFoundException e) {

                }

            }
        });

        listViewShare.setAdapter(new ShareAdapter(mContext, activityList));
        listViewShare.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;

            }
        });
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight_Large);
        builder.contentView(view).title(mContext.getString(R.string.dialog_title_share));
        mShareDialog = DialogFragment.newInstance(builder);
        mShareDialog.show(mContext.getSupportFragmentManager(), null);

    }

    /**
     * Shows the apps from getResolveInfoItemsSorted in a grid sheet. Each item's id is its index,
     * so the click's which selects the matching ResolveInfo.
     */
    private void showShareActions(final Intent shareIntent) {
        final BottomSheet.Builder builder = new BottomSheet.Builder(mContext).grid().title(mContext.getString(R.string.dialog_share_title_share_to)).limit(com.cocosw.bottomsheet.R.integer.bs_initial_grid_row);
        PackageManager pm = mContext.getPackageManager();
        final List<ResolveInfo> list = getResolveInfoItemsSorted(mContext, shareIntent);
        for (int i = 0; i < list.size(); i++) {
            builder.sheet(i, list.get(i).loadIcon(pm), list.get(i).loadLabel(pm));
        }
        builder.listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo activity = list.get(which).activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Clones the intent so that setting a component for one choice leaves the original
                // intent untouched; NEW_TASK starts the target in its own task.
                Intent newIntent = (Intent) shareIntent.clone();
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                newIntent.setComponent(name);
                mContext.startActivity(newIntent);
            }
        });
        builder.show();
    }

    /**
     * Fetches large thumbnails for photos that could not be shared, on a background thread under a
     * cancelable spinner. When the loop finishes uncancelled with a connection, share(false) runs
     * again on the UI thread.
     */
    private class DownloadPhotosTask extends AsyncTask<String, String, String> {
        private List<FileInfo> mPhotos = new ArrayList<FileInfo>();
        private DownloadImage mDownloadFile;
        private ProgressDialog mProgressDialog;
        /**
         * mIsCancel is set on the UI thread by the dialog's cancel listener and checked before
         * each photo; downloadSuccess stays false unless the loop completes.
         */
        private boolean mIsCancel = false, downloadSuccess = false;

        public DownloadPhotosTask(List<FileInfo> photos) {
            mPhotos = photos;
        }

        @Override
        protected String doInBackground(String... params) {
            boolean isConnected = bAnyConnectioAvialble(mContext);
            if (isConnected) {
                for (FileInfo photo : mPhotos) {
                    // A cancel stops the loop before the next photo; the download already started
                    // is stopped in onCancelled.
                    if (!mIsCancel) {
                        String downloadUrl;
                        File photoFile = mFileCacheUtility.getUriThumb(photo, PhotoType.LARGE);
                        downloadUrl = photo.getLargeThumbURL() + "&DeviceID=" + photo.getDeviceId();

                        mDownloadFile = new DownloadImage(mContext, photo, photoFile, PhotoType.LARGE);
                        // Only the latest DownloadImage is kept, and it is the one onCancelled
                        // stops.
                        mDownloadFile.start();
                    } else {
                        return null;
                    }

                }
                downloadSuccess = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideShareProgressDialog();
            // Checks connectivity again, so a connection lost during the fetch shows a toast
            // instead of starting a second share pass.
            boolean isConnected = bAnyConnectioAvialble(mContext);
            if (!isConnected) {
                Toast.makeText(mContext, R.string.toast_no_internet_connection,
                        Toast.LENGTH_LONG).show();
            } else {
                if (downloadSuccess) {
                    share(false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showShareProgressDialog();

        }

        /**
         * After a cancel, AsyncTask runs onCancelled instead of onPostExecute, so the spinner is
         * hidden here and no share pass follows.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideShareProgressDialog();
            if (mDownloadFile != null)
                mDownloadFile.stopDownloads();
        }

        /**
         * The reference is cleared only when the dialog is showing.
         */
        private void hideShareProgressDialog() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {

                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        private void showShareProgressDialog() {
            // Hiding any earlier dialog first keeps at most one spinner on screen.
            hideShareProgressDialog();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.dialog_title_fetching));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back press cancels the fetch; touches outside the dialog do not.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsCancel = true;
                    // Cancels through the outer field, which share() set to this task.
                    if (mDownloadPhotosTask != null) {
                        mDownloadPhotosTask.cancel(true);
                    }
                }
            });
            mProgressDialog.show();

        }
    }

    /**
     * Seeds the tag table from the suggested_tags array with ids starting at 1: the first entry
     * gets id 1, the third gets id 3.
     */
    private void insertTags() {
        String[] tagList = mContext.getResources().getStringArray(R.array.suggested_tags);
        for (int i = 0; i < tagList.length; i++) {

            Tag tag = new Tag(i + 1, tagList[i]);
            tDBHelper.addTag(tag);
        }
    }

    private int containsPath(List<FileInfo> filesTagged, String path) {
        int id = 0;
        for (FileInfo fileInfo : filesTagged) {
            if (fileInfo.getFilePath().equals(path)) {
                id = fileInfo.getFileID();
                break;
            }

        }
        return id;
    }

    public void tag() {
        mContext.startTrackEvent(R.string.event_name_tag);
        // Suggested tags are inserted only when the Tags table is empty, so existing tags are
        // never duplicated by this call.
        int count = (int) tDBHelper.getTableCount("Tags");
        if (count == 0) {
            insertTags();
        }
        boolean isActionSupported = isActionSupported();
        if (!isActionSupported) {
            mContext.showToast(R.string.toast_action_not_supported);
        } else {
            // Only images and videos go to the dialog; music counts toward the support check but
            // is not added to the list.
            mFilesToTag = new ArrayList<>();
            addSelectedFilesToTagsList(mImagesSelected);
            addSelectedFilesToTagsList(mVideosSelected);

            TagsDialog tDialog = new TagsDialog(mContext, mFilesToTag, mCallBackTimelineOperations);
            tDialog.showTagsDialog();
        }


    }

    private void addSelectedFilesToTagsList(ArrayList<FileInfo> files) {
        if (!files.isEmpty())
            mFilesToTag.addAll(files);
    }

    /**
     * True when any media list is non-empty; contacts, messages and call logs do not count.
     */
    private boolean isActionSupported() {
        return !mImagesSelected.isEmpty() || !mVideosSelected.isEmpty() || !mMusicsSelected.isEmpty();

    }

    /**
     * Prints the large thumbnail found in the image loader's disk cache, titled with the file name
     * minus its extension: "beach.jpg" gives "beach", while ".nomedia" keeps its full name because
     * a dot at index 0 is not treated as an extension. Any exception shows a toast instead.
     */
    public void printImg(FileInfo oFileInfo) {

        mContext.startTrackEvent(R.string.event_name_print);

        try {
            File file = DiscCacheUtil.findInCache(oFileInfo.getLargeThumbURL(), mImageLoader.getDiscCache());
            Uri imgUri = Uri.fromFile(file);
            String sFileName = oFileInfo.getFileName();
            int lastIndex = sFileName.lastIndexOf(".");
            if (lastIndex > 0) {
                sFileName = sFileName.substring(0, lastIndex);
            }

            PrintHelper printHelper = new PrintHelper(mContext);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(sFileName, imgUri);

        } catch (Exception e) {
            mContext.showToast("Can't print image");
        }
    }

    /**
     * Completion callbacks; this class calls the share, delete and highlight ones directly and
     * passes the listener on to DeleteFilesTimeLine and TagsDialog.
     */
    public interface CallBackTimelineOperations {
        void onOperationShareFinished();

        void onOperationDeleteFinished();

        void onOperationTagFinished();

        void onOperationHighlightFinished();

    }

}
