package com.obrono.gallery.Utility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrono.gallery.UI.MyApplication;

public class MediaStoreUtil {

    /**
     * The file path behind a Uri: its path for a file Uri, otherwise the MediaStore's DATA column
     * for the content Uri. Null when nothing is found.
     */
    public static String getRealPathFromUri(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = MyApplication.getAppContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            path = null;
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return path;
    }
}
