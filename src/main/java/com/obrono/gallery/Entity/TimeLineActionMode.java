/*
 * Runs the contextual action bar for multi-select on a timeline. Callers toggle items through
 * addRemoveFile, which forwards each toggle to a TimelineOperations instance by item type and then
 * shows the selected count as the bar title. Menu clicks start the chosen bulk operation, and
 * TimelineOperations reports completion through the CallBackTimelineOperations methods here, which
 * end the mode and, for most operations, ask the listener to refresh. mIsStart guards both start
 * and finish, so repeated starts reuse the open bar and repeated finishes clear the selection and
 * notify the listener once.
 */
package com.obrono.gallery.Entity;

import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration.FolderQueryType;

public class TimeLineActionMode implements ActionMode.Callback, TimelineOperations.CallBackTimelineOperations {
    /**
     * Holds the current selection and runs the bulk operations; it reports back to this object,
     * which the constructor registers as its callback.
     */
    public TimelineOperations mTimelineOperations;
    private BaseActivity mContext;
    private ActionMode mActionMode;
    private boolean mSelectionMode;
    /**
     * True from start until finish; it decides whether start opens a new bar and whether finish
     * does anything.
     */
    private boolean mIsStart;
    private OnExitSelectionMode mOnExitSelectionMode;

    public TimeLineActionMode(BaseActivity context, OnExitSelectionMode onExitSelectionMode) {
        mContext = context;
        mTimelineOperations = new TimelineOperations(mContext);
        mTimelineOperations.setCallBackTimelineOperations(this);
        mOnExitSelectionMode = onExitSelectionMode;
        mSelectionMode = false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mContext.startTrackEvent(R.string.event_name_enable_selection_mode);
        mContext.getMenuInflater().inflate(R.menu.timeline_action_mode, menu);

        // On the local tab the download action is dropped; on the cloud tab highlight stays only
        // on the main device.
        if (mContext.mApplication.isTabLocal()) {
            menu.removeItem(R.id.download);
        }

        if (mContext.mApplication.isTabCloud()) {
            if (!mContext.mUtility.isMainDevice()) {
                menu.removeItem(R.id.highlight);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so the items set in
        // onCreateActionMode stay as they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Item id 1 runs even with nothing selected, since it only ends the mode; every other
        // action needs at least one selected item, else a toast is shown and nothing runs.
        if (item.getItemId() == 1 || mTimelineOperations.getCount() != 0)
            switch (item.getItemId()) {
                case 1:
                    finish();
                    break;
                case R.id.tag:
                    mTimelineOperations.tag();
                    break;
                case R.id.highlight:
                    mTimelineOperations.highlight();
                    break;
                case R.id.delete:
                    mTimelineOperations.delete();
                    break;
                case R.id.download:
                    mTimelineOperations.restore();
                    break;
                case R.id.share:
                    mTimelineOperations.share(true);
                    break;
            }
        else {
            Toast.makeText(mContext, R.string.toast_there_are_no_items_selected, Toast.LENGTH_LONG).show();
        }
        // The click is always reported as handled, including the empty-selection case.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference first keeps finish from calling finish on a mode the framework is
        // already destroying.
        mActionMode = null;
        finish();
    }

    /**
     * Items chosen by FileInfo pass an id of 0.
     */
    public void addRemoveFile(FileInfo fileInfo) {
        FolderQueryType folderQueryType = FolderQueryType.getType(fileInfo.getFileType());
        addRemoveFile(folderQueryType, fileInfo, 0);
    }

    /**
     * Items chosen by id pass no FileInfo.
     */
    public void addRemoveFile(FolderQueryType folderQueryType, long id) {
        addRemoveFile(folderQueryType, null, id);
    }

    /**
     * Contacts, SMS and CallLog toggle by id; Photos, Music and Video toggle by FileInfo, so the
     * overload used must match the type. Any other type toggles nothing but still refreshes the
     * bar.
     */
    private void addRemoveFile(FolderQueryType folderQueryType, FileInfo fileInfo, long id) {
        switch (folderQueryType) {
            case Contacts:
                mTimelineOperations.addRemoveContacts(id);
                break;
            case SMS:
                mTimelineOperations.addRemoveMessage(id);
                break;
            case CallLog:
                mTimelineOperations.addRemoveCalls(id);
                break;
            case Photos:
                mTimelineOperations.addRemoveImage(fileInfo);
                break;
            case Music:
                mTimelineOperations.addRemoveMusic(fileInfo);
                break;
            case Video:
                mTimelineOperations.addRemoveVideo(fileInfo);
                break;
        }
        startActionMode();
    }

    public void startActionMode() {
        // The count is read after the toggle, so the title matches it; e.g. a third selected item
        // gives the title "3". A negative count ends selection instead, while zero still shows
        // "0".
        int totalCounter = mTimelineOperations.getCount();
        start();
        if (totalCounter < 0) {
            finish();
        } else {
            mActionMode.setTitle(String.valueOf(totalCounter));
        }
    }


    private void start() {
        // A new bar is requested only when none is open or the mode was finished; otherwise a
        // toggle just retitles the existing bar.
        if (mActionMode == null || !mIsStart) {
            mIsStart = true;
            setSelectionMode(true);
            mActionMode = mContext.startSupportActionMode(this);
        }

        // Runs on every call: after 100 ms the bar title, found by the support-library id, is
        // turned white; if that view is not found nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView textViewTitle = (TextView) mContext.findViewById(android.support.design.R.id.action_bar_title);
                if (textViewTitle != null)
                    textViewTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }, 100);
    }

    public void finish() {
        if (mIsStart) {
            // The selection is cleared before the listener hears that selection has ended.
            mTimelineOperations.reset();
            mIsStart = false;
            setSelectionMode(false);
            if (mActionMode != null) {
                // mIsStart is already false here, so the onDestroyActionMode this triggers reaches
                // finish again and returns at once.
                mActionMode.finish();
                mActionMode = null;
            }
            mOnExitSelectionMode.onExitSelectionMode();
        }
    }

    public boolean isSelectionEnable() {
        return mSelectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * Delete, highlight and tag change the shown data, so these also ask the listener to refresh;
     * share only ends the mode.
     */
    @Override
    public void onOperationDeleteFinished() {
        finish();
        mOnExitSelectionMode.refreshUi();
    }

    @Override
    public void onOperationHighlightFinished() {
        finish();
        mOnExitSelectionMode.refreshUi();
    }

    @Override
    public void onOperationTagFinished() {
        finish();
        mOnExitSelectionMode.refreshUi();
    }

    @Override
    public void onOperationShareFinished() {
        finish();
    }

    public interface OnExitSelectionMode {
        void onExitSelectionMode();

        void refreshUi();
    }
}
