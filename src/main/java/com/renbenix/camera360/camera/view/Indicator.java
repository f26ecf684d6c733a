/*
 * A list indicator that gives its base class a normal dot drawable, a highlighted dot drawable and
 * an item count. The drawables are loaded once in the constructor. The count is whatever was last
 * passed to setCount, with 0 as the default.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.renbenix.camera360.shop.view.AbsIndicator;

import mineRio.Android.Camera360.R;

/**
 * 列表指示器
 */
public class Indicator extends AbsIndicator {
    private Drawable mIndDrawable;
    private Drawable mHighlightDrawable;
    private int mCount;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The gap is set before the edit-mode check, so it applies in the layout editor too, while
        // the drawables stay null there.
        setGap(9);
        if(isInEditMode()) return;

        mIndDrawable = context.getResources().getDrawable(R.drawable.id_photo_indicator_noraml);
        mHighlightDrawable = context.getResources().getDrawable(R.drawable.id_photo_indicator_high);
        // Bounds are set to the intrinsic size because a drawable with empty bounds draws nothing.
        mIndDrawable.setBounds(0, 0, mIndDrawable.getIntrinsicWidth(), mIndDrawable.getIntrinsicHeight());
        mHighlightDrawable.setBounds(0, 0, mHighlightDrawable.getIntrinsicWidth(),
                mHighlightDrawable.getIntrinsicHeight());
    }

    public void clear() {
        // After this, getIndicator and getHighlight return null until a new Indicator is built.
        mIndDrawable = null;
        mHighlightDrawable = null;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Drawable getHighlight() {
        return mHighlightDrawable;
    }

    @Override
    public Drawable getIndicator() {
        return mIndDrawable;
    }

    public void setCount(int count) {
        // Only stores the value and does not request a redraw.
        this.mCount = count;
    }

}
