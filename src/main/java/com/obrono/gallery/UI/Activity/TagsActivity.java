/*
 * Shows every tag as a grid cell, lets the user search tags from the toolbar search view, and
 * opens a tag's files in AlbumsDetailsActivity when a cell is tapped. Data flows from the
 * FilesGalleryLoader started in onResume into onLoadFinished, which keeps the unfiltered cursor in
 * mBasicCursor and hands it to setupTagsAdapter; searches build a new adapter from a database
 * cursor, and refreshAdapters swaps back to a stored cursor. Long-pressing a cell opens an
 * edit/delete context menu served by TagsManager, whose completion callback restarts the loader.
 * Up to three recently opened tag titles live in the "TagsHistory" preference and feed the search
 * suggestions.
 */
package com.obrono.gallery.UI.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Libraries.FabButton.CircleImageView;
import com.obrono.gallery.Libraries.FabButton.ProgressRingView;
import com.obrono.gallery.Libraries.Material.app.DialogFragment;
import com.obrono.gallery.Libraries.Material.app.SimpleDialog;
import com.obrono.gallery.Libraries.Material.widget.CheckBox;
import com.obrono.gallery.Libraries.RobotoViews.RobotoTextView;
import com.obrono.gallery.Loader.FilesGalleryLoader;
import com.obrono.gallery.Managers.TagsManager;
import com.obrono.gallery.UI.Adapter.AlbumsDetailsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.Utility.TagsUtils;
import com.obrono.gallery.Utility.UIUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tags Filter
 */
