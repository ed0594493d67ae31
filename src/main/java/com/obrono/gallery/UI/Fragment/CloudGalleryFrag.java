/*
 * Shows a cursor of media files as a grid with sticky date headers and a calendar overlay, opening
 * a viewer on tap and a multi-select mode on long press. Data enters through onLoadFinished: the
 * grid drops its adapter, a SettingOperationsAdapter task builds headers, calendar dates and tag
 * and favourite id sets off the UI thread, and its onPostExecute stores the cursor and builds the
 * CloudGalleryAdapter through setAdapter. Reloads are never done here; refreshData asks the host
 * activity through OnRefreshData. mCurrentPosition carries the first visible grid position across
 * reloads, viewer returns and scroll stops, so the grid and calendar spinners stay in step.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.CalendarGalleryLayout;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.Entity.StickyHeaders;
import com.obrono.gallery.Entity.TimeLineActionMode;
import com.obrono.gallery.Entity.TimelineOperations;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersGridView;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.obrono.gallery.UI.Adapter.CloudGalleryAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Adapter.MediaViewerAdapter;
import com.obrono.gallery.Utility.DocumentPikerUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.GaTracker;
import com.obrono.gallery.Utility.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudGalleryFrag extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener, AbsListView.OnScrollListener, TimeLineActionMode.OnExitSelectionMode,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Intent extra keys; only EXTRA_ITEM_POSITION and EXTRA_USER_MAKE_ACTION are read here, from
	 * the viewer's result in onActivityResult.
	 */
	public static final String EXTRA_ITEM_POSITION = "item_position";
	public static final String EXTRA_USER_MAKE_ACTION = "user_make_action";
	public static final String EXTRA_TAGS_ITEM = "tags_item";
	public static final String EXTRA_ALBUMS_ITEM = "albums_item";
	public static final int ACTION_OPEN_DOCUMENT_TREE = 11100;
	/**
	 * Sentinel for mCurrentPosition meaning no position is remembered; setAdapter replaces it with
	 * the grid's first visible position.
	 */
	public static final int POSITION_NOT_SET = -1;
	private static final int DELAY_TIME_TO_OPEN_CALENDAR = 2000;

	private static final String TAQ = "CloudGalleryFrag";

	private Handler mHandler;
	private StickyHeaders mStickyHeaders;
	private CloudGalleryAdapter mAdapter;
	private Cursor mGlobalCursor;
	private OnRefreshData mOnRefreshData;
	/**
	 * Cell width computed once in setUpGalleryView and handed to every adapter created afterwards.
	 */
	private AtomicInteger mGalleryGridCellSize;
	private SettingOperationsAdapter mSettingOperationsAdapter;
	private G9Log mLog;
	public MainPagerAdapter.TabName mTabName;
	/**
	 * Stops a second tap from launching the viewer twice; it is cleared only when a request-1000
	 * result arrives with RESULT_OK and non-null data.
	 */
	private boolean mItemClicked;
	private ImageLoader mImageLoader;
	private int mCurrentPosition;
	private FileInfo mFileInfo;
	private LinearLayout mLyProgressBar;
	private TextView mTvErrorDescription;
	private ImageView mImgErrorImage;
	private GaTracker mTracker;
	/**
	 * Set on tap when video download jobs are pending, so returning from the viewer forces a
	 * reload instead of just repositioning.
	 */
	private boolean mIsForceRefresh;


	public CalendarGalleryLayout mCalendarLayout;
	public TimeLineActionMode mTimeLineActionMode;
	public TimelineOperations mTimelineOperations;
	public StickyGridHeadersGridView mGridView;
	/**
	 * Inflated once; later onCreateView calls return this same view, which together with
	 * setRetainInstance keeps the grid and its listeners across activity recreation.
	 */
	private View mMainView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Debounce flag for pull-to-refresh, cleared 1000 ms after being set.
	 */
	private boolean mIsSwipeRefreshClicked = false;
	private View mEmptyView;

	public CloudGalleryFrag() {
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		mOnRefreshData = (OnRefreshData) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mStartTime = System.currentTimeMillis();
		// The reused-view path skips all setup, so views and listeners stay those of the first
		// inflation; only the write() timer is reset.
		if (null != mMainView) {

			return mMainView;
		}

		SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchView);
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
		}

		mMainView = inflater.inflate(R.layout.fragment_cloud_gallery, container,
				false);



		setUpGalleryView();
		setUpEmptyView();

		// Progress stays visible until onPostExecute, hideProgress or the empty branch of
		// onLoadFinished hides it.
		showWaitProgress();

		return mMainView;
	}

	private long mStartTime;
	/**
	 * Logs the milliseconds elapsed since mStartTime, then restarts the timer from now.
	 */
	private void write(String log) {

		Log.d("Time", log + " :: " + String.valueOf(System.currentTimeMillis() - mStartTime));
		mStartTime = System.currentTimeMillis();
	}

	private void setUpGalleryView() {

		mSwipeRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_refresh);
		UIUtil.setSwipeRefreshColor(mContext, mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mGridView = (StickyGridHeadersGridView) mMainView
						.findViewById(R.id.stickyGridView);
		mGridView.setAreHeadersSticky(true);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// Replaced in onActivityCreated by a PauseOnScrollListener wrapping this fragment, which
		// forwards the scroll callbacks so onScroll and onScrollStateChanged still run.
		mGridView.setOnScrollListener(this);
		mGridView.setFastScrollEnabled(true);

		// Returns the cell width that fits the grid's columns with the given padding.
		int cellWidth = mContext.mUtility.handleGridViewLayout(mGridView,
				R.dimen.gallery_cell_width, R.dimen.default_padding_4);

		mGalleryGridCellSize = new AtomicInteger(cellWidth);

		mCalendarLayout = new CalendarGalleryLayout(mContext, mMainView);
		mCalendarLayout.setupView();

		mCalendarLayout.setGridView(mGridView);

		mLyProgressBar = (LinearLayout) mMainView
				.findViewById(R.id.ly_progress_load_photos);
		mEmptyView = mMainView.findViewById(R.id.ly_empty);
	}

	private void setUpEmptyView() {
		mTvErrorDescription = (TextView) mMainView.findViewById(R.id.tvFileName);
		mImgErrorImage = (ImageView) mMainView.findViewById(R.id.ivErrIcon);
		mTvErrorDescription.setSingleLine(false);
		// Tapping the empty view asks the host for a reload.
		mEmptyView.setOnClickListener(this);
		mTvErrorDescription.setText(getString(R.string.text_there_are_no_files_in_this_section));
	}


	public void showWaitProgress() {

		mLyProgressBar.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLog = new G9Log(getClass());
		mHandler = new Handler();
		mTracker = new GaTracker(mContext);
		mTimeLineActionMode = new TimeLineActionMode(mContext, this);
		mTimelineOperations = new TimelineOperations(mContext);
		mContext.mUtility.clearMemoryCache();
		// Starts unset so the first setAdapter takes the grid's first visible position.
		mCurrentPosition = POSITION_NOT_SET;
		mImageLoader = mContext.mUtility.getImageLoader();
		// Both pause flags are false, so image loading continues while scrolling; the wrapper
		// mainly forwards events to this fragment.
		PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, false,
				false, this);

		mGridView.setOnScrollListener(listener);
		mTabName = mContext.mApplication.getCurrentTabName();
	}

	@Override
	public void onAdsLoadedSuccessfully(int height) {
		// The calendar is resized for the ad height only while it is shown.
		if(mCalendarLayout != null && mCalendarLayout.isShow())
			mCalendarLayout.resetView(height);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		mStartTime = System.currentTimeMillis();

		mFileInfo = (FileInfo) view.getTag(R.string.fileInfo);

		// In selection mode a tap toggles the file instead of opening it, and mItemClicked is left
		// unchanged.
		if (mTimeLineActionMode.isSelectionEnable()) {
			selectFile(view);
			return;
		}

		if (mItemClicked) return;
		mItemClicked = true;
		// The position tagged on the cell, not the grid's position argument, is what the viewer
		// receives.
		position = (int) view.getTag(R.string.position);

		// Photos send an empty path; only videos take the path from the cell tag.
		String videoPath = "";
		if (mFileInfo.isVideo()) {
			videoPath = (String) view.getTag(R.string.videoPath);

		} else if(mFileInfo.isPhoto()) {

			mContext.startTrackEvent(R.string.event_name_view_image);
		}
		mIsForceRefresh = !mContext.mApplication.mDownloadingVideosJobs.isEmpty();
		Enumeration.FolderQueryType fileType = Enumeration.FolderQueryType.getType(mFileInfo.getFileType());
		Intent intent = new Intent(mContext, MediaViewerFragActivity.class);
		intent.putExtra("current_position", position);
		intent.putExtra("file_type", fileType);
		intent.putExtra("file_path", videoPath);
		if(fileType == Enumeration.FolderQueryType.Video) {

			MediaViewerFragActivity.sIsVideoReadyToOpen = true;
		}
		// Viewer's selected index reset to 0; the real item travels in current_position.
		MediaViewerAdapter.sCurrentPositionSelected = 0;
		// Request code 1000 must match the check in onActivityResult, or mItemClicked is never
		// cleared and further taps are ignored.
		mContext.startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//Open Doc Tree Result
		if (requestCode == DocumentPikerUtil.REQUEST_CODE_STORAGE_ACCESS) {

			boolean isSetUri = DocumentPikerUtil.onActivityResult(mContext,
					resultCode, data);

			if(isSetUri) {

				// The pending sdcard operation continues only when the picker result produced a
				// URI.
				mTimeLineActionMode.mTimelineOperations.callBackAccessSdcard();
			}
			return;
		}

		if ( requestCode == 1000 &&
				resultCode == Activity.RESULT_OK) {

			if (data == null) return;
			mItemClicked = false;

			boolean isUserMakeAction = false;
			if(data.hasExtra(EXTRA_USER_MAKE_ACTION)) {

				isUserMakeAction = data.getBooleanExtra(EXTRA_USER_MAKE_ACTION, false);
			}

			// If the extra is absent the position stays 0.
			int position = 0;
			if(data.hasExtra(EXTRA_ITEM_POSITION)) {

				position = data.getIntExtra(EXTRA_ITEM_POSITION, mGridView.getFirstVisiblePosition());
			}
			int previousPosition = mCurrentPosition;
			mCurrentPosition = position;
			// A reload takes precedence over repositioning; otherwise the grid jumps only when the
			// viewer moved more than 10 items away, e.g. previous 20 and returned 35 jumps,
			// returned 28 stays.
			if(mIsForceRefresh || isUserMakeAction) {

				mIsForceRefresh = false;
				refreshData();
			} else if(position > (previousPosition + 10) ||
					position < (previousPosition - 10)) {

				mGridView.setSelection(position);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {

		mFileInfo = (FileInfo) view.getTag(R.string.fileInfo);
		// Cells without a file tag consume the long press and do nothing.
		if (mFileInfo == null) return true;

		//Select TimeLineActionMode
		if (!mTimeLineActionMode.isSelectionEnable()) {

			mTimeLineActionMode.setSelectionMode(true);
			// Borders are switched on for all visible cells before the pressed cell itself is
			// selected.
			handleMultiSelect(true);
		}
		selectFile(view);
		return true;
	}

	public void handleMultiSelect(boolean state) {
		try {

			// Only child views currently attached to the grid are updated; any exception is logged
			// and swallowed.
			handleCellBorder(state);
		} catch (Exception e) {

			mLog.i("handleMultiSelect");
		}
	}

	private void handleCellBorder(boolean state) {

		int childCount = mGridView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mGridView.getChildAt(i).findViewById(R.id.flBorder);
			mContext.mUtility.handleCellBorder(view, state, false);
		}
	}

	private void selectFile(View view) {

		// Membership is checked before addRemoveFile toggles it, so the border is drawn selected
		// exactly when the file was not yet selected.
		boolean isContainSelected = mTimeLineActionMode.mTimelineOperations.isFileInfoExist(mFileInfo);
		View v = view.findViewById(R.id.flBorder);
		mContext.mUtility.handleCellBorder(v, true, !isContainSelected);
		mTimeLineActionMode.addRemoveFile(mFileInfo);
	}


	/****************************************************************************************************/

	private void showCalendar() {
		// The calendar is auto-shown at most once: after a 2000 ms delay, and the preference is
		// set only when it actually shows.
		boolean isShowOnce = mContext.mSharedPreferences.GetBooleanPreferences
				("CLOUD_GALLERY_CALENDAR" , false);
		if(!isShowOnce) {

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					mCalendarLayout.show();
					mContext.mSharedPreferences.setBooleanPreferences
							("CLOUD_GALLERY_CALENDAR", true);
				}
			}, DELAY_TIME_TO_OPEN_CALENDAR);
		}
	}

	private void setAdapter() {

		// A closed cursor skips the whole adapter setup and leaves the grid as it was.
		if(!mGlobalCursor.isClosed()) {

			if(mCurrentPosition == POSITION_NOT_SET)
				mCurrentPosition = mGridView.getFirstVisiblePosition();
			createAdapter();

			// The calendar receives header positions from the new adapter so its spinners map to
			// grid positions.
			mCalendarLayout.setHeadersPosition(mAdapter.getHeadersPosition());

			showCalendar();

			mCalendarLayout.changeSpinnerValues(mCurrentPosition);
			// Posted with a 200 ms delay so the selection is applied after the grid handles the
			// new adapter.
			mGridView.postDelayed(new Runnable() {

				@Override
				public void run() {

					mGridView.setSelection(mCurrentPosition);
				}
			}, 200);
		}
	}

	// Method set Data to Adapter
	private void createAdapter() {

		// Reads the headers and id sets built by SettingOperationsAdapter, so it must run only
		// after that task's doInBackground has finished.
		mAdapter = new CloudGalleryAdapter(mContext, mGlobalCursor, mTabName);
		mAdapter.setHeadersPosition(mStickyHeaders.getHeadersPosition());
		mAdapter.setHeadersItemsPosition(mStickyHeaders.getHeadersItemsPosition());
		mAdapter.setTagsIdsList(mSettingOperationsAdapter.getTagsIdsList());
		mAdapter.setmFavouritesIdsList(mSettingOperationsAdapter.getmFavouritesIdsList());
		mAdapter.setHeaders(mStickyHeaders.getHeaders());
		mAdapter.setGridSize(mGalleryGridCellSize);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemLongClickListener(this);
		mAdapter.setClickListenerHighLight(this);
		mAdapter.mCloudGalleryFrag = this;
		mGridView.setAdapter(mAdapter);
		Log.d("GridView", "SetAdapter");
	}


	/**
	 * Returns true only when nothing is open; otherwise it closes selection mode, or hides the
	 * calendar, and returns false, including while the calendar animates.
	 */
	public boolean isAllViewsClosed() {

		if (mTimeLineActionMode.isSelectionEnable()) {
			onExitSelectionMode();
			mTimeLineActionMode.finish();
		}
		else if (!mCalendarLayout.isAnimated()) {
			if (mCalendarLayout.isShow()) mCalendarLayout.hide();
			else return true;
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {

		handleOnDestroy();
		super.onDestroy();
	}

	@Override
	public void doOnStop() {

		super.doOnStop();
		if(mContext.mUtility != null) {
			mContext.mUtility.clearMemoryCache();
		}
		mTimeLineActionMode.finish();
	}

	private void handleOnPause() {

		if(mContext.mUtility != null) {
			mContext.mUtility.clearMemoryCache();
		}
		mTimeLineActionMode.finish();
	}

	private void handleOnDestroy() {

		// handleOnPause clears the cache only when mUtility is non-null; the next call clears it
		// unconditionally.
		handleOnPause();
		mContext.mUtility.clearMemoryCache();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public Cursor getGlobalCursor() {

		return mGlobalCursor;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_highlight: // Highlight
			FileInfo finfo = (FileInfo) v.getTag(R.string.fileInfo);
			((LinearLayout) v.getParent()).setVisibility(View.GONE);
			mTimelineOperations.highlight(finfo);
			refreshData();
			break;
		case R.id.ly_empty:
			refreshData();
			break;
		}
	}

	/**
	 * doInBackground builds StickyHeaders and calendar dates and loads tag and favourite id sets;
	 * onPostExecute publishes the cursor and builds the adapter. mStickyHeaders and mTabName are
	 * written from the background step.
	 */
	private class SettingOperationsAdapter extends CustomAsyncTask {

		private Cursor mCursor;
		private HashSet<Integer> mTagsIdsList;
		private HashSet<Integer> mFavouritesIdsList;

		public SettingOperationsAdapter(Cursor cursor) {

			this.mCursor = cursor;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void doInBackground() {

			mStickyHeaders = new StickyHeaders(mContext, mCursor);
			// Computes the header positions, items and labels that createAdapter later reads.
			mStickyHeaders.set();

			mTabName = mContext.mApplication.getCurrentTabName();
			// Tab names other than CLOUD, LOCAL and TAGS leave the calendar dates unchanged.
			switch (mTabName) {

			case CLOUD:
			case LOCAL: // Static View Collection
				mCalendarLayout.setUpDates(mContext.mApplication.getGalleryFilter(),
						mContext.mApplication.getAlbumsItem());
				break;
			case TAGS: // Dynamic View Collection according changes on filters
				// For TAGS the two flags tell setUpDates whether the current filter is HIGHLIGHT
				// or SUB_PLACES.
				mCalendarLayout.setUpDates(
						mContext.mApplication.getGalleryFilter(),
						mContext.mApplication.getTagsItem(),
						mContext.mApplication.getGalleryFilter() == GalleryFilter.HIGHLIGHT,
						mContext.mApplication.getGalleryFilter() == GalleryFilter.SUB_PLACES);
				break;
			default:
				break;
			}

			mTagsIdsList = mContext.mTagsDBHandler.getTagsIdsList();
			mFavouritesIdsList = mContext.mTagsDBHandler.getFavoritesIds();
		}

		@Override
		protected void onPostExecute() {

			super.onPostExecute();
			try {

				mCalendarLayout.setUpSpinners();
				mLyProgressBar.setVisibility(View.GONE);
				// The cursor becomes global only here, so getGlobalCursor returns the previous
				// cursor while the task runs.
				mGlobalCursor = mCursor;
				Log.d("GridView", "Set mGlobalCursor");

				setAdapter();
				mGridView.setVisibility(View.VISIBLE);
				// Selection is set immediately here and again by the delayed post in setAdapter.
				mGridView.setSelection(mCurrentPosition);
			} catch (Exception e) {

				e.printStackTrace();

			}
		}

		public HashSet<Integer> getTagsIdsList() {
			return mTagsIdsList;
		}

		public HashSet<Integer> getmFavouritesIdsList() {
			return mFavouritesIdsList;
		}

		public void setmFavouritesIdsList(HashSet<Integer> mFavouritesIdsList) {
			this.mFavouritesIdsList = mFavouritesIdsList;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// The position is recorded only when scrolling stops, and the calendar spinners follow
			// it.
			mCurrentPosition = mGridView.getFirstVisiblePosition();
			mCalendarLayout.changeSpinnerValues(mCurrentPosition);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			break;
		case SCROLL_STATE_FLING:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if(mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setEnabled(GSUtilities.isAbsMoveToTop(view));
	}

	@Override
	public void onExitSelectionMode() {

		handleMultiSelect(false);
	}

	/**
	 * The host activity must implement this; onAttach casts to it and throws ClassCastException
	 * otherwise.
	 */
	public interface OnRefreshData {

		public void OnRefreshData();
	}
	@Override
	public void refreshUi() {
		refreshData();
	}

	/**
	 * Every reload path in this class, including taps, highlights and pulls, ends here.
	 */
	public void refreshData() {

		mOnRefreshData.OnRefreshData();
	}

	public void onLoadFinished(Cursor cursor) {
		try {

			mSwipeRefreshLayout.setRefreshing(false);
			// The loader closes the cursor the grid shows once this one is delivered, so the grid
			// lets it go until the new adapter is set.
			mGridView.setAdapter(null);

			Log.d("GridView", "cloud.onLoadFinished()");
			// A null or empty cursor shows the empty view and starts no task, leaving the grid
			// without an adapter.
			if(cursor != null && cursor.getCount() > 0) {
				mEmptyView.setVisibility(View.GONE);
				// A new task is started for each delivered cursor; an earlier task is not
				// cancelled.
				mSettingOperationsAdapter = new SettingOperationsAdapter(cursor);
				mSettingOperationsAdapter.start();
			} else {

				mLyProgressBar.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

			mLog.i("onPostExecute", e);
		}
	}

	public void hideProgress() {
		mLyProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {

		// A second pull within 1000 ms of the first is ignored.
		if(mIsSwipeRefreshClicked) return;

		mIsSwipeRefreshClicked = true;
		mGridView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mIsSwipeRefreshClicked = false;
			}
		}, 1000);
		mContext.startTrackEvent(R.string.event_name_pull_refresh);
		showWaitProgress();
		// The reload is requested 1000 ms after the pull, with the grid hidden and progress shown
		// in the meantime.
		mGridView.postDelayed(new Runnable() {

			@Override
			public void run() {

				refreshData();
			}
		}, 1000);
	}
}
