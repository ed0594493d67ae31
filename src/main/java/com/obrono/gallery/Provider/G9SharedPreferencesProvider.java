/*
 * Reads and writes preference values through the content provider at AUTHORITY under
 * SHARED_PREF_PATH, not through a local preferences file. Every typed getter goes through
 * getValue, which queries with the key and a type name as the projection and reads back a column
 * named Value. Only strings are written, by setValue, which inserts the pair and sends the type as
 * a query parameter. A missing row, a null value or an exception falls back to the caller's
 * default.
 */
package com.obrono.gallery.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obrono.gallery.Provider.GCloudCOntentProviderContract.SharedPrefTypes;
import com.obrono.gallery.Utility.GSUtilities;

import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.AUTHORITY;
import static com.obrono.gallery.Provider.GCloudCOntentProviderContract.SHARED_PREF_PATH;

public class G9SharedPreferencesProvider {


    private Context mContext;
    private static G9SharedPreferencesProvider sG9SharedPreferencesProvider;

    /**
     * Lazily creates one shared instance bound to the first caller's context; later arguments are
     * ignored.
     */
    public static G9SharedPreferencesProvider getInstance(Context context) {
        if (sG9SharedPreferencesProvider == null) {
            sG9SharedPreferencesProvider = new G9SharedPreferencesProvider(context);
        }
        return sG9SharedPreferencesProvider;
    }

    private G9SharedPreferencesProvider(Context context){
        mContext = context;
    }

    public String getStringPreferences(String key, String defaultValue){
        // The cast holds because both the STRING branch and the String default produce a String.
        return (String) getValue(key, SharedPrefTypes.STRING, defaultValue);
    }

    public void setStringPreferences(String key, String value ){
        setValue(key, value, SharedPrefTypes.STRING);
    }

    public Boolean getBooleanPreferences(String key, boolean defaultValue){
        return (Boolean) getValue(key, SharedPrefTypes.BOOLEAN, defaultValue);
    }

    public Long getLongPreferences(String key, long defaultValue){
        return (Long) getValue(key, SharedPrefTypes.LONG, defaultValue);
    }

    /**********
     Private Methods
     **********/

    private void setValue(String key, String value, String type) {
        try {

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("content");
            builder.authority(AUTHORITY);
            builder.path(SHARED_PREF_PATH);
            // The type travels as the SharedPrefType query parameter, and the key-value pair as
            // the only ContentValues entry.
            builder.appendQueryParameter("SharedPrefType", type);

            Uri uri = builder.build();

            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);

            // The insert result is ignored, and exceptions are printed and swallowed, so a failed
            // write is silent.
            mContext.getContentResolver().insert(uri,contentValues);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Object getValue(String key, String type, Object defaultValue) {

        Object retVaule = null;
        Cursor cursor = null;
        try {

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("content");
            builder.authority(AUTHORITY);
            builder.path(SHARED_PREF_PATH);

            Uri uri = builder.build();

            // The projection carries the key and the type name rather than real column names.
            cursor = mContext.getContentResolver().query(uri, new String[]{key, type}, null, null, null);

            // A null or empty cursor returns the default at once; the finally block still closes
            // the cursor.
            if (cursor != null && cursor.moveToFirst()){
                int valueIdx = cursor.getColumnIndex("Value");
                switch (type) {
                    case SharedPrefTypes.STRING:
                        retVaule = cursor.getString(valueIdx);
                        break;
                    case SharedPrefTypes.BOOLEAN:
                        // Boolean.parseBoolean gives true only for "true", ignoring case; any
                        // other text, or null, gives false.
                        retVaule = Boolean.parseBoolean(cursor.getString(valueIdx));
                        break;
                    case SharedPrefTypes.INT:
                        retVaule = cursor.getInt(valueIdx);
                        break;
                    case SharedPrefTypes.LONG:
                        retVaule = cursor.getLong(valueIdx);
                        break;
                }

            }else {
                return defaultValue;
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            GSUtilities.closeRes(cursor);
        }

        // retVaule is still null after a type with no matching case, a null string value or an
        // exception, and all three give the default.
        if (retVaule == null){
            retVaule = defaultValue;
        }
        return retVaule;
    }
}
