package com.obrono.gallery.Libraries.Material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform EditText, under the name the layouts and the code use.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
