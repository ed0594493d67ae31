package com.obrono.gallery.UI.Adapter;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.SpinnerWheel.adapters.AbstractWheelTextAdapter;
import com.obrono.gallery.UI.Activity.BaseActivity;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class SpinnerMonthAdapter extends AbstractWheelTextAdapter {

    int[] mMonths;
    private String[] mMonthNames;

    public SpinnerMonthAdapter(BaseActivity context, int[] months) {
        super(context, R.layout.adapter_spinner_month, -1);
        setItemTextResource(android.support.design.R.id.text);
        mMonths = months;
        mMonthNames = DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths();
    }

    @Override
    public int getItemsCount() {
        return mMonths.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Months are stored zero-based: 0 shows January's name, 11 December's.
        return mMonthNames[mMonths[index]];
    }

}
