/*
 * Subclass of ImageLoaderView that changes only the displayer hook; the three constructors pass
 * straight through, so loading, caching and the default image work as in the parent.
 */
package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.renbenix.Camera360Lib.ui.imageloader.CircleBitmapDisplayer;

/**
 * ImageLoaderView that shows a loaded picture cut to a circle (for user avatars).
 */
public class RoundImageView extends ImageLoaderView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BitmapDisplayer getBitmapDisplayer() {
        // A new displayer is made on each call, and buildOptions calls this hook every time it
        // builds options for a load.
        return new CircleBitmapDisplayer();
    }
}
