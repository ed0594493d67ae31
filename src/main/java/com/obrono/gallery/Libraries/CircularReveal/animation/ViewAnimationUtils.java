package com.obrono.gallery.Libraries.CircularReveal.animation;

import android.view.View;

public class ViewAnimationUtils {

    /**
     * A reveal of the view in a circle about (centerX, centerY), in the view's coordinates.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
