package com.obrono.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.LoginActivity;

import host.Hosts;
import host.Ui;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Seeds the hosts before each test and starts the app from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GalleryTestBase {

    protected Application app;
    protected Hosts.Seeded seeded;

    @Before
    public void seedHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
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
}
