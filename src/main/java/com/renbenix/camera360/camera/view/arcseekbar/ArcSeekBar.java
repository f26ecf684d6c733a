/*
 * Places the adapter's scales along a circular arc and lets a drag pick one. The geometry getters
 * derive the circle from the view's size alone; scaleAngle puts scale i in the middle of the i-th
 * of count equal slices, and scaleAt maps a touch back through the same slicing, so drawing and
 * touch agree. onTouchEvent feeds each point to moveTo, which updates mCurrentScale and notifies
 * only on a change, and onDraw puts the thumb under the current scale. Showing and hiding run
 * through alpha animations.
 */
package com.renbenix.camera360.camera.view.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A seek bar bent along an arc of a circle whose centre lies below the bar: the scales that its
 * ScaleAdapter supplies sit at even angles along the arc, the thumb marks the current one, and a
 * drag along the bar picks the scale under the finger. SectorDrawable draws its band with the same
 * geometry.
 */
public class ArcSeekBar extends View {

    public interface OnScaleChangedListener {
        void onScaleChanged(int oldPosition, int newPosition);
    }

    public interface OnScrollingListener {
        void onStartScrolling(ArcSeekBar arcSeekbar);

        void onStopScrolling(ArcSeekBar arcSeekbar);
    }

    private static final float FADED_ALPHA = 0.2f;

    private ScaleAdapter mScaleAdapter;
    private OnScaleChangedListener mOnScaleChangedListener;
    private OnScrollingListener mOnScrollingListener;
    private Drawable mThumb;
    /**
     * Index into the adapter's scales; only clamped below, so an index at or past the count draws
     * no thumb.
     */
    private int mCurrentScale = 0;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setThumbDrawable(int resId) {
        mThumb = getResources().getDrawable(resId);
        invalidate();
    }

    public void setScaleAdapter(ScaleAdapter adapter) {
        mScaleAdapter = adapter;
        invalidate();
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        mOnScaleChangedListener = listener;
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        mOnScrollingListener = listener;
    }

    /**
     * Moves the thumb without telling the listener.
     */
    public void setCurrentScaleItem(int index) {
        mCurrentScale = Math.max(0, index);
        invalidate();
    }

    private int scaleCount() {
        return mScaleAdapter == null ? 0 : mScaleAdapter.getScaleViewCount();
    }

    // ---------------------------------------------------------------- geometry

    /** Radius of the arc: one and a half times the bar's width. */
    public float getArcRaidus() {
        return getWidth() * 1.5f;
    }

    public float getArcCenterX() {
        return getWidth() / 2f;
    }

    /** The arc runs through the middle of the bar at its centre line. */
    public float getArcCenterY() {
        // The centre sits one radius below the bar's vertical middle, so the top of the circle
        // passes through that middle.
        return getHeight() / 2f + getArcRaidus();
    }

    /** Angle (canvas convention, clockwise from the x axis) where the arc meets the left edge. */
    public float getArcStartAngleRadian() {
        float r = getArcRaidus();
        if (r == 0) {
            return (float) (Math.PI * 3 / 2);
        }
        // The cosine of the start angle is -centerX/r, which puts the arc at x = 0; with r = 1.5 ×
        // width this is π + acos(1/3) ≈ 4.373 rad. A zero width gives r = 0, and straight up
        // (3π/2) is used instead.
        return (float) (Math.PI + Math.acos(getArcCenterX() / r));
    }

    public float getArcSweepAngleRadian() {
        // The arc is symmetric about straight up, so it ends at 3π − start and its sweep is 3π −
        // 2·start, about 0.680 rad for any non-zero width.
        return (float) (3 * Math.PI - 2 * getArcStartAngleRadian());
    }

    private float scaleAngle(int index) {
        int count = scaleCount();
        // With 5 scales a slice is 0.136 rad and scale 0 sits at start + 0.068; Math.max avoids
        // dividing by zero when there are no scales.
        return getArcStartAngleRadian() + getArcSweepAngleRadian() * (index + 0.5f) / Math.max(1, count);
    }

