package com.obrono.gallery.Libraries.ArcAnimator;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Moves a view's centre along a circular arc from where it is to (endX, endY), in its parent's
 * coordinates. The arc spans the given angle in degrees and bulges to the given side of the
 * straight path.
 */
public class ArcAnimator {

    private final ValueAnimator mAnimator;

    private ArcAnimator(final View view, float endX, float endY, float degree, Side side) {
        final float startX = view.getX() + view.getWidth() / 2f;
        final float startY = view.getY() + view.getHeight() / 2f;
        float dx = endX - startX;
        float dy = endY - startY;
        float chord = (float) Math.hypot(dx, dy);
        double halfAngle = Math.toRadians(degree) / 2;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (chord == 0 || halfAngle <= 0) {
            // No arc to follow: the view only moves straight to the end.
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = animation.getAnimatedFraction();
                    moveCentre(view, startX + (endX - startX) * t, startY + (endY - startY) * t);
                }
            });
            return;
        }
        // The circle through both points on which the chord subtends the angle; its centre lies
        // on the chord's perpendicular bisector, on the side away from the bulge.
        final float radius = (float) (chord / 2 / Math.sin(halfAngle));
        float distance = (float) (chord / 2 / Math.tan(halfAngle));
        // The unit normal to the left of the path in screen coordinates (y grows downwards).
        float normalX = dy / chord;
        float normalY = -dx / chord;
        float sign = side == Side.LEFT ? -1 : 1;
        final float centreX = (startX + endX) / 2 + normalX * distance * sign;
        final float centreY = (startY + endY) / 2 + normalY * distance * sign;
        final double startAngle = Math.atan2(startY - centreY, startX - centreX);
        double endAngle = Math.atan2(endY - centreY, endX - centreX);
        double sweep = endAngle - startAngle;
        if (sweep > Math.PI) {
            sweep -= 2 * Math.PI;
        } else if (sweep < -Math.PI) {
            sweep += 2 * Math.PI;
        }
        final double finalSweep = sweep;
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double angle = startAngle + finalSweep * animation.getAnimatedFraction();
                moveCentre(view, (float) (centreX + radius * Math.cos(angle)), (float) (centreY + radius * Math.sin(angle)));
            }
        });
    }

    private static void moveCentre(View view, float x, float y) {
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
    }

    public static ArcAnimator createArcAnimator(View view, float endX, float endY, float degree, Side side) {
        return new ArcAnimator(view, endX, endY, degree, side);
    }

    public ArcAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void start() {
        mAnimator.start();
    }
}
