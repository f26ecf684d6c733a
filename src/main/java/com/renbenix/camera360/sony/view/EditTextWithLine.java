/*
 * Draws a white line along the bottom pixel row of a text field before the normal text drawing.
 * The line spans the first text line's bounds, widened by the left and right padding, and its
 * paint can be swapped at run time.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带有下划线的输入框
 */
public class EditTextWithLine extends EditText {

    private Paint mLinePaint;

    private Rect mRect;

    public EditTextWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public EditTextWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EditTextWithLine(Context context) {
        super(context);

        init();
    }

    private void init()
    {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        mRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mLinePaint;

        Rect r = mRect;
        getLineBounds(0, r);

        // Drawn before super.onDraw so the text paints over the line; y is height minus one so the
        // stroke stays inside the view.
        canvas.drawLine(r.left - getPaddingLeft(), getHeight() - 1, r.right + getPaddingRight(), getHeight() - 1, paint);

        super.onDraw(canvas);
    }

    /**
     * 设置画笔
     *
     * @param linePaint
     */
    public void setCustomPaint(Paint linePaint) {
        // invalidate makes the next onDraw use the new paint.
        mLinePaint = linePaint;
        invalidate();
    }

}
