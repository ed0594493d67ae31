/*
 * Lists the ResolveInfo entries it is given, one row each, showing the activity's label and icon
 * loaded from the package manager. Each row's tag is the activity class name, which click handling
 * can read back from the view.
 */
package com.obrono.gallery.UI.Adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private List<ResolveInfo> activityList;
    private ActivityInfo oActivityInfo;
    private ResolveInfo oResolveInfo;
    private Context mContext;
    private LayoutInflater inflater;

    public ShareAdapter(Context context, List<ResolveInfo> ActivityList) {
        mContext = context;
        activityList = ActivityList;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // One row per entry in the list passed to the constructor.
        return activityList.size();
    }

    public Object getItem(int position) {
        // Returns null and 0 here, so callers must rely on the position or the row tag instead.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // These fields are overwritten on every call, so they only ever hold the most recently
        // bound row.
        oResolveInfo = activityList.get(position);
        oActivityInfo = oResolveInfo.activityInfo;

        // A new row is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.adapter_share, parent, false);
        TextView txtAppName = (TextView) view.findViewById(R.id.tvApplicationName);
        txtAppName.setText(oResolveInfo.loadLabel(mContext.getPackageManager()));

        ImageView ivAppIcon = (ImageView) view.findViewById(R.id.ivApplicationDrawable);
        ivAppIcon.setImageDrawable(oResolveInfo.loadIcon(mContext.getPackageManager()));

        view.setTag(oActivityInfo.name);
        return view;
    }
}
