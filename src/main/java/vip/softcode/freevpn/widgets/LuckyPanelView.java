package vip.softcode.freevpn.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lucky wheel: eight prize slots round a 3x3 board, slot i wins i MB. The highlight goes
 * round after startGame and comes to rest on the slot given to tryToStop.
 */
public class LuckyPanelView extends View {
    public static final int SLOT_COUNT = 8;
    private static final int STEP_DELAY = 100;
    // 格子在3x3面板中的位置（列，行），顺时针
    private static final int[][] SLOT_CELLS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrent = 0;
    private int mStopIndex = -1;
    private boolean mRunning = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mStopIndex == mCurrent) {
                mRunning = false;
            } else {
                mCurrent = (mCurrent + 1) % SLOT_COUNT;
                mHandler.postDelayed(this, STEP_DELAY);
            }
            invalidate();
        }
    };

    public LuckyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void startGame() {
        mRunning = true;
        mStopIndex = -1;
        mHandler.removeCallbacks(mStep);
        mHandler.postDelayed(mStep, STEP_DELAY);
    }

    public void tryToStop(int index) {
        mStopIndex = Math.abs(index) % SLOT_COUNT;
    }

    public boolean isGameRunning() {
        return mRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mStep);
        mRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        mPaint.setTextSize(cell / 5);
        for (int i = 0; i < SLOT_COUNT; i++) {
            float left = SLOT_CELLS[i][0] * cell;
            float top = SLOT_CELLS[i][1] * cell;
            mPaint.setColor(i == mCurrent ? Color.rgb(0xFF, 0xB3, 0x00) : Color.rgb(0x3F, 0x51, 0xB5));
            canvas.drawRect(left + 4, top + 4, left + cell - 4, top + cell - 4, mPaint);
            mPaint.setColor(i == mCurrent ? Color.BLACK : Color.WHITE);
            canvas.drawText(i + " MB", left + cell / 2, top + cell / 2, mPaint);
        }
    }
}
