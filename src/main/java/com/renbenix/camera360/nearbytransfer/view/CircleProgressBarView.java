/*
 * Draws a circular progress bar: a grey full ring, a green arc that starts at twelve o'clock and
 * grows clockwise, and an optional percentage label below the centre. setProgress stores the
 * value, capped at 100, and triggers a redraw. onDraw derives every size from the measured width,
 * height and screen density.
 */
package com.renbenix.camera360.nearbytransfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleProgressBarView extends View {
    private static final String TAG = "CircleProgressBarView";

    private static final int DEFAULT_ARC_COLOR = 0xff2daf67;
    private static final int DEFAULT_CIRCLE_COLOR = 0xffcfcfcf;
    private static final int DEFAULT_TEXT_COLOR = 0xff2daf67;
    private Paint paint;
    private RectF oval;
    private int progress;// 只能取0 - 100
    private static final int MAX_PROGRESS = 100;
    /**
     * In dp; onDraw multiplies it by density, so 2 at density 3 gives a 6 px ring.
     */
    private int strokeWidth = 2;// 圆环宽度
    private float mDensity;
    private boolean mShowProgressText = true;
    /**
     * Reused each frame to hold the measured text bounds instead of allocating a new Rect.
     */
    private Rect textRect = new Rect();

    public CircleProgressBarView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        oval = new RectF();
        progress = 0;
        mDensity = context.getResources().getDisplayMetrics().density;
        Log.i(TAG, "mDensity = " + mDensity);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Integer division happens before the float conversion, so a width of 101 gives a centre
        // of 50.0.
        float centerX = width / 2;
        float centerY = height / 2;
        // The radius is pulled in by half the stroke so the ring stays inside the view; width 120,
        // stroke 2 and density 3 give 60 - 3 = 57.
        float radius = width / 2 - strokeWidth * mDensity / 2;
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEFAULT_CIRCLE_COLOR);
        paint.setStrokeWidth(strokeWidth * mDensity);
        paint.setStyle(Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(DEFAULT_ARC_COLOR);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The sweep uses integer maths: progress 33 gives 11880 / 100 = 118 degrees, and -90
        // starts the arc at the top.
        canvas.drawArc(oval, -90, 360 * progress / MAX_PROGRESS, false, paint);

        if (mShowProgressText) {
            // reset clears the stroke style and width set above; this is why the ring settings are
            // set again at the start of every draw.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(20 * mDensity);
            paint.setColor(DEFAULT_TEXT_COLOR);
            String progressText;
            if (progress >= MAX_PROGRESS) {
                progressText = "100%";
            } else {
                progressText = String.valueOf(progress) + "%";
            }
            paint.getTextBounds(progressText, 0, progressText.length(), textRect);
            // Centres the text using the midpoint of its measured bounds, and puts the baseline at
            // four fifths of the height.
            canvas.drawText(progressText, width / 2 - (textRect.left + textRect.right) / 2, height
                    * 4 / 5, paint);
        }
    }

    public void setProgress(int progress) {
        Log.i(TAG, "setProgress progress = " + progress);
        // Only values above 100 are capped; lower values are stored unchanged.
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        this.progress = progress;
        invalidate();
    }

    public void setShowProgressText(boolean enable) {
        mShowProgressText = enable;
    }

    /**
     * Does not invalidate, so the new width shows on the next draw.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
