package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture turns with the device orientation. The view keeps its place and size;
 * only its drawing is turned about its centre.
 */
public class RotateImageView extends ImageView implements Rotatable {

    private static final long ANIMATION_DURATION = 300;

    private int mDegree = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With animation the picture turns the short way round to the new angle, for example from 270
     * to 0 through 360 rather than back through 180.
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
        degree = ((degree % 360) + 360) % 360;
        if (degree == mDegree) {
            return;
        }
        float from = -mDegree;
        float to = -degree;
        if (to - from > 180) {
            to -= 360;
        } else if (from - to > 180) {
            to += 360;
        }
        mDegree = degree;
        animate().cancel();
        if (animation && getVisibility() == VISIBLE) {
            setRotation(from);
            animate().rotation(to).setDuration(ANIMATION_DURATION).start();
        } else {
            setRotation(to);
        }
    }
}
