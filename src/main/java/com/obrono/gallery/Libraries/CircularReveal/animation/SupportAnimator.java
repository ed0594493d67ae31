package com.obrono.gallery.Libraries.CircularReveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A circular reveal: while it runs the target is clipped to a circle about the centre whose
 * radius goes from the start radius to the end radius. Afterwards the target's own outline and
 * clipping are back.
 */
public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final ValueAnimator mAnimator;

    SupportAnimator(final View target, final int centerX, final int centerY, float startRadius, float endRadius) {
        mAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
        final ViewOutlineProvider circle = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = Math.round((Float) mAnimator.getAnimatedValue());
                outline.setOval(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            }
        };
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.invalidateOutline();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private ViewOutlineProvider mOldProvider;
            private boolean mOldClip;

            @Override
            public void onAnimationStart(Animator animation) {
                mOldProvider = target.getOutlineProvider();
                mOldClip = target.getClipToOutline();
                target.setOutlineProvider(circle);
                target.setClipToOutline(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setOutlineProvider(mOldProvider);
                target.setClipToOutline(mOldClip);
            }
        });
    }

    public void setDuration(long duration) {
        mAnimator.setDuration(duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        mAnimator.start();
    }
}
