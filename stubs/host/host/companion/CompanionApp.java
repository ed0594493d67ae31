/*
 * Stands in for the companion backup app (package com.obrono.gcloudbackup) as this phone has it:
 * the package seen as installed with a launcher activity, its ContentProvider, its preferences and
 * its database. Installing and registering it is the host's part (the start and the tests call
 * these methods; the gallery app's code and manifest never do).
 */
package host.companion;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import static org.robolectric.Shadows.shadowOf;

public final class CompanionApp {

    public static final String PACKAGE_NAME = "com.obrono.gcloudbackup";
    public static final String LAUNCHER_ACTIVITY = PACKAGE_NAME + ".MainActivity";

    private static Application sApplication;
    private static SQLiteDatabase sDb;

    private CompanionApp() {
    }

    /** The companion's own database (GCloudDB in its private folder). */
    public static File dbFile(Context ctx) {
        return new File(ctx.getDir("gcloudbackup", Context.MODE_PRIVATE), "GCloudDB");
    }

    /** The package com.obrono.gcloudbackup installed with versionCode and a MAIN/LAUNCHER activity. */
    public static void install(Context ctx, int versionCode) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE_NAME;
        appInfo.enabled = true;

        ActivityInfo activity = new ActivityInfo();
        activity.name = LAUNCHER_ACTIVITY;
        activity.packageName = PACKAGE_NAME;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        activity.enabled = true;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE_NAME;
        packageInfo.versionCode = versionCode;
        packageInfo.versionName = String.valueOf(versionCode);
        packageInfo.applicationInfo = appInfo;

        ShadowPackageManager packageManager = shadowOf(ctx.getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(PACKAGE_NAME, LAUNCHER_ACTIVITY), launcher);
    }

    /** Registers CompanionProvider for com.obrono.gcloudbackup.GCloudContentProvider. */
    public static void registerProvider(Context ctx) {
        Robolectric.setupContentProvider(CompanionProvider.class, CompanionProvider.AUTHORITY);
    }

    /**
     * Stores a preference the way the companion app keeps it; type is String, Int, Boolean or Long
     * (Boolean values as "true"/"false"). Logged in = guid, password, deviceID and userName set.
     */
    public static void setPref(String key, String value, String type) {
        db().execSQL("INSERT OR REPLACE INTO SharePref (key, type, value) VALUES (?, ?, ?)",
                new Object[]{key, type, value});
    }

    /** The stored value, or null when the key is not set. */
    public static String getPref(String key) {
        Cursor cursor = db().rawQuery("SELECT value FROM SharePref WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The account's device list, a JSON array of DeviceInfo (Gson field names), as CopyDevicesList gives it. */
    public static void setDevicesJson(String json) {
        try (Writer writer = new FileWriter(devicesFile())) {
            writer.write(json);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A file of the companion's private folder, e.g. its device list "DeviceInfoList". */
    static File privateFile(String name) {
        return new File(dbFile(RuntimeEnvironment.getApplication()).getParentFile(), name);
    }

    private static File devicesFile() {
        return privateFile("DeviceInfoList");
    }

    /**
     * The companion's database, opened for the current Robolectric application (each test has its
     * own): the upload tables plus SharePref, seeded with the unpaid defaults.
     */
    public static synchronized SQLiteDatabase db() {
        Application application = RuntimeEnvironment.getApplication();
        if (sDb == null || !sDb.isOpen() || sApplication != application) {
            sApplication = application;
            sDb = CompanionDb.open(dbFile(application));
            sDb.execSQL("CREATE TABLE IF NOT EXISTS SharePref (key TEXT PRIMARY KEY, type TEXT, value TEXT)");
            seedPref("licenseKey", "", "String");
            seedPref("PlanCapacity", "5", "String");
            seedPref("STORE_FLAGS", "0", "Long");
            seedPref("isTrail", "false", "Boolean");
            seedPref("DataSelection", "true", "Boolean");
            seedPref("DataBaseRestored", "true", "Boolean");
        }
        return sDb;
    }

    private static void seedPref(String key, String value, String type) {
        sDb.execSQL("INSERT OR IGNORE INTO SharePref (key, type, value) VALUES (?, ?, ?)",
                new Object[]{key, type, value});
    }
}
