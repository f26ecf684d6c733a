package com.renbenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editor's value slider. It runs from min to max in steps of step; the "no effect" value is
 * marked on the line with a nail, and the part of the line between the nail and the thumb is
 * coloured. A value is always kept inside min..max and on the step grid counted from min (a
 * value set between two steps goes to the nearer one). Every change of the value, by touch or by
 * setValue and reset, is reported as onSeekChanged(value, step); a drag also reports its start
 * and its end.
 */
public class SeekBar extends View {

    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStarted(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private static final int LINE_BACKGROUND = 0x66ffffff;
    private static final int NAIL_FILL = 0xff333333;

    private float mMin = 0;
    private float mMax = 100;
    private float mNoEffectValue = 0;
    private float mStep = 1;
    private float mValue = 0;
    private boolean mDrawThumbCircle = true;
    private int mLineColor = Color.WHITE;
    private OnSeekChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mNailRadius;
    private final float mNailStrokeWidth;
    private final float mLineWidth;
    private final float mMarginLeft;
    private final float mMarginRight;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = getResources().getDimension(R.dimen.seekbar_thumb_radius);
        mNailRadius = getResources().getDimension(R.dimen.seekbar_nail_radius);
        mNailStrokeWidth = getResources().getDimension(R.dimen.seekbar_nail_stroke_width);
        mLineWidth = getResources().getDimension(R.dimen.seekbar_line_width);
        mMarginLeft = getResources().getDimension(R.dimen.seekbar_margin_left);
        mMarginRight = getResources().getDimension(R.dimen.seekbar_margin_right);
    }

    /**
     * Keeps value inside min..max and on the step grid from min.
     */
    private float adjust(float value) {
        float low = Math.min(mMin, mMax);
        float high = Math.max(mMin, mMax);
        if (mStep > 0) {
            value = mMin + Math.round((value - mMin) / mStep) * mStep;
        }
        return Math.max(low, Math.min(high, value));
    }

    private float lineLeft() {
        return getPaddingLeft() + mMarginLeft;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - mMarginRight;
    }

    private float valueToX(float value) {
        if (mMax == mMin) {
            return lineLeft();
        }
        return lineLeft() + (value - mMin) / (mMax - mMin) * (lineRight() - lineLeft());
    }

    private float xToValue(float x) {
        float width = lineRight() - lineLeft();
        if (width <= 0) {
            return mValue;
        }
        return mMin + (x - lineLeft()) / width * (mMax - mMin);
    }

    public float getValue() {
        return mValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setColor(LINE_BACKGROUND);
        canvas.drawLine(lineLeft(), y, lineRight(), y, mPaint);
        float nailX = valueToX(adjust(mNoEffectValue));
        float thumbX = valueToX(mValue);
        mPaint.setColor(mLineColor);
        canvas.drawLine(nailX, y, thumbX, y, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(NAIL_FILL);
        canvas.drawCircle(nailX, y, mNailRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mNailStrokeWidth);
        mPaint.setColor(mLineColor);
        canvas.drawCircle(nailX, y, mNailRadius, mPaint);
        if (mDrawThumbCircle) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(thumbX, y, mThumbRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onSeekStarted(mValue, mStep);
                }
                setValue(xToValue(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(xToValue(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(xToValue(event.getX()));
                if (mListener != null) {
                    mListener.onSeekStopped(mValue, mStep);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Puts the value back on the no-effect value.
     */
    public void reset() {
        setValue(mNoEffectValue);
    }

    public void setDrawThumbCircle(boolean draw) {
        mDrawThumbCircle = draw;
        invalidate();
    }

    public void setLineColor(int color) {
        mLineColor = color;
        invalidate();
    }

    /**
     * null stops the reports; callers clear it while they set up a new range.
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /**
     * The range min..max, the no-effect value (where the nail sits) and the step. The current value
     * is brought into the new range.
     */
    public void setSeekLength(int min, int max, int noEffectValue, float step) {
        mMin = min;
        mMax = max;
        mNoEffectValue = noEffectValue;
        mStep = step;
        setValue(mValue);
        invalidate();
    }

    public void setValue(float value) {
        float adjusted = adjust(value);
        if (adjusted == mValue) {
            return;
        }
        mValue = adjusted;
        invalidate();
        if (mListener != null) {
            mListener.onSeekChanged(mValue, mStep);
        }
    }
}
