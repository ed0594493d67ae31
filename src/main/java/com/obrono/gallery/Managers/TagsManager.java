/*
 * Shows a dialog for renaming or deleting one tag and applies the choice through the activity's
 * tag database handler. showManagerDialog stores the case and item in fields, then builds the
 * dialog view and a builder. The builder's positive button calls handleWhenOkButtonClicked with
 * the stored case. That method reads the edit field, writes to the database, then calls the
 * registered listener so the caller can refresh. The listener must be set before the positive
 * button is pressed, because both successful paths call it directly.
 */
package com.obrono.gallery.Managers;

import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.Tag;
import com.obrono.gallery.Libraries.Material.app.DialogFragment;
import com.obrono.gallery.Libraries.Material.app.SimpleDialog;
import com.obrono.gallery.Libraries.Material.widget.EditText;
import com.obrono.gallery.Libraries.Material.widget.TextView;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.Utility.GSUtilities;

import java.util.List;

public class TagsManager {

    private BaseActivity mContext;
    private OnTagManagerOperationsListener mOnTagManagerOperationsListener;
    private DialogFragment mDialog;
    private TagsAdapter.TagsItem mItem;

    private TextView mTvMessage;
    private EditText mEtTagName;
    private SimpleDialog.Builder mBuilder;
    /**
     * Holds the case from the latest showManagerDialog call. The button callbacks read this field
     * rather than the method parameter, so they act on the dialog shown last.
     */
    private int mManagerCase;

    public static final int MANAGER_CASE_EDIT = 1;
    public static final int MANAGER_CASE_DELETE = 2;

    public TagsManager(BaseActivity context) {
        mContext = context;
    }

    public void showManagerDialog(final int managerCase, final TagsAdapter.TagsItem item) {
        mManagerCase = managerCase;
        mItem = item;

        // A dialog left from an earlier call is dismissed before mDialog is replaced, so only one
        // manager dialog is open at a time.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        View view = mContext.mInflater.inflate(R.layout.dialog_tags_manager, null);
        mTvMessage = (TextView) view.findViewById(R.id.tv_dialog_tags_manager);
        mEtTagName = (EditText) view.findViewById(R.id.et_dialog_tags_manager);

        switch (managerCase) {

            case MANAGER_CASE_EDIT:
                mTvMessage.setVisibility(View.GONE);
                // The current title is prefilled and the cursor moved to its end; for a title
                // "Trip" the selection becomes 4.
                mEtTagName.setText(mItem.title);
                mEtTagName.setSelection(mEtTagName.getText().length());
                mEtTagName.setVisibility(View.VISIBLE);

                // The builder keeps the base positive-button behaviour and then runs the database
                // step for the stored case.
                mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight_Large_Width) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        handleWhenOkButtonClicked(mManagerCase);
                    }
                };
                mBuilder.positiveAction(mContext.getString(R.string.tags_dialog_ok))
                        .negativeAction(mContext.getString(R.string.tags_dialog_cancel));
                break;

            case MANAGER_CASE_DELETE:
                mTvMessage.setVisibility(View.VISIBLE);
                mEtTagName.setVisibility(View.GONE);

                mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight_Large_Width) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        handleWhenOkButtonClicked(mManagerCase);
                    }
                };
                mBuilder.positiveAction(mContext.getString(R.string.dialog_tags_manager_btn_yes))
                        .negativeAction(mContext.getString(R.string.dialog_tags_manager_btn_no));
                break;

            default:
                break;
        }

        // Content view and title are applied to whichever builder the switch above created.
        mBuilder.contentView(view).title(mContext.getString(android.R.string.dialog_alert_title));

        mDialog = DialogFragment.newInstance(mBuilder);
        mDialog.show(mContext.getSupportFragmentManager(), null);
    }

    private void handleWhenOkButtonClicked(int managerCase) {
        switch (managerCase) {
            case MANAGER_CASE_EDIT:
                // Trimming happens before the duplicate check, so "  Trip " matches an existing
                // tag named "trip".
                String newTagName = mEtTagName.getText().toString();
                newTagName = newTagName.trim();

                // check if there is already a tag with this name
                List<Tag> tags = mContext.mTagsDBHandler.getTags();
                boolean found = false;
                // Every other tag is compared case-insensitively and tags with a null name are
                // skipped. The tag being edited is excluded, so keeping its name or changing only
                // its letter case is allowed.
                for (Tag check : tags) {
                    if (check.getTagID() != mItem.tagId && check.getTagName() != null
                            && check.getTagName().equalsIgnoreCase(newTagName)) {
                        found = true;
                        break;
                    }
                }
                // On a clash the method shows a toast and returns without writing, and the
                // listener is not notified.
                if (found) {
                    mContext.showToast(mContext.getString(R.string.toast_tag_already_exists));
                    return;
                }

                // A name that is empty after trimming, such as whitespace only, is rejected with a
                // toast instead of being saved.
                if (!GSUtilities.isNullOrEmpty(newTagName)) {
                    mContext.mTagsDBHandler.editTag(newTagName, mItem.tagId);
                    mOnTagManagerOperationsListener.onTagOperationFinished();
                } else {
                    mContext.showToast(mContext.getString(R.string.dialog_tags_manager_edit_text_empty));
                }

                break;

            case MANAGER_CASE_DELETE:
                // Deletion goes by id alone; the dialog's yes button is the only confirmation
                // step.
                mContext.mTagsDBHandler.deleteTag(mItem.tagId);
                mOnTagManagerOperationsListener.onTagOperationFinished();
                break;

            default:
                break;
        }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier listener.
     */
    public void setOnTagManagerOperationsListener(OnTagManagerOperationsListener listener) {
        this.mOnTagManagerOperationsListener = listener;
    }

    public interface OnTagManagerOperationsListener {
        void onTagOperationFinished();
    }
}
