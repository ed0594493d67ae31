/*
 * Lets the user change the tags of a set of selected files, showing a checklist of all stored tags
 * and a search field that can also name a new tag. The adapter is given the ids that
 * TagsUtils.getCommonElements returns from each file's tag list. Confirming closes the dialog and,
 * after a short delay, runs HandleTagging. Its background step either creates the typed tag and
 * links it to each file, or rewrites the file-tag links from the adapter's checked and unchecked
 * ids. The comma-joined id lists live in fields that resetClassMembers clears, so showTagsDialog
 * must run before confirming. The caller's callback fires when the task ends.
 */
package com.obrono.gallery.UI.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.Tag;
import com.obrono.gallery.Entity.TimelineOperations;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Adapter.TagsDialogAdapter;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.TagsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit Tags Dialog
 */

public class TagsDialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private Dialog mDialog;
	
	private ListView mTagsListView;

	private TagsDialogAdapter mListAdapter;
	private TagsDBHandler mDbHelper;

	private AutoCompleteTextView mEditText;
	private Button mBtnOk;

	/**
	 * Filled from the adapter when OK is handled; both lists go into the delete call, and the
	 * checked ones are also inserted again afterwards.
	 */
	private List<Integer> mCheckedTags;
	private List<Integer> mUnCheckedTags;
	private List<Integer> mCommonTagIds;
	private List<FileInfo> mSelectedFiles = new ArrayList<FileInfo>();

	private Context mContext;
	/**
	 * Comma-separated file ids, e.g. files 4 and 9 give "4,9"; built only in showTagsDialog and
	 * emptied by resetClassMembers.
	 */
	private StringBuilder mSelectedFilesBuilder;
	/**
	 * Holds the checked and unchecked tag ids joined in handleWhenEditTextEmpty, passed to
	 * deleteFile together with the file id list.
	 */
	private StringBuilder mCurrentTagIdsBuilder;
	private TimelineOperations.CallBackTimelineOperations mCallBackTimelineOperations;
	/**
	 * HandleTagging's constructor replaces this with a Handler on the Looper of the thread that
	 * constructs it.
	 */
	private Handler mHandler;

	public TagsDialog(Context context, List<FileInfo> mSelectedFiles,
			final TimelineOperations.CallBackTimelineOperations callBackTimelineOperations) {
		this.mContext = context;
		this.mSelectedFiles = mSelectedFiles;
		this.mCallBackTimelineOperations = callBackTimelineOperations;
		mDbHelper = new TagsDBHandler(context);
		mHandler = new Handler();
		resetClassMembers();
	}

	/**
	 * Allocates new lists and builders instead of appending to old ones, so a later save starts
	 * from nothing; this also empties the file id list that only showTagsDialog builds.
	 */
	private void resetClassMembers() {
		mCheckedTags = new ArrayList<Integer>();
		mUnCheckedTags = new ArrayList<Integer>();
		mCommonTagIds = new ArrayList<Integer>();
		mSelectedFilesBuilder = new StringBuilder();
		mCurrentTagIdsBuilder = new StringBuilder();
	}

	public void showTagsDialog() {

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mDialog.setContentView(R.layout.dialog_edit_tags);
		mDialog.setOnDismissListener(this);

		mEditText = (AutoCompleteTextView) mDialog
				.findViewById(R.id.autoCompleteTextView1);
		mTagsListView = (ListView) mDialog
				.findViewById(R.id.listView_dialog_edit_tags);
		mBtnOk = (Button) mDialog.findViewById(R.id.btn_dialog_edit_tags_ok);
		mBtnOk.setOnClickListener(this);
		mDialog.findViewById(R.id.btn_dialog_edit_tags_cancel)
				.setOnClickListener(this);

		mTagsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mTagsListView.setFocusableInTouchMode(true);
		mTagsListView.requestFocus();

		String prefix = "";
		List<List<Integer>> listOfAllSelectedFilesTags = new ArrayList<List<Integer>>();
		// prefix is empty for the first file only, so the ids are joined without a leading comma.
		for (FileInfo file : mSelectedFiles) {
			mSelectedFilesBuilder.append(prefix);

			List<Integer> list = mDbHelper.getTagIdsForSpecificFileId(file);
			listOfAllSelectedFilesTags.add(list);
			prefix = ",";
			mSelectedFilesBuilder.append(String.valueOf(file.getFileID()));
		}
		// Each file's tag list is collected first so getCommonElements sees all of them at once.
		// The result is passed to the adapter built below.
		mCommonTagIds.addAll(TagsUtils
				.getCommonElements(listOfAllSelectedFilesTags));

		// The list starts from the cursor over all tags; the text watcher below later swaps in
		// search result cursors.
		Cursor cursorAllTags = mDbHelper.getTagsFromCursor();
		mListAdapter = new TagsDialogAdapter(mContext, cursorAllTags,
				mCommonTagIds);

		mTagsListView.setAdapter(mListAdapter);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// count is the number of characters the edit inserted, so the label follows the
				// last edit: typing shows Add, and deleting one character of "ab" shows OK
				// although "a" remains.
				if (count != 0)
					mBtnOk.setText(R.string.tags_dialog_add);
				else
					mBtnOk.setText(R.string.tags_dialog_ok);

				Cursor resultCursor;

				try {
				resultCursor = mDbHelper
						.searchTag(s.toString() != null ? s.toString() : "@@@@");
				if (resultCursor == null) {
					System.out.println("Cursor is null :/");
				} else {
					// The adapter only swaps its cursor, so the tags checked or unchecked before
					// the search stay with it and are read on save.
					mListAdapter.changeCursor(resultCursor);
					mListAdapter.notifyDataSetChanged();
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mDialog.show();
	}

	public class HandleTagging extends CustomAsyncTask {
		private ProgressDialog mDialogProgressBar;

		/**
		 * This runs inside the Runnable that onClick posts to mHandler, so Looper.myLooper() here
		 * is that Handler's looper.
		 */
		public HandleTagging() {
			mHandler = new Handler(Looper.myLooper());
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_waiting, null);
			mDialogProgressBar = new ProgressDialog(mContext);
			mDialogProgressBar.setView(view);
			mDialogProgressBar.setMessage(mContext.getString(R.string.dialog_message_please_wait));
			mDialogProgressBar.setCancelable(true);
			mDialogProgressBar.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogProgressBar.show();
		}

		@Override
		protected void doInBackground() {
			// Exceptions are printed and swallowed here rather than passed on to the task.
			try {
				handleWhenOkButtonClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute() {
			super.onPostExecute();
			// The fields are cleared again so a reused TagsDialog starts empty; the callback runs
			// only after the progress dialog is dismissed.
			resetClassMembers();
			mDialogProgressBar.dismiss();
			mCallBackTimelineOperations.onOperationTagFinished();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_edit_tags_ok:
			// The edit dialog is dismissed first and the task is started 100 ms later through
			// mHandler.
			mDialog.dismiss();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new HandleTagging().start();
				}
			}, 100);
			break;
		case R.id.btn_dialog_edit_tags_cancel:
			// Cancel clears the collected ids and writes nothing to the database.
			resetClassMembers();
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private void hideKeyboard() {

		BaseActivity mActivity = (BaseActivity) mContext;

		View view = mActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void handleWhenOkButtonClicked() {

		if (mListAdapter != null) {
			// Read once here; both branches below work from these fields, not from the adapter.
			mCheckedTags = mListAdapter.getCheckedTags();
			mUnCheckedTags = mListAdapter.getUnCheckedTags();
		}
		// Typed text creates a tag only when no checkbox was toggled; e.g. text "trip" with one
		// newly checked tag takes the else branch, which saves the checkbox changes and ignores
		// the text.
		if (!GSUtilities.isNullOrEmpty(getAutoCompleteText())
				&& mListAdapter.getNewCheckedTags().isEmpty()
				&& mListAdapter.getNewUnCheckedTags().isEmpty()) {
			handleWhenEditTextNotEmpty();
		} else {
			handleWhenEditTextEmpty();
		}
	}

	private String getAutoCompleteText() {
		return mEditText.getText().toString().trim();
	}

	private void handleWhenEditTextNotEmpty() {
		int tagId = 0;
		boolean isTagAdded = false;
		List<Tag> tags = mDbHelper.getTags();
		boolean found = false;
		for (Tag check : tags) { // check if tag with same name exist
			if (check.getTagName()!=null&& check.getTagName().equalsIgnoreCase(getAutoCompleteText())) {
				found = true;
				break;
			}
		}

		// The name check ignores case, so "Trip" matches a stored "trip"; the toast shows and
		// nothing is written.
		if (found) {
			showToast(R.string.toast_tag_already_exists);
		} else {		
			final Tag tag = new Tag();
			// The new id is the largest id in the Tags table plus one, e.g. a maximum of 12 gives
			// 13; after a successful add the id is read back by name.
			tag.setTagID(mDbHelper.getMaxTagId("Tags") + 1);
			tag.setTagName(getAutoCompleteText());
			isTagAdded = mDbHelper.addTag(tag);
			if (isTagAdded) {
				tagId = mDbHelper.getTagIdFromTagName(tag.getTagName());
				mDbHelper.addFiles(mSelectedFiles);
			}

			StringBuilder insertValues = new StringBuilder();
			String valuesPrefix = "";
			// Builds one (fileId,tagId) pair per selected file, e.g. files 4 and 9 with tag 13
			// give (4,13),(9,13).
			for (int i = 0; i < mSelectedFiles.size(); i++) {
				for (int j = 0; j < 1; j++) {
					insertValues.append(valuesPrefix);
					insertValues.append("(");
					insertValues.append(String.valueOf(mSelectedFiles.get(i)
							.getFileID()));
					insertValues.append(",");
					insertValues.append(String.valueOf(tagId));
					insertValues.append(")");
					valuesPrefix = ",";
				}
			}

			mDbHelper.insertFile(insertValues);
			showToast(R.string.toast_tag_successfully_added);
			resetClassMembers();
		}
	}

	private void handleWhenEditTextEmpty() {

		// Nothing is written when the adapter reports neither checked nor unchecked tags.
		if (!mCheckedTags.isEmpty() || !mUnCheckedTags.isEmpty()) {
			String buildCheckedTags = TextUtils.join(",",
					mCheckedTags.toArray());
			String buildUncheckedTags = TextUtils.join(",",
					mUnCheckedTags.toArray());

			String buildCheckedUnchecked = buildCheckedTags + ","
					+ buildUncheckedTags;
			// One of the lists may be empty, leaving a stray comma: checked [3,5] with none
			// unchecked gives "3,5," and becomes "3,5"; none checked with [7] unchecked gives ",7"
			// and becomes "7".
			if (buildCheckedUnchecked.startsWith(","))
				buildCheckedUnchecked = buildCheckedUnchecked.substring(1);
			if (buildCheckedUnchecked.endsWith(","))
				buildCheckedUnchecked = buildCheckedUnchecked.substring(0,
						buildCheckedUnchecked.length() - 1);

			mCurrentTagIdsBuilder.append(buildCheckedUnchecked);

			mDbHelper.addFiles(mSelectedFiles);
			try {
				// The delete gets every checked and unchecked id before any insert, so the checked
				// ones are written back by the loop below.
				mDbHelper.deleteFile(mSelectedFilesBuilder,
						mCurrentTagIdsBuilder, false);

				int countInsertLimit = 0;
				StringBuilder valuesEqualTo500 = new StringBuilder();
				StringBuilder valuesLessThan500 = new StringBuilder();
				// insert new
				String valuesPrefix = "";
				// Every file is paired with every checked tag, so 3 files and 2 tags give 6 pairs,
				// inserted in batches of at most 500.
				if (mCheckedTags.size() != 0) {
					for (int i = 0; i < mSelectedFiles.size(); i++) {
						for (int j = 0; j < mCheckedTags.size(); j++) {
							valuesEqualTo500.append(valuesPrefix);
							valuesEqualTo500.append("(");
							valuesEqualTo500.append(String
									.valueOf(mSelectedFiles.get(i).getFileID()));
							valuesEqualTo500.append(",");
							valuesEqualTo500.append(String.valueOf(mCheckedTags
									.get(j)));
							valuesEqualTo500.append(")");
							countInsertLimit++;
							
							// On each 500th pair the full batch is inserted and both builders
							// restart; otherwise the pair is also kept in valuesLessThan500, which
							// therefore holds only the pairs since the last flush.
							if (countInsertLimit % 500 == 0) {								
								mDbHelper.insertFile(valuesEqualTo500);
								valuesEqualTo500 = new StringBuilder();	
								valuesLessThan500 = new StringBuilder();
							} else {
								valuesLessThan500.append(valuesPrefix);
								valuesLessThan500.append("(");
								valuesLessThan500.append(String
										.valueOf(mSelectedFiles.get(i).getFileID()));
								valuesLessThan500.append(",");
								valuesLessThan500.append(String.valueOf(mCheckedTags
										.get(j)));
								valuesLessThan500.append(")");
							}
							valuesPrefix = ",";
						}
					}
					// E.g. 1200 pairs flush at 500 and 1000 and the last 200 are inserted here;
					// with exactly 1000 this builder is empty and nothing more is written.
					if (valuesLessThan500.length() != 0) {
						mDbHelper.insertFile(valuesLessThan500);						
					}
				}
				showToast(R.string.toast_tags_were_successfully_updated);
				resetClassMembers();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// HandleTagging runs off the main thread, which has no Looper: the toast is shown on the main one.
	private void showToast(final int resId) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
	}
}
