// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps): a map renderer that is not
// rebuilt; written from this app's callers and the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
