package com.obrono.gallery.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.MaterialSettings.storage.PreferencesStorageInterface;
import com.obrono.gallery.UI.Adapter.ThemeAdapter;
import com.obrono.gallery.UI.Dialog.ThemeDialog;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.LockUtil;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * Settings opened from the drawer: advanced logging, the pattern lock and the theme.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        ThemeAdapter.OnItemClickListener {

    public static final String KEY_ENABLE_ADVANCE_LOG = "enable_advance_log";
    private static final int REQUEST_CODE_CREATE_PATTERN = 982;

    private PreferencesStorageInterface mStore;
    private SwitchCompat mSwitchAdvancedLog;
    private SwitchCompat mSwitchPatternLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.navigation_item_setting);

        mStore = new PreferencesStorageInterface(mContext);

        mSwitchAdvancedLog = (SwitchCompat) findViewById(R.id.switch_settings_advanced_log);
        mSwitchPatternLock = (SwitchCompat) findViewById(R.id.switch_settings_pattern_lock);
        mSwitchAdvancedLog.setChecked(mStore.load(KEY_ENABLE_ADVANCE_LOG, false));
        mSwitchPatternLock.setChecked(LockUtil.isEnable());

        // Click listeners, not checked-change ones, so setting the state from code never acts.
        mSwitchAdvancedLog.setOnClickListener(this);
        mSwitchPatternLock.setOnClickListener(this);
        findViewById(R.id.tv_settings_theme).setOnClickListener(this);

        startTrack(R.string.screen_name_settings);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_settings_advanced_log:
                // LoginActivity reads the stored value on the next start; the running app follows
                // it at once.
                boolean isLogOn = mSwitchAdvancedLog.isChecked();
                mStore.save(KEY_ENABLE_ADVANCE_LOG, isLogOn);
                G9Log.IS_ENABLE = isLogOn;
                startTrackEvent(R.string.settings_advanced_log, isLogOn);
                break;
            case R.id.switch_settings_pattern_lock:
                if (mSwitchPatternLock.isChecked()) {
                    // The switch turns on only once a pattern has been drawn and returned.
                    mSwitchPatternLock.setChecked(false);
                    Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                            mContext, LockPatternActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CREATE_PATTERN);
                } else {
                    LockUtil.disableLock(mContext);
                    startTrackEvent(R.string.settings_pattern_lock, false);
                }
                break;
            case R.id.tv_settings_theme:
                new ThemeDialog(mContext).show(this);
                break;
        }
    }

    /**
     * BaseActivity names an event's category only for the gallery screens (startTrack()); this
     * screen's events go under its own screen name.
     */
    @Override
    public void startTrackEvent(String label, boolean isOn) {
        mTracker.SettingsChecked(getString(R.string.screen_name_settings), label, isOn);
    }

    @Override
    public void onItemClick(ThemeDialog.ThemeItem themeItem) {
        // ThemeDialog has stored the theme; this screen is rebuilt with it, and every screen
        // created from now on takes it in BaseActivity.onCreate.
        recreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseActivity.REQUEST_CODE_LOCK) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        } else if (requestCode == REQUEST_CODE_CREATE_PATTERN) {
            if (resultCode == RESULT_OK && data != null) {
                char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                LockUtil.enableLock(mContext, pattern);
            }
            mSwitchPatternLock.setChecked(LockUtil.isEnable());
            startTrackEvent(R.string.settings_pattern_lock, LockUtil.isEnable());
        }
    }
}
