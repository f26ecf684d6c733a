/*
 * Supplies page-dot drawables and a dot count to AbsIndicator through the overridden getIndicator,
 * getHighlight and getCount. The drawables are loaded and sized once in the constructor; setCount
 * and clear only change the fields those getters return.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import mineRio.Android.Camera360.R;

public class BannerIndicator extends AbsIndicator {
    private Drawable mIndDrawable;
    private Drawable mHighlightDrawable;
    private int mCount;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is set before the edit-mode return, so it also applies in layout previews.
        setGap(4);
        if (isInEditMode()) {
            return;
        }
        mIndDrawable = context.getResources().getDrawable(R.drawable.page_indicator);
        mHighlightDrawable = context.getResources().getDrawable(R.drawable.page_indicator_focused);
        // Bounds are set to the intrinsic size here because a Drawable's bounds start empty and it
        // draws nothing until they are set.
        mIndDrawable.setBounds(0, 0, mIndDrawable.getIntrinsicWidth(), mIndDrawable.getIntrinsicHeight());
        mHighlightDrawable.setBounds(0, 0, mHighlightDrawable.getIntrinsicWidth(), mHighlightDrawable
                .getIntrinsicHeight());
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Drawable getIndicator() {
        return mIndDrawable;
    }

    @Override
    public Drawable getHighlight() {
        return mHighlightDrawable;
    }

    /**
     * After this call, getIndicator and getHighlight return null.
     */
    public void clear() {
        mIndDrawable = null;
        mHighlightDrawable = null;
    }
}
