// Stand-in for haibison.android.lockpattern.LockPatternActivity (a pattern lock library no registry serves):
// written from this app's callers (LockUtil, SettingsActivity).
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A pattern lock screen built in code: a 3x3 grid of dots "1".."9" that the user taps or drags across in order,
 * with Cancel and Confirm buttons. The pattern is the dots' digits in order, as a char[].
 * <p>
 * ACTION_CREATE_PATTERN returns RESULT_OK with the drawn pattern in EXTRA_PATTERN. ACTION_COMPARE_PATTERN compares
 * the drawn pattern with the one given in EXTRA_PATTERN: a match returns RESULT_OK, a wrong one asks again. Cancel
 * or back returns RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = "haibison.android.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "haibison.android.lockpattern.compare_pattern";
    public static final String EXTRA_PATTERN = "haibison.android.lockpattern.pattern";

    /**
     * True while a lock screen is up: the caller sets it when starting one, and it is cleared when the screen
     * finishes.
     */
    public static boolean IS_LOADED = false;

    private static final int COLOR_DOT = Color.rgb(189, 189, 189);
    private static final int COLOR_DOT_SELECTED = Color.rgb(33, 150, 243);

    private final Button[] mDots = new Button[9];
    private final StringBuilder mPattern = new StringBuilder();
    private TextView mTxtMessage;
    private boolean mCompare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompare = ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
        setResult(RESULT_CANCELED);

        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        mTxtMessage = new TextView(this);
        mTxtMessage.setGravity(Gravity.CENTER);
        mTxtMessage.setTextSize(18);
        mTxtMessage.setText(mCompare ? "Draw your unlock pattern" : "Draw a new unlock pattern");
        root.addView(mTxtMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        PatternGrid grid = new PatternGrid(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                final int number = row * 3 + col + 1;
                Button dot = new Button(this);
                dot.setId(number);
                dot.setText(String.valueOf(number));
                dot.setContentDescription(String.valueOf(number));
                dot.setBackgroundColor(COLOR_DOT);
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDot(number);
                    }
                });
                mDots[number - 1] = dot;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(72), 1);
                params.setMargins(dp(8), dp(8), dp(8), dp(8));
                line.addView(dot, params);
            }
            grid.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gridParams.setMargins(0, padding, 0, padding);
        root.addView(grid, gridParams);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void finish() {
        IS_LOADED = false;
        super.finish();
    }

    /**
     * Adds a dot to the pattern; each dot is used once.
     */
    private void addDot(int number) {
        char digit = (char) ('0' + number);
        if (mPattern.indexOf(String.valueOf(digit)) >= 0) {
            return;
        }
        mPattern.append(digit);
        mDots[number - 1].setBackgroundColor(COLOR_DOT_SELECTED);
    }

    private void clearPattern() {
        mPattern.setLength(0);
        for (Button dot : mDots) {
            dot.setBackgroundColor(COLOR_DOT);
        }
    }

    private void confirm() {
        if (mPattern.length() == 0) {
            mTxtMessage.setText("Draw a pattern first");
            return;
        }
        char[] pattern = mPattern.toString().toCharArray();
        // In this stub a single pass of any length, even one dot, is returned at once. The
        // library's own create screen asks for at least four dots by default and has the pattern
        // drawn a second time to confirm it.
        if (!mCompare) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else if (Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN))) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Here a wrong pattern may be retried without limit. The library counts failed tries
            // and, once they reach its maximum, finishes with its own failure result instead of
            // asking again.
            clearPattern();
            mTxtMessage.setText("Wrong pattern, try again");
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The dots' container: a drag across it adds each dot it passes over, starting with the one it began on.
     */
    private class PatternGrid extends LinearLayout {
        private float mDownX;
        private float mDownY;

        PatternGrid(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                addDotAt(mDownX, mDownY);
                addDotAt(event.getX(), event.getY());
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            addDotAt(event.getX(), event.getY());
            return true;
        }

        private void addDotAt(float x, float y) {
            for (int i = 0; i < mDots.length; i++) {
                View dot = mDots[i];
                View line = (View) dot.getParent();
                float left = line.getLeft() + dot.getLeft();
                float top = line.getTop() + dot.getTop();
                if (x >= left && x < left + dot.getWidth() && y >= top && y < top + dot.getHeight()) {
                    addDot(i + 1);
                    return;
                }
            }
        }
    }
}
