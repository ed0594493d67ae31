package com.obrono.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.SettingsActivity;
import com.obrono.gallery.UI.Fragment.NavigationDrawerFragment;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;

import haibison.android.lockpattern.LockPatternActivity;

import host.Ui;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 the settings screen, J16 the pattern lock, J17 the theme. */
public class SettingsTest extends GalleryTestBase {

    private Activity main;
    private ActivityController<SettingsActivity> settingsController;
    private SettingsActivity settings;

    /**
     * MyApplication takes the preferences singleton in its onCreate, before the base resets the
     * statics, so it would keep reading the test before's preferences (its filter and tab).
     * Dropping the singleton before the first test and after each one lets every application
     * build its own.
     */
    static void dropPreferences() throws Exception {
        Field preferences = G9SharedPreferences.class.getDeclaredField("oG9SharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    @BeforeClass
    public static void noPreferencesYet() throws Exception {
        dropPreferences();
    }

    @After
    public void leaveNoPreferences() throws Exception {
        dropPreferences();
    }

    /** Opens the drawer of the main screen, scrolls its list to the item with this text and taps it. */
    static void tapDrawerItem(Activity main, String text) {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        for (NavigationDrawerFragment.NavigationItem item : NavigationDrawerFragment.NavigationItem.values()) {
            if (main.getString(item.getResNameId()).equals(text)) {
                ((RecyclerView) main.findViewById(R.id.drawerList)).scrollToPosition(item.ordinal());
            }
        }
        Ui.settle();
        Ui.tap(main, text);
    }

    /** Starts the app and opens Settings from the drawer. */
    private SettingsActivity openSettings() throws Exception {
        main = launchMain();
        tapDrawerItem(main, "Settings");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settingsController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = settingsController.get();
        Ui.settle();
        return settings;
    }

    /** Draws the pattern (dots by number) on the lock screen and confirms it. */
    private static void draw(Activity lockScreen, String dots) {
        for (char dot : dots.toCharArray()) {
            Ui.tap(lockScreen, String.valueOf(dot));
        }
        Ui.tap(lockScreen, "Confirm");
    }

    /** Hands the finished lock screen's result back to the screen that asked for it. */
    private void returnResult(Activity lockScreen) {
        assertTrue(lockScreen.isFinishing());
        shadowOf(settings).receiveResult(lockScreen.getIntent(), shadowOf(lockScreen).getResultCode(),
                shadowOf(lockScreen).getResultIntent());
        Ui.settle();
    }

    /** Turns the lock on in Settings with a new pattern. */
    private void turnLockOn(String dots) throws Exception {
        Ui.tap(settings, "Pattern lock");
        LockPatternActivity create = next(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getIntent().getAction());
        draw(create, dots);
        returnResult(create);
    }

    /** The home key, then back to the app: Settings is paused, stopped, restarted and resumed. */
    private void pressHomeAndReturn() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Ui.settle();
        settingsController.pause().stop();
        Ui.settle();
        settingsController.restart().resume();
        Ui.settle();
    }

    private static int toolbarColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar_actionbar).getBackground()).getColor();
    }

    /** Picks a colour in the theme dialog of Settings. */
    private void chooseTheme(int position) {
        Ui.tap(settings, "Theme");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(dialog.getWindow().getDecorView()).contains("Choose a theme"));
        RecyclerView colours = (RecyclerView) dialog.findViewById(R.id.recycler_theme);
        colours.getChildAt(position).findViewById(R.id.img_theme).performClick();
        Ui.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void advancedLogIsStoredAndReadAtTheNextStart() throws Exception {
        openSettings();
        SwitchCompat log = (SwitchCompat) settings.findViewById(R.id.switch_settings_advanced_log);
        assertFalse(log.isChecked());
        Ui.tap(settings, "Advanced log");
        assertTrue(log.isChecked());

        resetAppStatics(); // a restart: a new process over the same storage
        openSettings();
        assertTrue(G9Log.IS_ENABLE);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_settings_advanced_log)).isChecked());
    }

    @Test
    public void lockIsAskedOnReturnFromTheBackgroundAndTheRightPatternLetsIn() throws Exception {
        openSettings();
        turnLockOn("1235");
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_settings_pattern_lock)).isChecked());

        pressHomeAndReturn();
        LockPatternActivity lock = next(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getIntent().getAction());
        draw(lock, "1235");
        returnResult(lock);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void wrongPatternIsAskedAgainAndCancelLeavesTheAppUntilItsNextReturn() throws Exception {
        openSettings();
        turnLockOn("1235");
        pressHomeAndReturn();
        LockPatternActivity lock = next(LockPatternActivity.class);

        draw(lock, "123");
        assertFalse(lock.isFinishing());
        assertTrue(Ui.texts(Ui.root(lock)).contains("Wrong pattern, try again"));

        Ui.tap(lock, "Cancel");
        returnResult(lock);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        settingsController.pause().stop().restart().resume();
        Ui.settle();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, next(LockPatternActivity.class).getIntent().getAction());
    }

    @Test
    public void lockTurnedOffIsNoLongerAsked() throws Exception {
        openSettings();
        turnLockOn("1235");
        Ui.tap(settings, "Pattern lock");
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_settings_pattern_lock)).isChecked());

        pressHomeAndReturn();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chosenThemeIsUsedByTheScreensOpenedAfterIt() throws Exception {
        openSettings();
        assertEquals(0xFF2196F3, toolbarColor(settings));
        chooseTheme(1);

        // Settings is rebuilt with the indigo theme, and so is the next screen opened.
        assertEquals(0xFF3F51B5, toolbarColor(settingsController.get()));
        tapDrawerItem(main, "Settings");
        Activity again = next(SettingsActivity.class);
        assertEquals(0xFF3F51B5, toolbarColor(again));
    }

    @Test
    public void chosenThemeIsKeptAcrossARestart() throws Exception {
        openSettings();
        chooseTheme(2);

        resetAppStatics(); // a restart: a new process over the same storage
        assertEquals(0xFFE91E63, toolbarColor(launchMain()));
    }
}
