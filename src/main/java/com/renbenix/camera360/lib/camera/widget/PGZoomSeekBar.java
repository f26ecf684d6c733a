/*
 * Draws white minus and plus marks over the bar that PGSeekBar draws: minus in the middle of the
 * left padding, plus in the middle of the right padding, both one thumb radius below the top
 * padding.
 */
package com.renbenix.camera360.lib.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The zoom bar: a PGSeekBar with a minus mark in its left padding and a plus mark in its right one.
 */
public class PGZoomSeekBar extends PGSeekBar {

    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PGZoomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setColor(Color.WHITE);
        // Stroke of 2 dp converted to pixels, so the marks keep the same thickness on any screen
        // density.
        mMarkPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn first so that the marks lie on top of it.
        super.onDraw(canvas);
        // Each stroke is one thumb radius long, half on each side of its centre.
        float half = mThumbRadius / 2f;
        float y = getPaddingTop() + mThumbRadius;
        float left = getPaddingLeft() / 2f;
        float right = getWidth() - getPaddingRight() / 2f;
        canvas.drawLine(left - half, y, left + half, y, mMarkPaint);
        canvas.drawLine(right - half, y, right + half, y, mMarkPaint);
        // The vertical stroke crosses the right horizontal one to make the plus.
        canvas.drawLine(right, y - half, right, y + half, mMarkPaint);
    }
}
