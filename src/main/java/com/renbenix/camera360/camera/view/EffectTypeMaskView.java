/*
 * A frame that holds two masks: child 0 is the normal mask and child 1 is the effect-type mask.
 * showEffectTypeMask makes exactly one of them visible. The background setters style each one.
 * Every addView overload checks the child count before adding and throws a RuntimeException
 * instead of adding when the count is above 2.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EffectTypeMaskView extends FrameLayout {
    public EffectTypeMaskView(final Context context) {
        super(context);
    }

    public EffectTypeMaskView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectTypeMaskView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        if (getChildCount() > 2) {
            throw new RuntimeException("只允许添加两个view");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 2) {
            throw new RuntimeException("只允许添加两个view");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (getChildCount() > 2) {
            throw new RuntimeException("只允许添加两个view");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 2) {
            throw new RuntimeException("只允许添加两个view");
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 2) {
            throw new RuntimeException("只允许添加两个view");
        }
        super.addView(child, params);
    }

    public void setEffectTypeBackgroundColor(final int color) {
        // Needs at least two children; otherwise getChildAt returns null and this call throws.
        getChildAt(1).setBackgroundColor(color);
    }

    public void setNormalMaskBackgroudDrawable(final Drawable drawable) {
        // Needs child 0 to be present.
        getChildAt(0).setBackgroundDrawable(drawable);
    }

    public void showEffectTypeMask(boolean isShow) {
        // Both indices must exist. The hidden mask becomes INVISIBLE rather than GONE, so the
        // frame's measured size does not change when the masks swap.
        View normalMask = getChildAt(0);
        View effectTypeMask = getChildAt(1);
        if (isShow) {
            effectTypeMask.setVisibility(VISIBLE);
            normalMask.setVisibility(INVISIBLE);
        } else {
            effectTypeMask.setVisibility(INVISIBLE);
            normalMask.setVisibility(VISIBLE);
        }
    }
}
