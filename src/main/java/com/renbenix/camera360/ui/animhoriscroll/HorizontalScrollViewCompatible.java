package com.renbenix.camera360.ui.animhoriscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The HorizontalScrollView that the app's horizontal item strips build on.
 */
public class HorizontalScrollViewCompatible extends HorizontalScrollView {

    public HorizontalScrollViewCompatible(Context context) {
        super(context);
    }

    public HorizontalScrollViewCompatible(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
