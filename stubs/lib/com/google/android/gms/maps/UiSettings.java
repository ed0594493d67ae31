// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps): a map renderer that is not rebuilt; written
// from this app's callers.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mCompassEnabled = true;

    UiSettings() {
    }

    /**
     * The compass only shows when the map is rotated, which this map never is.
     */
    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
