/*
 * Shows tags from a cursor as a checkable list and keeps each click's effect in sets keyed by the
 * tag's _id. The constructor pre-checks mCommonTagIds. Each click flips the row, updates
 * mCheckedItems and mUnCheckedItems, and moves the id between mNewCheckedItems and
 * mNewUnCheckedItems. Callers read the outcome through the getters, each of which returns a new
 * list.
 */
package com.obrono.gallery.UI.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.obrono.cloud.gallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagsDialogAdapter extends CursorAdapter
{
	private LayoutInflater mLayoutInflater;
	/**
	 * Only the keys matter, because the value put is always true; duplicate ids in mCommonTagIds
	 * collapse into one key.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mCheckedItems;
	Set<Integer> mUnCheckedItems;
	Set<Integer> mNewCheckedItems;
	Set<Integer> mNewUnCheckedItems;
	public List<Integer> mCommonTagIds;

	public TagsDialogAdapter(Context context, Cursor c, List<Integer> mCommonTagIds)
	{
		super(context, c, 0);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mCommonTagIds = mCommonTagIds;

		mCheckedItems = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mCommonTagIds.size(); i++)
		{
			mCheckedItems.put(mCommonTagIds.get(i), true);
		}
		mUnCheckedItems = new HashSet<Integer>();

		mNewCheckedItems = new HashSet<Integer>();
		mNewUnCheckedItems = new HashSet<Integer>();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		final ViewHolder holder = new ViewHolder();
		View view = mLayoutInflater.inflate(R.layout.layout_dialog_edit_tags_list_item, parent, false);
		holder.checkable_layout = (LinearLayout) view.findViewById(R.id.checkable_layout);
		holder.tvTagName = (CheckedTextView) view.findViewById(R.id.checkedTextView);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final ViewHolder holder = (ViewHolder) view.getTag();

		final int tag_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
		holder.tvTagName.setText(tag_name);
		// The checked state is rebuilt from the map on every bind, because a recycled
		// CheckedTextView would otherwise keep the state of its previous row.
		holder.tvTagName.setChecked(mCheckedItems.containsKey(tag_id));
		// A fresh listener is created per bind so that it captures this row's tag_id and holder.
		holder.checkable_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Trace: pre-checked tag 5 clicked once enters mUnCheckedItems and
				// mNewUnCheckedItems. A second click moves it back to mCheckedItems and into
				// mNewCheckedItems, removes it from mNewUnCheckedItems, and leaves it in
				// mUnCheckedItems.
				if (holder.tvTagName.isChecked())
				{
					holder.tvTagName.setChecked(false);
					mCheckedItems.remove(tag_id);
					mUnCheckedItems.add(tag_id);

					mNewCheckedItems.remove(tag_id);
					mNewUnCheckedItems.add(tag_id);
				}
				else
				{
					holder.tvTagName.setChecked(true);
					mCheckedItems.put(tag_id, true);
					mNewCheckedItems.add(tag_id);
					mNewUnCheckedItems.remove(tag_id);
				}
			}
		});
	}

	class ViewHolder
	{
		LinearLayout checkable_layout;
		CheckedTextView tvTagName;
	}

	/**
	 * Key order follows the HashMap, not the cursor order.
	 */
	public ArrayList<Integer> getCheckedTags()
	{
		return new ArrayList<Integer>(mCheckedItems.keySet());
	}

	public ArrayList<Integer> getUnCheckedTags()
	{
		ArrayList<Integer> UnCheckedTags = new ArrayList<Integer>();
		UnCheckedTags.addAll(mUnCheckedItems);
		return UnCheckedTags;
	}

	public ArrayList<Integer> getNewCheckedTags()
	{
		ArrayList<Integer> NewCheckedTags = new ArrayList<Integer>();
		NewCheckedTags.addAll(mNewCheckedItems);
		return NewCheckedTags;
	}

	public ArrayList<Integer> getNewUnCheckedTags()
	{
		ArrayList<Integer> NewUnCheckedTags = new ArrayList<Integer>();
		NewUnCheckedTags.addAll(mNewUnCheckedItems);
		return NewUnCheckedTags;
	}

}
