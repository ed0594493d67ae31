package com.obrono.gallery.Libraries.StickyGridHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * The grid's view of a StickyGridHeadersSimpleAdapter: each section takes whole rows, its header
 * cell first (drawn across the row) with filler cells completing that row, then the section's
 * items, then empty cells completing its last row. Converts between these grid positions and the
 * adapter's own positions.
 */
class StickyGridHeadersSectionedAdapter extends BaseAdapter {

    private static final int KIND_HEADER = 0;
    private static final int KIND_FILLER = 1;
    private static final int KIND_ITEM = 2;

    private final StickyGridHeadersSimpleAdapter mAdapter;
    private final StickyGridHeadersGridView mGridView;
    private int mColumns = 1;
    /** Per section: the adapter position of its first item. */
    private int[] mSectionFirst = new int[0];
    /** Per section: its item count. */
    private int[] mSectionCount = new int[0];
    /** Per section: the grid position of its header cell. */
    private int[] mSectionStart = new int[0];
    private int mCount;

    StickyGridHeadersSectionedAdapter(StickyGridHeadersSimpleAdapter adapter, StickyGridHeadersGridView gridView) {
        mAdapter = adapter;
        mGridView = gridView;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        });
        build();
    }

    StickyGridHeadersSimpleAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void notifyDataSetChanged() {
        build();
        super.notifyDataSetChanged();
    }

    private void build() {
        mColumns = mGridView.getColumnsForSections();
        int count = mAdapter.getCount();
        int[] first = new int[count];
        int sections = 0;
        long previousId = 0;
        for (int position = 0; position < count; position++) {
            long headerId = mAdapter.getHeaderId(position);
            if (position == 0 || headerId != previousId) {
                first[sections++] = position;
            }
            previousId = headerId;
        }
        mSectionFirst = Arrays.copyOf(first, sections);
        mSectionCount = new int[sections];
        mSectionStart = new int[sections];
        int gridPosition = 0;
        for (int s = 0; s < sections; s++) {
            int end = s + 1 < sections ? mSectionFirst[s + 1] : count;
            mSectionCount[s] = end - mSectionFirst[s];
            mSectionStart[s] = gridPosition;
            int itemRows = (mSectionCount[s] + mColumns - 1) / mColumns;
            gridPosition += mColumns + itemRows * mColumns;
        }
        mCount = gridPosition;
    }

    boolean hasSections() {
        return mSectionStart.length > 0;
    }

    /** The section a grid position falls in, or -1. */
    int getSection(int gridPosition) {
        if (mSectionStart.length == 0 || gridPosition < 0) {
            return -1;
        }
        int index = Arrays.binarySearch(mSectionStart, gridPosition);
        return index >= 0 ? index : -index - 2;
    }

    boolean isHeader(int gridPosition) {
        return getKind(gridPosition) == KIND_HEADER;
    }

    private int getKind(int gridPosition) {
        int section = getSection(gridPosition);
        int offset = gridPosition - mSectionStart[section];
        if (offset == 0) {
            return KIND_HEADER;
        }
        if (offset < mColumns) {
            return KIND_FILLER;
        }
        return offset - mColumns < mSectionCount[section] ? KIND_ITEM : KIND_FILLER;
    }

    /**
     * The adapter position shown at a grid position. A header or filler cell stands for the item
     * nearest to it in its section.
     */
    int toAdapterPosition(int gridPosition) {
        int section = getSection(gridPosition);
        if (section < 0) {
            return gridPosition;
        }
        int offset = gridPosition - mSectionStart[section] - mColumns;
        return mSectionFirst[section] + Math.max(0, Math.min(offset, mSectionCount[section] - 1));
    }

    /**
     * The grid position of an adapter position; the first item of a section maps to the section's
     * header, so the header shows with it.
     */
    int toGridPosition(int position) {
        if (mSectionFirst.length == 0) {
            return position;
        }
        int last = mSectionFirst[mSectionFirst.length - 1] + mSectionCount[mSectionFirst.length - 1] - 1;
        position = Math.max(0, Math.min(last, position));
        int index = Arrays.binarySearch(mSectionFirst, position);
        int section = index >= 0 ? index : -index - 2;
        int offset = position - mSectionFirst[section];
        return offset == 0 ? mSectionStart[section] : mSectionStart[section] + mColumns + offset;
    }

    /** The header view of a section, as the adapter builds it. */
    View getHeaderView(int section, View convertView, ViewGroup parent) {
        return mAdapter.getHeaderView(mSectionFirst[section], convertView, parent);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int gridPosition) {
        return getKind(gridPosition) == KIND_ITEM ? mAdapter.getItem(toAdapterPosition(gridPosition)) : null;
    }

    @Override
    public long getItemId(int gridPosition) {
        return getKind(gridPosition) == KIND_ITEM ? mAdapter.getItemId(toAdapterPosition(gridPosition)) : AdapterView.INVALID_ROW_ID;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int gridPosition) {
        return getKind(gridPosition) == KIND_ITEM && mAdapter.isEnabled(toAdapterPosition(gridPosition));
    }

    private int getAdapterViewTypeCount() {
        return Math.max(1, mAdapter.getViewTypeCount());
    }

    @Override
    public int getViewTypeCount() {
        return getAdapterViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int gridPosition) {
        switch (getKind(gridPosition)) {
            case KIND_HEADER:
                return getAdapterViewTypeCount();
            case KIND_FILLER:
                return getAdapterViewTypeCount() + 1;
            default:
                return mAdapter.getItemViewType(toAdapterPosition(gridPosition));
        }
    }

    @Override
    public View getView(int gridPosition, View convertView, ViewGroup parent) {
        switch (getKind(gridPosition)) {
            case KIND_HEADER: {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View oldHeader = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View header = getHeaderView(getSection(gridPosition), oldHeader, cell);
                if (header != oldHeader) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                return cell;
            }
            case KIND_FILLER: {
                View filler = convertView instanceof FillerCell ? convertView : new FillerCell(parent.getContext());
                // Measured again each time, as its neighbour may differ.
                filler.forceLayout();
                return filler;
            }
            default:
                return mAdapter.getView(toAdapterPosition(gridPosition), convertView, parent);
        }
    }

    /**
     * Holds a header view. It measures itself as wide as the grid's content, and the grid lays a
     * cell out at its measured width, so the header spans the row over the fillers beside it.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the cell before it in its row. The grid places the next row below
     * the last cell of a row, so the row keeps the height of its header or items.
     */
    private static class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
