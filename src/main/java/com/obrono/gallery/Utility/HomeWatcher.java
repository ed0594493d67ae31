/*
 * Turns system broadcasts into listener calls. One receiver is registered on the application
 * context for two broadcasts: system dialogs closing, and the screen turning off. A close-dialogs
 * broadcast whose reason is "homekey" calls onHomePressed, and one whose reason is "recentapps"
 * calls onHomeLongPressed. setOnHomePressedListener creates that receiver, so startWatch and
 * stopWatch do nothing until it has run. mIsWatching pairs each registration with one
 * unregistration, so a repeated start or stop is ignored instead of registering twice or
 * unregistering a receiver Android no longer holds.
 */
package com.obrono.gallery.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the home key, the recent apps key and the screen turning off, while watching.
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onScreenOff();
    }

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;
    private boolean mIsWatching;

    /**
     * The application context is kept, since the watcher may outlive the activity that made it.
     */
    public HomeWatcher(Context context) {
        mContext = context.getApplicationContext();
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // The receiver reads mListener when each broadcast arrives rather than keeping the
        // listener it was created with.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver != null && !mIsWatching) {
            mContext.registerReceiver(mReceiver, mFilter);
            mIsWatching = true;
        }
    }

    public void stopWatch() {
        if (mReceiver != null && mIsWatching) {
            mContext.unregisterReceiver(mReceiver);
            mIsWatching = false;
        }
    }

    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A close-dialogs broadcast with any other reason, or with no reason extra, is
                // ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    }
}
