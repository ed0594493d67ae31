/*
 * Binds every NavigationItem value to one drawer row, showing its label, a grey-tinted icon and an
 * optional separator. Each bind first resets the row to its default colours and then restyles it
 * if it is the selected row. A click records the row's position from the view tag, rebinds every
 * row and reports the position through NavigationDrawerCallbacks. Further clicks are then ignored
 * for one second.
 */
package com.obrono.gallery.UI.Adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.Material.widget.Button;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Fragment.NavigationDrawerFragment;
import com.obrono.gallery.Utility.UIUtil;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private NavigationDrawerFragment.NavigationItem[] mData;
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    private int mTouchedPosition = -1;
    /**
     * Index of the highlighted row; it starts at 0, so the first item is selected until changed by
     * a click or by selectPosition.
     */
    public int mSelectedPosition;
    /**
     * Debounce flag set by a click and cleared one second later on the item view's message queue.
     */
    private boolean mIsItemClicked = false;
    private BaseActivity mContext;

    public NavigationDrawerAdapter(BaseActivity context) {
        mData = NavigationDrawerFragment.NavigationItem.values();
        mContext = context;
    }

    public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
        return mNavigationDrawerCallbacks;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adpater_drawer_row, viewGroup, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        NavigationDrawerFragment.NavigationItem item = mData[position];
        // - replace the contents of the view with that element
        viewHolder.textView.setText(item.getResNameId());
        // The position is stored on the button so that onClick can read it back without asking the
        // holder.
        viewHolder.textView.setTag(R.string.position, position);

        int separatorVisibility = item.isWithSeparator() ? View.VISIBLE : View.GONE;
        viewHolder.mSeparator.setVisibility(separatorVisibility);

        // The icon is tinted grey by multiplying its colours, giving the unselected look.
        Drawable mDrawable = mContext.getResources().getDrawable(item.getResDrawableId());
        mDrawable.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.grey_icon),
                PorterDuff.Mode.MULTIPLY));

        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        // Background and text colours are reset on every bind because recycled rows may still
        // carry the selected styling.
        viewHolder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        viewHolder.textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
        setBackgroundColor(viewHolder.textView, position, item);
    }

    private void setBackgroundColor(Button textView, int pos, NavigationDrawerFragment.NavigationItem item) {
        // Only the selected row is restyled, and only when it is FILTER_FAVORITE or FILTER_PLACES;
        // it gets a primary-colour icon and text on a selected-grey background. Any other selected
        // item keeps the default look.
        if (mSelectedPosition == pos) {
            int colorPrimary;
            Drawable mDrawable;
            // Because pos equals mSelectedPosition here, this is the same item as the one being
            // bound.
            NavigationDrawerFragment.NavigationItem navigationItem = mData[mSelectedPosition];
            switch (navigationItem) {
                case FILTER_FAVORITE:
                case FILTER_PLACES:
                    colorPrimary = mContext.getResources().getColor(UIUtil.getColorFromTheme(mContext, R.attr.colorPrimary));
                    mDrawable = mContext.getResources().getDrawable(item.getResDrawableId());
                    mDrawable.setColorFilter(new PorterDuffColorFilter(colorPrimary,
                            PorterDuff.Mode.MULTIPLY));
                    textView.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
                    textView.setTextColor(colorPrimary);
                    textView.setBackgroundColor(mContext.getResources().getColor(R.color.selected_gray));
                    break;
                default:
                    break;
            }
        }
    }

    public void selectPosition(int position) {
        // Both the old and the new row are rebound, so the highlight moves without refreshing the
        // whole list.
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null item array counts as an empty list.
        return mData != null ? mData.length : 0;
    }

    /**
     * Notified when a drawer item is selected.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Receives the index of the clicked row in NavigationItem order.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button textView;
        public View mSeparator;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (Button) itemView.findViewById(R.id.item_name);
            mSeparator = itemView.findViewById(R.id.ly_separator);
            textView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Ignore further clicks for one second after a click.
            if (!mIsItemClicked) {
                mIsItemClicked = true;
                // Reads the position stored in onBindViewHolder, then rebinds all rows so that
                // only the new selection is highlighted.
                mSelectedPosition = (int) view.getTag(R.string.position);
                notifyDataSetChanged();
                // The callback must have been set through setNavigationDrawerCallbacks before any
                // click reaches this line.
                mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(mSelectedPosition);
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsItemClicked = false;
                    }
                }, 1000);
            }
        }
    }

}
