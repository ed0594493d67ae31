/*
 * Shows albums from a loader cursor as a grid, switching between a progress panel, the
 * pull-to-refresh grid and an empty-state message. The host activity must implement both callback
 * interfaces, because album taps and refresh requests are handed to it. A delivered cursor is kept
 * in mCursor so onActivityCreated can rebind it when the view is rebuilt, and the same cursor is
 * stored on the application before an album tap is forwarded. Taps are debounced with mItemClicked
 * and set AlbumsDetailsActivity.bStatrted, which onActivityResult clears.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.FabButton.CircleImageView;
import com.obrono.gallery.Libraries.FabButton.ProgressRingView;
import com.obrono.gallery.UI.Activity.AlbumsDetailsActivity;
import com.obrono.gallery.UI.Adapter.AlbumsAdapter;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.UIUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment to manage all Albums in a GridView
 * 
 */
public class AlbumsFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private View mMainView;
    public GridView mGridView;
    private TextView mTvEmpty;
    private LinearLayout mLyProgressBar;
    private AlbumsAdapter mAlbumsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnAlbumItemClicked mOnAlbumItemClicked;
    private OnRefreshAlbums mOnRefreshAlbums;
    /**
     * True from the first accepted tap until the delayed handler in onClick finishes, so any extra
     * taps in that window are dropped.
     */
    private boolean mItemClicked;
    /**
     * Created in onCreateView from the computed cell width; the same object is handed to each new
     * adapter through setGridSize.
     */
    private AtomicInteger mGridCellSize;
    private Cursor mCursor;
    private long mStartTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host activity does not implement that
        // interface.
        mOnAlbumItemClicked = (OnAlbumItemClicked) activity;
        mOnRefreshAlbums = (OnRefreshAlbums) activity;
    }

    public interface OnAlbumItemClicked {
        void onAlbumItemClicked(AlbumsAdapter.AlbumsItem albumsItem, int pos, MainPagerAdapter.TabName tabName);
    }

    public interface OnRefreshAlbums {
        void onRefreshAlbums();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_albums, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_refresh);
        UIUtil.setSwipeRefreshColor(mContext, mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mGridView = (GridView) mMainView.findViewById(R.id.grid_view_albums);
        mGridView.setOnScrollListener(this);

        mTvEmpty = (TextView) mMainView.findViewById(R.id.tv_album_empty);
        mLyProgressBar = (LinearLayout) mMainView.findViewById(R.id.ly_progress_load_albums);
        mLyProgressBar.setVisibility(View.VISIBLE);

        // The helper lays out the grid from the given cell-width and padding dimensions, and its
        // returned width seeds mGridCellSize.
        int cellWidth = mContext.mUtility.handleGridViewLayout(mGridView,
                R.dimen.albums_cell_width, R.dimen.default_padding_4);
        mGridCellSize = new AtomicInteger(cellWidth);
        showWaitProgress();
        return mMainView;
    }

    @Override
    public void showWaitProgress() {
        mLyProgressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays a cursor delivered earlier, for example when the view is recreated while the
        // fragment instance survives; a closed cursor is skipped.
        if (mCursor != null && !mCursor.isClosed()) {
            onLoadFinished(mCursor);
        }
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        // A cursor arriving before onCreateView is dropped without being stored in mCursor, so
        // onActivityCreated cannot replay it later.
        if (mLyProgressBar == null) {
            return;
        }

        mLyProgressBar.setVisibility(View.GONE);

        // A null or zero-row cursor takes the empty branch: the grid stays hidden and the message
        // depends on the current tab, and tabs other than LOCAL and CLOUD keep the existing text.
        if (cursor != null && cursor.getCount() > 0) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mCursor = cursor;
            mAlbumsAdapter = new AlbumsAdapter(mContext, this.mCursor);
            mAlbumsAdapter.setOnClickListener(this);
            mAlbumsAdapter.setGridSize(mGridCellSize);
            try {
                mGridView.setAdapter(mAlbumsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears the adapter's SHOW_ANIMATION flag 500 ms after binding.
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlbumsAdapter.SHOW_ANIMATION = false;
                }
            }, 500);
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
            switch (mContext.mApplication.getCurrentTabName()) {
                case LOCAL:
                    mTvEmpty.setText(R.string.text_there_are_no_files_in_this_section);
                    break;
                case CLOUD:
                    mTvEmpty.setText(R.string.text_empty_no_photo_video_backed_up);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!mItemClicked) {
            mItemClicked = true;
        }else return;

        Log.d("DDD", "onClick ....   begin");
        AlbumsDetailsActivity.bStatrted = true;
        // Taps on the ring or circle image inside a cell are moved to their parent, which holds
        // the position tag.
        if (v instanceof ProgressRingView || v instanceof CircleImageView) {
            v = (View) v.getParent();
        }
        final int pos = (Integer) v.getTag(R.string.position);

        // After 100 ms the cursor is shared through the application and the host is called with a
        // null item, the position and the current tab; only then is mItemClicked reset.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlbumsAdapter.AlbumsItem albumsItem = null;
                mContext.mApplication.setAlbumsCursorShared(mCursor);
                mOnAlbumItemClicked.onAlbumItemClicked(albumsItem, pos, mContext.mApplication.getCurrentTabName());
                mItemClicked = false;
            }
        }, 100);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mSwipeRefreshLayout != null) {
            // Pull-to-refresh is enabled only while the helper reports the grid scrolled to its
            // top.
            mSwipeRefreshLayout.setEnabled(GSUtilities.isAbsMoveToTop(view));
        }
    }

    @Override
    public void onRefresh() {
        mContext.startTrackEvent(R.string.event_name_pull_refresh);
        // The host performs the reload; nothing here stops the refresh spinner.
        mOnRefreshAlbums.onRefreshAlbums();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the flag set in onClick once a launched activity returns.
        AlbumsDetailsActivity.bStatrted = false;
    }
}
