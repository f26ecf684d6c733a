package com.renbenix.camera360.lib.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain seek bar drawn as a line with a round thumb; the value runs from 0 to 1. Horizontal
 * bars draw the part before the thumb with line paint 1 and the rest with line paint 2, leaving a
 * gap around the thumb. Dragging or tapping moves the thumb and tells the listener; setting the
 * value in code does not.
 */
public class PGSeekBar extends View {

    public interface OnSeekChangedListener {
        void onSeekValueChanged(float value);
    }

    public interface OnDrawListener {
        /** Called after a horizontal bar drew its two line parts. */
        void onHorizontalDrawLineFinish(Canvas canvas, int leftStart, int leftStop, int rightStart, int rightStop);
    }

    protected int mThumbRadius;
    protected GestureDetector mGestureDetector;

    private float mCurrentSeekValue = 0f;
    private boolean mVertical = true;
    private final Paint mLinePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangedListener mListener;
    private OnDrawListener mOnDrawListener;

    public PGSeekBar(Context context) {
        this(context, null);
    }

    public PGSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = Math.round(8 * density);
        mLinePaint1.setColor(0xFF4FC3F7);
        mLinePaint1.setStrokeWidth(2 * density);
        mLinePaint2.setColor(0x99FFFFFF);
        mLinePaint2.setStrokeWidth(2 * density);
        mThumbPaint.setColor(Color.WHITE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                seekTo(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                seekTo(e2.getX(), e2.getY());
                return true;
            }
        });
    }

    /**
     * false lays the bar out horizontally, true vertically (0 at the bottom).
     */
    public void setOrientation(boolean vertical) {
        mVertical = vertical;
        invalidate();
    }

    public Paint getLinePaint1() {
        return mLinePaint1;
    }

    public void setmOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        mListener = listener;
    }

    public float getCurrentSeekValue() {
        return mCurrentSeekValue;
    }

    public void setCurrentSeekValue(float currentSeekValue) {
        mCurrentSeekValue = clamp(currentSeekValue);
        invalidate();
    }

    public int getProgress() {
        return (int) (mCurrentSeekValue * 100);
    }

    public void setProgress(int progress) {
        setCurrentSeekValue(progress / 100.0f);
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private int trackStart() {
        return (mVertical ? getPaddingTop() : getPaddingLeft()) + mThumbRadius;
    }

    private int trackLength() {
        int size = mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(1, size - 2 * mThumbRadius);
    }

    private void seekTo(float x, float y) {
        float pos = mVertical ? trackLength() - (y - trackStart()) : x - trackStart();
        float value = clamp(pos / trackLength());
        if (value != mCurrentSeekValue) {
            mCurrentSeekValue = value;
            invalidate();
            if (mListener != null) {
                mListener.onSeekValueChanged(value);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int start = trackStart();
        int length = trackLength();
        int thumb = start + Math.round(mCurrentSeekValue * length);
        if (mVertical) {
            int x = getWidth() / 2;
            int thumbY = start + length - (thumb - start);
            canvas.drawLine(x, start, x, thumbY - mThumbRadius, mLinePaint2);
            canvas.drawLine(x, thumbY + mThumbRadius, x, start + length, mLinePaint1);
            canvas.drawCircle(x, thumbY, mThumbRadius, mThumbPaint);
        } else {
            int y = getPaddingTop() + mThumbRadius;
            int leftStop = thumb - mThumbRadius;
            int rightStart = thumb + mThumbRadius;
            canvas.drawLine(start, y, leftStop, y, mLinePaint1);
            canvas.drawLine(rightStart, y, start + length, y, mLinePaint2);
            canvas.drawCircle(thumb, y, mThumbRadius, mThumbPaint);
            if (mOnDrawListener != null) {
                mOnDrawListener.onHorizontalDrawLineFinish(canvas, start, leftStop, rightStart, start + length);
            }
        }
    }
}
