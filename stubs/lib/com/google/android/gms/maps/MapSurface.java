// Part of the stand-in for Google Maps (com.google.android.gms.maps): the plain view a SupportMapFragment shows.
// Not served by any registry; written for this app's callers and android-maps-utils 0.4.3.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Draws a GoogleMap plainly: a grey sheet with a line every 30 degrees and each marker as its icon (or a small red
 * square), its bottom centre at the marker's position. Dragging pans, pinching and double taps zoom, and a tap on a
 * marker clicks it.
 */
class MapSurface extends View {
    private static final int DEFAULT_MARKER_DP = 16;

    private final GoogleMap mMap;
    private final Paint mGridPaint = new Paint();
    private final Paint mMarkerPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mCameraMoved;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mMap.attachView(this, context.getResources().getDisplayMetrics().density);
        mGridPaint.setColor(Color.rgb(200, 198, 192));
        mGridPaint.setStrokeWidth(1);
        mMarkerPaint.setColor(Color.rgb(219, 68, 55));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = findMarker((int) e.getX(), (int) e.getY());
                if (marker != null) {
                    mMap.onMarkerTapped(marker);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Projection projection = mMap.getProjection();
                Point center = projection.toScreenLocation(mMap.getCameraPosition().target);
                center.offset(Math.round(distanceX), Math.round(distanceY));
                mMap.moveCamera(projection.fromScreenLocation(center), mMap.getCameraPosition().zoom);
                mCameraMoved = true;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mMap.moveCamera(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom + 1);
                mMap.notifyCameraChange();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = mMap.getCameraPosition().zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                mMap.moveCamera(mMap.getCameraPosition().target, zoom);
                mCameraMoved = true;
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mCameraMoved) {
            mCameraMoved = false;
            mMap.notifyCameraChange();
        }
        return true;
    }

    /**
     * Draws no map imagery, only a flat background and grid lines every 30 degrees, unlike Google
     * Maps, which renders map tiles under the markers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        Projection projection = mMap.getProjection();
        LatLng target = mMap.getCameraPosition().target;
        double pixelsPerDegree = Projection.pixelsPerDegree(mMap.getCameraPosition().zoom, mMap.getDensity());
        // Meridians and parallels every 30 degrees.
        for (int lng = -180; lng <= 180; lng += 30) {
            float x = (float) (getWidth() / 2.0 + (lng - target.longitude) * pixelsPerDegree);
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (int lat = -90; lat <= 90; lat += 30) {
            float y = (float) (getHeight() / 2.0 - (lat - target.latitude) * pixelsPerDegree);
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        // A marker without a usable icon is drawn as a small red square instead of the Google Maps
        // default pin, and no titles or info windows are drawn.
        for (Marker marker : mMap.getMarkers()) {
            Rect bounds = markerBounds(projection, marker);
            Bitmap icon = marker.getIconBitmap();
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, null, bounds, mBitmapPaint);
            } else {
                canvas.drawRect(bounds, mMarkerPaint);
            }
        }
    }

    /**
     * Where a marker is drawn: its icon (or the default square) with the bottom centre at its position.
     */
    private Rect markerBounds(Projection projection, Marker marker) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        int width;
        int height;
        if (icon != null && !icon.isRecycled()) {
            width = icon.getWidth();
            height = icon.getHeight();
        } else {
            width = height = Math.round(DEFAULT_MARKER_DP * mMap.getDensity());
        }
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }

    /**
     * The topmost marker drawn under the given point, or null.
     */
    private Marker findMarker(int x, int y) {
        Projection projection = mMap.getProjection();
        List<Marker> markers = mMap.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerBounds(projection, marker).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }
}
