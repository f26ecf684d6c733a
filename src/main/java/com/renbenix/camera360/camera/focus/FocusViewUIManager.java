/*
 * Links the RotateLayout container from the window and the FocusIndicatorView inside it to focus
 * events. It places the container at a touch point or re-centres it, and passes start, success,
 * fail and clear on to the indicator. initFocusView must run first, because setFocusArea and the
 * animation code use the found views without null checks. showFocusStart loads a fresh scale
 * animation and registers this object as the indicator's listener. The indicator's
 * drawFocusViewDone call then starts that animation, and when it ends a short follow-up scale
 * holds the container at 0.7 size.
 */
package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

public class FocusViewUIManager implements FocusIndicatorView.DrawFocusViewDoneListener{
    private RotateLayout mFocusAreaIndicator;

    private static final String TAG = FocusViewUIManager.class.getName();
    private FocusIndicatorView mFocusIndicatorView;
    
    private Animation mAnimation;

    /**
     * Scales the container from 0.6 to 0.7 about its centre over 100 ms, keeping the end state
     * through fill-after.
     */
    Animation.AnimationListener mAnimationListener = new AnimationAdapter(){
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // 放大缩小动画结束后，保持缩小显示
                Animation am = new ScaleAnimation(0.6f,0.7f,0.6f,0.7f,mFocusAreaIndicator.getWidth()/2,mFocusAreaIndicator.getHeight()/2);
                am.setDuration(100);
                am.setFillEnabled(true);
                am.setFillAfter(true);
                mFocusAreaIndicator.startAnimation(am);
            }
        };

    public void clearFocus()
    {
        if (mFocusIndicatorView != null)
        {
            mFocusIndicatorView.clear();
        }
    }

    /**
     * 对焦圆环绘制完成后，
     * 对对焦矩形框做放大缩小动画操作
     */
    public void drawFocusViewDone()
    {
        GLogger.i(TAG, "start focus view animation");
        // hasStarted stops the same animation from restarting when the indicator reports done more
        // than once in one cycle.
        if(mAnimation != null && !mAnimation.hasStarted()){
            mAnimation.setAnimationListener(mAnimationListener);
            mFocusAreaIndicator.startAnimation(mAnimation);
        }
    }

    public Point getFocusSize()
    {
        Point point = new Point();
        // Returns (0, 0) before initFocusView or before the container is laid out.
        if (mFocusAreaIndicator != null)
        {
            point.x = mFocusAreaIndicator.getWidth();
            point.y = mFocusAreaIndicator.getHeight();
        }
        return point;
    }

    public void initFocusView(View contentWindow)
    {
        // The lookups run only once, so later calls keep the views found in the first window.
        if(mFocusAreaIndicator == null){
            mFocusAreaIndicator = (RotateLayout) contentWindow.findViewById(R.id.focus_indicator_rotate_layout);
        }
        if(mFocusIndicatorView == null){
            mFocusIndicatorView = (FocusIndicatorView) mFocusAreaIndicator.findViewById(R.id.focus_indicator);
        }
    }

    public void resetFocus()
    {
        if (mFocusAreaIndicator != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
            int[] rules = params.getRules();
            // -1 is RelativeLayout.TRUE, so together with zero margins this re-centres the
            // container.
            rules[RelativeLayout.CENTER_IN_PARENT] = -1;
            params.setMargins(0, 0, 0, 0);
            mFocusAreaIndicator.requestLayout();
        }
    }

    public void setFocusArea(int x, int y, int maxX, int maxY)
    {

        int centerWidth = mFocusIndicatorView.getWidth();
        int centerHeight = mFocusIndicatorView.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
        // Worked example: a touch at (300, 200) with a 100 x 100 indicator gives margins of 250
        // and 150, clamped to -50..maxX and -50..maxY.
        int left = x - centerWidth /2;
        int top = y - centerHeight /2;
        params.setMargins(Util.clamp(left, -centerWidth /2, maxX), Util.clamp(top, -centerHeight /2, maxY), 0, 0);
        int[] rules = params.getRules();
        // Clearing centring lets the margins set the position.
        rules[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusAreaIndicator.requestLayout();
    }

    public void setFocusSize(int width, int height)
    {
    }

    /**
     *
     * @param disappear
     * true--hide after time out
     * false--stay shown
     */
    public void showFocusFail(boolean disappear)
    {
        if (mFocusIndicatorView != null)
        {
            mFocusIndicatorView.showFail(disappear);
        }
    }

    public void showFocusStart(Context w)
    {
        if (w != null && mFocusIndicatorView != null)
        {
            mFocusAreaIndicator.clearAnimation();
            // A new animation each cycle means hasStarted is false again, so drawFocusViewDone can
            // start it.
            mAnimation = AnimationUtils.loadAnimation(w, R.anim.blow_up_scale_down);
            mAnimation.setFillEnabled(true);
            mAnimation.setFillAfter(true);
            // Registered before showStart so the indicator's first onDraw already has a listener.
            mFocusIndicatorView.setDrawFocusViewDoneCallback(this);
            mFocusIndicatorView.showStart();
        }

    }

    /**
     *
     * @param disappear
     * true--hide after time out
     * false--stay shown
     */
    public void showFocusSuccess(boolean disappear)
    {
        if (mFocusIndicatorView != null)
        {
            mFocusIndicatorView.showSuccess(disappear);
        }

    }

}
