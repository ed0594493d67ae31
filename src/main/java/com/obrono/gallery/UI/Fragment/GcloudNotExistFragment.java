/*
 * Shows an intro screen with a cycling image slideshow whenever the cloud gallery cannot be used
 * yet, plus a button whose label, icon and click target depend on the current login state. The
 * static isUserLoggedIn runs a fixed chain of checks and stores the first failing one, or
 * USER_LOGIN, in the shared static mLoginAction, which MainViewerFragment also reads and
 * refreshes. onResume fills mLoginAction if it is still null, then starts the slideshow thread and
 * renders the texts from it. onPause clears the running flag, so the thread exits after its
 * current sleep. Clicks on the button or on either message go to one handler keyed on
 * mLoginAction.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Activity.MainActivity;
import com.obrono.gallery.Utility.UIUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class GcloudNotExistFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pause between image switches, in milliseconds, used by the slideshow thread.
     */
    private static final long TIME_SLEEP_SWITCHER = 3000;//3 seconds
    /**
     * Shared by all instances and with MainViewerFragment; only isUserLoggedIn writes it, and it
     * stays null until that first runs.
     */
    public static LoginAction mLoginAction = null;
    private BaseActivity mContext;
    private Button mBtnAction;
    private ImageSwitcher mImageSwitcher;
    private TextView mTvPrimaryMessage, mTvSecondaryMessage;
    private View mRootView;
    /**
     * Index into mImageIds of the next image to show; it is only read and changed inside runnables
     * posted to the UI thread, so it needs no locking.
     */
    private int mCurrentIndex;

    private LinearLayout mLayout;
    private Thread mThreadImageSwitcher;
    /**
     * Loop condition of the slideshow thread: onResume sets it and onPause clears it, and the
     * thread only notices after its current 3 s sleep ends.
     */
    private boolean mIsImageSwitcherRunning;

    private int[] mImageIds = {
            R.drawable.gcloud_gallery_intro_image1,
            R.drawable.gcloud_gallery_intro_image2,
            R.drawable.gcloud_gallery_intro_image3,
            R.drawable.gcloud_gallery_intro_image4
    };

    public GcloudNotExistFragment() {
    }

    /**
     * Each constant bundles the four resource ids that handleLoginActions puts on screen; several
     * states share a button text or a primary message.
     */
    public enum LoginAction {
        // action button icon, button text, primary message, secondary message
        INSTALL_APP(android.R.drawable.stat_sys_download, R.string.login_actions_install_app_text_button, R.string.login_actions_install_app_primary_message, R.string.login_actions_install_app_secondary_message),
        UPDATE_APP(R.drawable.ic_system_update_tv_white_24dp, R.string.login_actions_update_app_text_button, R.string.login_actions_install_app_primary_message, R.string.login_actions_update_app_secondary_message),
        USER_NOT_LOGIN(R.drawable.ic_open_in_new_white_24dp, R.string.login_actions_user_not_login_text_button, R.string.login_actions_install_app_primary_message, R.string.login_actions_user_not_login_secondary_message),
        USER_LOGIN(R.drawable.ic_done_white_24dp, R.string.login_actions_user_login_text_button, R.string.login_actions_user_login_primary_message, R.string.login_actions_user_login_secondary_message),
        DATA_SELECTION_NOT_SET(R.drawable.ic_open_in_new_white_24dp, R.string.login_actions_user_not_login_text_button, R.string.login_actions_data_selection_not_set_primary_message, R.string.login_actions_data_selection_not_set_secondary_message),
        DATABASE_NOT_RESTORED(R.drawable.ic_open_in_new_white_24dp, R.string.login_actions_user_not_login_text_button, R.string.login_actions_database_not_restored_primary_message, R.string.login_actions_database_not_restored_secondary_message);

        int resActionButton, resButton, resPrimaryMessage, resSecondaryMessage;

        LoginAction(int resActionButton, int resButton, int resPrimaryMessage, int resSecondaryMessage) {
            this.resActionButton = resActionButton;
            this.resButton = resButton;
            this.resPrimaryMessage = resPrimaryMessage;
            this.resSecondaryMessage = resSecondaryMessage;
        }

        /**
         * Maps the state to a screen-name string resource; USER_LOGIN has no case and yields 0.
         */
        public int getAnalyticsScreen() {
            int mScreenName = 0;
            switch (this) {
                case INSTALL_APP:
                    mScreenName = R.string.screen_name_login_action_install_app;
                    break;
                case UPDATE_APP:
                    mScreenName = R.string.screen_name_login_action_update_app;
                    break;
                case USER_NOT_LOGIN:
                    mScreenName = R.string.screen_name_login_action_user_not_login;
                    break;
                case DATA_SELECTION_NOT_SET:
                    mScreenName = R.string.screen_name_login_action_user_data_selection_not_set;
                    break;
                case DATABASE_NOT_RESTORED:
                    mScreenName = R.string.screen_name_login_action_user_database_not_restored;
                    break;
            }
            return mScreenName;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, because mImageLoader, mUtility and
        // mSharedPreferencesProvider are read from it; any other activity throws
        // ClassCastException here.
        mContext = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_gcloud_not_exist, container, false);
        mImageSwitcher = (ImageSwitcher) mRootView.findViewById(R.id.imageSwitcher);
        mBtnAction = (Button) mRootView.findViewById(R.id.btn_action);
        mTvPrimaryMessage = (TextView) mRootView.findViewById(R.id.tvPrimaryMessage);
        mTvSecondaryMessage = (TextView) mRootView.findViewById(R.id.tvSecondaryMessage);
        mLayout = (LinearLayout) mRootView.findViewById(R.id.background_cloud_not_exist);
        // The background is resolved from a theme attribute through UIUtil, so the gradient
        // follows the current theme.
        mLayout.setBackgroundResource(UIUtil.getColorFromTheme(mContext, R.attr.gradientCloudNotExistScreen));

        // All three views share one listener, and onClick sends each of them to the same action.
        mBtnAction.setOnClickListener(this);
        mTvPrimaryMessage.setOnClickListener(this);
        mTvSecondaryMessage.setOnClickListener(this);
        // Only configures the switcher; the slideshow thread is started later, from onResume.
        setUpImageSwitcher();

        return mRootView;
    }

    @Override
    public void updateView(Bundle args) {
        //nothing
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When mLoginAction is already set, for example by MainViewerFragment.showFragment, it is
        // not recomputed here, so the screen shows that stored state.
        if (mLoginAction == null) isUserLoggedIn(mContext);
        // Set before handleUserNotLoggedIn, so its start check depends only on whether a live
        // thread exists. Resuming within 3 s of onPause keeps the old thread looping instead of
        // starting a second one.
        mIsImageSwitcherRunning = true;
        handleUserNotLoggedIn();
    }

    private void startImageSwitcher() {

        // Clear memory cache before image switcher start
        mContext.mImageLoader.clearMemoryCache();

        // Background timer thread: it never touches views itself, but posts one switch per loop to
        // the switcher's UI queue and then sleeps.
        mThreadImageSwitcher = new Thread() {
            public void run() {
                while (mIsImageSwitcherRunning) {
                    mImageSwitcher.post(new Runnable() {
                        @Override
                        public void run() {
                            mContext.mImageLoader.loadImage("drawable://" + mImageIds[mCurrentIndex], new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    mImageSwitcher.setImageDrawable(new BitmapDrawable(loadedImage));
                                }
                            });

                            mCurrentIndex++;
                            // Example with four images: index 3 shows image4, then increments to
                            // 4, which equals the length, so it resets to 0.
                            if (mCurrentIndex == mImageIds.length) mCurrentIndex = 0;
                        }
                    });

                    sleep();
                }
            }

            // An interrupt is only printed; the loop ends solely through mIsImageSwitcherRunning.
            private void sleep() {
                try {
                    Thread.sleep(TIME_SLEEP_SWITCHER);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mThreadImageSwitcher.start();
    }

    /**
     * Each view the switcher creates fills the frame and is center-cropped, and fade-in and
     * fade-out animate every change.
     */
    private void setUpImageSwitcher() {
        mCurrentIndex = 0;
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                return imageView;
            }
        });
        Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        mImageSwitcher.setInAnimation(in);
        mImageSwitcher.setOutAnimation(out);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: app installed, app updated, user
     * logged in, data-selection preference, database-restored preference. Example: an installed
     * but outdated app yields UPDATE_APP and false, without reading either preference. Returns
     * true only when all checks pass, with mLoginAction set to USER_LOGIN. It is static so
     * MainViewerFragment can call it before this fragment exists.
     */
    public static boolean isUserLoggedIn(BaseActivity mContext) {
        boolean isCloudAppInstalled = mContext.mUtility.isGCouldInstalled();
        if (!isCloudAppInstalled) {
            mLoginAction = LoginAction.INSTALL_APP;// Cloud app not installed
            return false;
        } else {
            boolean isAppUpdated = mContext.mUtility.isGCloudUpdatedWithContactProvider();
            if (!isAppUpdated) {
                mLoginAction = LoginAction.UPDATE_APP; // Cloud app not updated
                return false;
            } else {
                boolean isUserLoggedIn = mContext.mUtility.isLoggedInUser();
                if (!isUserLoggedIn) {
                    mLoginAction = LoginAction.USER_NOT_LOGIN;// user not logged in
                    return false;
                } else {
                    // A missing preference key defaults to true, so with no stored value both
                    // preference checks pass.
                    boolean isDataSelectionSet = mContext.mSharedPreferencesProvider.getBooleanPreferences("DataSelection", true);
                    if (!isDataSelectionSet) {
                        mLoginAction = LoginAction.DATA_SELECTION_NOT_SET; // Data selection not set
                        return false;
                    } else {
                        boolean isDatabaseRestored = mContext.mSharedPreferencesProvider.getBooleanPreferences("DataBaseRestored", true);
                        if (!isDatabaseRestored) {
                            mLoginAction = LoginAction.DATABASE_NOT_RESTORED; // Database not restored
                            return false;
                        } else {
                            mLoginAction = LoginAction.USER_LOGIN;
                            return true;
                        }
                    }
                }
            }
        }
    }

    public void handleUserNotLoggedIn() {
        // Starts a thread only when none exists, the old one has finished, or the flag is clear.
        if ((mThreadImageSwitcher == null || !mThreadImageSwitcher.isAlive()) || !mIsImageSwitcherRunning)
            startImageSwitcher();
        mIsImageSwitcherRunning = true;

        handleLoginActions();
    }

    /**
     * Reads mLoginAction without a null check, so it must be set first, which onResume ensures.
     */
    private void handleLoginActions() {
        mTvSecondaryMessage.setText(mLoginAction.resSecondaryMessage);
        mTvPrimaryMessage.setText(mLoginAction.resPrimaryMessage);
        mBtnAction.setText(mLoginAction.resButton);
        if (mLoginAction == LoginAction.USER_LOGIN) {
            // Only the USER_LOGIN button text is forced to upper case.
            mBtnAction.setText(mBtnAction.getText().toString().toUpperCase());
        }
        mBtnAction.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(mLoginAction.resActionButton), null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slideshow loop; a switch that was already posted may still run once.
        mIsImageSwitcherRunning = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
            case R.id.tvPrimaryMessage:
            case R.id.tvSecondaryMessage:
                handleOnPressButtonAction();
                break;
        }
    }

    /**
     * INSTALL_APP and UPDATE_APP open the market listing, and the three setup states open the
     * cloud app itself. USER_LOGIN opens MainActivity and finishes the host, so Back does not
     * return here.
     */
    private void handleOnPressButtonAction() {
        switch (mLoginAction) {
            case INSTALL_APP:
            case UPDATE_APP:
                mContext.mUtility.openGCloudOnMarket();
                break;
            case DATA_SELECTION_NOT_SET:
            case DATABASE_NOT_RESTORED:
            case USER_NOT_LOGIN:
                mContext.mUtility.openGCloud();
                break;
            case USER_LOGIN:
                startActivity(new Intent(getActivity(), MainActivity.class));
                mContext.finish();
                break;
        }
    }
}
