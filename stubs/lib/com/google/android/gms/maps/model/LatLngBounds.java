// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps): a map renderer that is not rebuilt;
// written from the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When the southwest longitude is greater than the northeast one the bounds cross
 * the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }
}
