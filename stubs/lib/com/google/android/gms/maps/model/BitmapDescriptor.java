// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps): a map renderer that is not
// rebuilt; written from this app's callers and the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image a marker is drawn with.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
