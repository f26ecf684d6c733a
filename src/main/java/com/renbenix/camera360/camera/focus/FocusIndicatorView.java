/*
 * Draws a camera focus indicator: four corner brackets of a rounded square at the centre, plus a
 * circle around them. showStart enters the focusing state and starts a Scroller that sweeps two
 * arcs over 200 ms, one from the top and one from the bottom. onDraw reads the scroller on each
 * frame and invalidates again until each arc reaches 180 degrees, then notifies the
 * DrawFocusViewDoneListener. showSuccess and showFail act only while focusing: they recolour the
 * indicator, draw the full circle and can post a fade-out, while clear fades at once. onDraw uses
 * one shared Paint, switching its style, width and transfer mode and restoring them.
 */
package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

/**
 * 焦点view
 */
public class FocusIndicatorView extends View implements IFocusIndicator
{
  
    /**
     * Half of this (180) is the sweep target for each of the two arcs, so together they close the
     * full circle.
     */
    private static final int CIRCLE_ANGLE = 360;
    private static final  int STROKE_WIDTH = 2;
    private static final  int FOCUS_VIEW_MARGIN_TO_PARENT = 2;
    private static final  int ROUND_REC_RADIUS = 8;
    private static final  int ROUND_REC_STROKE_WIDTH = 1;
    private static final  int ROUND_RADIUS = 5;
    /**
     * Result and start colours, applied to the shared paint by showSuccess, showFail and showStart
     * and used by the next onDraw.
     */
    private static final int FOCUS_SUC_COLOR = 0xFF9FFF49;
    private static final int FOCUS_FAIL_COLOR = 0xFFFF5400;
    private static final int FOCUS_START_COLOR = 0xFFFFE049;
    
    private DrawFilter mDrawFilter;
    /**
     * STATE_IDLE is 0, so it is also the initial value of mState, and onDraw has no case for it
     * and draws nothing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUS_SUCCESS = 2;
    private static final int STATE_FOCUS_FAIL = 3;
    
    /**
     * Used three ways: the arc sweep duration, the delay before the fade-out is posted, and the
     * fade length itself.
     */
    private static final int DISAPPEAR_TIMEOUT = 200;//ms

    // saveLayer 使用的标志位
    private static int sCanvasFlag = 31;
    
    /**
     * Length in pixels of each corner bracket leg left after the box's edges are partly erased in
     * onDraw.
     */
    private int mOneThird_RoundRec;
    private float mStrokeWidth; //盖在画布上的圆弧笔锋大小
    private float mRoundRecWidth; //盖在画布上的圆边框笔锋大小
    
    private float mRoundRecRadius;//方框半径
    private float mRoundRadius;//方框的2个角的半径
    private float mFocusViewMarginToParent;//让焦点view从父view的边界开始绘制
    
    private static final String TAG = FocusIndicatorView.class.getName();
    //================ State ================
    private int mState;

    /**
     * Current sweep of each arc in degrees, copied from the scroller's x position on each focusing
     * frame.
     */
    private float mSweep; //扇形角度

    Scroller mScroller;
    private Paint mPaint;
    private DrawFocusViewDoneListener mDrawFocusViewDoneCallback;

    /**
     * Start angles use Android's convention of 0 at three o'clock, increasing clockwise, so 270 is
     * the top of the oval and 90 the bottom.
     */
    private float mStartLeftRec = 270;
    private float mStartRightRec = 90;

    /**
     * Whether the done callback has fired in this focus cycle; showStart resets it so the success
     * or fail drawing can fire it once as a fallback.
     */
    private boolean mIsDoingAnimation;

    public FocusIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A linear interpolator makes the sweep angle grow evenly with elapsed time.
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        // Applied to the canvas in onDraw so every arc and box is drawn anti-aliased and filtered.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);

        mRoundRecRadius = Util.dpToPixel(ROUND_REC_RADIUS);
        mRoundRadius = Util.dpToPixel(ROUND_RADIUS);
        mFocusViewMarginToParent = Util.dpToPixel(FOCUS_VIEW_MARGIN_TO_PARENT);

