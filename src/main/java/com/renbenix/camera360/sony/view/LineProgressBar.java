/*
 * Draws a progress bar 4 pixels tall, centred vertically. It has a white track across the full
 * width and a yellow fill whose width is progress divided by max, times the width. onLayout caches
 * the size that onDraw reads, and onMeasure keeps the height at least the bar height. setProgress
 * stores the value and redraws.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sony拍照时的进度条
 */
public class LineProgressBar extends View {

    // 固定高度
    private static final int BAR_HEIGHT = 4;

    private Paint mContentPaint;
    private Paint mSecondPaint;

    private int mViewWidth;
    private int mViewHeight;

    private int mProgress = 0;

    private int mMaxProgress = 100;

    public LineProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgressBar(Context context) {
        super(context);
        init();
    }


    private void init() {
        // 初始化画笔
        mContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContentPaint.setColor(Color.WHITE);
        mContentPaint.setStyle(Paint.Style.FILL);

        // 初始化画笔
        mSecondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondPaint.setColor(Color.rgb(255, 224, 73));
        mSecondPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画底线
        int startY = (mViewHeight - BAR_HEIGHT) / 2;
        int endY = mViewHeight - startY;
        Rect lineRect = new Rect(0, startY, mViewWidth, endY);
        canvas.drawRect(lineRect, mContentPaint);

        // 画激活线
        float endX = ((float) mProgress) / mMaxProgress * mViewWidth;
        RectF activeLine = new RectF(0, startY, endX, endY);
        canvas.drawRect(activeLine, mSecondPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is refreshed only when the layout changes. Until the first layout both values
        // are 0, so onDraw draws empty rects.
        if (changed) {
            mViewWidth = right - left;
            mViewHeight = bottom - top;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 检查高度
        if (getMeasuredHeight() < BAR_HEIGHT) {
            setMeasuredDimension(getMeasuredWidth(), BAR_HEIGHT);
        }
    }

    /**
     * 设置进度条的进度，最大为100
     *
     * @param progress
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
