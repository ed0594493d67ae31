package com.obrono.gallery.Libraries.Material.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner whose listener hears only picks from its dropdown and setSelection, never the
 * selection the spinner makes by itself when laid out, nor setSelectionItem.
 */
public class Spinner extends AppCompatSpinner {

    public interface OnItemSelectedListener {
        void onItemSelected(Spinner parent, View view, int position, long id);
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Selects the item and tells the listener. The dropdown calls this for the row the user picks.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    /**
     * Selects the item without telling the listener.
     */
    public void setSelectionItem(int position) {
        super.setSelection(position);
    }
}
