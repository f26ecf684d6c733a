/*
 * Draws a rule-of-thirds grid over the view: two horizontal and two vertical lines in
 * half-transparent white hairline stroke. The lines are recomputed from the current view size on
 * every draw, so they follow any resize.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 将拍摄预览框分为3*3的9宫格
 */
public class CompositionView extends View {
    private Paint mComsPaint = null;
    private Rect canvasRect;
    private float mDensity;

    public CompositionView(final Context context) {
        super(context);
        canvasRect = new Rect();
        mDensity = context.getResources().getDisplayMetrics().density;
        init();
    }

    public CompositionView(final Context context, final AttributeSet as) {
        super(context, as);
        canvasRect = new Rect();
        mDensity = context.getResources().getDisplayMetrics().density;
        init();
    }

    private void init() {
        mComsPaint = new Paint();
        mComsPaint.setColor(Color.WHITE);
        mComsPaint.setAlpha(127);
        mComsPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mComsPaint.setStrokeWidth(1);
        mComsPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is reused across draws instead of being allocated each frame.
        canvasRect.set(0, 0, getWidth(), getHeight());
        int w = canvasRect.width();
        int h = canvasRect.height();

        // Integer division, and the second line is measured back from the opposite edge. For a
        // 1000-pixel height the lines sit at 333 and 667, so the middle band is 334 pixels and the
        // grid stays symmetric.
        int h1 = h / 3;
        canvas.drawLine(canvasRect.left, canvasRect.top + h1, canvasRect.right, canvasRect.top + h1, mComsPaint);
        canvas.drawLine(canvasRect.left, canvasRect.bottom - h1, canvasRect.right, canvasRect.bottom - h1, mComsPaint);

        int w1 = w / 3;
        canvas.drawLine(canvasRect.left + w1, canvasRect.top, canvasRect.left + w1, canvasRect.bottom, mComsPaint);
        canvas.drawLine(canvasRect.right - w1, canvasRect.top, canvasRect.right - w1, canvasRect.bottom, mComsPaint);
    }
}
