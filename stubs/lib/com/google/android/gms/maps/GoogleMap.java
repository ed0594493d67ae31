// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps): a map renderer that is not rebuilt; written
// from this app's callers and the members android-maps-utils 0.4.3 uses.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The map behind a SupportMapFragment: its markers (kept in a list and drawn by the fragment's view), its camera
 * and its listeners. Used on the main thread.
 */
public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private View mView;
    private int mWidth;
    private int mHeight;
    private float mDensity = 1f;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                mView.invalidate();
            }
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mRedraw.run();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mWidth, mHeight, mDensity);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Info windows open only for markers with a title, which no caller gives, so this listener is only kept.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * The view that draws this map; its size and density define the projection.
     */
    void attachView(View view, float density) {
        mView = view;
        mDensity = density;
    }

    /**
     * A new view size changes the visible region, so camera listeners hear about it (as they do once the map has
     * loaded).
     */
    void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        notifyCameraChange();
    }

    float getDensity() {
        return mDensity;
    }

    /**
     * Moves the camera; latitude stays within the world and zoom within MIN_ZOOM..MAX_ZOOM.
     */
    void moveCamera(LatLng target, float zoom) {
        double latitude = Math.max(-85, Math.min(85, target.latitude));
        mCamera = new CameraPosition(new LatLng(latitude, target.longitude),
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        mRedraw.run();
    }

    void notifyCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * The markers still on the map, in drawing order (the last one on top).
     */
    List<Marker> getMarkers() {
        Iterator<Marker> iterator = mMarkers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isRemoved()) {
                iterator.remove();
            }
        }
        return mMarkers;
    }

    /**
     * A tap on a marker goes to the marker click listener; when it does not consume the tap, the camera centres on
     * the marker.
     */
    void onMarkerTapped(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(marker.getPosition(), mCamera.zoom);
        notifyCameraChange();
    }
}
