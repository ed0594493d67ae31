/*
 * Wraps a StickyGridHeadersSimpleAdapter in StickyGridHeadersSectionedAdapter, which lays out
 * header, filler and item cells and converts between grid and adapter positions. The item
 * listeners, getFirstVisiblePosition and setSelection translate through that wrapper. mInTouch
 * keeps positions in grid terms while a touch is being dispatched. The column count that
 * setNumColumns stores is read back by the wrapper whenever it rebuilds. After the grid draws its
 * children, dispatchDraw paints the sticky header over them.
 */
package com.obrono.gallery.Libraries.StickyGridHeaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that shows, for a StickyGridHeadersSimpleAdapter, each section's header view across
 * a row above that section's items; with sticky headers the current section's header also stays
 * at the top while its items scroll under it. Positions given to and returned by this view (item
 * clicks, setSelection, getFirstVisiblePosition) are the adapter's own positions. Sections are laid
 * out for the column count set with setNumColumns.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * False until setAreHeadersSticky(true), so by default headers only scroll with their
     * sections.
     */
    private boolean mAreHeadersSticky;
    /**
     * Null when the adapter is not a simple sectioned one; every position then passes through
     * unchanged.
     */
    private StickyGridHeadersSectionedAdapter mSectionedAdapter;
    /**
     * Zero until setNumColumns is called; getColumnsForSections then falls back to the grid's own
     * count.
     */
    private int mRequestedColumns;
    /** True while the grid handles a touch: its fast scroller then selects by grid position. */
    private boolean mInTouch;
    /**
     * Header view reused as convertView on each draw.
     */
    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropped so that a header built by the previous adapter is never handed to the new one
        // for reuse.
        mStickyHeader = null;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            mSectionedAdapter = new StickyGridHeadersSectionedAdapter((StickyGridHeadersSimpleAdapter) adapter, this);
            super.setAdapter(mSectionedAdapter);
        } else {
            mSectionedAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Rebuilding puts every section back on whole rows. Example: with 3 columns, a section of
        // 4 items takes 3 header-row cells plus 2 item rows, 9 cells in all.
        mRequestedColumns = numColumns;
        if (mSectionedAdapter != null) {
            mSectionedAdapter.notifyDataSetChanged();
        }
    }

    int getColumnsForSections() {
        return mRequestedColumns > 0 ? mRequestedColumns : Math.max(1, getNumColumns());
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // The id is passed unchanged, since the sectioned adapter's getItemId already returns the
        // simple adapter's id for item cells.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, toAdapterPosition(position), id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(parent, view, toAdapterPosition(position), id);
            }
        });
    }

    private int toAdapterPosition(int gridPosition) {
        return mSectionedAdapter == null ? gridPosition : mSectionedAdapter.toAdapterPosition(gridPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset in finally so that an exception thrown during dispatch cannot leave later calls
        // working in grid positions.
        mInTouch = true;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            mInTouch = false;
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        int gridPosition = super.getFirstVisiblePosition();
        if (mInTouch) {
            return gridPosition;
        }
        // Example: 3 columns, header at grid 0, fillers at 1 and 2, items at 3 to 6. Grid 1 gives
        // offset 1 - 0 - 3 = -2, which is clamped to adapter position 0.
        return toAdapterPosition(gridPosition);
    }

    @Override
    public void setSelection(int position) {
        if (mSectionedAdapter == null || mInTouch) {
            super.setSelection(position);
        } else {
            // A section's first item maps to its header, so adapter 0 becomes grid 0 and adapter 2
            // becomes 0 + 3 + 2 = 5.
            super.setSelection(mSectionedAdapter.toGridPosition(position));
        }
    }

    /**
     * Draws the header of the section at the top over the items scrolled under it, pushed up by
     * the next section's header as that arrives.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mAreHeadersSticky || mSectionedAdapter == null || getChildCount() == 0) {
            return;
        }
        // Super is called because a grid position is needed here, not the translated adapter
        // position.
        int first = super.getFirstVisiblePosition();
        int section = mSectionedAdapter.getSection(first);
        if (section < 0) {
            return;
        }
        int top = getPaddingTop();
        if (mSectionedAdapter.isHeader(first) && getChildAt(0).getTop() >= top) {
            // The section's own header is in full view.
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader = mSectionedAdapter.getHeaderView(section, mStickyHeader, this);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, headerHeight);
        // Looks for the next header among the visible children; once it comes within headerHeight
        // of the top, the sticky header moves up so its bottom meets that header. Example:
        // headerHeight 50, padding 0, next top 30 gives top -20.
        for (int i = 1; i < getChildCount(); i++) {
            int gridPosition = first + i;
            if (mSectionedAdapter.isHeader(gridPosition)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + headerHeight) {
                    top = nextTop - headerHeight;
                }
                break;
            }
        }
        int saveCount = canvas.save();
        // Clipped to the padded area so a header pushed upward is not drawn over the top padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
