package com.obrono.gallery.UI.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.GalleryFilter;
import com.obrono.gallery.UI.Activity.MainActivity;

import java.util.List;

/**
 * Rows of the toolbar's filter spinner: each filter's icon and name, in list order.
 */
public class ToolbarSpinnerAdapter extends BaseAdapter {

    private MainActivity mContext;
    private List<GalleryFilter> mItems;

    public ToolbarSpinnerAdapter(MainActivity context, List<GalleryFilter> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GalleryFilter getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, R.layout.adapter_toolbar_spinner);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, R.layout.adapter_toolbar_spinner_dropdown);
    }

    private View getRow(int position, View convertView, ViewGroup parent, int layout) {
        // The two layouts are never mixed, since each path only recycles its own rows.
        View view = convertView;
        if (view == null) {
            view = mContext.mInflater.inflate(layout, parent, false);
        }
        GalleryFilter filter = getItem(position);
        ((ImageView) view.findViewById(R.id.img_toolbar_spinner)).setImageResource(filter.getResIcon());
        ((TextView) view.findViewById(R.id.tv_toolbar_spinner)).setText(filter.getName());
        return view;
    }
}
