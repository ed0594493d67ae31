// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps): a map renderer that is not rebuilt;
// written from the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

/**
 * The part of the map the view shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
