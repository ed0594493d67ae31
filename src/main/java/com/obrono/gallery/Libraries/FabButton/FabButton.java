package com.obrono.gallery.Libraries.FabButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrono.cloud.gallery.R;

/**
 * A round button with a progress ring around it. The circle (R.id.fabbutton_circle) shows the
 * start icon (download) or the end icon (play); the ring (R.id.fabbutton_ring) shows progress when
 * asked to.
 */
public class FabButton extends FrameLayout {

    private static final int START_BITMAP = android.R.drawable.stat_sys_download;
    private static final int END_BITMAP = android.R.drawable.ic_media_play;

    private CircleImageView mCircle;
    private ProgressRingView mRing;

    public FabButton(Context context) {
        super(context);
        init();
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int ringWidth = ProgressRingView.getRingWidth(getContext());

        mCircle = new CircleImageView(getContext());
        mCircle.setId(R.id.fabbutton_circle);
        mCircle.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams circleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        circleParams.setMargins(ringWidth, ringWidth, ringWidth, ringWidth);
        addView(mCircle, circleParams);

        mRing = new ProgressRingView(getContext());
        mRing.setId(R.id.fabbutton_ring);
        mRing.setVisibility(INVISIBLE);
        addView(mRing, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showStartBitmap();
    }

    /**
     * The children take the listener too, as they cover the button; the listener reaches the
     * button (their parent) through getParent.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mCircle.setOnClickListener(listener);
        mRing.setOnClickListener(listener);
    }

    public void showStartBitmap() {
        mCircle.setImageResource(START_BITMAP);
    }

    public void showEndBitmap() {
        mCircle.setImageResource(END_BITMAP);
    }

    public void showProgress(boolean show) {
        mRing.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setIndeterminate(boolean indeterminate) {
        mRing.setIndeterminate(indeterminate);
    }

    public void setProgress(int progress) {
        mRing.setProgress(progress);
    }

    public void setCircleColor(int color) {
        mCircle.setColor(color);
    }
}
