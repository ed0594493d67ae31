/*
 * Shows an intro screen whose image switcher cycles four drawables every 3 s, and marks the user
 * as logged in when any of its three views is tapped. onActivityCreated takes the host as a
 * BaseActivity, configures the switcher and starts a background thread that posts each switch to
 * the UI thread; onDestroyView interrupts that thread to stop it. A tap writes the
 * "is_user_logged_in" preference, opens MainActivity and finishes the host.
 */
package com.obrono.gallery.UI.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Activity.MainActivity;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final long TIME_SLEEP_SWITCHER = 3000;//3 seconds
    private BaseActivity mContext;
    private Button mBtnAction;
    private ImageSwitcher mImageSwitcher;
    private TextView mTvPrimaryMessage, mTvSecondaryMessage;


    /**
     * Index of the next image to show; it is changed only inside runnables that run on the UI
     * thread.
     */
    private int mCurrentIndex;
    /**
     * Created in onActivityCreated and interrupted in onDestroyView; that interrupt is the only
     * stop signal the loop checks.
     */
    private Thread mSwitcherThread;

    private int[] mImageIds = {
            R.drawable.gcloud_gallery_intro_image1,
            R.drawable.gcloud_gallery_intro_image2,
            R.drawable.gcloud_gallery_intro_image3,
            R.drawable.gcloud_gallery_intro_image4
    };

    public LoginFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mImageSwitcher = (ImageSwitcher) rootView.findViewById(R.id.imageSwitcher);
        mBtnAction = (Button) rootView.findViewById(R.id.btn_action);
        mTvPrimaryMessage = (TextView) rootView.findViewById(R.id.tvPrimaryMessage);
        mTvSecondaryMessage = (TextView) rootView.findViewById(R.id.tvSecondaryMessage);

        mBtnAction.setOnClickListener(this);
        mTvPrimaryMessage.setOnClickListener(this);
        mTvSecondaryMessage.setOnClickListener(this);

        return rootView;
    }

    /**
     * Sets up the image switcher and starts cycling the intro images every TIME_SLEEP_SWITCHER,
     * until the view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext must be set before setUpImageSwitcher, because its view factory and animations
        // use it.
        mContext = (BaseActivity) getActivity();
        setUpImageSwitcher();
        startImageSwitcher();
    }

    private void startImageSwitcher() {
        mSwitcherThread = new Thread() {
            public void run() {
                // A switch is posted every 3 s until onDestroyView interrupts the thread.
                while (!isInterrupted()) {
                    mImageSwitcher.post(new Runnable() {
                        @Override
                        public void run() {

                            // Sets the resource directly, without an image loader. Example: index
                            // 3 shows the last image, then the index wraps to 0.
                            mImageSwitcher.setImageResource(mImageIds[mCurrentIndex]);
                            mCurrentIndex++;
                            if (mCurrentIndex == mImageIds.length)
                                mCurrentIndex = 0;
                        }
                    });

                    // If the interrupt arrives while posting rather than while sleeping,
                    // isInterrupted() still sees it at the next loop check.
                    sleep();
                }
            }

            private void sleep() {
                try {
                    Thread.sleep(TIME_SLEEP_SWITCHER);
                } catch (InterruptedException e) {
                    // The sleep clears the flag; it is set again so the loop ends.
                    interrupt();
                }
            }
        };
        mSwitcherThread.start();
    }

    private void setUpImageSwitcher() {
        mCurrentIndex = 0;
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(mContext);
                // FIT_XY stretches each image to fill the frame, ignoring its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either ends the loop at its next check or wakes it from its sleep, which then sets the
        // flag again.
        mSwitcherThread.interrupt();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
            case R.id.tvPrimaryMessage:
            case R.id.tvSecondaryMessage:
                // Records the login flag under "is_user_logged_in" before moving on; finishing the
                // host keeps Back from returning to this screen.
                mContext.mSharedPreferences.setBooleanPreferences("is_user_logged_in", true);
                startActivity(new Intent(getActivity(), MainActivity.class));
                mContext.finish();
                break;
        }
    }
}
