/*
 * Layout that centres its first child and forces it to a square. The side of the square is the
 * smaller of the child's measured width and height. Other children are measured by RelativeLayout
 * but are not placed by this onLayout.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Sony相机底部
 */
public class SonyCameraBottomRelative extends RelativeLayout {
    public SonyCameraBottomRelative(Context context) {
        super(context);
    }

    public SonyCameraBottomRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonyCameraBottomRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View centerView = getChildAt(0);
        int width = centerView.getMeasuredWidth();
        int height = centerView.getMeasuredHeight();
        int thisWidth = r - l;
        int thisHeight = b - t;

        // Centred by halving the leftover space. If the child is larger than this view, the
        // offsets go negative.
        int left = (thisWidth - width) / 2;
        int top = (thisHeight - height) / 2;

        centerView.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View centerView = getChildAt(0);
        // Example: a child first measured 120 x 90 is measured again at exactly 90 x 90.
        int aL = Math.min(centerView.getMeasuredWidth(), centerView.getMeasuredHeight());
        int spec = MeasureSpec.makeMeasureSpec(aL, MeasureSpec.EXACTLY);
        centerView.measure(spec, spec);
    }
}
