// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps): a map renderer that is not rebuilt;
// written from the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (the centre of the view) and its zoom level: at zoom z the whole world is 256 * 2^z
 * density-independent pixels wide.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
