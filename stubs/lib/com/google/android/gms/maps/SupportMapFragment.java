// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps): a map renderer that is not rebuilt;
// written from this app's callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a GoogleMap, drawn plainly by MapSurface.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    /**
     * The map is available as soon as the fragment exists, before its view is made.
     */
    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), getMap());
    }
}
