/*
 * Lays out two children as a bubble. Child 0 is the content and child 1 is an ImageView anchor,
 * placed above or below the content. onMeasure finds both children and sizes each one exactly to
 * its layout params. onLayout places the anchor at marginRight from the content's right edge and
 * derives pivotYValue from that margin. Nothing is placed until setMarginRight gives a positive
 * value.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class BubbleView extends ViewGroup {
    private static final String TAG = "BubbleView";

    private ImageView mAncorView = null;

    private View mContentView = null;


    private float mOrientation=90f;


    private boolean mTop = true;
    private float pivotYValue =0.08f;

    private float marginRight = 0;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads attribute index 0; the other constructors leave mTop true.
        final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
        if (t != null) {
            mTop = t.getBoolean(0, true);
            t.recycle();
        }
        initCustomedChilds(context);

    }


    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomedChilds(context);
    }

    public BubbleView(Context context) {
        super(context);
        initCustomedChilds(context);
    }

    /**
     * During construction mAncorView is still null, so this does nothing. onMeasure calls it again
     * once the anchor child is known, to pick the top or bottom drawable.
     */
    private void initCustomedChilds(Context context) {
        if (mAncorView != null) {
            GLogger.e(TAG, "initCustomedChilds " + mTop);
            if (!mTop) {
                mAncorView.setImageResource(R.drawable.mode_picker_info_anchor_bottom);
            } else {
                mAncorView.setImageResource(R.drawable.menubar_popup_ancor_top);
            }
        }
    }



    public float getPivotYValue() {
        return pivotYValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped until marginRight is positive and onMeasure has found both children.
        if (marginRight <= 0 || mAncorView == null || mContentView == null) {
             return;
        }

        // The anchor center sits marginRight from the content's right edge: width 300, margin 40
        // and anchor width 20 give 300 - 40 - 10 = 250.
        int ex = (int) (mContentView.getMeasuredWidth()-marginRight-mAncorView.getMeasuredWidth()/2f);

        // The ratio of margin to content width, here 40 / 300 ≈ 0.133, is exposed through
        // getPivotYValue.
        pivotYValue =marginRight/(float) mContentView.getMeasuredWidth();

        int ey = 0;

        int contenty = mAncorView.getMeasuredHeight();

        // For the bottom variant the anchor goes below the content and the content starts at 0.
        // Otherwise the content starts under the anchor.
        if (!mTop) {

            ey = mContentView.getMeasuredHeight();

            contenty = 0;
        }

        int eX = ex + mAncorView.getMeasuredWidth();
        int eY = ey + mAncorView.getMeasuredHeight();

        int cX = 0 + mContentView.getMeasuredWidth();
        int cY = contenty + mContentView.getMeasuredHeight();



        GLogger.e(TAG, String.format("[%d, %d, %d, %d][%d, %d, %d, %d]", ex, ey, eX, eY, 0, contenty, cX, cY));

        mAncorView.layout(ex, ey, eX, eY);
        mContentView.layout(0, contenty, cX, cY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Throws when either spec is UNSPECIFIED.
        if ((wSpecMode == MeasureSpec.UNSPECIFIED) || (hSpecMode == MeasureSpec.UNSPECIFIED)) {
            throw new IllegalArgumentException("不合法的MeasureSpec mode");
        }

        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                mContentView = child;
            }

            // Reassigns only when the child changes, so the anchor drawable is set once per anchor
            // view. The cast requires the second child to be an ImageView.
            if (i == 1 && mAncorView != child) {
                mAncorView = (ImageView)child;
                initCustomedChilds(getContext());
            }

            LayoutParams params = child.getLayoutParams();
            // Each child's layout-param width and height are used directly as EXACTLY sizes, and
            // the parent's spec is ignored.
            int specWidth = MeasureSpec.makeMeasureSpec(
                    params.width,
                    MeasureSpec.EXACTLY
            );

            int specHeight = MeasureSpec.makeMeasureSpec(
                    params.height,
                    MeasureSpec.EXACTLY
            );

            child.measure(specWidth, specHeight);
        }
        // The bubble is as wide as the content and as tall as the content plus the anchor.
        this.setMeasuredDimension(mContentView.getMeasuredWidth(),mContentView.getMeasuredHeight()+mAncorView.getMeasuredHeight());
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void setOrientation(float orientation) {
        this.mOrientation = orientation;
    }
}
