package com.obrono.gallery.Libraries.Material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform Button, under the name the layouts and the code use.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
