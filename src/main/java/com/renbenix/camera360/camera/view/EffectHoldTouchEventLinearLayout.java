/*
 * A LinearLayout that can take touches away from its children and always consumes the touches it
 * receives. Ending a press posts an event to cancel a timer.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.renbenix.camera360.camera.event.OnCancelTimerEvent;
import com.renbenix.lib.eventbus.PGEventBus;

/**
 * 防止[某些长按动作]穿透到后面的view
 */
public class EffectHoldTouchEventLinearLayout extends LinearLayout {

    private boolean mInterceptTouchEvent = false;

    public EffectHoldTouchEventLinearLayout(Context context) {
        super(context);
    }

    public EffectHoldTouchEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectHoldTouchEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set, every gesture is redirected from the children to this layout's
        // onTouchEvent.
        if(mInterceptTouchEvent) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //当出现如下事件的时候视为退出了长按
        final int action = event.getAction();
        // A lift or a cancel is treated as the end of the long press, so the timer is told to
        // stop.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            OnCancelTimerEvent cancelTimerEvent = new OnCancelTimerEvent(false);
            PGEventBus.getInstance().post(cancelTimerEvent);
        }
        // Always returns true, so a touch that reaches this layout never falls through to views
        // behind it.
        return true;
    }

    public void setInterceptTouchEvent(boolean needGutter) {
        this.mInterceptTouchEvent = needGutter;
    }
}
