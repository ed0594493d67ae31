// Stand-in for uk.co.senab.photoview.PhotoView (a modified PhotoView that no registry serves): written from this
// app's callers (MediaViewerFrag, fragment_media_viewer.xml).
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms (pinch, double tap) up to the maximum scale, pans the zoomed image and rotates it in
 * steps of 90 degrees. The drawable is drawn through an image Matrix: the base matrix rotates it and fits it in the
 * view as the scale type says (FIT_START, FIT_END, FIT_XY, otherwise FIT_CENTER), and the zoom matrix holds the
 * user's zoom and pan. Every touch is also handed to the listener set with setOnTouchListenerExtra.
 */
public class PhotoView extends ImageView {
    private static final float DOUBLE_TAP_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    // No initializer: ImageView's constructor may already have set it through setScaleType.
    private ScaleType mScaleType;
    private float mMaximumScale = DOUBLE_TAP_SCALE;
    private float mRotation;
    private OnTouchListener mOnTouchListenerExtra;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mScaleType == null) {
            mScaleType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1.01f ? 1f : Math.min(DOUBLE_TAP_SCALE, mMaximumScale);
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        resetMatrix();
    }

    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
        if (getScale() > maximumScale) {
            zoomBy(maximumScale / getScale(), getWidth() / 2f, getHeight() / 2f);
        }
    }

    /**
     * Sets how the rotated image is fitted in the view; the view itself always draws through its matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Turns the image to the given angle in degrees (clockwise) and fits it again, unzoomed.
     */
    public void setPhotoViewRotation(float degrees) {
        mRotation = degrees % 360;
        resetMatrix();
    }

    public float getPhotoViewRotation() {
        return mRotation;
    }

    public void rotatePhotoViewRight() {
        setPhotoViewRotation(mRotation + 90);
    }

    public void rotatePhotoViewLeft() {
        setPhotoViewRotation(mRotation - 90);
    }

    /**
     * Every touch on the view is also handed to this listener (null for none); its answer does not stop zooming.
     */
    public void setOnTouchListenerExtra(OnTouchListener listener) {
        mOnTouchListenerExtra = listener;
    }

    /**
     * A new image is shown fitted, unzoomed and unrotated.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mRotation = 0;
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mRotation = 0;
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mRotation = 0;
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() != null) {
            mScaleDetector.onTouchEvent(event);
            if (!mScaleDetector.isInProgress()) {
                mGestureDetector.onTouchEvent(event);
            }
        }
        if (mOnTouchListenerExtra != null) {
            mOnTouchListenerExtra.onTouch(this, event);
        }
        return true;
    }

    /**
     * A zoomed image scrolls itself until its edge is reached; only then may a parent (a ViewPager) take the drag.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null || getScale() <= 1.01f) {
            return false;
        }
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    private float getScale() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(mMaximumScale, scale * factor));
        mZoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Rebuilds the base matrix for the drawable, view size, scale type and rotation, and drops the zoom.
     */
    private void resetMatrix() {
        // Also called from ImageView's constructor, before this class's fields are set.
        if (mZoomMatrix == null || mScaleType == null) {
            return;
        }
        mZoomMatrix.reset();
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            mBaseMatrix.setRotate(mRotation, width / 2f, height / 2f);
            RectF source = new RectF(0, 0, width, height);
            mBaseMatrix.mapRect(source);
            Matrix fit = new Matrix();
            fit.setRectToRect(source, new RectF(0, 0, viewWidth, viewHeight), scaleToFit());
            mBaseMatrix.postConcat(fit);
        }
        applyMatrix();
    }

    private Matrix.ScaleToFit scaleToFit() {
        switch (mScaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    /**
     * Keeps the zoomed image covering the view (or centred where it is smaller) and shows it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            mZoomMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
                    correction(rect.top, rect.bottom, viewHeight));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mZoomMatrix);
        matrix.mapRect(rect);
        return rect;
    }
}
