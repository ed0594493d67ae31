/*
 * Stores app settings in the default SharedPreferences, always writing under the yy form of the
 * key; string and JSON object values are passed through yy as well and are read back through xx.
 * Each getter first looks at the plain key, and if a value there differs from the default it
 * rewrites that value under the yy key, removes the plain key and returns it; otherwise it reads
 * the yy key. Each value type has its own lock, so reads and writes of one type never interleave,
 * while all types share one Editor. yy and xx retry through Wrapper up to three times.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrono.gallery.Entity.Wrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class G9SharedPreferences {
    private static G9SharedPreferences oG9SharedPreferences;
    private static final Object oStringLock = new Object();
    private static final Object oObjectLock = new Object();
    private static final Object oLongLock = new Object();
    private static final Object oBooleanLock = new Object();
    private static final Object oIntLock = new Object();
    private SharedPreferences oSharedPreferences;
    /**
     * One Editor is reused for every write and commit, so pending edits from different type locks
     * share it.
     */
    private SharedPreferences.Editor oEditor;
    private Context mContext;

    private G9SharedPreferences(Context context) {
        this.mContext = context;
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        oEditor = oSharedPreferences.edit();
        oEditor.commit();
    }

    public interface SharedPreferencesKey {
        String APP_ALBUM_ITEM = "app_album_item";
        String APP_TAG_ITEM = "app_tag_item";
        String APP_GALLERY_FILTER = "app_gallery_filter";
        String APP_TAB_SELECTED = "app_tab_selected";
        String APP_THEME = "app_theme";
        String IS_USER_LOGGED_IN = "is_user_logged_in";
        String TREE_PATH_PHOTO = "tree_path_photo";
        String TREE_PATH_INPUT = "tree_path_input";
    }

    /**
     * The application context is kept, so the singleton never holds an Activity.
     */
    public static synchronized G9SharedPreferences getInstance(Context context) {
        if (oG9SharedPreferences == null) {
            oG9SharedPreferences = new G9SharedPreferences(context.getApplicationContext());
        }
        return oG9SharedPreferences;
    }

    /**
     * Drops the cached instance so a fresh one reloads the preferences and editor.
     */
    public static synchronized G9SharedPreferences getNewInstance(Context context) {
        oG9SharedPreferences = null;
        return getInstance(context);
    }

    public String GetStringPreferences(String Key, String sDefaultValue) {
        synchronized (oStringLock) {
            String res = oSharedPreferences.getString(Key, sDefaultValue);
            // Migration path: for example a plain "light" under "app_theme" with default "dark" is
            // rewritten under the yy key, the plain key is removed and "light" is returned. A
            // plain value equal to the default is not migrated.
            if (!GSUtilities.isNullOrEmpty(res) && !res.equals(sDefaultValue)) {
                SetStringPreferencesAsync(Key, res);
                removePref(Key, false);
            } else {
                // When no yy entry exists, the yy form of the default is what reaches xx; an
                // IllegalStateException that survives xx's retries yields the plain default.
                res = oSharedPreferences.getString(yy(Key), yy(sDefaultValue));
                try {
                    res = xx(res);
                } catch (IllegalStateException e) {
                    res = sDefaultValue;
                }
            }
            return res;
        }

    }

    public Object getObjectPreferences(String Key, Object sDefaultValue) {
        synchronized (oObjectLock) {
            Object obj = null;
            final Gson gson = new Gson();
            // A missing entry gives "" to xx; any failure in xx or in JSON parsing is swallowed
            // and a null result falls back to the default. The default's runtime class chooses the
            // parsed type, so a null default makes getClass throw inside the try and null is
            // returned.
            String res = oSharedPreferences.getString(yy(Key), "");
            try {
                res = xx(res);
                obj = gson.fromJson(res, sDefaultValue.getClass());
            } catch (Exception e) {
            }

            if (obj == null)
                obj = sDefaultValue;
            return obj;
        }
    }

    public long GetLongPreferences(String Key, long sDefaultValue) {
        synchronized (oLongLock) {
            long res = oSharedPreferences.getLong(Key, sDefaultValue);
            // A plain value equal to the default cannot be told apart from a missing one, so only
            // differing values are migrated; otherwise the yy key is read. The boolean and int
            // getters follow the same rule.
            if (res != sDefaultValue) {
                SetLongPreferencesAsync(Key, res);
                removePref(Key, false);
            } else {
                res = oSharedPreferences.getLong(yy(Key), sDefaultValue);
            }
            return res;
        }
    }

    public boolean GetBooleanPreferences(String Key, boolean sDefaultValue) {
        synchronized (oBooleanLock) {
            Boolean res = oSharedPreferences.getBoolean(Key, sDefaultValue);
            if (res != sDefaultValue) {
                SetBooleanPreferencesAsync(Key, res);
                removePref(Key, false);
            } else {
                res = oSharedPreferences.getBoolean(yy(Key), sDefaultValue);
            }
            return res;
        }
    }

    public int getIntPreferences(String Key, int sDefaultValue) {
        synchronized (oIntLock) {
            int res = oSharedPreferences.getInt(Key, sDefaultValue);
            if (res != sDefaultValue) {
                SetIntPreferencesAsync(Key, res);
                removePref(Key, false);
            } else {
                res = oSharedPreferences.getInt(yy(Key), sDefaultValue);
            }
            return res;
        }
    }

    /**
     * Parses the ArrayList.toString form: "[a, b]" loses its brackets to give "a, b", which splits
     * on ", " into ["a", "b"]. A stored value of two characters or fewer, such as "[]" or "",
     * returns the list that was passed in unchanged.
     */
    public ArrayList<String> GetStringArrayPreferences(String Key, ArrayList<String> list) {
        String value = GetStringPreferences(Key, "");
        if (value.length() > 2) {
            value = value.substring(1, value.length() - 1);
            list = new ArrayList<String>(Arrays.asList(value.split(", ")));
        }
        return list;
    }

    public void setStringPreferences(String Key, String sValue) {
        synchronized (oStringLock) {
            SetStringPreferencesAsync(Key, sValue);
        }

    }

    /**
     * Callers hold oStringLock; despite the name, this writes through the shared editor and
     * commit() applies it in the background.
     */
    private void SetStringPreferencesAsync(String Key, String sValue) {
        oEditor.putString(yy(Key), yy(sValue));
        commit();
    }

    public void setObjectPreferences(String Key, Object sValue) {
        synchronized (oObjectLock) {
            SetObjectPreferencesAsync(Key, sValue);
        }
    }

    private void SetObjectPreferencesAsync(String Key, Object sValue) {
        Gson gson = new Gson();
        String json = gson.toJson(sValue);
        oEditor.putString(yy(Key), yy(json));
        commit();
    }

    public void SetLongPreferences(String Key, long sValue) {
        synchronized (oLongLock) {
            SetLongPreferencesAsync(Key, sValue);
        }
    }

    /**
     * Long, boolean and int values are stored as they are; only the key goes through yy.
     */
    private void SetLongPreferencesAsync(String Key, long sValue) {
        oEditor.putLong(yy(Key), sValue);
        commit();
    }

    public void setBooleanPreferences(String Key, boolean sValue) {
        synchronized (oBooleanLock) {
            SetBooleanPreferencesAsync(Key, sValue);
        }
    }

    private void SetBooleanPreferencesAsync(String Key, boolean sValue) {
        oEditor.putBoolean(yy(Key), sValue);
        commit();
    }

    public void setIntPreferences(String Key, int sValue) {
        synchronized (oIntLock) {
            SetIntPreferencesAsync(Key, sValue);
        }
    }

    private void SetIntPreferencesAsync(String Key, int sValue) {
        oEditor.putInt(yy(Key), sValue);
        commit();
    }

    public void SetStringArrayPreferences(String Key, ArrayList<String> value) {
        // A null list is stored as "[]", which GetStringArrayPreferences later returns as the
        // caller's default.
        setStringPreferences(Key, value == null ? new ArrayList<String>().toString() : value.toString());
    }

    public void removePref(String key) {
        removePref(key, true);
    }

    /**
     * The getters pass false so only the plain key is removed and the yy entry they just wrote
     * survives; the one-argument overload removes both.
     */
    public void removePref(String key, boolean removeEncKey) {
        oEditor.remove(key);
        if (removeEncKey) {
            oEditor.remove(yy(key));
        }
        commit();
    }

    public boolean contains(String key) {
        // Checks the yy key first and falls back to the plain key, so values not yet migrated
        // still count.
        boolean contain = oSharedPreferences.contains(yy(key));
        if (!contain) {
            contain = oSharedPreferences.contains(key);
        }
        return contain;
    }

    public void clearAllSharedPreference() {
        // Removes every entry in the default preferences file, not only the keys listed in
        // SharedPreferencesKey.
        oEditor.clear();
        commit();
    }

    private void commit() {
        commit(false);
    }

    public void commit(boolean force) {
        // commit writes synchronously; apply queues the write in the background, and apply exists
        // only from Gingerbread on, so older releases always commit.
        if (force || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            oEditor.commit();
        } else {
            oEditor.apply();
        }
    }

    /**
     * Up to three attempts: after each of the first two IllegalStateExceptions the Wrapper
     * instance is reset, and the third failure is rethrown.
     */
    private String yy(String text) {
        int trials = 3;
        while (true) {
            try {
                return Wrapper.getInstance(mContext).yy(text);
            } catch (IllegalStateException e) {
                if (trials > 1) {
                    trials--;
                    Wrapper.resetInstance(mContext);
                } else {
                    throw e;
                }

            }
        }
    }

    private String xx(String text) {
        int trials = 3;
        while (true) {
            try {
                return Wrapper.getInstance(mContext).xx(text);
            } catch (IllegalStateException e) {
                if (trials > 1) {
                    trials--;
                    Wrapper.resetInstance(mContext);
                } else {
                    throw e;
                }

            }
        }
    }
}
