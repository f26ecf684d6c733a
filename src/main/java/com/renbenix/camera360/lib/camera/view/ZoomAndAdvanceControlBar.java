/*
 * Shows the zoom bar and the advanced-parameter indicator together and hides itself after a delay.
 * All visibility changes go through a Handler with two messages: SHOW fades the bar in, and HIDE
 * fades it out to invisible. initView sets which children are visible and whether the bar stays up
 * (snap mode) or is hidden HIDE_DELAY_ZOOM_VIEW_MILL milliseconds later. show, alwaysShow and
 * hideForce first remove any queued HIDE, so a new call replaces the earlier timer.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

/**
 * Camera的数码变焦控件和高级参数调节项控件
 * 
 */
public class ZoomAndAdvanceControlBar extends RelativeLayout {

    /**
     * Milliseconds from the last show to the automatic fade-out, so 3000 means three seconds.
     */
    public static final int HIDE_DELAY_ZOOM_VIEW_MILL = 3000;
    
    private static final int MSG_ZOOM_CONTROL_HIDE = 0x01;
    private static final int MSG_ZOOM_CONTROL_SHOW = 0x02;
    
    private ImageView mAdvanceParamIndicator;
    private ZoomControlBarView mZoomControlBarView;
    
    /**
     * Set only by initView; while true, show fades the bar in but never schedules the hide.
     */
    private boolean isTouchSnap = false;
    /**
     * Nothing here changes it, so HIDE always fades the bar out.
     */
    private boolean mIsAutoSave = true;
    
    public ZoomAndAdvanceControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZoomAndAdvanceControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomAndAdvanceControlBar(Context context) {
        super(context);
    }
    
    /**
     * Removing the queued hide keeps the bar visible until show, stopAlwaysShow or hideForce is
     * called.
     */
    public void alwaysShow(){
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        setVisibility(View.VISIBLE);
    }

    public ImageView getAdvanceParamIndicator() {
        return mAdvanceParamIndicator;
    }
    
    public ZoomControlBarView getZoomControlBarView() {
        return mZoomControlBarView;
    }

    /**
     * Cancels the timer and hides at once, with no fade.
     */
    public void hideForce(){
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        setVisibility(View.INVISIBLE);
    }
    
    /**
     * 初始化控件的状态
     * @param isZoomVisible
     * @param isAdvanceViewVisible
     * @param isSnap
     */
    public void initView( boolean isZoomVisible, boolean isAdvanceViewVisible, boolean isSnap ) {
        // Cancelling first stops a hide queued by an earlier call from fading out the newly set up
        // bar.
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        boolean isViewGone = !isZoomVisible && !isAdvanceViewVisible;
        // With both children hidden the whole bar is GONE, takes no layout space, and isTouchSnap
        // keeps its old value.
        if( isViewGone ) {
            setVisibility(View.GONE);
            return;
        } else {
            isTouchSnap = isSnap;
            setVisibility(View.VISIBLE);
            
            // The children may be null if inflation has not finished, so each is checked before
            // use.
            if( mZoomControlBarView != null ) {
                if( isZoomVisible ) {
                    mZoomControlBarView.setVisibility(View.VISIBLE);
                } else {
                    mZoomControlBarView.setVisibility(View.INVISIBLE);
                }
            }
            if( mAdvanceParamIndicator != null ) {
                if( isAdvanceViewVisible ) {
                    mAdvanceParamIndicator.setVisibility(View.VISIBLE);
                } else {
                    mAdvanceParamIndicator.setVisibility(View.INVISIBLE);
                }
            }
            
            mHandler.sendEmptyMessage(MSG_ZOOM_CONTROL_SHOW);
            
            // In snap mode the bar stays shown and no hide is scheduled.
            if (isSnap) {
                return;
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_ZOOM_CONTROL_HIDE, HIDE_DELAY_ZOOM_VIEW_MILL);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mZoomControlBarView = (ZoomControlBarView) findViewById(R.id.zoom_control);
        mAdvanceParamIndicator = (ImageView) findViewById(R.id.btn_advance_param);
    }

    /**
     * 显示控件
     */
    public void show(){
        // Removing the pending hide first restarts the three-second countdown instead of stacking
        // a second one.
        mHandler.removeMessages(MSG_ZOOM_CONTROL_HIDE);
        if (!isTouchSnap) {
            mHandler.sendEmptyMessage(MSG_ZOOM_CONTROL_SHOW);
            mHandler.sendEmptyMessageDelayed(MSG_ZOOM_CONTROL_HIDE, HIDE_DELAY_ZOOM_VIEW_MILL);
        }else{
            mHandler.sendEmptyMessage(MSG_ZOOM_CONTROL_SHOW);
        }
        
    }
    
    /**
     * Goes back to timed hiding by running show, which fades the bar in and restarts the countdown
     * unless in snap mode.
     */
    public void stopAlwaysShow(){
        show();
    }
    
    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ZOOM_CONTROL_HIDE:
                    if(mIsAutoSave){
                        ViewUtils.fadeOutWithInvisiable(ZoomAndAdvanceControlBar.this);
                    }
                    
                    break;
                    
                case MSG_ZOOM_CONTROL_SHOW:
                    ViewUtils.fadeIn(ZoomAndAdvanceControlBar.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
