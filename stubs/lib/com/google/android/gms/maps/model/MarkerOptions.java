// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps): a map renderer that is not rebuilt;
// written from this app's callers and the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker needs to place a marker: its position and, optionally, its icon.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
