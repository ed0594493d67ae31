package com.obrono.gallery.Libraries.Material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform TextView, under the name the layouts and the code use.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
