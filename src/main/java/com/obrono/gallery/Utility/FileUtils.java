package com.obrono.gallery.Utility;

import android.content.Context;

public class FileUtils {

    /**
     * Iteration count of the PBE key that encrypts the app's own preferences (Wrapper).
     */
    public static int nGetNN(Context context) {
        return 1000;
    }
}
