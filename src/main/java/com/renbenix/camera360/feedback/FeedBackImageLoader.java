/*
 * An image view whose height always follows its given width at a 300:536 ratio, whatever height
 * the parent offers.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.camera360.lib.ui.ImageLoaderView;

public class FeedBackImageLoader extends ImageLoaderView {

    public FeedBackImageLoader(Context context) {
        super(context);
    }

    public FeedBackImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackImageLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is read, and the width mode is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: width 536 gives 300, and width 100 gives 55.
        int height = (width * 300) / 536;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
