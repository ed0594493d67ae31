/*
 * Feeds a wheel spinner with year labels, each shown exactly as the stored number, using the same
 * row layout as the day spinner.
 */
package com.obrono.gallery.UI.Adapter;

import android.content.Context;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.SpinnerWheel.adapters.AbstractWheelTextAdapter;

public class SpinnerYearAdapter extends AbstractWheelTextAdapter {

    int[] mYears;

    public SpinnerYearAdapter(Context context, int[] years) {
        super(context, R.layout.adapter_spinner_month, -1);
        setItemTextResource(android.support.design.R.id.text);
        mYears = years;
    }

    @Override
    public int getItemsCount() {
        return mYears.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Unlike the day adapter, no offset is applied: 2020 is shown as "2020".
        return "" + mYears[index];
    }

}
