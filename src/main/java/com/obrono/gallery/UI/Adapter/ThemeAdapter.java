/*
 * Lists every ThemeDialog.ThemeItem value as a colored circle and shows a check mark on the item
 * whose theme equals ThemeUtil.sThemeId. onBindViewHolder stores each item on its circle as a tag.
 * The holder's click handler reads that tag back and passes it to the listener unless the item is
 * already the current theme.
 */
package com.obrono.gallery.UI.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.FabButton.CircleImageView;
import com.obrono.gallery.UI.Dialog.ThemeDialog;
import com.obrono.gallery.Utility.ThemeUtil;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder>
{
	private Context mContext;
	/**
	 * Item count and order follow the enum's declaration order.
	 */
	private ThemeDialog.ThemeItem[] mItems = ThemeDialog.ThemeItem.values();
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mOnItemClickListener = listener;
	}

	public ThemeAdapter(Context mContext)
	{
		this.mContext = mContext;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		CircleImageView imgTheme;
		ImageView mImgChecked;

		ViewHolder(View itemView)
		{
			super(itemView);
			imgTheme = (CircleImageView) itemView.findViewById(R.id.img_theme);
			mImgChecked = (ImageView) itemView.findViewById(R.id.img_theme_checked);
			imgTheme.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_theme:
				ThemeDialog.ThemeItem mItem = (ThemeDialog.ThemeItem) v.getTag(R.string.tag_item);
				// Tapping the current theme does nothing; a tap on any other theme calls the
				// listener, so it must be set first or the call fails with a null dereference.
				if (mItem.getTheme() != ThemeUtil.sThemeId)
				{
					mOnItemClickListener.onItemClick(mItem);
				}
				break;
			}
		}
	}

	@Override
	public ThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_theme, viewGroup, false);
		return new ThemeAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ThemeAdapter.ViewHolder viewHolder, int i)
	{
		final ThemeDialog.ThemeItem mItem = mItems[i];
		viewHolder.imgTheme.setTag(R.string.tag_item, mItem);
		// The item holds a color resource id, which is resolved to an actual color value here.
		int newColor = mContext.getResources().getColor(mItem.getPrimaryColor());
		viewHolder.imgTheme.setColor(newColor);
		// Both branches set visibility, because recycled holders keep the check-mark state of
		// their previous item.
		if (mItem.getTheme() == ThemeUtil.sThemeId)
		{
			viewHolder.mImgChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mImgChecked.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount()
	{
		return mItems.length;
	}

	public interface OnItemClickListener
	{
		void onItemClick(ThemeDialog.ThemeItem mItem);
	}

}
