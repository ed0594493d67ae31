package com.obrono.gallery.Libraries.SpinnerWheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel its items as views showing getItemText. Each view is inflated from the item
 * resource (a plain TextView when it is 0 or less); its text goes to the view with the item text
 * resource id, or to the view itself when that id is 0 or less.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mItemResourceId;
    protected int mItemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemResourceId = itemResource;
        mItemTextResourceId = itemTextResource;
    }

    public void setItemResource(int itemResourceId) {
        mItemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return convertView;
    }

    private View createView(ViewGroup parent) {
        if (mItemResourceId <= 0) {
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
        return mInflater.inflate(mItemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        if (mItemTextResourceId > 0) {
            return (TextView) view.findViewById(mItemTextResourceId);
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
