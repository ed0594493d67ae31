package com.obrono.gallery.Libraries.FabButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn along the view's edge: an arc from the top for progress 0..100, or a spinning
 * quarter arc while indeterminate.
 */
public class ProgressRingView extends View {

    private static final int SPIN_PERIOD_MS = 1000;

    private Paint mPaint;
    private final RectF mBounds = new RectF();
    private int mProgress;
    private boolean mIndeterminate;

    public ProgressRingView(Context context) {
        super(context);
        init();
    }

    public ProgressRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(getRingWidth(getContext()));
    }

    /**
     * The stroke width, 3dp. FabButton insets its circle by it.
     */
    static int getRingWidth(Context context) {
        return (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2f;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (mIndeterminate) {
            float start = (SystemClock.uptimeMillis() % SPIN_PERIOD_MS) * 360f / SPIN_PERIOD_MS;
            canvas.drawArc(mBounds, start - 90, 90, false, mPaint);
            // Drawn again on the next frame for as long as the ring is shown and indeterminate.
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(mBounds, -90, 360f * mProgress / 100, false, mPaint);
        }
    }
}
