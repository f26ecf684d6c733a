/*
 * Turns taps and two-finger pinches on this view into calls on a VideoGestureListener. A
 * GestureDetector reports single taps and a ScaleGestureDetector reports pinches; both see each
 * touch only while a listener is set, and the event is consumed when either reports it handled.
 * With no listener set, touches are not consumed.
 */
package com.renbenix.camera360.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 处理双指操作
 */
public class VideoTouchView extends View {


    private GestureDetector mGestureDetector;
    //捏合
    private ScaleGestureDetector mScaleGestureDetector;

    public VideoTouchView(Context context) {
        super(context);
        init();
    }

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //初始化
        init();
    }

    /**初始化*/
    private void init(){
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // which it needs to report a tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null && mListener.onSingleTapUp(e)) {
                    return true;
                }
                return false;
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mListener != null && mListener.onScale(detector)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false here stops the detector from reporting the rest of that pinch.
                if (mListener != null && mListener.onScaleBegin(detector)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScaleEnd(detector);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mGestureDetector != null){
            boolean r = false ;
            // The tap result is kept aside so the scale detector below still receives the event
            // when a tap was handled.
            if (mListener != null) {
                r = mGestureDetector.onTouchEvent(e);
            }
            // Both detectors see every event while a listener is set.
            if ((mListener != null && mScaleGestureDetector.onTouchEvent(e)) || r) {
                return true;
            }
            return false;
        }
        return super.onTouchEvent(e);
    }

    /**点击监听*/
    public VideoGestureListener mListener;
    /**
     * Passing null makes the view consume no touches.
     */
    public void setGestureListener(VideoGestureListener listener){
        mListener = listener;
    }

    /**
     * Each boolean callback returns true when it handled the gesture; onScaleEnd returns nothing.
     */
    public interface VideoGestureListener {

        /**单击响应事件*/
        boolean onSingleTapUp(MotionEvent motionEvent);

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }
}
