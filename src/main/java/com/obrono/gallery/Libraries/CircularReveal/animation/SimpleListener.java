package com.obrono.gallery.Libraries.CircularReveal.animation;

import com.nineoldandroids.animation.Animator;

/**
 * A listener that does nothing, for both reveal animators and nineoldandroids animators;
 * override the callbacks needed.
 */
public class SimpleListener implements SupportAnimator.AnimatorListener, Animator.AnimatorListener {

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onAnimationCancel() {
    }

    @Override
    public void onAnimationRepeat() {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
