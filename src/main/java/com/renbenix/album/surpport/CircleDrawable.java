/*
 * Paints a filled, antialiased shape in one color: a circle when the bounds are square or taller,
 * and a rounded bar when they are wider, so one drawable can stretch from a dot into a pill. Alpha
 * and color filter changes go straight to the single paint used for drawing.
 */
package com.renbenix.album.surpport;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    private final Paint mPaint = new Paint();
    private int mMinDiameter;

    public CircleDrawable(int color, int minDiameter) {
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mMinDiameter = minDiameter;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // A wide box gets corner radius one third of its height, e.g. 90x30 bounds give radius 10;
        // otherwise the circle's diameter is the width, so tall bounds get a circle narrower than
        // their height.
        if (width > height) {
            RectF rect = new RectF(bounds);
            float round = (float)height / 3f;
            canvas.drawRoundRect(rect, round, round, mPaint);
        } else {
            canvas.drawCircle((float) bounds.centerX(), (float) bounds.centerY(),
                    (float) width / 2f, mPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // The same minimum diameter serves as both intrinsic sizes, so unsized bounds come out
        // square and draw a circle.
        return mMinDiameter;
    }

    @Override
    public int getIntrinsicWidth() {
        return mMinDiameter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
