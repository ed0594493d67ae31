/*
 * A TextView subclass that adds no behaviour: each constructor passes its arguments straight to
 * the matching platform constructor, so XML attributes and styles apply exactly as they do for
 * TextView.
 */
package com.obrono.gallery.Libraries.RobotoViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView. Roboto is already the platform's default typeface.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
