/*
 * Feeds a wheel spinner with day labels, shown one-based from a zero-based array; for example, a
 * value of 0 is shown as "1".
 */
package com.obrono.gallery.UI.Adapter;

import android.content.Context;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.SpinnerWheel.AbstractWheel;
import com.obrono.gallery.Libraries.SpinnerWheel.adapters.AbstractWheelTextAdapter;

public class SpinnerDayAdapter extends AbstractWheelTextAdapter {

    AbstractWheel mWheel;
    int[] mDays;

    public SpinnerDayAdapter(Context context, int[] days) {
        // The rows use the adapter_spinner_month layout, and their text goes into the view with
        // the id text.
        super(context, R.layout.adapter_spinner_month, -1);
        setItemTextResource(android.support.design.R.id.text);
        mDays = days;
    }

    @Override
    public int getItemsCount() {
        return mDays.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Stored values are zero-based, so 1 is added before display: 14 becomes "15".
        int oneIndex = mDays[index] + 1;
        return "" + oneIndex;
    }

}
