/*
 * Measures its single child with its own specs and centres the child horizontally. Vertically, it
 * places the child from the free space scaled by 0.618 / 1.618 plus half the child's height.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out exactly one child. With zero children or several, measure only sets this view's own
 * size from its specs and layout does nothing.
 */
public class ProportionLayout extends ViewGroup {

    public ProportionLayout(Context context) {
        super(context);
    }

    public ProportionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(getChildCount()!=1){
            return ;
        }

        int width = r - l;
        int height = b - t;

        View v = getChildAt(0);

        int childWidth = v.getMeasuredWidth();
        int childHeight = v.getMeasuredHeight();

        // For example, a width of 600 and a child of 200 give an offset of 200. A child wider than
        // the layout gives a negative offset.
        int offsetX = (width - childWidth) / 2;

        int offsetY = (height - childHeight);
        // The result is rounded by adding 0.5 before truncation. For example, a height of 1000 and
        // a child of 200 leave 800 free. Then 800 × 0.618 / 1.618 ≈ 305.6, and adding 0.5
        // truncates to 306. Adding 100 gives a top of 406 and a bottom of 606.
        offsetY = (int)(0.5+(offsetY*0.618)/(1+0.618))+childHeight/2;

        v.layout(offsetX, offsetY, childWidth + offsetX, childHeight + offsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(getChildCount()!=1){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return ;
        }

        View v = getChildAt(0);

        // The child is measured before super.onMeasure sets this view's size.
        measureChild(v,widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
