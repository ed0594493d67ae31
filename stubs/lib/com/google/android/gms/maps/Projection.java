// Stand-in for com.google.android.gms.maps.Projection (Google Maps): a map renderer that is not rebuilt; written
// from the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps degrees to the map view's pixels and back for one camera position and view size. Both axes are linear:
 * the camera target sits in the middle of the view and the world is 256 * 2^zoom dp wide (360 degrees).
 */
public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mPixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mPixelsPerDegree = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256 * Math.pow(2, zoom) * density / 360;
    }

    public Point toScreenLocation(LatLng location) {
        double dLng = location.longitude - mCamera.target.longitude;
        // The shorter way round the world, so points across the 180th meridian stay next to the target.
        dLng = ((dLng + 180) % 360 + 360) % 360 - 180;
        double dLat = location.latitude - mCamera.target.latitude;
        return new Point((int) Math.round(mWidth / 2.0 + dLng * mPixelsPerDegree),
                (int) Math.round(mHeight / 2.0 - dLat * mPixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mCamera.target.latitude + (mHeight / 2.0 - point.y) / mPixelsPerDegree,
                mCamera.target.longitude + (point.x - mWidth / 2.0) / mPixelsPerDegree);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, mHeight));
        LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
        if (mWidth / mPixelsPerDegree >= 360) {
            // The whole width of the world is in view.
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 180 - 1e-9);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
