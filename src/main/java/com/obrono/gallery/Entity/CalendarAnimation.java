/*
 * Drives the open and close transitions of the calendar panel on views held by
 * CalendarGalleryLayout. show chains four steps through animation end listeners. The floating
 * button arcs to the grid centre, the slider holder is revealed in a circle from that point and
 * its top slides down to a fixed height, then the close and today buttons grow in. hide shrinks
 * both buttons, slides the holder down and snaps the floating button back to its saved place.
 * mIsAnimated is true from the start of either call until its chain ends, and isAnimated exposes
 * it.
 */
package com.obrono.gallery.Entity;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.ArcAnimator.ArcAnimator;
import com.obrono.gallery.Libraries.ArcAnimator.Side;
import com.obrono.gallery.Libraries.CircularReveal.animation.SimpleListener;
import com.obrono.gallery.Libraries.CircularReveal.animation.SupportAnimator;
import com.obrono.gallery.Libraries.CircularReveal.animation.ViewAnimationUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class CalendarAnimation {
    /**
     * Static and mutable, so every instance shares it; showSlidersPanel sets it to 0 for one
     * instant move and reverseMoveButtonWithArcAnimator sets it back to 400.
     */
    public static int DURATION = 400;
    private final static DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
    private final static AccelerateInterpolator ACCELERATE = new AccelerateInterpolator();
    private final static AccelerateDecelerateInterpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();
    /**
     * The floating button's x and y saved when show starts; the return arc later converts them
     * into the button's centre.
     */
    private  float startBlueX, startBlueY;
    /**
     * Grid centre that is both the arc target and the reveal centre.
     */
    private  int endBlueX, endBlueY;
    private CalendarGalleryLayout mCalendar;
    /**
     * Holder top saved before the shrink so reverseShrinkParentViewToSpecificSize can animate back
     * to it.
     */
    private int startBluePairTop;
    private boolean mIsAnimated;

    CalendarAnimation(CalendarGalleryLayout mCalendarGalleryLayout) {
        this.mCalendar = mCalendarGalleryLayout;
    }

    public void show() {
        mIsAnimated = true;
        moveButtonWithArcAnimator();
    }

    public void hide() {
        mIsAnimated = true;
        disappearCloseButton();
        disappearTodayButton();
    }

    public void setNewPositionAfterAdsLoaded(int adsHeight) {
        // Moves the saved return point up by the banner height, for example 1500 with a 150 px
        // banner becomes 1350. show overwrites the value, so only a hide after this show uses it.
        startBlueY -= adsHeight;
    }

    private void moveButtonWithArcAnimator() {
        startBlueX = ViewHelper.getX(mCalendar.mCalendarFloatingButton);
        startBlueY = ViewHelper.getY(mCalendar.mCalendarFloatingButton);

        // Half of the grid's right and bottom edges, for example right 1080 and bottom 1600 give
        // (540, 800).
        endBlueX = mCalendar.mGridView.getRight() / 2;
        endBlueY = mCalendar.mGridView.getBottom() / 2;

        // A 90-degree arc that curves on the left side; the button is hidden at the end and the
        // panel reveal takes its place.
        ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(mCalendar.mCalendarFloatingButton, endBlueX, endBlueY, 90, Side.LEFT).setDuration(DURATION);
        arcAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCalendar.mCalendarFloatingButton.setVisibility(View.INVISIBLE);
                expandParentView();
            }
        });
        arcAnimator.start();
    }

    private void expandParentView() {
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCalendar.mLySlidersHolder.getLayoutParams();
            // The holder is made full size first so the circular reveal can cover the whole screen
            // before it shrinks.
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mCalendar.mLySlidersHolder.setLayoutParams(newParams);
            mCalendar.mLySlidersHolder.setVisibility(View.VISIBLE);
            // 1.5 times the larger side of the main view, for example 1920 for a 1080 by 1280
            // view. That exceeds the distance from any point inside the view to its farthest
            // corner.
            float finalRadius = Math.max(mCalendar.mMainView.getWidth(), mCalendar.mMainView.getHeight()) * 1.5f;
            // Starts at half the button's width, so the reveal grows out of a circle the size of
            // the button.
            SupportAnimator circularReveal = ViewAnimationUtils.createCircularReveal(mCalendar.mLySlidersHolder, endBlueX, endBlueY, mCalendar.mCalendarFloatingButton.getWidth() / 2.0f, finalRadius);
            circularReveal.setDuration(DURATION);
            circularReveal.setInterpolator(ACCELERATE);
            circularReveal.addListener(new SimpleListener() {
                @Override
                public void onAnimationEnd() {
                    shrinkParentViewToSpecificSize(true);
                }


            });
            circularReveal.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With showNext false the holder only shrinks and the buttons are not revealed.
     */
    public void shrinkParentViewToSpecificSize(final boolean showNext) {
        startBluePairTop = mCalendar.mLySlidersHolder.getTop();
        int heightCalendar = (int) mCalendar.mContext.getResources().getDimension(R.dimen.calendar_layout_height);
        // Animates the top from its current value to bottom minus the calendar height, for example
        // top 0, bottom 1200 and height 300 give a move from 0 to 900.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mCalendar.mLySlidersHolder, "top", mCalendar.mLySlidersHolder.getTop(), mCalendar.mLySlidersHolder.getBottom() - heightCalendar);
        objectAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (showNext) {
                        appearCloseButton();
                        appearTodayButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        objectAnimator.setDuration(DURATION);
        objectAnimator.setInterpolator(ACCELERATE_DECELERATE);
        objectAnimator.start();

    }

    private void appearCloseButton() {
        // The button is made visible before the reveal so the growing circle is drawn.
        mCalendar.mBtnClose.setVisibility(View.VISIBLE);
        int cx = mCalendar.mBtnClose.getWidth() / 2;
        int cy = mCalendar.mBtnClose.getHeight() / 2;

        // Grows from radius 0 to half the width, centred in the button.
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCalendar.mBtnClose, cx, cy, 0, mCalendar.mBtnClose.getWidth() / 2);
        animator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {
            }
        });
        animator.setDuration(DURATION);
        animator.setInterpolator(ACCELERATE);
        animator.start();
    }

    private void appearTodayButton() {
        mCalendar.mBtnToday.setVisibility(View.VISIBLE);
        int cx = mCalendar.mBtnToday.getWidth() / 2;
        int cy = mCalendar.mBtnToday.getHeight() / 2;

        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCalendar.mBtnToday, cx, cy, 0, mCalendar.mBtnToday.getWidth() / 2);
        animator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCalendar.mLySlidersHolder.getLayoutParams();
                // The animated top is not kept by later layout passes, so the holder is given real
                // parameters: full width, the calendar height and bottom gravity. mIsAnimated is
                // cleared only here, ending the show chain.
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mCalendar.mContext.getResources().getDimension(R.dimen.calendar_layout_height)));
                newParams.gravity = Gravity.BOTTOM;
                mCalendar.mLySlidersHolder.setLayoutParams(newParams);
                mIsAnimated = false;
            }
        });
        animator.setDuration(DURATION);
        animator.setInterpolator(ACCELERATE);
        animator.start();
    }

    private void disappearCloseButton() {
        int cx = mCalendar.mBtnClose.getWidth() / 2;
        int cy = mCalendar.mBtnClose.getHeight() / 2;
        // The reverse of the appear reveal, from half the width down to 0; no duration is set, so
        // the animator keeps its own default rather than DURATION.
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCalendar.mBtnClose, cx, cy, mCalendar.mBtnClose.getWidth() / 2, 0);
        animator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {
                mCalendar.mBtnClose.setVisibility(View.INVISIBLE);
            }
        });
        animator.setInterpolator(DECELERATE);
        animator.start();
    }

    private void disappearTodayButton() {
        int cx = mCalendar.mBtnToday.getWidth() / 2;
        int cy = mCalendar.mBtnToday.getHeight() / 2;

        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCalendar.mBtnToday, cx, cy, mCalendar.mBtnToday.getWidth() / 2, 0);
        animator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {
                mCalendar.mBtnToday.setVisibility(View.INVISIBLE);
                // The hide chain continues from the today button only, so the close button's own
                // end listener just hides it.
                showSlidersPanel(false);
            }
        });
        animator.setInterpolator(DECELERATE);
        animator.start();
    }


    private void reverseShrinkParentViewToSpecificSize() {
        // Animates the top back to the value saved in shrinkParentViewToSpecificSize, then
        // collapses the holder.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mCalendar.mLySlidersHolder, "top", mCalendar.mLySlidersHolder.getTop(), startBluePairTop);
        objectAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                disappearParentView();
            }
        });
        objectAnimator.setDuration(DURATION);
        objectAnimator.setInterpolator(ACCELERATE_DECELERATE);
        objectAnimator.start();
    }

    private void disappearParentView() {
        float finalRadius = Math.max(mCalendar.mLySlidersHolder.getWidth(), mCalendar.mLySlidersHolder.getHeight()) * 1.5f;
        // The reveal run backwards, from the large radius down to the button's half width at the
        // grid centre.
        SupportAnimator circularReveal = ViewAnimationUtils.createCircularReveal(mCalendar.mLySlidersHolder, endBlueX, endBlueY, finalRadius, mCalendar.mCalendarFloatingButton.getWidth() / 2.0f);
        circularReveal.setDuration(DURATION);

        circularReveal.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {
                mCalendar.mLySlidersHolder.setVisibility(View.INVISIBLE);
                reverseMoveButtonWithArcAnimator();

            }


        });
        circularReveal.setInterpolator(DECELERATE);
        circularReveal.start();

    }

    private void reverseMoveButtonWithArcAnimator() {
        // Adds half the button's size to the saved corner, making it a centre point like endBlueX
        // and endBlueY, for example x 900 with width 112 becomes 956.
        startBlueX = startBlueX + (float) (mCalendar.mCalendarFloatingButton.getWidth() / 2);
        startBlueY = startBlueY + (float) (mCalendar.mCalendarFloatingButton.getHeight() / 2);

        mCalendar.mCalendarFloatingButton.setVisibility(View.VISIBLE);
        // setDuration reads DURATION here, so the arc uses 0 on the hide path; the reset on the
        // next lines affects only later animations.
        ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(mCalendar.mCalendarFloatingButton, startBlueX, startBlueY, 90, Side.LEFT).setDuration(DURATION);
        arcAnimator.addListener(new SimpleListener() {
            @Override
            public void onAnimationEnd() {

            }
        });
        arcAnimator.start();
        DURATION = 400;
        // Ends the hide chain; isAnimated reports false from here on.
        mIsAnimated = false;
    }

    /**
     * Loads slide_up or slide_down; the holder becomes visible at the start of a slide up and gone
     * at the end of a slide down.
     */
    private void showSlidersPanel(final boolean show) {
        Animation slide;
        if (show)
            slide = AnimationUtils.loadAnimation(mCalendar.mContext, R.anim.slide_up);
        else
            slide = AnimationUtils.loadAnimation(mCalendar.mContext, R.anim.slide_down);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show)
                    mCalendar.mLySlidersHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show)
                    ;
                else
                    mCalendar.mLySlidersHolder.setVisibility(View.GONE);
                // The button moves back instantly; reverseMoveButtonWithArcAnimator restores the duration
                DURATION = 0;
                reverseMoveButtonWithArcAnimator();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCalendar.mLySlidersHolder.startAnimation(slide);
    }

    public boolean isAnimated() {
        return mIsAnimated;
    }

}
