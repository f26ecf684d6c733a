/*
 * RelativeLayout base implementing Rotatable with a no-op setOrientation; it offers the three
 * standard view constructors so subclasses can be built in code or inflated from XML.
 */
package com.renbenix.camera360.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renbenix.camera360.lib.ui.Rotatable;

public class BaseView extends RelativeLayout implements Rotatable {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
    }
  
}
