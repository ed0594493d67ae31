package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.obrono.gallery.UI.Activity.BaseActivity;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * The LockUtil Class
 * <p>
 * In this class you can find all needed static methods to
 * manage the LockScreen Feature.
 */

public class LockUtil {

    /**
     * Process-wide lock state shared by all activities. IS_READY arms the lock: startLockActivity
     * prompts only while it is set, and clears it.
     */
    public static boolean IS_ENABLE = false;
    public static boolean IS_READY = false; 
    public static char[] PATTERN_KEY;

    /**
     * Read form sharedPreferences the values for this class static variables.
     * 
     * @param context
     */
    public static void initialLoading(Context context) {
        // Arms the lock, so the next startLockActivity call prompts if a pattern is stored.
        G9SharedPreferences mSharedPreferences = G9SharedPreferences
                .getInstance(context);
        IS_READY = true;
        IS_ENABLE = mSharedPreferences.GetBooleanPreferences(
                "enable_pass_code", false);

        String key = mSharedPreferences.GetStringPreferences(
                "lock_pattern_key", "");
        PATTERN_KEY = key.toCharArray();
    }

    /**
     * Enable the lock screen, by updating sharedPreferences values and this class static variables.
     * 
     * @param context
     * @param key
     */
    public static void enableLock(Context context, char[] key) {
        // Leaves the lock unarmed, so the user who just drew the pattern is not asked for it at
        // once. A null key is stored as an empty string, which isEnable treats as disabled.
        IS_ENABLE = true;
        IS_READY = false;
        PATTERN_KEY = key;
        
        String strKey = "";
        if (key != null) {
            strKey = new String(key);
        }
       
        G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(context);
        mSharedPreferences.setStringPreferences("lock_pattern_key", strKey); 
        mSharedPreferences.setBooleanPreferences("enable_pass_code", IS_ENABLE);  
    }
    
    /**
     * Disable the lock screen, by resetting sharedPreferences values and this class static variables.
     * 
     * @param context
     */
    public static void disableLock(Context context) {
        IS_ENABLE = false;
        IS_READY = false;
        PATTERN_KEY = null;
        
        G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(context);
        mSharedPreferences.setStringPreferences("lock_pattern_key", "");  
        mSharedPreferences.setBooleanPreferences("enable_pass_code", IS_ENABLE);  
    }

    /**
     * MeaningFull description: This method is used to start the pattern
     * activity and validate the pattern.
     * 
     * @param mContext
     */
    public static void startLockActivity(ActionBarActivity mContext) {
        // IS_READY is cleared before launching, so repeated calls such as several resumes do not
        // stack lock screens.
        if (isEnable() && IS_READY) {
            IS_READY = false;
            LockPatternActivity.IS_LOADED = true; 
            Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                    mContext, LockPatternActivity.class); 
            intent.putExtra(LockPatternActivity.EXTRA_PATTERN, PATTERN_KEY); 
            // Callers must route the result for this request code to onActivityResult.
            mContext.startActivityForResult(intent,
                    BaseActivity.REQUEST_CODE_LOCK);
        }
    }

    /**
     * Meaningfull description: This method is executed after the Lock
     * activityResult is returned. It minimizes the app if the pattern was canceled.
     * 
     * @param mContext
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(ActionBarActivity mContext,
            int resultCode, Intent data) { 
        // Only a cancel re-arms the lock. After a correct pattern it stays unarmed until
        // initialLoading runs again.
        if (resultCode == LockPatternActivity.RESULT_CANCELED) {
            // If the user canceled the pattern drawing, minimize the app
            // and let the lock be shown again shortly after.
            IntentUtil.minimizeApp(mContext);
            // The 100 ms delay re-arms the lock after the app has gone to the background, so it
            // prompts again on return. Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    IS_READY = true;
                }
            }, 100L);
        }
    }
    
    /**
     * check if lock screen is enabled or not
     *
     * @return boolean
     */
    public static boolean isEnable() {
        // The flag alone is not enough: a null or empty key counts as disabled.
        if(IS_ENABLE) {
            if (PATTERN_KEY == null || PATTERN_KEY.length == 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
