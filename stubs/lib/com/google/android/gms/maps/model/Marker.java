// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps): a map renderer that is not rebuilt; written
// from this app's callers and the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker placed on a GoogleMap by addMarker. Every change asks the map to redraw; a removed marker is dropped
 * from the map.
 */
public final class Marker {
    private final Runnable mOnChange;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mRemoved;

    /**
     * Made by GoogleMap.addMarker; onChange redraws the map.
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        mOnChange = onChange;
        mPosition = options.position;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChange.run();
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    /**
     * Read by the map: a removed marker is no longer drawn or clicked.
     */
    public boolean isRemoved() {
        return mRemoved;
    }

    /**
     * Read by the map: the icon to draw, or null for the plain default marker.
     */
    public Bitmap getIconBitmap() {
        return mIcon == null ? null : mIcon.bitmap;
    }
}
