/*
 * ListView whose touch dragging is blocked and whose height is measured to fit all of its rows.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CameraMenuBarListView extends ListView {
    public CameraMenuBarListView(Context context) {
        super(context);
    }

    public CameraMenuBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraMenuBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Reports ACTION_MOVE as handled without dispatching it, so dragging never scrolls the
        // list. Down and up events still reach it, so item taps work.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent height with a very large AT_MOST limit, so ListView measures every
        // row and sizes itself to their total height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
