package com.obrono.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.UI.Activity.LoginActivity;
import com.obrono.gallery.UI.MyApplication;
import com.obrono.gallery.Utility.G9SharedPreferences;

import host.Hosts;
import host.Ui;
import host.companion.CompanionApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeds the hosts before each test and starts the app from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GalleryTestBase {

    protected Application app;
    protected Hosts.Seeded seeded;

    @Before
    public void seedHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetAppStatics();
        seeded = Hosts.seed(app);
    }

    /** Starts the launcher activity; on the intro it taps the button. Returns the activity it opens. */
    protected Activity launchMain() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Ui.settle();
        if (login.findViewById(R.id.btn_action) != null) {
            login.findViewById(R.id.btn_action).performClick();
            Ui.settle();
        }
        return next(Activity.class);
    }

    /** Builds and shows the activity the app started last. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No activity was started");
        }
        Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = type.cast(Robolectric.buildActivity(started, intent).setup().get());
        Ui.settle(1500);
        return activity;
    }

    /** As a new process of the app: its statics and the state it keeps in memory go; files and preferences stay. */
    protected void restartApp() throws Exception {
        resetAppStatics();
        for (String name : new String[]{"mCurrentTabName", "mGalleryFilter", "mAlbumsItem", "mTagsItem", "mAlbumsCursorShared"}) {
            Field field = MyApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(app, null);
        }
    }

    /** The app's static fields as a new process has them; filled by the first test of the JVM. */
    private static final Map<Field, Object> sFreshStatics = new LinkedHashMap<Field, Object>();

    /**
     * Robolectric gives each test a new Application but keeps the classes, so the app's singletons,
     * flags and saved positions would carry over from the test before. Each test starts as a new
     * process: the app's static fields get their first values back (MyApplication's own static is
     * set by this test's onCreate) and the preferences singleton reads this test's preferences.
     */
    protected static void resetAppStatics() throws Exception {
        if (sFreshStatics.isEmpty()) {
            File app = new File(MyApplication.class.getClassLoader()
                    .getResource("com/obrono/gallery/UI/MyApplication.class").toURI()).getParentFile().getParentFile();
            collectStatics(app, "com.obrono.gallery.");
        }
        for (Map.Entry<Field, Object> entry : sFreshStatics.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        G9SharedPreferences.getNewInstance(RuntimeEnvironment.getApplication());
    }

    private static void collectStatics(File folder, String packageName) {
        for (File file : folder.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                collectStatics(file, packageName + name + ".");
            } else if (name.endsWith(".class")) {
                try {
                    Class<?> type = Class.forName(packageName + name.substring(0, name.length() - 6), true, MyApplication.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && type != MyApplication.class) {
                            field.setAccessible(true);
                            sFreshStatics.put(field, field.get(null));
                        }
                    }
                } catch (Throwable e) {
                    // a class that cannot load here keeps its statics
                }
            }
        }
    }

    /** The files of the timeline cells shown, in grid order. */
    protected static List<String> cellNames(View page) {
        List<String> names = new ArrayList<String>();
        for (View view : Ui.all(page, View.class)) {
            if (view.getTag(R.string.position) != null && view.getTag(R.string.fileInfo) != null) {
                names.add(((FileInfo) view.getTag(R.string.fileInfo)).getFileName());
            }
        }
        return names;
    }

    /** The colour at the middle of a shown image or thumbnail. */
    protected static int centerColor(Drawable drawable) {
        assertTrue("no image: " + drawable, drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static int fileFlags(String virtualPath) {
        Cursor cursor = CompanionApp.db().rawQuery("SELECT FileFlags FROM uploadedfile WHERE FileNameBase64 = ?",
                new String[]{Base64.getEncoder().encodeToString(virtualPath.getBytes())});
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
