package com.obrono.gallery.Libraries.SpinnerWheel;

/**
 * Hears a wheel start and finish scrolling, whether dragged, flung or set with animation.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
