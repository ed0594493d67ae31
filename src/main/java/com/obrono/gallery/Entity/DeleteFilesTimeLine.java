/*
 * Deletes a selected set of files, keyed by path, on a background thread while a non-cancelable
 * progress dialog is shown. doInBackground branches on the current tab. Local deletes each file
 * from the cache, the disk and the media store. Tags does the same when deleting from source;
 * otherwise it only unlinks the files from the selected tag and stops. Cloud marks the rows
 * pending deleted, starts DeleteFileService and deletes local copies when deleting from source.
 * Every other path then drops the files' tag and favourite records, and onPostExecute closes the
 * dialog, notifies the callback and warns when a file could not be deleted.
 */
package com.obrono.gallery.Entity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Service.DeleteFileService;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.FileUtil;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeleteFilesTimeLine extends CustomAsyncTask implements MediaScanner.OnMediaScannerFinished {
	private static final int TIMEOUT_TO_CANCEL_DIALOG = 60_000;
	/**
	 * Maps each path to its file info for the selection; setFilesDeleted replaces the map, and
	 * setFilesIsDeleted empties it as it marks each entry deleted in the database.
	 */
	private HashMap<String, FileInfo> mFilesDeleted;
	private boolean mIsDeleteFromSource;
	private FileCacheUtility mFileCacheUtility;
	private MediaScanner mMediaScanner;
	/**
	 * Paths actually removed from disk, collected by deleteFile and handed to the media scanner.
	 */
	private List<String> mListFilesDeleted;
	private boolean isMediaScannerFinished = false;
	private ProgressDialog mDialogProgressBar;
	private BaseActivity mContext;
	private G9FileGenerator mFileGenerator;
    private TimelineOperations.CallBackTimelineOperations mCallBackTimelineOperations;
	/**
	 * Only ever goes from false to true, once any existing file fails to delete; it decides
	 * whether the warning toast is shown.
	 */
	private boolean mIsSomeFilesCantDeleted;

    public DeleteFilesTimeLine(BaseActivity context, TimelineOperations.CallBackTimelineOperations callBackTimelineOperations) {
		mContext = context;
		mFilesDeleted = new HashMap<>();
		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		mMediaScanner = new MediaScanner(mContext, this);
		mListFilesDeleted = new ArrayList<>();
		mFileGenerator = G9FileGenerator.getInstance(mContext);
		mCallBackTimelineOperations = callBackTimelineOperations;
		seUptDialog();
	}

	private void seUptDialog() {
		View view = mContext.mInflater.inflate(R.layout.dialog_waiting, null);
		mDialogProgressBar = new ProgressDialog(mContext);
		mDialogProgressBar.setView(view);
		mDialogProgressBar.setMessage(mContext.getString(R.string.dialog_message_please_wait));
		// Neither the back key nor an outside touch closes the dialog, so it stays until
		// onPostExecute dismisses it.
		mDialogProgressBar.setCancelable(false);
		mDialogProgressBar.setCanceledOnTouchOutside(false);
	}

    public void setFilesDeleted(HashMap<String, FileInfo> mFilesDeleted){
        this.mFilesDeleted = mFilesDeleted;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialogProgressBar.show();
	}

	@Override
	protected void doInBackground() {
		switch (mContext.mApplication.getCurrentTabName()) {
			case LOCAL:
				handleDeleteLocalTab();
				break;
			case TAGS:
				if (mIsDeleteFromSource) {
					handleDeleteLocalTab();
				} else {
					ArrayList<FileInfo> arrlstFileInfo = new ArrayList<>();
					arrlstFileInfo.addAll(mFilesDeleted.values());
					vRemoveFilesFromSelectedTag(arrlstFileInfo);
					// Returning here skips the tag and favourite cleanup below, since the files
					// stay on the device and only their link to the selected tag goes.
					return;
				}
				break;
			case CLOUD:
				handleDeleteCloudTab();
				break;
		}
		ArrayList<FileInfo> arrlstFileInfo = new ArrayList<>();
		arrlstFileInfo.addAll(mFilesDeleted.values());
	    vHandleDeletedFilesOnTaggingandFavorites(arrlstFileInfo);
	}

	private void handleDeleteLocalTab() {
		for (String path : mFilesDeleted.keySet()) {
			FileInfo fileInfo = mFilesDeleted.get(path);
			deleteFile(fileInfo);
		}
		startScanner();
	}

	private void handleDeleteCloudTab() {
		// Rows are flagged before the service starts; the intent carries only the device id and
		// the source flag, not the file list.
		setFilesIsPendingDeleted();
		Intent intent = new Intent(mContext, DeleteFileService.class);
		intent.putExtra("device_id", mContext.mUtility.getCurrentDeviceId());
		intent.putExtra("delete_source", mIsDeleteFromSource);
		mContext.startService(intent);
		startScanner();
	}

	private void setFilesIsPendingDeleted() {
		Set<String> keys = new HashSet<>();
		keys.addAll(mFilesDeleted.keySet());
		FileInfo fileInfo;
		for (String key : keys) {
			fileInfo = mFilesDeleted.get(key);
			fileInfo.setIsFolder(false);
			fileInfo.setIsLatestVersion(false);
			mContext.mDatabaseProvider.updateDeletedFile(fileInfo, Enumeration.FileFlags.PendingDeleted, false, false);
			// if the source file is kept, record its path as deleted
			if (!mIsDeleteFromSource) {
				// The path is lower-cased with the default locale before it is stored.
				mContext.mDatabaseProvider.insertItemDeleted(fileInfo.getFilePath().toLowerCase(Locale.getDefault()));
			} else {
				File filePhysical = new File(fileInfo.getFilePath());
				// check if file is the same version
				if (fileInfo.getFileSize() != filePhysical.length() && filePhysical.length() != 0)
					continue;
                // Reached when the recorded and disk sizes match, or when the disk length is 0, as
                // for a missing file. For example, recorded 2048 against 4096 on disk skips the
                // file, while 2048 against 2048 or against 0 deletes it.
                deleteFile(fileInfo);
			}
		}
	}

	private void startScanner() {
		// Starts true and is reset only when a scan is actually requested, that is when deleting
		// from source and at least one path left the disk; OnMediaScannerFinished sets it back.
		isMediaScannerFinished = true;
		if (mIsDeleteFromSource && !mListFilesDeleted.isEmpty()) {
			isMediaScannerFinished = false;
			mMediaScanner.scan(mListFilesDeleted);
		}
		mMediaScanner.unRegisterBrodcase();
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		mDialogProgressBar.dismiss();
		mCallBackTimelineOperations.onOperationDeleteFinished();
		// LOCAL and TAGS share one message, CLOUD has its own, and other tabs show nothing.
		if (mIsSomeFilesCantDeleted) {
			switch (mContext.mApplication.getCurrentTabName()) {
				case LOCAL:
				case TAGS:
					Toast.makeText(mContext, R.string.toast_failed_to_delete_some_files_local, Toast.LENGTH_LONG).show();
					break;
				case CLOUD:
					Toast.makeText(mContext, R.string.toast_failed_to_delete_some_files_cloud, Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	private void deleteFile(FileInfo fileInfo) {
		try {
			// The cache entry goes first, even when the file is no longer on disk; a missing file
			// counts neither as deleted nor as failed.
			mFileCacheUtility.deleteFileCashe(fileInfo);
			File file = new File(fileInfo.getFilePath());
			if (file.exists()) {
				boolean isFileDeleted = FileUtil.deleteFile(file);
				if (!mIsSomeFilesCantDeleted && !isFileDeleted) mIsSomeFilesCantDeleted = true;
				if (isFileDeleted) {
					mListFilesDeleted.add(file.getPath());
					// delete also from local DB
					if (fileInfo.isPhoto() || fileInfo.isVideo()) {
						// if there is a Uri use it to delete else use file
						Uri uri = fileInfo.getFileUri();
						if (uri == null) {
							// Without a Uri, the row id is looked up by path and appended to the
							// external files Uri; a failed lookup yields id 0.
							uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + getImageIDFromLocalDB(file.getPath()));
						}
						mContext.getContentResolver().delete(uri, null, null);
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so one failing file does not stop the loop over the rest.
			e.printStackTrace();
		}
	}
	
	public void setFilesIsDeleted() {
		setFilesIsDeleted(true);
	}

	public void setFilesIsDeleted(boolean ignore) {
		// Keys are copied first because the loop removes entries from mFilesDeleted, which would
		// break iteration over its live key set.
		Set<String> keys = new HashSet<>();
		keys.addAll(mFilesDeleted.keySet());
		FileInfo fileInfo;
		for (String key : keys) {
			fileInfo = mFilesDeleted.get(key);
			fileInfo.setIsFolder(false);
			fileInfo.setIsLatestVersion(false);
			mContext.mDatabaseProvider.updateDeletedFile(fileInfo, Enumeration.FileFlags.Deleted, false, ignore);
			synchronized (mFilesDeleted) {
				mFilesDeleted.remove(key);
			}
		}
	}

	/**
	 * Returns the media store _ID whose DATA column equals the path, or 0 when the query fails or
	 * no row matches; the cursor is closed in finally.
	 */
	private int getImageIDFromLocalDB(String sFilePath) {
		int imageId = 0;
		Uri uri;
		String[] imagesProjection;
		String Selection;
		Cursor cursorImages = null;
		try {
			uri = MediaStore.Files.getContentUri("external");
			imagesProjection = new String[] { MediaStore.Files.FileColumns._ID };
			// Only the row whose path equals the file's path is taken, so "/a/b.jpg" does not
			// match "/a/b.jpg2".
			Selection = MediaStore.Files.FileColumns.DATA + " = ?";
			cursorImages = mContext.getContentResolver().query(uri, imagesProjection, Selection, new String[] { sFilePath }, null);
			// The result is ignored: on an empty cursor getInt throws, the catch below takes it,
			// and 0 is returned.
			cursorImages.moveToFirst();
			imageId = cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Files.FileColumns._ID));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(cursorImages);
		}
		return imageId;
	}

	public void setIsDeleteFromSource(boolean isDeleteFromSource) {
		mIsDeleteFromSource = isDeleteFromSource;
	}

	@Override
	public void OnMediaScannerFinished() {
		isMediaScannerFinished = true;
	}
	
	private void vHandleDeletedFilesOnTaggingandFavorites(ArrayList<FileInfo> mListFilesInfoDeleted) {
		ArrayList<FileInfo> arrlstTaggedFiles = new ArrayList<>();
		ArrayList<FileInfo> arrlstFavouritesFiles = new ArrayList<>();
		// A file that is both highlighted and tagged lands in both lists, and each database call
		// is skipped when its list is empty.
		for (FileInfo ofile : mListFilesInfoDeleted) {
			if (ofile.isHighlited()) {
				arrlstFavouritesFiles.add(ofile);
			}
			if (ofile.isIsTagged()) {
				arrlstTaggedFiles.add(ofile);
			}
		}
		if (!arrlstTaggedFiles.isEmpty()) {
		    mContext.mTagsDBHandler.deleteFiles(arrlstTaggedFiles);
		}
		if (!arrlstFavouritesFiles.isEmpty()) {
            mContext.mTagsDBHandler.removeFavorites(arrlstFavouritesFiles);
		}
	}
	
	private void vRemoveFilesFromSelectedTag(ArrayList<FileInfo> mListFilesInfoDeleted)
    {
        StringBuilder mSelectedFilesBuilder = new StringBuilder();
        String prefix = "";
        for (FileInfo file : mListFilesInfoDeleted) {
            mSelectedFilesBuilder.append(prefix);
            // The prefix is empty for the first id only, so ids 5, 9 and 12 build "5,9,12"; an
            // empty selection leaves the builder empty.
            prefix = ",";
            mSelectedFilesBuilder.append(String.valueOf(file.getFileID()));
        }

        StringBuilder mSelectedTagsBuilder = new StringBuilder();
        mSelectedTagsBuilder.append(mContext.mApplication.getTagsItem().tagId);

        mContext.mTagsDBHandler.deleteFile(mSelectedFilesBuilder, mSelectedTagsBuilder, false);
    }
}
