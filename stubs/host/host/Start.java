// The start (README: mvn -B -q test -Pstart): Robolectric hosts the app. It starts the cloud server
// stand-in, registers the companion app and MediaStore stand-ins, seeds photos and a video, launches
// the manifest's launcher activity as Android does, taps through the intro to the main screen, and
// prints each screen's visible texts and the PNG screenshot it saves.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hosts.seed(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String launcherName = found.isEmpty() ? "com.obrono.gallery.UI.Activity.LoginActivity" : found.get(0).activityInfo.name;
        launcher.setClassName(app, launcherName);
        Activity intro = Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), launcher).setup().get();
        Ui.settle(2000);
        show("1-intro", intro);
        Ui.root(intro).findViewById(com.obrono.cloud.gallery.R.id.btn_action).performClick();
        Ui.settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Ui.settle(3000);
        show("2-main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        File png = Ui.screenshot(activity, new File("target/start", name + ".png"));
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Ui.texts(Ui.root(activity)));
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }
}
