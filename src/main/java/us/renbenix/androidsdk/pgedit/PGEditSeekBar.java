/*
 * Intensity slider that can draw a marker at a default value and fades its parent view to 40 %
 * opacity when left untouched. startHideAnimation enables fading and schedules a first fade. Each
 * touch down restores full opacity and drops a pending fade, and each touch up schedules a fade
 * one second later. endAnimation turns fading off and resets the opacity. Progress is the seek
 * value scaled to 0–100, and values set through setCurrentSeekValue are also reported to the
 * registered listener.
 */
package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.renbenix.camera360.lib.camera.widget.PGSeekBar;

/**
 * 用来控制图像特定效果显示强度SeekBar
 *
 */
public class PGEditSeekBar extends PGSeekBar implements PGSeekBar.OnDrawListener {

    /**
     * Sentinel meaning no default marker. The draw callback compares against it by exact equality.
     */
    private static final float DEFALUT_RATE = -1f;

    private static final int OPERATION_START_HIDE = 1;

    private static final int HIDE = 2;

    private Paint mDefalutLinePaint;

    private float mDefaultValueRate = DEFALUT_RATE;

    private boolean isOperationStart;

    private boolean canAniamtion;

    private AlphaAnimation hideAnimation;

    private AlphaAnimation showAnimation;

    private OnSeekChangedListener mValueChangedListener;

    /**
     * Fades run on the parent, so the whole enclosing view dims, not only the bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OPERATION_START_HIDE) {
                // Any touch down clears isOperationStart, so the first scheduled fade is dropped
                // once the user touches. canAniamtion blocks both kinds of fade after
                // endAnimation.
                if (isOperationStart && canAniamtion) {
                    ((View) getParent()).startAnimation(hideAnimation);
                }
            } else if (msg.what == HIDE) {
                if (canAniamtion) {
                    ((View) getParent()).startAnimation(hideAnimation);
                }
            }
        }

    };

    public PGEditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefalutLinePaint = new Paint();
        mDefalutLinePaint.setColor(Color.WHITE);
        mDefalutLinePaint.setStyle(Style.STROKE);
        mDefalutLinePaint.setStrokeWidth(2);
        setmOnDrawListener(this);
        editInit(context);
    }

    public PGEditSeekBar(Context context) {
        super(context);
        mDefalutLinePaint = new Paint();
        mDefalutLinePaint.setColor(Color.WHITE);
        mDefalutLinePaint.setStyle(Style.STROKE);
        mDefalutLinePaint.setStrokeWidth(2);
        setmOnDrawListener(this);
        editInit(context);
    }

    public void clearDefaultValueRate() {
        mDefaultValueRate = DEFALUT_RATE;
        invalidate();
    }

    public void editInit(Context context) {
        Resources mResources = context.getResources();
        int selectcolor = mResources.getColor(PGEditTools.getColor(context,
                "pg_sdk_edit_txt_selected"));
        setOrientation(false);
        getLinePaint1().setColor(selectcolor);
        // Both fades keep their end alpha through fillAfter, so the parent stays at 0.4 or 1.0
        // after they finish.
        hideAnimation = new AlphaAnimation(1.0f, 0.4f);
        hideAnimation.setDuration(800);
        hideAnimation.setFillAfter(true);
        hideAnimation.setFillBefore(false);

        // 显示动画
        showAnimation = new AlphaAnimation(0.4f, 1.0f);
        showAnimation.setDuration(800);
        showAnimation.setFillAfter(true);
        showAnimation.setFillBefore(false);
    }

    public void endAnimation() {
        canAniamtion = false;
        // A zero-length animation without fillAfter replaces the kept fade, so the parent draws at
        // full opacity again.
        AlphaAnimation op = new AlphaAnimation(0.4f, 1.0f);
        op.setDuration(0);
        op.setFillAfter(false);
        op.setFillBefore(false);
        ((View) getParent()).startAnimation(op);
    }

    @Override
    public int getProgress() {
        // Seek value scaled to percent and rounded, so 0.374 gives 37.
        return Math.round(getCurrentSeekValue() * 100);
    }

    @Override
    public void onHorizontalDrawLineFinish(Canvas canvas, int leftStart, int leftStop, int
            rightStart, int rightStop) {
        if (mDefaultValueRate != DEFALUT_RATE) {
            // The marker runs from the top padding down by the thumb diameter.
            int xStart = getPaddingTop();
            int xEnd = xStart + mThumbRadius * 2;
            // Position along the whole track: with leftStart 20, rightStop 520 and rate 0.5, the
            // marker sits at 270. It is drawn only when it falls on one of the two line segments,
            // so a point in the gap between them is skipped.
            int currentX = leftStart + Math.round((rightStop - leftStart) * mDefaultValueRate);
            if (currentX >= leftStart && currentX <= leftStop) {
                canvas.drawLine(currentX, xStart, currentX, xEnd, mDefalutLinePaint);
            } else if (currentX >= rightStart && currentX <= rightStop) {
                canvas.drawLine(currentX, xStart, currentX, xEnd, mDefalutLinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending fade and disarms the first scheduled fade, then brightens the
                // parent. This runs even when fading is off.
                isOperationStart = false;
                mHandler.removeMessages(HIDE);
                ((View) getParent()).startAnimation(showAnimation);
                break;
            case MotionEvent.ACTION_UP:
                // Fades one second after release, unless a new touch down comes first and removes
                // it.
                mHandler.sendEmptyMessageDelayed(HIDE, 1000);
                break;
            default:
                break;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void setCurrentSeekValue(float currentSeekValue) {
        super.setCurrentSeekValue(currentSeekValue);
        // The listener also hears values set in code, including through setProgress.
        if (mValueChangedListener != null) {
            mValueChangedListener.onSeekValueChanged(currentSeekValue);
        }
    }

    public void setDefaultValueRate(float defaultValueRate) {
        // No redraw is requested here, so the marker shows on the next draw.
        mDefaultValueRate = defaultValueRate;
    }

    @Override
    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        super.setOnSeekChangedListener(listener);
        setValueChangedListener(listener);
    }

    @Override
    public void setProgress(int progress) {
        // Inverse of getProgress: 37 gives 0.37.
        setCurrentSeekValue(progress / 100.0f);
    }

    public void setValueChangedListener(OnSeekChangedListener listener) {
        mValueChangedListener = listener;
    }

    public void startHideAnimation() {
        canAniamtion = true;
        isOperationStart = true;
        // Fading is allowed from now on. The first fade comes after 1000 ms unless a touch down
        // clears isOperationStart before then.
        mHandler.sendEmptyMessageDelayed(OPERATION_START_HIDE, 1000);
    }

}
