/*
 * Declares the map-receive permission name as a string constant.
 */
package com.obrono.gcloudbackup.gallery;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.google.maps.android.utils.permission.MAPS_RECEIVE";
    }
}
