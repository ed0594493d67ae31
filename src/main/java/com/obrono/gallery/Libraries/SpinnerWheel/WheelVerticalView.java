/*
 * Gives AbstractWheel a vertical axis and draws it. Item views are measured at the wheel's inner
 * width, and touches and fling speed are read along Y. onDraw places each item by its distance
 * from mPosition, so the items slide smoothly while mPosition is fractional during a drag or a
 * settle.
 */
package com.obrono.gallery.Libraries.SpinnerWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * A wheel whose items stand one above the other, the current one centred; items away from the
 * centre are faded.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Layer alpha on the 0 to 255 scale, so a faded item is drawn about 38 percent opaque.
     */
    private static final int FADED_ALPHA = 96;

    public WheelVerticalView(Context context) {
        super(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void measureItemView(View view) {
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A positive fixed height in the item's layout params is used exactly; otherwise the item
        // takes its own content height.
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin because onDraw moves each item into place by translating the
        // canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected int getItemDimension() {
        // The current item's height stands for every item's height, so items of unequal height
        // would overlap or leave gaps.
        View view = getItemView(getCurrentItem());
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        // Before the item has a height, a third of the wheel is used, and at least 1 so that
        // callers dividing by it never divide by zero.
        return Math.max(1, getHeight() / 3);
    }

    @Override
    protected float getMotionCoordinate(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getMotionVelocity(VelocityTracker velocityTracker) {
        return velocityTracker.getYVelocity();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int itemHeight = getItemDimension();
        // Example: a 300 px wheel with 60 px items gives centerTop 120 and reach ceil(2)+1 = 3. At
        // mPosition 4.4 that draws items 1 to 8, item 4 centred, with its top at 120 + (4 - 4.4) *
        // 60 = 96.
        float centerTop = (getHeight() - itemHeight) / 2f;
        int reach = (int) Math.ceil(centerTop / itemHeight) + 1;
        int first = Math.max(0, (int) Math.floor(mPosition) - reach);
        int last = Math.min(count - 1, (int) Math.ceil(mPosition) + reach);
        int centred = Math.round(mPosition);
        for (int i = first; i <= last; i++) {
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (i - mPosition) * itemHeight);
            if (i != centred) {
                // Draws the item into an offscreen layer that is blended at FADED_ALPHA;
                // restoreToCount pops both this layer and the translation.
                canvas.saveLayerAlpha(0, 0, view.getWidth(), view.getHeight(), FADED_ALPHA);
            }
            view.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
