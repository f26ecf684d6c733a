package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageLoaderView whose height follows its width: height = width / rate, where rate is the
 * width-to-height ratio (a 2.58 banner 1080 px wide is 418 px high). A rate of 0 or less leaves
 * the usual measuring.
 */
public class FixedRateImageLoaderView extends ImageLoaderView {

    private float mRate = 0;

    public FixedRateImageLoaderView(Context context) {
        super(context);
    }

    public FixedRateImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRateImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRate(float rate) {
        mRate = rate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRate <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / mRate);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
