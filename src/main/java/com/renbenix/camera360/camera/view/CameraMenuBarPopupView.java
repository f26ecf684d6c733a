/*
 * Popup container that holds an anchor image and one content view. The constructors add the anchor
 * as child 0, so a content view added later becomes child 1. onMeasure sizes both children against
 * this view's spec and takes the full spec size. onLayout needs both points set first: it centers
 * the anchor on the anchor point's x with its top at that point's y. The content goes directly
 * below the anchor, either centered on it or with its right edge at the content point's x. The
 * setters do not trigger layout, so call redraw after changing them.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mineRio.Android.Camera360.R;

public class CameraMenuBarPopupView extends ViewGroup {
    private static final String TAG = "CameraMenuBarPopupView";

    private ImageView mAncorView = null;

    private View mContentView = null;

    private Point mAncorTopPoint = null;

    private Point mContentTopPoint = null;

    /**
     * true centers the content under the anchor; false right-aligns it to mContentTopPoint.x.
     */
    private boolean mAlignCenter = false;

    public CameraMenuBarPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomedChilds(context);

    }


    public CameraMenuBarPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomedChilds(context);
    }

    public CameraMenuBarPopupView(Context context) {
        super(context);
        initCustomedChilds(context);
    }

    /**
     * The null check keeps a single anchor, which is always added before any other child.
     */
    private void initCustomedChilds(Context context) {
        if (mAncorView == null) {
            mAncorView = new ImageView(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mAncorView.setImageResource(R.drawable.menubar_popup_ancor);

            addView(mAncorView, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are not repositioned until both points have been set.
        if (mAncorTopPoint == null || mContentTopPoint == null) {
            return;
        }

        // The point's y is the anchor top and its x the anchor center.
        int ey = mAncorTopPoint.y;
        int eY = ey + mAncorView.getMeasuredHeight();
        // Centers the anchor on the point's x: x 200 with width 30 gives left 185 and right 215.
        int ex = mAncorTopPoint.x - mAncorView.getMeasuredWidth() / 2;
        int eX = ex + mAncorView.getMeasuredWidth();

        // The content top equals the anchor bottom, so there is no gap between them.
        int cey = eY;
        int cex = 0;
        int ceY = 0;
        int ceX = 0;

        if (mAlignCenter) {
            // Content width 100 gives 185 - 50 + 15 = 150 to 250, centered on 200 like the anchor.
            cex = ex - mContentView.getMeasuredWidth() / 2 + mAncorView.getMeasuredWidth() / 2;
            ceX = cex + mContentView.getMeasuredWidth();
        } else {
            // Only the x of mContentTopPoint is used; the content's top always comes from the
            // anchor.
            ceX = mContentTopPoint.x;
            cex = ceX - mContentView.getMeasuredWidth();
        }
        ceY = cey + mContentView.getMeasuredHeight();
        mAncorView.layout(ex, ey, eX, eY);
        mContentView.layout(cex, cey, ceX, ceY);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if ((wSpecMode == MeasureSpec.UNSPECIFIED) || (hSpecMode == MeasureSpec.UNSPECIFIED)) {
            throw new IllegalArgumentException("不合法的MeasureSpec mode");
        }

        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            // Index 1 is the content, because the anchor takes index 0 at construction.
            if (i == 1) {
                mContentView = child;
            }
            LayoutParams params = child.getLayoutParams();
            // With zero padding, each child's layout params are resolved against this view's own
            // spec.
            int specWidth = getChildMeasureSpec(widthMeasureSpec, 0, params.width);

            int specHeight = getChildMeasureSpec(heightMeasureSpec, 0, params.height);

            child.measure(specWidth, specHeight);
        }
        this.setMeasuredDimension(wSpecSize, hSpecSize);
        // super.onMeasure stores the measured size again. Because UNSPECIFIED is rejected above,
        // View's default size is the spec size in both remaining modes, so the result matches.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAncorTopPoint(Point ancorTopPoint) {
        this.mAncorTopPoint = ancorTopPoint;
    }

    public void setContentTopPoint(Point contentTopPoint) {
        this.mContentTopPoint = contentTopPoint;
    }

    /**
     * Only requests a layout pass, which applies new points or alignment set earlier.
     */
    public void redraw() {

        requestLayout();
    }

    public void setAlign(boolean align) {
        this.mAlignCenter = align;
    }
}
