/*
 * Draws a horizontal row of page marks and turns a tap into the index of the mark under it.
 * Subclasses supply the count and the two drawables. Sizes come from the drawables' bounds, so
 * those bounds must be set before measuring or drawing, or the marks take no space. onMeasure,
 * onDraw and onTouchEvent share one geometry: count marks, one step (mark width plus gap) apart,
 * centred horizontally.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of page marks: getCount() marks drawn with getIndicator(), the current one with
 * getHighlight(), centred in the view with a gap (in dp) between them. A tap on a mark reports its
 * index to the OnIndicatorClickListener.
 */
public abstract class AbsIndicator extends View {

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int item);
    }

    private int mGap;
    private int mCurrentItem;
    private OnIndicatorClickListener mListener;

    public AbsIndicator(Context context) {
        this(context, null);
    }

    public AbsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getCount();

    public abstract Drawable getIndicator();

    public abstract Drawable getHighlight();

    public void setGap(int gapDp) {
        // Converts dp to pixels, e.g. 8 dp at density 2.0 gives 16 px; the row's width depends on
        // the gap, hence the new layout.
        mGap = Math.round(gapDp * getResources().getDisplayMetrics().density);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        // No range check: an item outside 0..count-1 highlights no mark.
        mCurrentItem = item;
        invalidate();
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        mListener = listener;
    }

    private int markWidth() {
        Drawable d = getIndicator();
        Drawable h = getHighlight();
        // Uses the bounds, not the intrinsic size; a 10 px indicator and a 14 px highlight give
        // 14.
        return Math.max(d == null ? 0 : d.getBounds().width(), h == null ? 0 : h.getBounds().width());
    }

    private int markHeight() {
        Drawable d = getIndicator();
        Drawable h = getHighlight();
        return Math.max(d == null ? 0 : d.getBounds().height(), h == null ? 0 : h.getBounds().height());
    }

    private int rowWidth() {
        int count = getCount();
        // Three 14 px marks with a 16 px gap: 3*14 + 2*16 = 74.
        return count <= 0 ? 0 : count * markWidth() + (count - 1) * mGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = rowWidth() + getPaddingLeft() + getPaddingRight();
        int height = markHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        int markWidth = markWidth();
        // Centres the row: in a 100 px view with a 74 px row, left is 13.
        int left = (getWidth() - rowWidth()) / 2;
        int top = (getHeight() - markHeight()) / 2;
        for (int i = 0; i < count; i++) {
            Drawable mark = i == mCurrentItem ? getHighlight() : getIndicator();
            if (mark == null) {
                continue;
            }
            canvas.save();
            canvas.translate(left + i * (markWidth + mGap), top);
            mark.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || getCount() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int step = markWidth() + mGap;
            int x = (int) event.getX() - (getWidth() - rowWidth()) / 2;
            // Taps left of the row give a negative x and are ignored; a tap in the gap after a
            // mark counts as that mark.
            if (x >= 0 && step > 0) {
                // With left 13 and step 30, a tap at x 60 gives 47 / 30 = 1, the second mark.
                int item = x / step;
                if (item < getCount()) {
                    mListener.onIndicatorClick(item);
                }
            }
        }
        // Consumes every event while a listener is set, so that ACTION_UP is delivered here.
        return true;
    }
}
