/*
 * A plain view that decides at the start of each gesture whether to take the whole touch sequence.
 * It asks its listener on touch down and tells the listener when the gesture ends.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截触摸事件
 */
public class HoldTouchEventView extends View {

    private OnTouchHoldListener listener = null;
    private boolean holdDown = false;

    public HoldTouchEventView(Context context) {
        super(context);
    }

    public HoldTouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoldTouchEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断触摸事件该哪些事件需要监控
        if(listener == null) return false;

        // Masking removes the pointer index bits, so multi-touch actions compare correctly against
        // the plain constants.
        final int action = MotionEvent.ACTION_MASK & event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // The answer is fixed for the whole gesture. If it is false, Android sends this
                // view no further events in that gesture, so release is never called for it.
                holdDown = listener.needHoldTouchEvent();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.releaseTouchEvent();
                break;

            default:break;
        }

        // The stored answer is returned for every event in the gesture, including the final up or
        // cancel.
        return holdDown;
    }


    public void setOnTouchHoldListener(OnTouchHoldListener listener){
        this.listener = listener;
    }

    public interface OnTouchHoldListener{
        /**
         * 判断是否拦截触摸事件
         * @return 需要拦截true
         */
        boolean needHoldTouchEvent();

        /**
         * 拦截触摸事件停止
         */
        void releaseTouchEvent();
    }

}
