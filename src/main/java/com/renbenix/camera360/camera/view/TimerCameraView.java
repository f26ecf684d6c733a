/*
 * Shows a rotating self-timer countdown overlay whose numbers zoom and fade out one by one. show()
 * binds the child views, reads the timer limit from the settings model (a separate limit when the
 * camera mode equals one fixed identifier) and resets the count to the matching entry of
 * COUNT_DOWN_TIME. Each outside call to doTimerDecrement() shows the current number, starts the
 * animation and lowers the count. The animation's end handler plays a tick sound, shows the next
 * number, and hides the whole overlay once the count reaches zero. Views are only bound inside
 * show(), so it must run before the count methods.
 */
package com.renbenix.camera360.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

@SuppressLint("HandlerLeak")
public class TimerCameraView extends RotateLayout {

    private final static String TAG = TimerCameraView.class.getName();

    private final static int[] COUNT_DOWN_TIME = Util.COUNT_DOWN_TIME;

    private TextView mCountTv;
    private TextView mGuideTv;
    private RotateLayout mRotateView;
    private ViewGroup layCountDown;
    /**
     * Numbers still to show; it is lowered right after each animation starts, so the end handler
     * already sees the next value.
     */
    private int mCurrCount = 0;
    /**
     * Full count from the last reset, used to tell a fresh count from one in progress.
     */
    private int mTotalCount;
    /**
     * Index into COUNT_DOWN_TIME, kept when setCountDownLimit finds no match.
     */
    private int mCurrIndex = 0;
    private Animation mAnimation;
    private boolean mIsCountStarted = false;
    private List<Rotatable> mIndicatorList = new ArrayList<Rotatable>();
    private AnimationListener mAnListener;

    /**
     * Callback returning a boolean, stored through setClickInterruptListener.
     */
    public static interface onClickInterruptListener {
        public boolean clickInterrupted();
    }

    private onClickInterruptListener clickInterruptListener = null;

    public TimerCameraView(Context context) {
        super(context);
    }

    public TimerCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initData() {
        int limit;
        if(isSonyCameraMode()){
            limit = CameraBusinessSettingModel.instance().getSonyTimerShotLimit();
        }else {
            limit = CameraBusinessSettingModel.instance().getTimerShotLimit();
        }
        GLogger.i(TAG, "limit = " + limit);
        // reset(), reached through setCountDownLimit, writes the text again from the matched table
        // entry, so this text only lasts when the limit is in the table.
        mCountTv.setText(String.valueOf(limit));
        setCountDownLimit(limit);
    }

    private void initView(Context context) {

        mCountTv = (TextView) findViewById(R.id.count_tv);
        mRotateView = (RotateLayout) findViewById(R.id.timer_rotate_view);
        mIndicatorList.add(mRotateView);
        mGuideTv = (TextView) findViewById(R.id.guide_tv);
        layCountDown = (ViewGroup) findViewById(R.id.lay_count_down);
    }

    private boolean isSonyCameraMode() {
        return (CameraBusinessSettingModel.instance().getCameraMode()).equals("7b3b6b04486f12d95690f533f5253a74");
    }

    private boolean needShowGuide() {
        if (CameraBusinessSettingModel.instance().getClickTimerTipsVisibility() && mIsCountStarted == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The animation and its listener are created once and reused for every number.
     */
    public void count() {
        if (mAnimation == null) {
            mAnimation = AnimationUtils
                    .loadAnimation(getContext(), R.anim.blow_up_fade_out);
        }
        if (mAnListener == null) {
            mAnListener = new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After a decrement mCurrCount is below mTotalCount, so each finished number
                    // ticks; the sound is skipped when the count is back at its full value, as
                    // after reset().
                    if (mCurrCount < mTotalCount && CameraBusinessSettingModel.instance().getSoundState()) {
                        SoundManager.getSoundManager(getContext()).playTimerSound();
                    }
                    if (mCurrCount > 0) {
                        mCountTv.setText(String.valueOf(mCurrCount));
                    } else {
                        // Count 3 runs as: show 3, end sets 2; show 2, end sets 1; show 1, end
                        // finds 0 and hides the overlay.
                        setVisibility(INVISIBLE);
                    }
                    // The digit is visible only while its animation runs.
                    mCountTv.setVisibility(INVISIBLE);
                }
            };
        }

        mAnimation.setAnimationListener(mAnListener);
        mCountTv.startAnimation(mAnimation);
        mCountTv.setVisibility(VISIBLE);
    }

    public void doTimerDecrement() {
        // At zero the call only clears the started flag, so extra calls are harmless.
        if (mCurrCount > 0) {
            mIsCountStarted = true;
            // fully transparent white
            layCountDown.setBackgroundColor(0x00FFFFFF);
            mCountTv.setText(String.valueOf(mCurrCount));
            if (mGuideTv.getVisibility() == View.VISIBLE) {
                mGuideTv.setVisibility(View.GONE);
            }
            count();
            // Lowered after count() so the end handler shows the next value.
            mCurrCount--;

        } else {
            mIsCountStarted = false;
        }
    }


    public int getCountDownLimit() {
        // The configured limit, not the number still to count.
        return COUNT_DOWN_TIME[mCurrIndex];
    }

    public void gone() {
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        // INVISIBLE and GONE both count as not showing.
        if (getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        // Restores both counts from the table, then cancels any running animation so it stops
        // partway.
        mTotalCount = mCurrCount = COUNT_DOWN_TIME[mCurrIndex];
        if (mAnimation != null && mAnimation.hasStarted()) {
            mAnimation.cancel();
        }
        mCountTv.clearAnimation();
        mCountTv.setText(String.valueOf(mCurrCount));
        GLogger.i("Test", "reset, set count down false");
        mIsCountStarted = false;
    }

    public void setClickInterruptListener(onClickInterruptListener clickInterruptLisetener) {
        this.clickInterruptListener = clickInterruptLisetener;
    }

    public void setCountDownLimit(int limit) {

        // The first entry equal to limit wins; with no match mCurrIndex keeps its earlier value.
        for (int i = 0; i < COUNT_DOWN_TIME.length; i++) {
            if (COUNT_DOWN_TIME[i] == limit) {
                mCurrIndex = i;
                break;
            }
        }
        reset();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Only the inner rotate layout is in the list, so only it turns.
        for (Rotatable rotatable : mIndicatorList) {
            if (rotatable != null) {
                rotatable.setOrientation(orientation, animation);
            }
        }
    }

    public void show() {
        initView(getContext());
        initData();
        setVisibility(View.VISIBLE);
    }
}
