package com.obrono.gallery.Utility;

import android.os.Build;

public class VersionUtil {

    /**
     * True on Android 5.0 (Lollipop) and later, where the storage access framework can grant a
     * document tree.
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