public class TagsActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
                                                            SearchView.OnSuggestionListener, View.OnFocusChangeListener,
                                                            View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
                                                            AbsListView.OnScrollListener, FilesGalleryLoader.LoaderCallbacks,
                                                            View.OnLongClickListener, TagsManager.OnTagManagerOperationsListener{
    /**
     * Request code passed by the static startActivity helper, so the launching activity can match
     * this screen's result.
     */
    public static final int TAGS_ACTIVITY_REQUEST_CODE = 1090;

    private static final String TAG = TagsActivity.class.getSimpleName();
    /**
     * Both query cases run the same database search in showResults; they only record which
     * SearchView callback asked for it.
     */
    private static final int QUERY_CASE_SUBMIT = 1;
    private static final int QUERY_CASE_TEXT_CHANGED = 2;


    //region Fields

    private Cursor mCursor, mBasicCursor;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RobotoTextView mTvEmpty;
    private LinearLayout mLyProgressBar;
    public GridView mGridView;
    private TagsAdapter mTagsAdapter;
    /**
     * Cell width computed once in onCreate and shared by reference with every TagsAdapter built
     * later.
     */
    private AtomicInteger mGridCellSize;

    private SearchView mSearchView;
    /**
     * True while the search field has focus; cleared on submit, on an empty query, on back press
     * and when a tag is opened, and read by onTagItemClicked and onBackPressed to decide whether
     * to collapse the search view.
     */
    private boolean mIsSearchViewOpened;
    private ImageView mSearchViewCloseButton;

    private TagsManager mTagsManager;

    /**
     * Blocks further taps while a delayed click runnable is pending; reset inside that runnable.
     */
    private boolean mItemClicked;
    /**
     * Tag under the last long press, kept so the context menu handler knows which tag to edit or
     * delete.
     */
    private TagsAdapter.TagsItem mItemTagMgr;

    /**
     * Tab that was current before this screen took over; finishActivity restores it.
     */
    private MainPagerAdapter.TabName mPreviousTabName;
    private ArrayList<String> mTagsHistory = new ArrayList<>();
    private SimpleCursorAdapter mTagsHistoryAdapter;
    /**
     * Both fields are written by getSuggestion from the tapped suggestion row.
     */
    private String mSuggestionSelectedText;
    private int mSuggestionSelectedId;

    private DialogFragment mConfirmDeleteDialog;
    /**
     * In-memory copy of the "GuideDialog" preference; once true, onLoadFinished no longer posts
     * the guide dialog.
     */
    private boolean  mIsChBoxGuideChecked;

    private FilesGalleryLoader mFilesGalleryLoader;

    private long mStartTime;

    /**
     * Static so other classes can check it without an instance; set by startActivity before
     * launching and cleared on destroy or when back press finishes the screen.
     */
    public static volatile boolean mIsActivityStarted=false;

    //endregion

    //region Overrided Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tags);

        setUpToolbar();
        setToolbarTitle(R.string.gallery_filter_tags);
        setBackForToolbar();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        UIUtil.setSwipeRefreshColor(mContext, mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSearchView = (SearchView) findViewById(R.id.toolbar_searchView);

        mGridView = (GridView) findViewById(R.id.grid_view_tags);
        mTvEmpty = (RobotoTextView) findViewById(R.id.tv_tag_empty);
        mLyProgressBar = (LinearLayout) findViewById(R.id.ly_progress_load_tags);
        mLyProgressBar.setVisibility(View.VISIBLE);
        mGridView.setOnScrollListener(this);

        // handleGridViewLayout lays out the grid from the cell width and padding dimensions and
        // returns the resulting cell width.
        int iCellWidth = mContext.mUtility.handleGridViewLayout(mGridView, R.dimen.albums_cell_width, R.dimen.default_padding_4);
        mGridCellSize = new AtomicInteger(iCellWidth);

        // Grid and empty text stay hidden behind the progress layout until onLoadFinished delivers
        // data.
        showWaitProgress();
        setupSearchView();

        // The manager calls back onTagOperationFinished after an edit or delete so the grid can be
        // reloaded.
        mTagsManager = new TagsManager(TagsActivity.this);
        mTagsManager.setOnTagManagerOperationsListener(this);

        mIsChBoxGuideChecked = mSharedPreferences.GetBooleanPreferences("GuideDialog", false);

        // Order matters: the old tab is read before it is overwritten with TAGS, otherwise
        // finishActivity could not restore it.
        mPreviousTabName = mContext.mApplication.getCurrentTabName();
        mContext.mApplication.setCurrentTabName(MainPagerAdapter.TabName.TAGS);

    }

    /**
     * Empty body without a call to super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void setupSearchView() {
        for (AutoCompleteTextView autoComplete : TagsUtils.findChildrenByClass(mSearchView, AutoCompleteTextView.class))
            autoComplete.setThreshold(0);

        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setOnQueryTextFocusChangeListener(this);
        mSearchView.setOnSuggestionListener(this);
        mSearchView.setOnQueryTextListener(this);

        // Every TextView inside the search view gets the hint, white text, and a white hint at
        // alpha 128 of 255 (about half opacity).
        for(TextView autoComplete: TagsUtils.findChildrenByClass(mSearchView,TextView.class)){
            autoComplete.setHint(getString(R.string.searchView_textview_hint));
            autoComplete.setTextColor(Color.rgb(255, 255, 255));
            autoComplete.setHintTextColor(Color.argb(128, 255, 255, 255));
        }

        mSearchViewCloseButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        // Clears both the inner EditText and the query, collapses the view, then rebuilds the grid
        // from mCursor, which holds whatever cursor was last shown.
        mSearchViewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) mSearchView
                        .findViewById(R.id.search_src_text)).setText("");
                mSearchView.setQuery("", false);
                mSearchView.onActionViewCollapsed();
                refreshAdapters(false);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_tags_mgr, menu);
    }

    /**
     * Both actions target mItemTagMgr from the preceding long press and hand it to TagsManager's
     * dialog.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_context_edit:
                mContext.startTrackEvent(R.string.event_name_edit_tag);
                mTagsManager.showManagerDialog(TagsManager.MANAGER_CASE_EDIT, mItemTagMgr);
                return true;
            case R.id.action_context_delete:
                mContext.startTrackEvent(R.string.event_name_delete_tag);
                // With a single tag left, mCursor is dropped before deletion, so refreshAdapters
                // skips rebuilding until onLoadFinished supplies a new cursor.
                if (mCursor.getCount() == 1) {
                    mCursor=null;
                }
                mTagsManager.showManagerDialog(TagsManager.MANAGER_CASE_DELETE, mItemTagMgr);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void showWaitProgress() {
        mLyProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new loader is built on every resume, filtered to tags and to the current tab (TAGS,
        // set in onCreate); results arrive in onLoadFinished.
        mContext.mApplication.setGalleryFilter(GalleryFilter.TAGS);
        startTrack();

        mFilesGalleryLoader = new FilesGalleryLoader(mContext,this);
        mFilesGalleryLoader.setFilterType(GalleryFilter.TAGS);
        mFilesGalleryLoader.setTabName(mApplication.getCurrentTabName());
        mFilesGalleryLoader.start();


    }

    /**
     * Ends both spinners and keeps the cursor as mBasicCursor, the unfiltered list that
     * refreshAdapters(true) falls back to.
     */
    @Override
    public void onLoadFinished(Cursor cursor) {
        mLyProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mBasicCursor = cursor;

        if (GSUtilities.isCursorEmpty(cursor)) {
            showEmptyPage(R.string.text_empty_tags);
        } else {
            setupTagsAdapter(cursor);
            // The guide is posted 100 ms after the grid is set up; setting the flag inside the
            // runnable keeps it from reappearing on later reloads of this instance, even when
            // "don't show again" was not ticked.
            if(!mIsChBoxGuideChecked){
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        displayGuideDialog();
                        mIsChBoxGuideChecked = true;
                    }
                };
                mGridView.postDelayed(r, 100);
            }
        }

    }



    /**
     * Resolves the string resource and delegates to the String overload.
     */
    private void showEmptyPage(int emptyMessage) {
        showEmptyPage(mContext.getString(emptyMessage));
    }

    private void showEmptyPage(String emptyMessage) {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setText(emptyMessage);
    }

    /**
     * An empty cursor is ignored, leaving the previous adapter and mCursor in place; otherwise a
     * fresh adapter is built and mCursor becomes the cursor now on screen, either the full list or
     * a search result.
     */
    private void setupTagsAdapter(Cursor cursor) {
        if (GSUtilities.isCursorEmpty(cursor))
            return;

        this.mCursor = cursor;
        mTagsAdapter = new TagsAdapter(mContext, mCursor);
        mTagsAdapter.setOnClickListener(this);
        mTagsAdapter.setLongClickListener(this);
        mTagsAdapter.setGridSize(mGridCellSize);

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mGridView.setAdapter(mTagsAdapter);
        mTvEmpty.setVisibility(View.GONE);


        // SHOW_ANIMATION is a static on TagsAdapter; it is cleared 500 ms after the first adapter
        // is attached, and adapters built later find it already false.
        if (TagsAdapter.SHOW_ANIMATION) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    TagsAdapter.SHOW_ANIMATION = false;
                }
            };
            mGridView.postDelayed(r, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if (!mItemClicked) {
            mItemClicked = true;
            // The item tag is read from the view actually tapped, before a ring or circle child is
            // swapped for its parent.
            final TagsAdapter.TagsItem item = (TagsAdapter.TagsItem) v.getTag(R.string.tag_item);
            // Position is stored on the cell, so a tap on the progress ring or circle image is
            // redirected to the parent view before reading it.
            if(v instanceof ProgressRingView || v instanceof CircleImageView){
                v= (View) v.getParent();
            }
            final int position = (Integer) v.getTag(R.string.position);

            // After a 100 ms delay the current cursor is shared with the application, the tag is
            // opened and the click guard is released.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mContext.mApplication.setAlbumsCursorShared(mCursor);
                    onTagItemClicked(item, position, MainPagerAdapter.TabName.TAGS);
                    mItemClicked = false;
                }
            };
            v.postDelayed(r, 100);
        }
    }

    /**
     * Records the tag in the application and in the history, collapses an open search view, and
     * switches the filter to SUB_TAGS before launching the details screen for a result.
     */
    public void onTagItemClicked(TagsAdapter.TagsItem item, int position, MainPagerAdapter.TabName mTabNameWhenClick) {
        startTrackEvent(R.string.event_name_open_tag_album);
        mApplication.setTagsItem(item);
        addTagToHistory(item);
        if (mIsSearchViewOpened) {
            mIsSearchViewOpened = false;
            mSearchView.onActionViewCollapsed();
        }
        mApplication.setGalleryFilter(GalleryFilter.SUB_TAGS);

        Intent intent = new Intent(mContext, AlbumsDetailsActivity.class);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ALBUMS_ID", item.tagId);
        intent.putExtra("EXTRA_TAB_NAME_WHEN_CLICK ", mTabNameWhenClick);
        // Resets the details adapter's selection so the new screen starts with no selected
        // position.
        AlbumsDetailsAdapter.sCurrentPositionSelected = AlbumsDetailsAdapter.POSITION_NOT_SET;
        startActivityForResult(intent, AlbumsDetailsActivity.REQUEST_CODE_TAGS_DETAILS);
    }

    /**
     * Returns -1 when absent; addTagToHistory only calls it after contains() succeeded.
     */
    private int getTagPos(String title) {
        return mTagsHistory.indexOf(title);
    }

    /**
     * Reloads the list from preferences and saves it after every change. Traces: [A,B,C] opening B
     * gives [B,A,C]; [A,B] opening C gives [A,B,C]; [A,B,C] opening D replaces the front entry,
     * giving [D,B,C].
     */
    private void addTagToHistory(TagsAdapter.TagsItem item) {
        mTagsHistory = mSharedPreferences.GetStringArrayPreferences("TagsHistory", new ArrayList<String>());
        String itemtitle = item.title;
        if (mTagsHistory.isEmpty()) {
            mTagsHistory.add(itemtitle);
            mSharedPreferences.SetStringArrayPreferences("TagsHistory", mTagsHistory);
        } else {
            if (mTagsHistory.contains(itemtitle)) {
                int pos = getTagPos(itemtitle);
                mTagsHistory.remove(pos);
                // add at the beginning
                mTagsHistory.add(0, itemtitle);
                mSharedPreferences.SetStringArrayPreferences("TagsHistory", mTagsHistory);
            } else {
                if (mTagsHistory.size() == 3) {
                    mTagsHistory.remove(0);
                    mTagsHistory.add(0, itemtitle);
                    mSharedPreferences.SetStringArrayPreferences("TagsHistory", mTagsHistory);
                } else {
                    mTagsHistory.add(itemtitle);
                    mSharedPreferences.SetStringArrayPreferences("TagsHistory", mTagsHistory);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        startTrackEvent(R.string.event_name_pull_refresh);
        // Reuses the loader created in onResume; its result again goes through onLoadFinished.
        mFilesGalleryLoader.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mSwipeRefreshLayout != null) {
            // Pull-to-refresh is enabled only while the grid is scrolled to its top.
            mSwipeRefreshLayout.setEnabled(GSUtilities.isAbsMoveToTop(mGridView));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Clears the query and rebuilds the grid from mCursor; returning false lets SearchView run its
     * own close handling.
     */
    @Override
    public boolean onClose() {
        mSearchView.setQuery("", false);
        refreshAdapters(false);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit behaviour in place after the
        // results are shown.
        mIsSearchViewOpened = false;
        showResults(query, QUERY_CASE_SUBMIT);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While typing, displaySuggestions(true) installs an empty suggestion list, hiding the
        // history, and each change reruns the search; clearing the text restores the unfiltered
        // mBasicCursor.
        if (newText.length() != 0) {
            displaySuggestions(true);
            showResults(newText, QUERY_CASE_TEXT_CHANGED);
        } else {
            System.out.println("Nothing to show !");
            mIsSearchViewOpened=false;
            refreshAdapters(true);
        }
        return true;
    }

    /**
     * Both cases send the same search, with a null query sent as "". No rows shows the localized
     * no-results text followed by the query in quotes; any exception is printed and the screen
     * stays as it was.
     */
    private void showResults(String query, int queryCase) {
        Cursor res = null;
        try {
            switch (queryCase) {
                case QUERY_CASE_SUBMIT:
                    res = mContext.mTagsDBHandler.searchTagsWithFiles((query != null ? query.toString() : ""));
                    break;
                case QUERY_CASE_TEXT_CHANGED:
                    res = mContext.mTagsDBHandler.searchTagsWithFiles((query != null ? query.toString() : ""));
                    break;
            }

            if (GSUtilities.isCursorEmpty(res)) {
                showEmptyPage(getString(R.string.text_empty_no_results_found_for) + "\"" + query.toString() + "\".");
            } else {
                setupTagsAdapter(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        return false;
    }

    /**
     * Copies the chosen suggestion's text into every TextView in the search view; returning false
     * lets the SearchView also handle the click.
     */
    @Override
    public boolean onSuggestionClick(int i) {
        getSuggestion(i);
        for (TextView autoComplete : TagsUtils.findChildrenByClass(mSearchView, TextView.class)) {
            autoComplete.setText(mSuggestionSelectedText);
        }
        return false;
    }

    /**
     * Reads the tag_name and tag_id columns from the suggestion row; if either read throws, the
     * exception is printed and both fields keep their earlier values.
     */
    private void getSuggestion(int i) {
        Cursor cursor = null;
        try {
            cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(i);
            mSuggestionSelectedText = cursor.getString(cursor.getColumnIndex("tag_name"));
            mSuggestionSelectedId = cursor.getInt(cursor.getColumnIndex("tag_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the stored history as suggestions; losing focus only clears the
        // flag.
        mIsSearchViewOpened = hasFocus;
        if (mIsSearchViewOpened) {
            displaySuggestions(false);
        }

    }

    /**
     * Builds the suggestion list either empty (while typing) or from the "TagsHistory" preference.
     * Each row uses its list index as "_id", the column CursorAdapter requires. When the
     * preference is missing, only a log line is written and the old suggestions adapter stays.
     */
    private void displaySuggestions(boolean isTextChanged) {
        if (isTextChanged) {
            mTagsHistory = new ArrayList<String>();

        } else {
            mTagsHistory = mSharedPreferences.GetStringArrayPreferences("TagsHistory", null);
        }
        if (mTagsHistory != null) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "tag_name"});
            for (int i = 0; i < mTagsHistory.size(); i++) {
                cursor.addRow(new Object[]{i, mTagsHistory.get(i)});
                cursor.moveToNext();
            }
            String[] from = new String[]{"_id", "tag_name"};
            int[] to = new int[]{R.id.dropdown_tagId, R.id.dropdown_tag};
            cursor.moveToFirst();

            mTagsHistoryAdapter = new SimpleCursorAdapter(mContext, R.layout.layout_dropdown_tag_history,
                    cursor, from, to);

            mSearchView.setSuggestionsAdapter(mTagsHistoryAdapter);

        } else {
            Log.d(TAG + " - displaySuggestions", "mTagsHistory does not have items!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsActivityStarted=false;
    }

    /**
     * Back press unwinds in stages: first collapse a focused search view, then clear leftover
     * query text and restore the grid from mCursor, and only with no text finish the screen.
     */
    @Override
    public void onBackPressed() {

        if (mIsSearchViewOpened){
            mIsSearchViewOpened=false;
            mSearchView.onActionViewCollapsed();
        } else {
            EditText etSearch = (EditText) mSearchView.findViewById(R.id.search_src_text);
            if (!GSUtilities.isNullOrEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                mSearchView.setQuery("", false);
                mSearchView.onActionViewCollapsed();
                if (!GSUtilities.isCursorEmpty(mCursor)){
                    setupTagsAdapter(mCursor);
                }
            } else {
                mIsActivityStarted=false;
                finishActivity();
            }
        }
    }

    /**
     * Restores the previous tab, returns RESULT_OK with an empty intent, and closes the cursor of
     * the adapter currently in the grid before finishing.
     */
    private void finishActivity() {
        mContext.mApplication.setCurrentTabName(mPreviousTabName);
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        if (mTagsAdapter != null) {
            ((CursorAdapter) mGridView.getAdapter()).getCursor().close();
        }
        finish();
    }

    /**
     * false rebuilds from mCursor, true from mBasicCursor; nothing is rebuilt unless an adapter
     * exists and mCursor is non-null. The history adapter is only notified, not rebuilt.
     */
    private void refreshAdapters(boolean isClosed){
        if (mTagsHistoryAdapter != null)
            mTagsHistoryAdapter.notifyDataSetChanged();
        if (mTagsAdapter != null && mCursor != null) {
            if(!isClosed){
                setupTagsAdapter(mCursor);
            }else{
                setupTagsAdapter(mBasicCursor);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The tapped item is kept for onContextItemSelected, and the view is registered each time
        // so openContextMenu can show the menu inflated in onCreateContextMenu.
        mItemTagMgr = (TagsAdapter.TagsItem) view.getTag(R.string.tag_item);
        registerForContextMenu(view);
        openContextMenu(view);
        return true;
    }

    /**
     * Reloading after an edit or delete refreshes both mBasicCursor and the grid through
     * onLoadFinished.
     */
    @Override
    public void onTagOperationFinished() {
        mFilesGalleryLoader.start();
    }

    private void displayGuideDialog() {
        mConfirmDeleteDialog = null;
        if (mConfirmDeleteDialog != null) {
            mConfirmDeleteDialog.dismiss();
        }
        // The layout holds the guide text and a "don't show again" checkbox; the checkbox is
        // stored in the "GuideDialog" preference only when the positive button is pressed.
        final View contentView = mContext.mInflater.inflate(R.layout.dialog_tags_guide, null);
        final com.obrono.gallery.Libraries.Material.widget.TextView tvGuideMessage = (com.obrono.gallery.Libraries.Material.widget.TextView) contentView.findViewById(R.id.tv_dialog_tags_guide);
        final CheckBox chDontShowAgain = (CheckBox) contentView.findViewById(R.id.ch_dialog_tags_guide);

        tvGuideMessage.setText(getString(R.string.dialog_tags_guide_message));

        SimpleDialog.Builder builderDelOperation = new SimpleDialog.Builder(R.style.SimpleDialogLight_Large_Width) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if(chDontShowAgain.isChecked()){
                    mIsChBoxGuideChecked=true;
                    mSharedPreferences.setBooleanPreferences("GuideDialog", mIsChBoxGuideChecked);
                }
            }
        };

        builderDelOperation
                .contentView(contentView)
                .title(mContext.getString(android.R.string.dialog_alert_title))
                .positiveAction(mContext.getString(android.R.string.yes));

        mConfirmDeleteDialog = DialogFragment.newInstance(builderDelOperation);
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(),null);
    }

    /**
     * Only the lock screen's result is handled here; LockUtil processes it, and other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case BaseActivity.REQUEST_CODE_LOCK:
                LockUtil.onActivityResult(mContext,resultCode,data);
                break;
        }
    }

    /**
     * Marks the screen as started before launching it for a result under
     * TAGS_ACTIVITY_REQUEST_CODE.
     */
    public static void startActivity(BaseActivity mContext){
        mIsActivityStarted=true;
        mContext.startActivityForResult(new Intent(mContext, TagsActivity.class), TAGS_ACTIVITY_REQUEST_CODE);
    }

    //endregion

}
