/*
 * Wraps the app's default SharedPreferences for boolean settings: load returns the stored value,
 * or the given default when the key is absent, and save writes a single key.
 */
package com.obrono.gallery.Libraries.MaterialSettings.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes settings values in the app's default SharedPreferences.
 */
public class PreferencesStorageInterface {

    private final SharedPreferences mPreferences;

    public PreferencesStorageInterface(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean load(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * load straight after save sees the new value.
     */
    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
