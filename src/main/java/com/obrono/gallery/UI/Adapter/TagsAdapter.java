package com.obrono.gallery.UI.Adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.RestoreCacheFiles;
import com.obrono.gallery.Libraries.FabButton.FabButton;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.GSUtilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsAdapter extends CursorAdapter
{
	/**
	 * Cell height in pixels, owned by the caller; it is read at each newView, so a later change
	 * affects only cells inflated after it.
	 */
	private AtomicInteger mGridSize;
	/**
	 * Static, so it switches the entry animation for every instance; when false, newView returns
	 * the cell unanimated.
	 */
	public static boolean SHOW_ANIMATION = true;
	private Random mRandom = new Random();
	private LayoutInflater mInflater;
	private BaseActivity mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private String mCurrentDeviceId;
	private View.OnLongClickListener mLongClickListener;
	private View.OnClickListener mOnClickListener;
	/**
	 * Set at the start of each bindView, so write logs the milliseconds spent since the current
	 * row began binding.
	 */
	private long mStartTime;
	private RestoreCacheFiles mRestoreCacheFiles;
	G9FileGenerator fileGenerator;
	ArrayList<String> alCameraFolders;

	public TagsAdapter(BaseActivity context, Cursor c)
	{
		super(context, c, 0);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mRestoreCacheFiles = RestoreCacheFiles.getInstance(mContext);
		mCurrentDeviceId = mContext.mUtility.getCurrentDeviceId();
		mImageLoader = mContext.mUtility.getImageLoader();
		// The thumbnail placeholder is shown both while loading and on failure, and RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img_thumbnail)
				.showImageOnFail(R.drawable.default_img_thumbnail)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		fileGenerator = G9FileGenerator.getInstance(mContext);
		alCameraFolders = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View v = mInflater.inflate(R.layout.adapter_tag_row, parent, false);
		final ViewHolder lHolder = new ViewHolder(v);

		// set item height from the grid size
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = mGridSize.get();
		v.setLayoutParams(params);
		v.setTag(lHolder);

		if (SHOW_ANIMATION)
		{
			// the row starts anywhere in a range of 800 units around its place
			ObjectAnimator translationX = ObjectAnimator.ofFloat(v, View.TRANSLATION_X,
					(mRandom.nextFloat() - 0.5f) * 800f, 0);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y,
					(mRandom.nextFloat() - 0.5f) * 800f, 0);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(translationX, translationY);
			set.setDuration(1000);
			// The overshoot makes the cell pass its resting place and then settle back.
			set.setInterpolator(new OvershootInterpolator());
			// Puts the view on a hardware layer only while the animation runs.
			set.addListener(new AnimationEndListener(v));
			set.start();
		}

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Any failure while reading or binding is printed, and the recycled cell keeps whatever it
		// already showed, possibly partly updated.
		try
		{
			mStartTime = System.currentTimeMillis();
			final ViewHolder lHolder = (ViewHolder) view.getTag();
			// get values from cursor
			final TagsItem item = getItem(cursor);
			// Click handlers read the TagsItem and the cursor position back from these view tags,
			// because one listener instance is shared by all cells.
			lHolder.rippleView.setTag(R.string.tag_item, item);
			lHolder.tvTitle.setText(item.title);
			lHolder.tvCount.setText(item.count);

			lHolder.rippleView.setOnClickListener(mOnClickListener);
			lHolder.rippleView.setOnLongClickListener(mLongClickListener);
			lHolder.rippleView.setTag(R.string.position, cursor.getPosition());

			// Both branches load the same thumbnail, and only the video badge differs; any type
			// other than Photos shows the badge.
			if (item.fileType == Enumeration.FolderQueryType.Photos)
			{
				mImageLoader.displayImage(item.thumbUrl, lHolder.imgThumb, mDisplayImageOptions);
				lHolder.fabVideo.setVisibility(View.GONE);
				write("getItem :Pos: " + getCursor().getPosition() + " :: " + item.title);
			}
			else
			{
				lHolder.fabVideo.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(item.thumbUrl, lHolder.imgThumb, mDisplayImageOptions);
				write("getItem :Pos: " + getCursor().getPosition() + " :: " + item.title);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() // returns 0 if the underlying count throws
	{
		int i = 0;
		try
		{
			i = super.getCount();
		}
		catch (Exception e)
		{
		}
		return i;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener)
	{
		this.mLongClickListener = longClickListener;
	}

	public void setOnClickListener(View.OnClickListener clickListener)
	{
		this.mOnClickListener = clickListener;
	}

	/**
	 * Reads the current cursor row by column name and builds the thumbnail URL according to the
	 * row's file_flags.
	 */
	private TagsItem getItem(Cursor cursor)
	{
		TagsItem item = new TagsItem();
		item.tagId = cursor.getInt(cursor.getColumnIndex("_id"));
		item.tagName = cursor.getString(cursor.getColumnIndex("FolderPath"));
		item.title = GSUtilities.upperCaeFirstLitter(item.tagName);
		item.count = cursor.getString(cursor.getColumnIndex("FilesCount"));

		// A count of "1" is shown as empty, while "2" stays "2"; a null FilesCount makes equals
		// throw, and bindView catches it.
		if (item.count.equals("1"))
			item.count = "";

		String FileNameBase64 = cursor.getString(cursor.getColumnIndex("file_base64"));
		String LastDateModified = cursor.getString(cursor.getColumnIndex("file_modification_date"));
		String FileLength = cursor.getString(cursor.getColumnIndex("file_size"));
		item.fileType = Enumeration.FolderQueryType.getType(cursor.getInt(cursor.getColumnIndex("file_type")));
		item.deviceID = cursor.getString(cursor.getColumnIndex("file_device_id"));

		String thumbUrl = "";

		int tableType = cursor.getInt(cursor.getColumnIndex("file_flags"));
		// Only the Uploaded flag value takes the remote path; every other file_flags value is
		// treated as a local file.
		if (tableType == Enumeration.FileFlags.Uploaded.ordinal())
		{
			// Photos use a size-"l" thumb URL, Video uses the first restored frame URL, and other
			// types keep "". Long.valueOf throws on a null or non-numeric file_size, and get(0)
			// throws on an empty frame list.
			switch (item.fileType)
			{
			case Photos:
				thumbUrl = GSUtilities.sGenerateThumbUrl(mContext, FileNameBase64, LastDateModified, Long.valueOf(FileLength), "l");
				break;
			case Video:
				List<String> urls = mRestoreCacheFiles.vRestoreVideoFrames("", Long.valueOf(FileLength), LastDateModified,
						FileNameBase64);
				thumbUrl = urls.get(0);
				break;
			}
			// The device id and flags travel to getThumbFullUrl inside a FileInfo, and the URL it
			// returns becomes the item's thumbUrl.
			FileInfo lFileInfo = new FileInfo();
			lFileInfo.setDeviceId(item.deviceID);
			lFileInfo.setFileFlags(tableType);
			thumbUrl = GSUtilities.getThumbFullUrl(thumbUrl, lFileInfo);
			item.thumbUrl = thumbUrl;
		}
		else
		{
			String FilePath = cursor.getString(cursor.getColumnIndex("file_path"));
			final G9File mFile = fileGenerator.generate(FilePath);
	
			String sBase64 = GSUtilities.sEncBase64("0/zz/b/t" + GSUtilities.sDecodeBase64(mFile.getFileNameBase64()) + "*M"
					+ mFile.getLastDateModified() + "*S" + mFile.getFileLength());
	
			String sType = "l";
			thumbUrl = "file://" + FilePath + "?" + "path" + "=" + sBase64 + "&" + "type" + "=" + sType;
			item.thumbUrl = thumbUrl;
		}
		return item;
	}

	/**
	 * Value object for one row, where count holds display text rather than a number.
	 */
	public static class TagsItem implements Serializable
	{
		public int tagId;
		public String tagName;
		public String title;
		public String count;
		public String thumbUrl;
		public String deviceID;
		public Enumeration.FolderQueryType fileType;
	}

	/**
	 * Looks up the child views once per inflated cell, so bindView avoids repeated findViewById
	 * calls.
	 */
	private class ViewHolder
	{
		public final TextView tvTitle;
		public final TextView tvCount;
		public final ImageView imgThumb;
		public final RelativeLayout rippleView;
		public final FabButton fabVideo;

		public ViewHolder(View view)
		{
			tvTitle = (TextView) view.findViewById(R.id.tv_tag_title);
			tvCount = (TextView) view.findViewById(R.id.tv_tag_count);
			imgThumb = (ImageView) view.findViewById(R.id.img_tag_thumb);
			rippleView = (RelativeLayout) view.findViewById(R.id.rp_img);
			fabVideo = (FabButton) view.findViewById(R.id.fab_video);
		}

	}

	public void setGridSize(AtomicInteger mGridSize)
	{
		this.mGridSize = mGridSize;
	}

	/**
	 * Holds the view on a hardware layer during the animation and drops the layer on both end and
	 * cancel, so it is never left in place.
	 */
	public static class AnimationEndListener implements Animator.AnimatorListener
	{
		View mView;

		public AnimationEndListener(View v)
		{
			mView = v;
		}

		@Override
		public void onAnimationStart(Animator animation)
		{
			mView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			mView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
			mView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{

		}
	}

	/**
	 * Logs under the "TagsItem" tag with the milliseconds elapsed since mStartTime.
	 */
	private void write(String s)
	{
		long log = System.currentTimeMillis() - mStartTime;
		Log.d("TagsItem", s + " :: " + log);
	}
}
