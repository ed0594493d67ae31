package com.obrono.gallery.Libraries.Material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform CheckBox, under the name the layouts and the code use.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
