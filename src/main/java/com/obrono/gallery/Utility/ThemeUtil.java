package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.UI.Dialog.ThemeDialog;

/**
 * sThemeId is an in-memory copy of the stored theme. It reads 0 until loadTheme or changeTheme
 * runs.
 */
public class ThemeUtil {

    /* The current theme */
    public static int sThemeId;

    /**
     * Set the theme fetching it from the sharedPreferences.
     *
     * @param context
     */
    public static void loadTheme(Context context) {
        G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(context);
        // Falls back to the DEFAULT theme item when nothing has been stored.
        sThemeId = mSharedPreferences.getIntPreferences("app_theme", ThemeDialog.ThemeItem.DEFAULT.getTheme());
    }


    /**
     * Update the theme and store it to the sharedPreferences
     *
     * @param context
     * @param themeId
     */
    public static void changeTheme(Context context, int themeId) {
        sThemeId = themeId;
        G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(context);
        mSharedPreferences.setIntPreferences("app_theme", themeId);
    }
}