    private int scaleAt(float x, float y) {
        int count = scaleCount();
        double a = Math.atan2(y - getArcCenterY(), x - getArcCenterX());
        if (a < 0) {
            // atan2 returns (−π, π], and points above the centre come out negative; adding 2π
            // moves them into the arc's range of about 4.37 to 5.05 rad.
            a += 2 * Math.PI;
        }
        // Example: width 300, height 60 give r 450 and centre (150, 480); a touch at (150, 30) has
        // angle 3π/2 ≈ 4.712, (4.712 − 4.373) / 0.680 ≈ 0.50, times 5 is 2.49, so index 2. Touches
        // beyond either end clamp to the first or last scale.
        int index = (int) Math.floor((a - getArcStartAngleRadian()) / getArcSweepAngleRadian() * count);
        return Math.max(0, Math.min(count - 1, index));
    }

    // ---------------------------------------------------------------- showing

    public void show() {
        clearAnimation();
        setVisibility(VISIBLE);
        startAnimation(fade(0f, 1f, 300, false));
    }

    public void hide() {
        hide(300);
    }

    public void hide(int duration) {
        clearAnimation();
        if (duration > 0) {
            startAnimation(fade(1f, 0f, duration, false));
        }
        // Visibility changes at once; the fade-out still plays because a parent keeps drawing a
        // child that has an animation. A duration of 0 hides without fading.
        setVisibility(INVISIBLE);
    }

    /** Dims the bar while another one is dragged. */
    public void fadeOut() {
        // fillAfter keeps the dimmed alpha after the animation ends; fadeIn replaces that
        // animation and returns the bar to full alpha.
        startAnimation(fade(1f, FADED_ALPHA, 200, true));
    }

    public void fadeIn() {
        startAnimation(fade(FADED_ALPHA, 1f, 200, false));
    }

    private static Animation fade(float from, float to, int duration, boolean keep) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(keep);
        return animation;
    }

    // ---------------------------------------------------------------- touch and draw

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty bar pass the touch on.
        if (!isEnabled() || scaleCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnScrollingListener != null) {
                    // onStartScrolling comes before the first moveTo, so the listener sees the
                    // start before any scale change of that drag.
                    mOnScrollingListener.onStartScrolling(this);
                }
                moveTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last point also counts, so lifting (or a cancel) over another scale still
                // selects it.
                moveTo(event);
                if (mOnScrollingListener != null) {
                    mOnScrollingListener.onStopScrolling(this);
                }
                return true;
        }
        return false;
    }

    private void moveTo(MotionEvent event) {
        int index = scaleAt(event.getX(), event.getY());
        if (index != mCurrentScale) {
            int old = mCurrentScale;
            mCurrentScale = index;
            invalidate();
            if (mOnScaleChangedListener != null) {
                mOnScaleChangedListener.onScaleChanged(old, index);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = scaleCount();
        float r = getArcRaidus();
        for (int i = 0; i < count; i++) {
            float a = scaleAngle(i);
            float x = getArcCenterX() + (float) (r * Math.cos(a));
            float y = getArcCenterY() + (float) (r * Math.sin(a));
            ScaleAdapter.Scale scale = mScaleAdapter.getScale(i);
            Drawable d = scale == null ? null : scale.getDrawable();
            if (i == mCurrentScale && mThumb != null) {
                drawCentered(canvas, mThumb, x, y);
            }
            if (d != null) {
                drawCentered(canvas, d, x, y);
            } else if (scale != null && scale.getText() != null) {
                // Ascent is negative, so this lowers the baseline by half the text height: with
                // ascent −11 and descent 3 the baseline is y + 4 and the text is centred on y.
                canvas.drawText(scale.getText(), x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            }
        }
    }

    private static void drawCentered(Canvas canvas, Drawable d, float x, float y) {
        // A drawable with no intrinsic size is drawn 24 px square; one 30 px wide at x = 100 spans
        // 85 to 115.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
        d.setBounds(Math.round(x - w / 2f), Math.round(y - h / 2f), Math.round(x + w / 2f), Math.round(y + h / 2f));
        d.draw(canvas);
    }
}
