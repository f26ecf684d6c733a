package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that turns all of its content, as one block, to follow the device orientation. At
 * 90 and 270 degrees the content is measured with width and height swapped, so a dialog or a
 * toast keeps its shape on its side. Touches reach the children through their rotation.
 */
public class RotateLayout extends FrameLayout implements Rotatable {

    private int mOrientation = 0;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSideways() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSideways()) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The children are laid out in the unturned frame, centred on this view, and then turned
        // about this view's centre.
        int innerWidth = isSideways() ? height : width;
        int innerHeight = isSideways() ? width : height;
        super.onLayout(changed, 0, 0, innerWidth, innerHeight);
        int dx = (width - innerWidth) / 2;
        int dy = (height - innerHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.offsetLeftAndRight(dx);
            child.offsetTopAndBottom(dy);
            child.setPivotX(width / 2f - child.getLeft());
            child.setPivotY(height / 2f - child.getTop());
            child.setRotation(-mOrientation);
        }
    }

    /**
     * The new angle takes effect on the next layout pass; animation is not used here because the
     * measured size itself may change.
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
        degree = ((degree % 360) + 360) % 360;
        if (degree == mOrientation) {
            return;
        }
        mOrientation = degree;
        requestLayout();
    }
}
