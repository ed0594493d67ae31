/*
 * Extends the platform alert builder with an optional checkbox row whose message text also toggles
 * the box, and reports the checked state afterwards.
 */
package com.obrono.gallery.Entity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrono.cloud.gallery.R;

public class CustomAlertBuilder extends AlertDialog.Builder {
    private Context mContext;
    private CheckBox mConfirmCheckBox;
    private TextView mTvCheckBoxMessage;

    public CustomAlertBuilder(Context context) {
        super(context);
        mContext = context;
    }

    public void setCheckBox(final int resid) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.layout_custom_check_box, null);
        mConfirmCheckBox = (CheckBox) convertView.findViewById(R.id.ch_confirm);
        mTvCheckBoxMessage = (TextView) convertView.findViewById(R.id.tv_confrm_message);
        // resid is a string resource id; tapping the message flips the checkbox just as tapping
        // the box would.
        mTvCheckBoxMessage.setText(resid);
        mTvCheckBoxMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = mConfirmCheckBox.isChecked();
                mConfirmCheckBox.setChecked(!isChecked);
            }
        });

        // Installs the row as the dialog's custom view, so a second call replaces the first row.
        setView(convertView);
    }

    public boolean isConfirmCheck() {
        // Returns false until setCheckBox has run.
        return mTvCheckBoxMessage == null ? false : mConfirmCheckBox.isChecked();
    }
}
