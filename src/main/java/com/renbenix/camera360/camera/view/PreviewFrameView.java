/*
 * Paints black over the whole view except the frame rectangle supplied by a PreviewRectInterface,
 * leaving the frame clear; with no interface or no rectangle it paints nothing of its own.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.photoedit.PreviewRectInterface;

/**
 * 负责绘制黑色区域
 */
public class PreviewFrameView extends View {
    private Paint backPaint = null;
    private PreviewRectInterface previewRectInterface = null;
    /**
     * Reused on each draw to hold the view's own bounds.
     */
    private Rect cRect = new Rect();

    public PreviewFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewFrameView(Context context) {
        super(context);
        init();
    }

    private void init() {
        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (previewRectInterface == null) {
            super.onDraw(canvas);
            return;
        }

        Rect rect = previewRectInterface.getFrameRect();
        if (rect == null) {
            super.onDraw(canvas);
            return;
        }

        // The frame is clipped to the view bounds, e.g. frame (-10, 20, 500, 900) in a 480x800
        // view becomes (0, 20, 480, 800).
        cRect.set(0, 0, getWidth(), getHeight());

        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        if (cRect.left > left) {
            left = cRect.left;
        }

        if (cRect.top > top) {
            top = cRect.top;
        }

        if (cRect.right < right) {
            right = cRect.right;
        }

        if (cRect.bottom < bottom) {
            bottom = cRect.bottom;
        }

        // The outer rectangle winds clockwise and the frame counter-clockwise, so under the
        // default non-zero fill rule the frame is a hole and only the border area turns black.
        Path p = new Path();
        p.addRect(cRect.left, cRect.top, cRect.right, cRect.bottom, Path.Direction.CW);
        p.addRect(left, top, right, bottom, Path.Direction.CCW);
        canvas.drawPath(p, backPaint);
        super.onDraw(canvas);
    }

    public void setPreviewRectInterface(PreviewRectInterface _i) {
        previewRectInterface = _i;
    }
}
