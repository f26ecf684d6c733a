/*
 * Draws a round shutter button whose circle grows and changes colour while the host view is
 * pressed or focused, animating over 150 ms between a normal and a pressed radius. The constructor
 * picks the colour pair from the style and sets up at most one overlay: a stroked rounded square
 * for VIDEO_STOP, or a ring with a countdown number for the timer styles. onStateChange records
 * the new state and the animation start time. draw derives the current radius and colour from the
 * elapsed time and invalidates itself until the animation ends. The current radius is kept in a
 * field because both overlays scale with it.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

public class ShutterDrawable extends Drawable {

    public static enum BtnStyle {
        CAMERA,
        CAMERA_TIMER,
        VIDEO_NORMAL,
        VIDEO_STOP,
        VIDEO_TIMER
    }

    private static final int ANIM_DURATION = 150;
    private final Paint mPaint = new Paint();

    /**
     * Both radii are in pixels; the pressed radius also sets the intrinsic size, so pressing grows
     * the circle only up to the drawable's natural size.
     */
    private final float mNormalRadius;
    private final float mPressedRadius;
    private final int mNormalColor;
    private final int mPressedColor;

    private int mAlpha = 255;
    /**
     * True while pressed or focused; only onStateChange sets it.
     */
    private boolean mIsPressedOrFocused;
    private boolean mIsInAnim;
    private long mAnimStartTime;
    private Interpolator mAnimInterpolator;
    /**
     * Radius of the last drawn frame; draw rewrites it on every call, and the overlays read it so
     * they scale with the circle.
     */
    private float mCurRadius;

    /**
     * Non-zero only for VIDEO_STOP; draw checks this value, not the style, to decide whether to
     * draw the rounded square.
     */
    private float mRoundRectLenScale;
    private int mRoundRectNormalColor;
    private int mRoundRectPressedColor;
    private int mRoundRectStrokeWidth;
    private float mRoundRectRadius;

    // for timer styles
    private String mTime;
    private Paint mTimePaint;
    private float mTimePaintStrokeWidth;
    private int mTimePaintTextSize;
    private int mTimeCircleRadius;

    public ShutterDrawable(Context context, BtnStyle style) {
        this(context,style,0);
    }
    public ShutterDrawable(Context context, BtnStyle style,int time) {
        mPaint.setAntiAlias(true);
        mPressedRadius = context.getResources().getDimensionPixelSize(R.dimen.shutter_bottom_size) / 2.0f;
        // The normal radius is 85% of the pressed one, truncated to whole pixels: a 150 px
        // dimension gives 75 pressed and 63 normal (63.75 truncated).
        mNormalRadius =  Float.valueOf(mPressedRadius * 0.85f).intValue();
        mCurRadius = mNormalRadius;
        mAnimInterpolator = new AccelerateDecelerateInterpolator();
        // The three video styles share one colour pair; CAMERA and CAMERA_TIMER use the other.
        if (style != BtnStyle.VIDEO_NORMAL && style != BtnStyle.VIDEO_STOP && style != BtnStyle.VIDEO_TIMER) {
            mNormalColor = 0xffffe049;
            mPressedColor = 0xffecc810;
        } else {
            mNormalColor = 0xfff22f22;
            mPressedColor = 0xffdb2112;
        }
        if(style == BtnStyle.VIDEO_STOP){
            mRoundRectLenScale = 0.45f;
            mRoundRectStrokeWidth = Util.dpToPixel(3);
            mRoundRectRadius = Util.dpToPixel(4);
            mRoundRectNormalColor = 0xffeec624;
            mRoundRectPressedColor = 0xffdf4216;
        }else if(style == BtnStyle.VIDEO_TIMER || style == BtnStyle.CAMERA_TIMER) {
            // A non-empty mTime is what makes draw render the timer overlay; the two-argument
            // constructor passes 0, so a timer style built that way shows "0".
            mTime = String.valueOf(time);

            mTimePaint = new Paint();
            mTimePaint.setColor(0xff111111);
            mTimePaint.setAntiAlias(true);
            mTimePaintStrokeWidth = Util.dpToPixel(1.2f);
            // Keeps the ring and dot stroke at least 1 px wide.
            if(mTimePaintStrokeWidth < 1){
                mTimePaintStrokeWidth = 1;
            }
            mTimePaintTextSize = Util.dpToPixel(35);
            mTimeCircleRadius = Util.dpToPixel(25);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int color;
        // Animation frame: the elapsed fraction of ANIM_DURATION is clamped to 0..1 and eased. For
        // example, 75 ms in gives ratio 0.5, which the accelerate-decelerate curve maps to 0.5, so
        // a 63→75 px press draws radius 69.
        if (mIsInAnim && mAnimStartTime >= 0) {
            float ratio = Math.max(0.0f, Math.min(1.0f, (float) (SystemClock.uptimeMillis() - mAnimStartTime) / ANIM_DURATION));
            // The flag is cleared once ratio reaches 1, but this frame still draws the end state;
            // clearing it also stops the invalidate loop at the bottom of draw.
            mIsInAnim = ratio < 1.0f;
            float frameRatio = mAnimInterpolator.getInterpolation(ratio);
            int srcColor;
            int dstColor;
            // The direction comes from the current state, so every animation runs from the
            // opposite end state toward the current one, even if an earlier animation was cut
            // short.
            if (mIsPressedOrFocused) {
                mCurRadius = (int) (mNormalRadius + (mPressedRadius - mNormalRadius) * frameRatio);
                srcColor = mNormalColor;
                dstColor = mPressedColor;
            } else {
                mCurRadius = (int) (mPressedRadius + (mNormalRadius - mPressedRadius) * frameRatio);
                srcColor = mPressedColor;
                dstColor = mNormalColor;
            }
            // Each RGB channel is interpolated linearly and truncated; alpha is applied separately
            // below.
            color = Color.argb(255, Color.red(srcColor) + Float.valueOf((Color.red(dstColor) - Color.red(srcColor)) * frameRatio).intValue(),
                    Color.green(srcColor) + Float.valueOf((Color.green(dstColor) - Color.green(srcColor)) * frameRatio).intValue(),
                    Color.blue(srcColor) + Float.valueOf((Color.blue(dstColor) - Color.blue(srcColor)) * frameRatio).intValue());
        } else {
            if (mIsPressedOrFocused) {
                color = mPressedColor;
                mCurRadius = mPressedRadius;
            } else {
                color = mNormalColor;
                mCurRadius = mNormalRadius;
            }
        }
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(0);
        // setColor overwrites the paint alpha with the colour's own alpha, so mAlpha must be
        // reapplied after it.
        mPaint.setColor(color);
        mPaint.setAlpha(mAlpha);
        Rect r = getBounds();
        int width = r.width();
        int height = r.height();
        float x = r.centerX();
        float y = r.centerY();

        canvas.drawCircle(x, y, mCurRadius, mPaint);

        if(mRoundRectLenScale > 0){  //VIDEO_STOP
            int srcColor = mRoundRectNormalColor;
            if (mIsPressedOrFocused) {
                srcColor = mRoundRectPressedColor;
            }
            RectF rectF = new RectF();
            // The square's half side follows the current radius, so it grows with the press: 45%
            // of 69 px gives a square about 62 px wide.
            float len = mCurRadius * mRoundRectLenScale;
            rectF.set(x-len,y-len,x+len,y+len);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRoundRectStrokeWidth);
            mPaint.setColor(srcColor);
            mPaint.setAlpha(mAlpha);

            canvas.drawRoundRect(rectF,mRoundRectRadius,mRoundRectRadius,mPaint);

        }else if(mTime != null && mTime.length() > 0){ // for Timer
            // The ring, dot and text scale by the same factor as the circle: 1 at rest, and
            // pressed over normal when fully pressed.
            float scale = mCurRadius / mNormalRadius;
            mTimePaint.setStrokeWidth(mTimePaintStrokeWidth);
            mTimePaint.setStyle(Paint.Style.STROKE);

            float radius = scale * mTimeCircleRadius;
            float left = x - radius;
            float top = y - radius;
            RectF rectF = new RectF(left,top,left + 2.0f * radius, top + 2.0f * radius);
            // A 344° arc starting at 323° leaves a 16° gap from 307° to 323°; angles run clockwise
            // from the positive x axis.
            canvas.drawArc(rectF,323,344,false,mTimePaint);
            // 0.7071 is cos 45°, which places the dot at 315°, the middle of the ring's gap.
            float px = x + 0.7071f * radius;
            float py = y - 0.7071f * radius;

            mTimePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(px, py, mTimePaintStrokeWidth * 1.5f, mTimePaint);

            mTimePaint.setStrokeWidth(0);
            // Numbers with two or more characters get 80% of the text size.
            if (mTime.length() > 1) {
                mTimePaint.setTextSize(0.8f * scale * mTimePaintTextSize);
            } else {
                mTimePaint.setTextSize(scale * mTimePaintTextSize);
            }

            Paint.FontMetricsInt fontMetrics = mTimePaint.getFontMetricsInt();
            // Because ascent is negative, this centres the text's ascent-to-descent box vertically
            // in the bounds and turns its top into a baseline.
            float baseline = r.top + (height - (fontMetrics.descent - fontMetrics.ascent)) / 2 + fontMetrics.leading - fontMetrics.ascent;
            float tx = r.left + (width - mTimePaint.measureText(mTime)) / 2;
            canvas.drawText(mTime, tx, baseline, mTimePaint);
        }

        // Requesting another draw while animating is what drives the frames; no timer or animator
        // is involved.
        if (mIsInAnim) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // The pressed diameter rounded to the nearest pixel, so the fully pressed circle fits the
        // intrinsic size.
        return Float.valueOf(mPressedRadius * 2 + 0.5f).intValue();
    }

    @Override
    public int getIntrinsicWidth() {
        return Float.valueOf(mPressedRadius * 2 + 0.5f).intValue();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean focused = false;
        for (int i : stateSet) {
            // Pressed and focused are treated alike.
            if (i == android.R.attr.state_pressed || i == android.R.attr.state_focused) {
                focused = true;
                break;
            }
        }
        if (focused) {
            // The animation restarts only when the state actually changes; a repeated state with
            // the same result leaves a running animation alone.
            if (!mIsPressedOrFocused) {
                mAnimStartTime = SystemClock.uptimeMillis();
                mIsInAnim = true;
            }
            mIsPressedOrFocused = true;
        } else {
            if (mIsPressedOrFocused) {
                mAnimStartTime = SystemClock.uptimeMillis();
                mIsInAnim = true;
            }
            mIsPressedOrFocused = false;
        }
        invalidateSelf();
        // Always reports a change, so the host redraws on every state update.
        return true;
    }

    @Override
    public void setAlpha(int arg0) {
        // Stored because draw resets the paint alpha through setColor on every frame.
        mAlpha = arg0;
        mPaint.setAlpha(arg0);
        if (mTimePaint != null) {
            mTimePaint.setAlpha(arg0);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        if (mTimePaint != null) {
            mTimePaint.setColorFilter(cf);
        }
    }
}
