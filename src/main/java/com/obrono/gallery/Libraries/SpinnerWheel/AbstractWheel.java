package com.obrono.gallery.Libraries.SpinnerWheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.obrono.gallery.Libraries.SpinnerWheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items with the current one in the middle. Dragging moves the items;
 * on release the wheel settles (a fling travels on) to the nearest item, which becomes current.
 * Scrolling listeners hear when a drag or an animated setCurrentItem starts and when it settles.
 * Subclasses give the axis: how an item view is measured, its size along the axis, and where a
 * touch is along it.
 */
public abstract class AbstractWheel extends View {

    private static final int SETTLE_DURATION_MS = 300;
    /** A fling travels on for as far as its speed goes in this many seconds. */
    private static final float FLING_SECONDS = 0.3f;

    private AbstractWheelTextAdapter mViewAdapter;
    private int mCurrentItem;
    /** Position in items: the current item at rest, fractional while dragged or settling. */
    protected float mPosition;
    private final SparseArray<View> mItemViews = new SparseArray<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private boolean mIsScrolling;
    private boolean mIsDragging;
    private float mDownMotion;
    private float mLastMotion;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public AbstractWheel(Context context) {
        super(context);
        init();
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** Measures and lays out an item view for this wheel's size. */
    protected abstract void measureItemView(View view);

    /** The size of one item along the wheel's axis. */
    protected abstract int getItemDimension();

    /** Where the event is along the wheel's axis. */
    protected abstract float getMotionCoordinate(MotionEvent event);

    /** The tracked speed along the wheel's axis, in pixels per second. */
    protected abstract float getMotionVelocity(VelocityTracker velocityTracker);

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        stopAnimation();
        mViewAdapter = viewAdapter;
        mItemViews.clear();
        int count = getItemsCount();
        mCurrentItem = count == 0 ? 0 : Math.min(mCurrentItem, count - 1);
        mPosition = mCurrentItem;
        invalidate();
    }

    public int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index, animated, true);
    }

    /**
     * Moves to the item, at once or scrolling there. Only an animated move that notifies counts
     * as scrolling for the listeners.
     */
    public void setCurrentItem(int index, boolean animated, boolean notifyScrolling) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index == mCurrentItem && mPosition == index && mAnimator == null) {
            return;
        }
        stopAnimation();
        if (animated) {
            if (notifyScrolling) {
                notifyScrollingStarted();
            }
            settle(index, notifyScrolling);
        } else {
            mIsScrolling = false;
            mCurrentItem = index;
            mPosition = index;
            invalidate();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    /**
     * The view showing the item, built once per adapter and reused.
     */
    protected View getItemView(int index) {
        View view = mItemViews.get(index);
        if (view == null && mViewAdapter != null) {
            ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
            view = mViewAdapter.getItem(index, null, parent);
            if (view != null) {
                measureItemView(view);
                mItemViews.put(index, view);
            }
        }
        return view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item views are measured for the wheel's size.
        mItemViews.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float motion = getMotionCoordinate(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownMotion = motion;
                mLastMotion = motion;
                mIsDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(motion - mDownMotion) > mTouchSlop) {
                    mIsDragging = true;
                    mLastMotion = motion;
                    if (!mIsScrolling) {
                        notifyScrollingStarted();
                    }
                }
                if (mIsDragging) {
                    mPosition = clampPosition(mPosition - (motion - mLastMotion) / getItemDimension());
                    mLastMotion = motion;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging || mIsScrolling || mPosition != mCurrentItem) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float travel = getMotionVelocity(mVelocityTracker) * FLING_SECONDS / getItemDimension();
                    int target = Math.round(clampPosition(mPosition - travel));
                    if (!mIsScrolling) {
                        notifyScrollingStarted();
                    }
                    settle(target, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                mIsDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float clampPosition(float position) {
        return Math.max(0, Math.min(getItemsCount() - 1, position));
    }

    /**
     * Scrolls from the current position to the item, which becomes current at once.
     */
    private void settle(final int index, final boolean notifyScrolling) {
        mCurrentItem = index;
        mAnimator = ValueAnimator.ofFloat(mPosition, index);
        mAnimator.setDuration(SETTLE_DURATION_MS);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                mAnimator = null;
                mPosition = index;
                invalidate();
                if (notifyScrolling) {
                    notifyScrollingFinished();
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void notifyScrollingStarted() {
        mIsScrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        mIsScrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
