/*
 * An ImageView that, once measured, stretches its drawable with FIT_XY when the drawable's
 * intrinsic width or height exceeds the view's measured size, and otherwise shows it unscaled with
 * CENTER.
 */
package com.renbenix.camera360.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * ImageView that scales its drawable to fit only when the drawable is larger than the view
 */
public class AccountImageViewAlias extends ImageView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size must be known before it is compared, so super.onMeasure runs first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null) {

            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            int vw = getMeasuredWidth();
            int vh = getMeasuredHeight();

            // Exceeding on just one axis is enough to switch to FIT_XY, which may distort the
            // aspect ratio. A drawable with no intrinsic size reports -1 and gets CENTER.
            if (dw > vw || dh > vh) {
                setScaleType(ScaleType.FIT_XY);
            } else {
                setScaleType(ScaleType.CENTER);
            }
        }
    }

    public AccountImageViewAlias(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountImageViewAlias(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountImageViewAlias(Context context) {
        super(context);
    }

}
