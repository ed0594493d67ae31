package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;

import com.obrono.cloud.gallery.R;

/**
 * The util provide method for application UI elements - controls.
 */
public class UIUtil {

    /**
     * Fetch a color from current theme by given id
     *
     * @param context
     * @param resId   is the id of the color
     * @return
     */
    public static int getColorFromTheme(Context context, int resId) {
        // Returns the resource id the attribute points to, not a color value. It is 0 when the
        // attribute holds a literal color rather than a reference.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Set the color of views inside SwipeRefreshLayout
     *
     * @param context
     * @param swipeRefreshLayout
     */
    public static void setSwipeRefreshColor(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        int colorPrimary = UIUtil.getColorFromTheme(context, R.attr.colorPrimary);
        int colorAccent = UIUtil.getColorFromTheme(context, android.support.design.R.attr.colorAccent);

        // setColorSchemeResources takes resource ids, which is why the resolved ids are passed as
        // they are.
        swipeRefreshLayout.setColorSchemeResources(
                colorPrimary, colorAccent);
    }

    /**
     * Tints the drawable with the theme color. MULTIPLY keeps its alpha and shading, and white
     * areas take the full color.
     */
    public static Drawable getDrawable(Context context, int resId, int colorPrimaryId) {
        int colorPrimary = context.getResources().getColor(UIUtil.getColorFromTheme(context, colorPrimaryId));
        Drawable mDrawable = context.getResources().getDrawable(resId);
        mDrawable.setColorFilter(new PorterDuffColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY));
        return mDrawable;
    }
}
