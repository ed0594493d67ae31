/*
 * Shows a RecyclerView list of devices, each row with a name and a thumbnail loaded through the
 * shared ImageLoader. The row for the device the app runs on gets a label added to its name, and
 * the row at mSelectedPosition is painted gray. A tap on a name goes to the
 * DeviceSelectedCallbacks listener, and further taps are ignored for one second.
 */
package com.obrono.gallery.UI.Adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DeviceListAdapter
		extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

	private BaseActivity mContext;
	private List<DeviceInfo> mData;
	private DeviceSelectedCallbacks mDeviceSelectedCallbacks;

	private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

	/**
	 * One flag for the whole adapter, so a tap on any row blocks taps on every row until the
	 * delayed reset runs.
	 */
	private boolean mIsItemClicked;

	/**
	 * -1 means no row is touched; touchPosition refreshes only non-negative positions.
	 */
	private int mTouchedPosition = -1;
	/**
	 * Defaults to 0, so the first row is drawn as selected until selectPosition is called.
	 */
	private int mSelectedPosition;
	private String mMainDeviceId;

	public DeviceListAdapter(BaseActivity mContext, List<DeviceInfo> mData) {
		this.mContext = mContext;
		this.mData = mData;
		mImageLoader = mContext.mUtility.getImageLoader();
		// The default device icon shows while loading and when loading fails; images are cached in
		// memory and on disk and decoded as RGB_565.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.device_default_icon)
                .showImageOnFail(R.drawable.device_default_icon).cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The current device's id, compared in each bind; it must be non-null, since equals is
		// called on it.
		mMainDeviceId = mContext.mUtility.getDeviceID();
	}

	public void setDeviceSelectedCallbacks(DeviceSelectedCallbacks mDeviceSelectedCallbacks) {
		this.mDeviceSelectedCallbacks = mDeviceSelectedCallbacks;
	}

    @Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.adapter_device_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

		final DeviceInfo item = mData.get(position);
		String deviceName = item.getDeviceName();

		if (mMainDeviceId.equals(item.getDeviceID())) {
			deviceName = deviceName + " " + mContext.getString(R.string.same_device);
		}
		// Resets visibility, because a recycled row may have been hidden elsewhere.
		viewHolder.itemView.setVisibility(View.VISIBLE);
		viewHolder.tvName.setText(deviceName);
		mImageLoader.displayImage(item.getDeviceThumbSmall(mContext), viewHolder.imgIcon, mDisplayImageOptions);

		viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mIsItemClicked)) {
					mIsItemClicked = true;
					if (mDeviceSelectedCallbacks != null) {
						// Passes the position captured when the row was bound, which can differ
						// from the row's current position if the list changed since.
						mDeviceSelectedCallbacks.onDeviceSelected(mData.get(position), position);
					}
					// The reset runs through the row view's message queue 1000 ms later,
					// re-enabling taps.
					viewHolder.itemView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsItemClicked = false;
						}
					}, 1000);
				}
			}
		});

		// The selected row gets the gray background and black text; other rows get a transparent
		// background.
		if (mSelectedPosition == position) {
			viewHolder.itemView.setBackgroundColor(
				viewHolder.itemView.getContext().getResources().getColor(R.color.selected_gray));
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
		} else {
			viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Swaps the touched row and refreshes both the old and the new one, so only one row is drawn
	 * as touched.
	 */
	private void touchPosition(int position) {
		int lastPosition = mTouchedPosition;
		mTouchedPosition = position;
		if (lastPosition >= 0)
			notifyItemChanged(lastPosition);
		if (position >= 0)
			notifyItemChanged(position);
	}

	/**
	 * Refreshes the previous and the new selected rows; selecting the same position refreshes that
	 * row twice.
	 */
	public void selectPosition(int position) {
		int lastPosition = mSelectedPosition;
		mSelectedPosition = position;
		notifyItemChanged(lastPosition);
		notifyItemChanged(position);
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows rather than throwing.
		return this.mData != null ? this.mData.size() : 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvName;
		public RoundedImageView imgIcon;

		public ViewHolder(View itemView) {

			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.device_name);
			imgIcon = (RoundedImageView) itemView.findViewById(R.id.img_device_icon);
		}
	}

	public interface DeviceSelectedCallbacks {

		void onDeviceSelected(DeviceInfo deviceInfo, int pos);

	}
}
