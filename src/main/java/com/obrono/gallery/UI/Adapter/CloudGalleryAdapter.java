/*
 * Binds gallery grid cells and their sticky date headers from a Cursor. How each row becomes a
 * FileInfo depends on the tab: CLOUD, LOCAL or TAGS. Callers must inject the grid size, header
 * maps, favourite and tag id sets, and mCloudGalleryFrag before any view is created or bound,
 * because newView and bindView read them directly. Header titles come from a per-tab date column
 * and fall into today, yesterday or this week, counted from local midnight when the adapter was
 * built, or else a month and year. Thumbnail and checkbox taps reach the item listeners through
 * onClick and onLongClick, and data-set observers live in the adapter's own list.
 */
package com.obrono.gallery.UI.Adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Libraries.Material.widget.CheckBox;
import com.obrono.gallery.Libraries.StickyGridHeaders.StickyGridHeadersSimpleAdapter;
import com.obrono.gallery.Libraries.VideoView;
import com.obrono.gallery.Provider.DatabaseProvider;
import com.obrono.gallery.Provider.TagsDBHandler;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Fragment.CloudGalleryFrag;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudGalleryAdapter extends CursorAdapter implements StickyGridHeadersSimpleAdapter, View.OnClickListener,
		View.OnLongClickListener, SectionIndexer {

	private LayoutInflater mInflater;
	private BaseActivity mContext;
	public CloudGalleryFrag mCloudGalleryFrag;
	/**
	 * Shared holder for the cell height in pixels, read on every newView; setGridSize must run
	 * before the first cell is inflated or newView throws.
	 */
	private AtomicInteger mGridSize;
	private String mTodayString, mYesterdayString, mThisWeekString;
	/**
	 * Bucket boundaries for header titles, computed once in the constructor, so they stay relative
	 * to the day the adapter was created.
	 */
	private Date mCurrentDate, mYesterdayDate, mThisWeekDate;
	private MainPagerAdapter.TabName mTabName;
	/**
	 * Holds only the most recently bound item; each cell keeps its own FileInfo in view tags, so
	 * this field is overwritten on every bind.
	 */
	private FileInfo mFileInfo;
	private G9Log mLog;
	private DatabaseProvider mDatabaseProvider;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Stored and returned through the accessors below, but not read anywhere else in this class.
	 */
	private Map<Long, Integer> mHeadersPosition;
	/**
	 * Maps an adapter position to its header id; getHeaderId unboxes the value, so a position
	 * missing from the map throws.
	 */
	private Map<Integer, Integer> mHeadersItemsPosition;
	private String[] mHeaders;

	/**
	 * File ids marked as favourite, used to set the highlight flag for LOCAL and TAGS rows; must
	 * be set before those tabs bind.
	 */
	private HashSet<Integer> mFavouritesIdsList;
	/**
	 * File ids that carry tags, checked for every tab; if unset, bindView fails inside its catch
	 * and the cell stays half bound.
	 */
	private HashSet<Integer> mTagsIdsList;
	private TagsDBHandler mTagsDBHandler;

	private View.OnClickListener mClickListenerHighLight;

	public void setClickListenerHighLight(View.OnClickListener onClickListener) {
		mClickListenerHighLight = onClickListener;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	/**
	 * Source of the random start offsets for the fly-in animation in newView.
	 */
	private Random mRandom = new Random();

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * Every observer registered through registerDataSetObserver, and the only ones the notify
	 * methods call.
	 */
	private ArrayList<DataSetObserver> mObservers = new ArrayList<>();

	public CloudGalleryAdapter(BaseActivity context, Cursor cursor, MainPagerAdapter.TabName tabName) {
		super(context, cursor, 0);
		mContext = context;
		mLog = new G9Log(this.getClass());
		mInflater = LayoutInflater.from(mContext);
		mDatabaseProvider = DatabaseProvider.getInstance(mContext);
		mTagsDBHandler = new TagsDBHandler(mContext);
		mTodayString = mContext.getString(R.string.header_today);
		mYesterdayString = mContext.getString(R.string.header_yesturday);
		mThisWeekString = mContext.getString(R.string.header_this_week);
		// 86,400,000 ms fits in an int, so this product does not overflow before it is widened to
		// long.
		long DAY_IN_MS = 1000 * 60 * 60 * 24;
		long WEEK_IN_MS = DAY_IN_MS * 7;
		Date currentDate = new Date();
		int year = currentDate.getYear();
		int month = currentDate.getMonth();
		int day = currentDate.getDate();
		// The deprecated constructor takes the same year-minus-1900 value that getYear returns, so
		// this rebuilds today's date at local midnight.
		mCurrentDate = new Date(year, month, day);
		mYesterdayDate = new Date(mCurrentDate.getTime() - DAY_IN_MS);
		// Today's midnight minus 7 days plus 1 day is midnight six days back, so "this week"
		// covers today and the six days before it.
		mThisWeekDate = new Date(mCurrentDate.getTime() - WEEK_IN_MS + DAY_IN_MS);
		mImageLoader = mContext.mUtility.getImageLoader();
		mDisplayImageOptions = mContext.mUtility.getGreyDisplayImageOptions();
		mTabName = tabName;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = mInflater.inflate(R.layout.adapter_cloud_gallery, viewGroup, false);

		ViewHolderMain viewHolder = new ViewHolderMain(view);
		// The thumbnail, the video view and the border frame all get the grid size as their
		// height, so photo and video cells line up in the grid.
		ViewGroup.LayoutParams layoutParams = viewHolder.ivFileIcon.getLayoutParams();
		layoutParams.height = mGridSize.get();
		viewHolder.ivFileIcon.setLayoutParams(layoutParams);
		viewHolder.videoView.setLayoutParams(layoutParams);
		layoutParams = viewHolder.flBorder.getLayoutParams();
		layoutParams.height = mGridSize.get();
		viewHolder.flBorder.setLayoutParams(layoutParams);

		view.setTag(viewHolder);

		// nextFloat is in [0, 1), so each axis starts in [-400, 400) px and overshoots back to 0
		// over one second. This runs only for freshly inflated views, so recycled cells do not
		// animate again.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
				(mRandom.nextFloat() - 0.5F) * 800F, 0F);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
				(mRandom.nextFloat() - 0.5F) * 800F, 0F);

		AnimatorSet animation = new AnimatorSet();
		animation.playTogether(translationX, translationY);
		animation.setDuration(1000L);
		animation.setInterpolator(new OvershootInterpolator());
		animation.addListener(new AlbumsAdapter.AnimationEndListener(view));
		animation.start();

		return view;
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		// Any failure during binding, such as an unset id set or fragment, is printed, and the
		// cell keeps whatever it showed before.
		try {
			final ViewHolderMain viewHolder = (ViewHolderMain) view.getTag();

			switch (mTabName) {
				case CLOUD:
					// Cloud rows do not consult the favourites set; their highlight flag is
					// whatever getFileInfo produced.
					mFileInfo = mDatabaseProvider.getFileInfo(cursor);
					break;
				case LOCAL:
					mFileInfo = mDatabaseProvider.getFileInfoFromLocal(cursor);
					mFileInfo
						.setIsHighlited(mFavouritesIdsList.contains(mFileInfo.getFileID()) ? true : false);
					break;
				case TAGS:
					mFileInfo = mTagsDBHandler.getFileInfo(cursor);
					mFileInfo
						.setIsHighlited(mFavouritesIdsList.contains(mFileInfo.getFileID()) ? true : false);
					break;
			}

			mFileInfo.setIsTagged(mTagsIdsList.contains(mFileInfo.getFileID()));

			// The border shows whether selection mode is on and whether this file is already in
			// the action mode's selection.
			boolean isFileSelected = mCloudGalleryFrag.mTimeLineActionMode.mTimelineOperations
				.isFileInfoExist(mFileInfo);
			mContext.mUtility.handleCellBorder(viewHolder.flBorder,
				mCloudGalleryFrag.mTimeLineActionMode.isSelectionEnable(), isFileSelected);
			viewHolder.checkBox.setOnClickListener(this);
			// Only the click listener is kept; this removes any checked-change listener left from
			// an earlier bind of the recycled view.
			viewHolder.checkBox.setOnCheckedChangeListener(null);

			// These tags let any listener that is handed this root view recover the bound FileInfo
			// and the cursor position.
			view.setTag(R.string.fileInfo, mFileInfo);
			view.setTag(R.string.position, cursor.getPosition());

			// Videos hide the thumbnail and hand VideoView the same item listeners and root view,
			// so its taps reach the same handlers as photo taps.
			if (mFileInfo.isVideo()) {

				System.currentTimeMillis();

				viewHolder.ivFileIcon.setVisibility(View.GONE);
				viewHolder.videoView.setVisibility(View.VISIBLE);
				viewHolder.videoView.setFileInfo(mContext, mFileInfo);
				viewHolder.videoView.setOnItemClickListener(mOnItemClickListener);
				viewHolder.videoView.setOnItemLongClickListener(mOnItemLongClickListener);
				viewHolder.videoView.setRootView(view);
				viewHolder.videoView.startLoad();

			} else if (mFileInfo.isPhoto()) {
				viewHolder.videoView.setVisibility(View.GONE);
				viewHolder.ivFileIcon.setVisibility(View.VISIBLE);
				// Taps and long presses on the thumbnail go to onClick and onLongClick below,
				// which forward them to the item listeners.
				viewHolder.ivFileIcon.setOnClickListener(this);
				viewHolder.ivFileIcon.setOnLongClickListener(this);

				mImageLoader.displayImage(mFileInfo.getThumbURL(), viewHolder.ivFileIcon,
					mDisplayImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// getCause() can be null for some failure types; the catch keeps
							// logging from breaking the load callback.
							try {
								mLog.i("Fail Reason Cause: " + failReason.getCause().getMessage()
										+ " ,Fail Reason Type:  " + failReason.getType().name());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			}
			// The highlight click listener reads the FileInfo back from this tag to know which
			// file was tapped.
			viewHolder.imgHighlight.setTag(R.string.fileInfo, mFileInfo);
			viewHolder.imgHighlight.setOnClickListener(mClickListenerHighLight);

			// The container appears when either flag is set, and each icon is toggled on its own;
			// with neither flag set the whole container is hidden.
			if (mFileInfo.isHighlited() || mFileInfo.isIsTagged()) {
				viewHolder.lyContainerHighlight.setVisibility(View.VISIBLE);

				if (mFileInfo.isHighlited())
					viewHolder.imgHighlight.setVisibility(View.VISIBLE);
				else
					viewHolder.imgHighlight.setVisibility(View.GONE);

				if (mFileInfo.isIsTagged())
					viewHolder.imgTagged.setVisibility(View.VISIBLE);
				else
					viewHolder.imgTagged.setVisibility(View.GONE);

			} else
				viewHolder.lyContainerHighlight.setVisibility(View.GONE);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public int getItemViewType(int i) {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Counts cursor rows through getCount, so a null cursor counts as empty.
		return getCount() <= 0;
	}

	/**
	 * Observers live in this adapter's own list. notifyDataSetChanged and notifyDataSetInvalidated
	 * below call only these and never the base class implementation.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			mObservers.remove(observer);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Null entries are skipped; the CursorAdapter's own observer list is never called.
		for (DataSetObserver observer : mObservers) {
			if (observer != null) {
				observer.onChanged();
			}
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		for (DataSetObserver observer : mObservers) {
			if (observer != null) {
				observer.onInvalidated();
			}
		}
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the value the map holds for this position, so positions that share a
		// value share a sticky header.
		return mHeadersItemsPosition.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolderHeader viewHolderHeader;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_cloud_gallery_header, parent, false);
			viewHolderHeader = new ViewHolderHeader(convertView);
			convertView.setTag(viewHolderHeader);
		} else {
			viewHolderHeader = (ViewHolderHeader) convertView.getTag();
		}

		viewHolderHeader.tvHeaderTitle.setText(getHeaderName(position));
		return convertView;
	}

	/**
	 * Moves the shared cursor to position as a side effect. Returns an empty title if the cursor
	 * is null or closed, or if reading the date column throws, for example when the column is
	 * missing and getColumnIndex returns -1.
	 */
	private String getHeaderName(int position) {
		String headerTitle = "";
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.moveToPosition(position);
			long modificationDate;
			int columnIndex = 0;
			switch (mTabName) {
				case CLOUD:
					columnIndex = mCursor.getColumnIndex("LastDateModified");
					break;
				case LOCAL:
					columnIndex = mCursor.getColumnIndex("datetaken");
					break;
				case TAGS:
					columnIndex = mCursor.getColumnIndex("file_modification_date");
					break;
			}
			try {
				modificationDate = mCursor.getLong(columnIndex);
			} catch (Exception e) {
				return headerTitle;
			}

			if (mTabName == MainPagerAdapter.TabName.LOCAL) {
			}

			Date dateCreation = new Date(modificationDate);
			// With today's midnight T: a time at T+3h gives Today, T-2h gives Yesterday (not
			// before T-24h), T-3d gives This week (not before T-6d), and T-10d falls through to a
			// month abbreviation and year.
			if (!dateCreation.before(mCurrentDate))
				headerTitle = mTodayString;
			else if (!dateCreation.before(mYesterdayDate))
				headerTitle = mYesterdayString;
			else if (!dateCreation.before(mThisWeekDate))
				headerTitle = mThisWeekString;
			else {
				String datePattern = "MMM, yyyy";
				// Uses the device's default locale, so month names follow the system language.
				SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
				headerTitle = formatter.format(new Date(modificationDate));
			}
		}
		return headerTitle;
	}

	/**
	 * This array is what getSections returns.
	 */
	public void setHeaders(String[] headers) {
		this.mHeaders = headers;
	}

	public void setHeadersPosition(Map<Long, Integer> headersPosition) {
		this.mHeadersPosition = headersPosition;
	}

	public void setTagsIdsList(HashSet<Integer> list) {
		mTagsIdsList = list;
	}

	public Map<Long, Integer> getHeadersPosition() {
		return mHeadersPosition;
	}

	public void setHeadersItemsPosition(Map<Integer, Integer> headersItemsPosition) {
		this.mHeadersItemsPosition = headersItemsPosition;
	}

	public void setGridSize(AtomicInteger gridSize) {
		this.mGridSize = gridSize;
	}

	@Override
	public void onClick(View v) {
		// Forwards the clicked view's grandparent with a null parent and -1 position and id, so
		// the listener must read the FileInfo and position from the view's tags. The item listener
		// must be set before any tap.
		View parentView = (View) v.getParent().getParent();
		mOnItemClickListener.onItemClick(null, parentView, -1, -1);
	}

	@Override
	public boolean onLongClick(View view) {
		View parentView = (View) view.getParent().getParent();
		mOnItemLongClickListener.onItemLongClick(null, parentView, -1, -1);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	/**
	 * Caches the cell's child views so binding does no repeated lookups; the highlight icon's
	 * drawable is set once here rather than on every bind.
	 */
	private class ViewHolderMain {
		public final ImageView ivFileIcon, imgTagged, imgHighlight;
		public final VideoView videoView;
		public final CheckBox checkBox;
		public final View flBorder;
		public final LinearLayout lyContainerHighlight;

		public ViewHolderMain(View view) {
			ivFileIcon = (ImageView) view.findViewById(R.id.img_gallery);
			flBorder = (View) view.findViewById(R.id.flBorder);
			videoView = (VideoView) view.findViewById(R.id.video_view);
			imgTagged = (ImageView) view.findViewById(R.id.img_tagged);
			checkBox = (CheckBox) view.findViewById(R.id.ch_border);
			lyContainerHighlight = (LinearLayout) view.findViewById(R.id.ly_container_highlight);
			imgHighlight = (ImageView) view.findViewById(R.id.img_highlight);

			Drawable draw = UIUtil.getDrawable(mContext, R.drawable.ic_favorite_white_24dp,
				android.support.design.R.attr.colorAccent);
			imgHighlight.setImageDrawable(draw);

		}
	}

	private class ViewHolderHeader {
		public final TextView tvHeaderTitle;

		public ViewHolderHeader(View view) {
			tvHeaderTitle = (TextView) view.findViewById(R.id.tv_header_title);
		}
	}

	@Override
	public Object[] getSections() {
		return mHeaders;
	}

	@Override
	public int getPositionForSection(int section) {

		Log.e("Adapter", "section: " + section);

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {

		Log.e("Adapter", "position: " + position);

		return 0;
	}

	/**
	 * Returns the same set instance that was injected, not a copy.
	 */
	public HashSet<Integer> getmFavouritesIdsList() {
		return mFavouritesIdsList;
	}

	public void setmFavouritesIdsList(HashSet<Integer> mFavouritesIdsList) {
		this.mFavouritesIdsList = mFavouritesIdsList;
	}

}
