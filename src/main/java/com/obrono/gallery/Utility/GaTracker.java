/*
 * Reports Google Analytics screen views and events through the Tracker held by the application
 * object; every send is skipped when that tracker is null.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.UI.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GaTracker {
    Tracker mTracker;

    public GaTracker(Context context) {
        // Obtain the shared Tracker instance.
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        mTracker = myApplication.getTracker();
    }

    public void StartScreen(String Name) {
        if (mTracker != null) {
            mTracker.setScreenName(Name);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void ButtonPressed(String Category, String BtnName) {
        if (mTracker != null) {
            // Button events always use the action "button_press" and the value 0, so only category
            // and label vary.
            mTracker.send(new HitBuilders.EventBuilder().setCategory(Category).setAction("button_press").setLabel(BtnName).setValue(0).build());
        }
    }

    public void SettingsChecked(String Category, String SettingName, boolean Value) {
        // Maps true to 1 and false to 0 so both overloads report the setting the same way.
        SettingsChecked(Category, SettingName, Value ? (long) 1 : (long) 0);
    }

    public void SettingsChecked(String Category, String SettingName, Long Value) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(Category).setAction("Setting_Checked").setLabel(SettingName).setValue(Value).build());
        }
    }
}