        //根据屏幕自适应!
        mStrokeWidth = Util.dpToPixel(STROKE_WIDTH);
        mRoundRecWidth = Util.dpToPixel(ROUND_REC_STROKE_WIDTH);
        // Worked example: a 16 px box radius gives (int)(32 / 3) = 10 px legs.
        mOneThird_RoundRec = (int)(mRoundRecRadius * 2 / 3);


        initPaint();
        GLogger.i(TAG,"mRoundRadius = "+ mRoundRadius + " mRoundRecRadius = "+mRoundRecRadius+"  mFocusViewMarginToParent = "+ mFocusViewMarginToParent);
    }

    private void initPaint()
    {
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // STROKE is the default style; onDraw switches to FILL_AND_STROKE only while erasing and
        // always switches back.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
    }

    private void setPaintColor(int color)
    {
        if (mPaint != null)
        {
            mPaint.setColor(color);
        }
    }

    public void clear()
    {
        GLogger.i(TAG, "clear focus View "+mState);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(DISAPPEAR_TIMEOUT);
        animation.setAnimationListener(new AnimationAdapter()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // By the time the fade ends mState is idle, so this redraw leaves the view
                    // empty once its alpha returns to full.
                    invalidate();
                }
            });
        mState = STATE_IDLE;
        startAnimation(animation);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Integer halving; for example, a width of 101 gives a centre of 50.
        float center_x = (width>>1);
        float center_y = (height>>1);

        // 以中心为准的方框边界
        int left = (int) (center_x - mRoundRecRadius);
        int top = (int) (center_y - mRoundRecRadius);
        int right = (int) (center_x + mRoundRecRadius);
        int bottom = (int) (center_y + mRoundRecRadius);
        
        // Right edge minus one leg; for example, 32 - 10 = 22 when left is 0 and the radius is 16.
        int right_3 = right - mOneThird_RoundRec;
        GLogger.i(TAG,"width = "+ width +" height = "+ height +"state = "+mState+" mOneThird_RoundRec ="+mOneThird_RoundRec);
        
        if(mDrawFilter != null)canvas.setDrawFilter(mDrawFilter);
        switch(mState){
            case STATE_FOCUSING:
            {  //对焦中的圆弧 和 矩形框
                // Updates the scroller's current x; once 200 ms have passed it stays at the final
                // value of 180.
                mScroller.computeScrollOffset();
                mSweep = mScroller.getCurrX(); //通过scroller与Y轴逆时针形成的角度
                //----1. 绘制对焦时的音阶样式边框----
                mPaint.setStrokeWidth(mRoundRecWidth);
                // Drawing into an offscreen layer makes the DST_OUT erase below affect only the
                // box just drawn, not what is already under the view.
                int saveCount = canvas.saveLayer(left, top, right, bottom, null, sCanvasFlag);
                canvas.drawRoundRect(new RectF(left, top, right, bottom), mRoundRadius, mRoundRadius, mPaint);
                
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // The first rect removes the middle of the top and bottom edges, and the second
                // removes the middle of the left and right edges. For example, with a 32 px box
                // and 10 px legs, 12 px is cut from each side and four corner brackets remain.
                canvas.drawRect(left + mOneThird_RoundRec, top,right_3, bottom, mPaint);
                canvas.drawRect(left, top + mOneThird_RoundRec, right, bottom - mOneThird_RoundRec, mPaint);
                // The transfer mode must be cleared before the arcs are drawn, or they would erase
                // instead of paint.
                mPaint.setXfermode(null);
                canvas.restoreToCount(saveCount);

                // Restores the outline style and arc width changed above, because the same paint
                // draws the arcs.
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);

                //------ 2. 绘制圆弧变化------
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width-mFocusViewMarginToParent, height-mFocusViewMarginToParent), mStartLeftRec, -mSweep, false, mPaint);
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width-mFocusViewMarginToParent, height-mFocusViewMarginToParent), mStartRightRec, -mSweep, false, mPaint);
                
                if (mSweep >= CIRCLE_ANGLE / 2) {//绘制完半圆后， 开始 启动方框动画
                    GLogger.i(TAG, "start the focus view animation" + mSweep);
                    /**对焦动画完成后回调接口**/
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                } else {
                    // Keeps requesting frames until the sweep reaches 180.
                    invalidate();
                }
            }
            break;

            //并处于对焦成功或者失败 停留的状态
            case STATE_FOCUS_SUCCESS: 
            case STATE_FOCUS_FAIL: 
                // If the result arrived before the ring animation finished, the listener is
                // notified here instead, once per cycle.
                if(!mIsDoingAnimation){
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                    GLogger.i(TAG,"Not start focus animation. just do it in success or fail state.");
                }
                
                mPaint.setStrokeWidth(mRoundRecWidth);
                int saveCount = canvas.saveLayer(left, top, right, bottom, null, sCanvasFlag);
                canvas.drawRoundRect(new RectF(left, top, right, bottom), mRoundRadius, mRoundRadius, mPaint);
                
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawRect(left + mOneThird_RoundRec, top,right_3, bottom, mPaint);
                canvas.drawRect(left, top + mOneThird_RoundRec, right, bottom - mOneThird_RoundRec, mPaint);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saveCount);
                
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                // A full 360-degree circle, drawn in whatever result colour showSuccess or
                // showFail set.
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width-mFocusViewMarginToParent, height-mFocusViewMarginToParent),0,CIRCLE_ANGLE, false, mPaint);
                break;
        } //end switch


    }

    public void setDrawFocusViewDoneCallback(DrawFocusViewDoneListener callback){
        this.mDrawFocusViewDoneCallback = callback;
    }

    /**
     * Delayed fade-out posted by showSuccess and showFail when their timeout flag is true.
     */
    private class Disappear implements Runnable
    {
        public void run()
        {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(DISAPPEAR_TIMEOUT);
            animation.setAnimationListener(new AnimationAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The background is removed only if no new focus cycle has moved the state
                        // out of idle while the fade ran.
                        if(mState == STATE_IDLE){
                            setBackgroundDrawable(null);
                        }
                    }
            });
            startAnimation(animation);
            mState = STATE_IDLE;
        }
    }

    private Runnable mDisappear = new Disappear();

    @Override
    public void showFail(boolean timeout)
    {
        GLogger.i(TAG, "show focus View fail "+mState);
        // Results arriving outside the focusing state, such as a repeat call or one after clear,
        // are ignored.
        if(mState != STATE_FOCUSING){
            return;
        }
        mState = STATE_FOCUS_FAIL;

        setPaintColor(FOCUS_FAIL_COLOR);
        invalidate();
        if(timeout) {
            // The fade runs 200 ms after the result is shown.
            postDelayed(mDisappear, DISAPPEAR_TIMEOUT); //超时后做fade out动画
        }
    }

    @Override
    public void showStart() //show focus ring
    {
        mIsDoingAnimation = false;
        GLogger.i(TAG, "show focus View start " + mState);

        mSweep = 0;
        // Cancels any fade still running from the previous cycle before the ring restarts.
        clearAnimation();
        mState = STATE_FOCUSING;
        // Scrolls x from 0 to 180 over 200 ms; onDraw reads this value as the arc sweep.
        mScroller.startScroll(0, 0, CIRCLE_ANGLE / 2, 0, DISAPPEAR_TIMEOUT);
        setPaintColor(FOCUS_START_COLOR);
        invalidate(); //draw first frame immediately
    }

    @Override
    public void showSuccess(boolean timeout)
    {
        GLogger.i(TAG, "show focus View success "+mState);
        if(mState != STATE_FOCUSING){
            return;
        }
        mState = STATE_FOCUS_SUCCESS;

        setPaintColor(FOCUS_SUC_COLOR);
        invalidate();
        if(timeout) {
            postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
        }
    }

    /**
     * Implemented by FocusViewUIManager, which starts its scale animation on this call.
     */
    public interface DrawFocusViewDoneListener {

        /**
         *
         * 在对焦圆环绘制完成的时候， 回调此方法
         */
        void drawFocusViewDone();
    }
}
