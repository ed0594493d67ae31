// The host's helpers for driving the app's screens under Robolectric (used by the start and the
// tests): let the main looper and the app's worker threads settle, list visible texts, find and tap
// views, and save a screenshot (Robolectric native graphics).
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Ui {

    private Ui() {
    }

    /** Runs the main looper for about ms milliseconds of real time, so worker threads can post back. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settle() {
        settle(600);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts of the TextViews that are shown. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first shown TextView (or Button) whose text is the given one, or null. */
    public static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown view of the given class. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        all(view, type, out);
        return out;
    }

    private static <T extends View> void all(View view, Class<T> type, List<T> out) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all(group.getChildAt(i), type, out);
            }
        }
    }

    /** Taps the shown view with this text; fails when there is none. */
    public static void tap(Activity activity, String text) {
        TextView view = withText(root(activity), text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" in " + texts(root(activity)));
        }
        view.performClick();
        settle();
    }

    /** Draws the activity's window into a PNG file and returns it. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = root(activity);
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
