/*
 * Shows tags in a grid and lets the user filter them through the toolbar's search view, with a
 * suggestion dropdown filled from a stored history and swipe-to-refresh handed to the host
 * activity. onAttach binds the two host callbacks, onCreateView wires the layout and toolbar
 * views, and onActivityCreated loads the tag cursor and passes it to onLoadFinished. Every time
 * the grid is filled, a new TagsAdapter is built on a cursor, given the shared cell size and this
 * fragment as click listener, and its SHOW_ANIMATION flag is cleared 500 ms later. mCursor keeps
 * the unfiltered result: search results go only into a new adapter, so refreshAdapters can rebuild
 * the full list from mCursor.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.FabButton.CircleImageView;
import com.obrono.gallery.Libraries.FabButton.ProgressRingView;
import com.obrono.gallery.Libraries.Material.widget.Spinner;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.TagsAdapter;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.TagsUtils;
import com.obrono.gallery.Utility.UIUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fragment is itself the listener for search view events, grid item clicks, swipe refresh and
 * grid scrolling, so all that behaviour lives in the methods below.
 */
public class TagsFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
							 , SearchView.OnSuggestionListener, View.OnFocusChangeListener, View.OnClickListener 
							 , SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Computed once in onCreateView, and the same holder is passed to every TagsAdapter built
     * afterwards.
     */
    private AtomicInteger mGridCellSize;
    private static final String TAG = TagsFragment.class.getSimpleName();    
    /**
     * Both callbacks are the host activity, cast in onAttach.
     */
    private OnTagItemClicked mOnTagItemClicked;
    private OnRefreshTags mOnRefreshTags;
    /**
     * QUERY_CASE_SUBMIT and QUERY_CASE_TEXT_CHANGED select the branch in showResults; only a
     * submit with no rows hides the grid and shows a message.
     */
    private static final int QUERY_CASE_SUBMIT			= 1;
    private static final int QUERY_CASE_TEXT_CHANGED	= 2;

    private G9SharedPreferences oSharedPreferences;
    /**
     * Replaced in displaySuggestions: an empty list while the user types, or the stored
     * "TagsHistory" list when the search view gains focus.
     */
    private ArrayList<String> mTagsHistory = new ArrayList<String>();
    private SimpleCursorAdapter mTagsSearchAdapter;
    private SimpleCursorAdapter mTagsHistoryAdapter;
    private TagsDBHandler mDbHelper;
    private Spinner mSpinnerFilter;
    private SearchView mSearchView;
    private ImageView mSearchViewCloseButton;
    /**
     * mSuggestionSelectedText and mSuggestionSelectedId are filled by getSuggestion from the
     * tapped suggestion row; they keep their old values if reading fails.
     */
    private String mSuggestionSelectedText;
    private int mSuggestionSelectedId;
    /**
     * The unfiltered cursor from getTagsWithFiles; search queries never assign it, so it is the
     * source for restoring the full grid and the cursor shared on item click.
     */
    private Cursor mCursor;

    private TagsAdapter mTagsAdapter;

    private View mMainView;
    public GridView mGridView;
    private TextView mTvEmpty;
    /**
     * Set on the first click and cleared only when the delayed click Runnable runs, so clicks
     * within that 100 ms window are ignored.
     */
    private boolean mItemClicked;
    private LinearLayout mLyProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private long mStartTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException unless the host activity implements both
        // OnTagItemClicked and OnRefreshTags.
        mOnTagItemClicked = (OnTagItemClicked) activity;
        mOnRefreshTags = (OnRefreshTags) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mStartTime = System.currentTimeMillis();
        mDbHelper = new TagsDBHandler(getActivity());
        oSharedPreferences = G9SharedPreferences.getInstance(getActivity());

        mMainView = inflater.inflate(R.layout.fragment_tags,container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_refresh);
        UIUtil.setSwipeRefreshColor(mContext, mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The spinner and search view are looked up on the activity rather than in fragment_tags
        // because they belong to its toolbar.
        mSpinnerFilter = (Spinner) getActivity().findViewById(R.id.toolbar_spinner);
        mSearchView    = (SearchView) getActivity().findViewById(R.id.toolbar_searchView);
        mGridView      = (GridView) mMainView.findViewById(R.id.grid_view_tags);
        mTvEmpty       = (TextView) mMainView.findViewById(R.id.tv_tag_empty);
        mLyProgressBar = (LinearLayout) mMainView.findViewById(R.id.ly_progress_load_tags);
        mLyProgressBar.setVisibility(View.VISIBLE);

        // handleGridViewLayout sets up the grid from the cell width and padding dimensions and
        // returns the cell size that every adapter receives.
        final int gridCelSize = mContext.mUtility.handleGridViewLayout(mGridView, R.dimen.albums_cell_width, R.dimen.default_padding_4);
        mGridCellSize = new AtomicInteger(gridCelSize);
        showWaitProgress();

        /*======================================================================================
         * Set number of characters necessary to show Suggestions Dropdown
         ====================================================================================== */
        for (AutoCompleteTextView search : TagsUtils.findChildrenByClass(mSearchView, AutoCompleteTextView.class))
            search.setThreshold(0);

        // The toolbar search view is shown explicitly for this tab.
        mSearchView.setVisibility(View.VISIBLE);

        mSearchView.setOnQueryTextFocusChangeListener(this);
        mSearchView.setOnSuggestionListener(this);
        mSearchView.setOnQueryTextListener(this);

        /*================================================================
         * Style the text views found among the SearchView's subviews
         * ================================================================ */
        for (TextView search: TagsUtils.findChildrenByClass(mSearchView, TextView.class)){
            search.setHint(getString(R.string.searchView_textview_hint));
            search.setTextColor(Color.rgb(255, 255, 255));
            search.setHintTextColor(Color.argb(128, 255, 255, 255));
        }

        // A custom listener replaces the default close button action: it empties both the text
        // field and the query, collapses the view and rebuilds the unfiltered grid via
        // refreshAdapters(false).
        mSearchViewCloseButton = (ImageView) mSearchView.findViewById(android.support.design.R.id.search_close_btn);
        mSearchViewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText etSearchText = (EditText) mSearchView.findViewById(android.support.design.R.id.search_src_text);
                etSearchText.setText(""); //Clear the text from EditText view
                mSearchView.setQuery("", false); //Clear query
                mSearchView.onActionViewCollapsed();
                refreshAdapters(false);
            }
        });

        mGridView.setOnScrollListener(this);

        return mMainView;
    }

    @Override
    public void showWaitProgress() {
        /*===================================================================================
        waiting for data to load
        ===================================================================================*/
        mLyProgressBar.setVisibility(View.VISIBLE);
        // Only the progress layout stays visible until onLoadFinished shows either the grid or the
        // empty-tags text.
        mGridView.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query runs synchronously here; only an open cursor with at least one row reaches
        // onLoadFinished, otherwise the empty-tags message is shown.
        mCursor = mDbHelper.getTagsWithFiles();
        if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() != 0) {
            onLoadFinished(mCursor);
        } else {
            mTvEmpty.setText(mContext.getString(R.string.text_empty_tags));
            mTvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        mLyProgressBar.setVisibility(View.GONE);
        if (cursor != null && cursor.getCount() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            mCursor = cursor;
            mTagsAdapter = new TagsAdapter(mContext, mCursor);
            mTagsAdapter.setOnClickListener(this);
            mTagsAdapter.setGridSize(mGridCellSize);
            try {
                mGridView.setAdapter(mTagsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears the adapter's SHOW_ANIMATION flag 500 ms after the grid is filled; the same
            // delayed step follows every adapter rebuild in this class.
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagsAdapter.SHOW_ANIMATION = false;
                }
            }, 500);
        } else {
            mTvEmpty.setText(mContext.getString(R.string.text_empty_tags));
            mTvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: only the first click runs until the posted Runnable resets mItemClicked.
        if (!mItemClicked) {
            mItemClicked = true;
            Log.d(TAG, " onClick ....   begin");

            // The item tag is read from the view that was actually clicked; when that view is the
            // ring or circle image child, the position tag is then read from its parent.
            final TagsAdapter.TagsItem item = (TagsAdapter.TagsItem) view.getTag(R.string.tag_item);
            if (view instanceof ProgressRingView || view instanceof CircleImageView)
                view = (View) view.getParent();
            final int position = (Integer) view.getTag(R.string.position);
            // After 100 ms, mCursor is shared with the application before the host is told which
            // item and position were chosen on the TAGS tab.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.mApplication.setAlbumsCursorShared(mCursor);
                    mOnTagItemClicked.onTagItemClicked(item, position, MainPagerAdapter.TabName.TAGS);
                    mItemClicked = false;
                }
            }, 100);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh itself is left to the host activity.
        mOnRefreshTags.onRefreshTags();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Swipe refresh is enabled only while isAbsMoveToTop returns true for the grid, re-checked
        // at each scroll state change.
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(GSUtilities.isAbsMoveToTop(mGridView));
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    /*=================================================================================================================
    Main Components
     ================================================================================================================= */
    @Override
    public boolean onClose() {
        // Clears the query, shows the filter spinner again and restores the unfiltered grid;
        // returning false leaves SearchView's own close handling in place.
        mSearchView.setQuery("", false);
        mSpinnerFilter.setVisibility(View.VISIBLE);
        refreshAdapters(false);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView's default submit handling run as well.
        showResults(query, QUERY_CASE_SUBMIT);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text empties the suggestion list and filters the grid live. Empty text calls
        // refreshAdapters(true), which only notifies the suggestion adapters and leaves the last
        // filtered grid in place.
        if (newText.length() != 0){
            displaySuggestions(true);
            showResults(newText, QUERY_CASE_TEXT_CHANGED);
        } else {
            System.out.println("Nothing to show !");
            refreshAdapters(true);
        }
        return true;
    }

    /**
     * Queries tags by text, with a null query sent as "". For example, submitting "cat" with zero
     * rows hides the grid and shows: No results found for "cat". Typing "cat" with zero rows only
     * logs and keeps the current grid. Any exception is printed and swallowed.
     */
    private void showResults(String query, int pQueryCase) {
        try {
            Cursor cursor = null;
            switch (pQueryCase) {
                case QUERY_CASE_SUBMIT:
                    cursor = mDbHelper.searchTagsWithFiles(query != null ? query.toString() : "");
                    if (cursor.getCount() == 0) {
                        mGridView.setVisibility(View.GONE);
                        mTvEmpty.setText("No results found for \"" + query.toString() + "\".");
                        mTvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mTvEmpty.setVisibility(View.GONE);
                        mTagsAdapter = new TagsAdapter(mContext, cursor);
                        mTagsAdapter.setOnClickListener(this);
                        mTagsAdapter.setGridSize(mGridCellSize);
                        mGridView.setVisibility(View.VISIBLE);
                        try {
                            mGridView.setAdapter(mTagsAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case QUERY_CASE_TEXT_CHANGED:
                    cursor = mDbHelper.searchTagsWithFiles(query != null ? query.toString() : "");
                    if (cursor.getCount() == 0) {
                        // NO RESULTS FOUND
                        System.out.println("TagsFragment :: No result found for this query >>>>");
                    } else {
                        mTvEmpty.setVisibility(View.GONE);
                        mTagsAdapter = new TagsAdapter(mContext, cursor);
                        mTagsAdapter.setOnClickListener(this);
                        mTagsAdapter.setGridSize(mGridCellSize);
                        mGridView.setVisibility(View.VISIBLE);
                        try {
                            mGridView.setAdapter(mTagsAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // Runs after either case, clearing the animation flag on whichever adapter is current.
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagsAdapter.SHOW_ANIMATION = false;
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false keeps SearchView's default behaviour for suggestion selection.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Reads the tapped row, then writes its tag name into every TextView inside the search
        // view; returning false lets SearchView also handle the click.
        getSuggestion(position);

        // update Query
        for (TextView search: TagsUtils.findChildrenByClass(mSearchView, TextView.class))
            search.setText(mSuggestionSelectedText);

        return false;
    }

    private void getSuggestion(int position) {
        Cursor cursor = null;
        try {
            // getItem returns the suggestions cursor moved to that row, and the columns are looked
            // up by name.
            cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
            mSuggestionSelectedText = cursor.getString(cursor.getColumnIndex("tag_name"));
            mSuggestionSelectedId = cursor.getInt(cursor.getColumnIndex("tag_id"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*=================================================================================================================
    Focus
	================================================================================================================= */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus collapses the search view and brings the spinner back; gaining focus hides
        // the spinner and shows the stored history as suggestions.
        if (!hasFocus) {

            mSearchView.onActionViewCollapsed();
            mSpinnerFilter.setVisibility(View.VISIBLE);

        } else {

            mSpinnerFilter.setVisibility(View.GONE);
            displaySuggestions(false);
        }
    }

    /**
     * With pHideAdapter true, an empty suggestion list is installed; with false, the "TagsHistory"
     * preference is loaded. Each entry becomes a row keyed by its index, so ["sea","dog"] gives
     * (0,"sea") and (1,"dog"). A null history leaves the current suggestions adapter unchanged.
     */
    private void displaySuggestions(boolean pHideAdapter) {

        String[] adapterCols;
        MatrixCursor adHistoryCursor;

        if (pHideAdapter)
            mTagsHistory = new ArrayList<String>();
        else
            mTagsHistory = oSharedPreferences.GetStringArrayPreferences("TagsHistory", null);

        if (mTagsHistory != null) {
            // CursorAdapter requires a column named _id, hence BaseColumns._ID next to tag_name.
            adHistoryCursor = new MatrixCursor(new String[] { BaseColumns._ID, "tag_name" });
            for (int i = 0; i < mTagsHistory.size(); i++) {
                adHistoryCursor.addRow(new Object[] { i, mTagsHistory.get(i) });
                adHistoryCursor.moveToNext();
            }

            adapterCols = new String[] { BaseColumns._ID, "tag_name" };
            int[] adapterRowViews = new int[] { R.id.dropdown_tagId, R.id.dropdown_tag };

            // Rewinds the cursor before handing it to the adapter.
            adHistoryCursor.moveToFirst();
            mTagsHistoryAdapter = new SimpleCursorAdapter(getActivity(),
                                                          R.layout.layout_dropdown_tag_history,
                                                          adHistoryCursor,
                                                          adapterCols,
                                                          adapterRowViews);
            mSearchView.setSuggestionsAdapter(mTagsHistoryAdapter);
        } else {
            Log.d(TAG + " - onSuggestionClick", "mTagsHistory does not have items!");
        }
    }

    /*=================================================================================================================
    Lifecycle
     ================================================================================================================= */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database handler opened in onCreateView is closed here.
        if (mDbHelper != null)
            mDbHelper.close();
    }

    @Override
    public void onBackPressed() {
        // Collapses the search view before the base class handles back.
        mSearchView.onActionViewCollapsed();
        super.onBackPressed();
    }

    /**
     * Always notifies the history and search adapters. Only when pClose is false and both an
     * adapter and mCursor exist is the grid rebuilt from mCursor, which replaces any filtered
     * results with the full list.
     */
    private void refreshAdapters(boolean pClose) {
        if (mTagsHistoryAdapter != null)
            mTagsHistoryAdapter.notifyDataSetChanged(); // refresh History Adapter

        if (mTagsAdapter != null && mCursor != null && !pClose) {
            mTagsAdapter = new TagsAdapter(mContext, mCursor);
            mTagsAdapter.setOnClickListener(this);
            mTagsAdapter.setGridSize(mGridCellSize);
            mGridView.setVisibility(View.VISIBLE);
            try {
                mGridView.setAdapter(mTagsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagsAdapter.SHOW_ANIMATION = false;
                }
            }, 500);
        }

        if (mTagsSearchAdapter != null)
            mTagsSearchAdapter.notifyDataSetChanged(); // refresh Query Adapter
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries and rebuilds only if a non-empty list was already loaded; otherwise the
        // empty-tags message is shown.
        if (mTagsAdapter != null && mCursor != null && mCursor.getCount() != 0) {
            mCursor = mDbHelper.getTagsWithFiles();
            mTagsAdapter = new TagsAdapter(mContext, mCursor);
            mTagsAdapter.setOnClickListener(this);
            mTagsAdapter.setGridSize(mGridCellSize);
            mGridView.setVisibility(View.VISIBLE);
            try {
                mGridView.setAdapter(mTagsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagsAdapter.SHOW_ANIMATION = false;
                }
            }, 500);
        } else {
            mTvEmpty.setText(mContext.getString(R.string.text_empty_tags));
            mTvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity; onRefresh calls it when the user pulls to refresh.
     */
    public interface OnRefreshTags {
        public void onRefreshTags();
    }

    /**
     * Implemented by the host activity; receives the clicked item, its grid position and the TAGS
     * tab name after the 100 ms click delay.
     */
    public interface OnTagItemClicked {
        public void onTagItemClicked(TagsAdapter.TagsItem item, int position, MainPagerAdapter.TabName tabName);
    }
}
