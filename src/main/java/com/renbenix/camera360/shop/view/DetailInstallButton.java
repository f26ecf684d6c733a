/*
 * Flips between three child views to show an item's install state, and routes clicks to an
 * OnInstallBtnClickListener according to that state. setState stores the state, lets a subclass
 * restyle through onStateChange, and then shows the matching child, which plays the animations
 * built in init. The click handler reads the same mState, so clicks follow the last state that was
 * set.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class DetailInstallButton extends ViewFlipper implements InstallButton {
    private static final String TAG = DetailInstallButton.class.getSimpleName();
    private static final int DURATION = 300;
    /**
     * The state starts as uninstalled, so a click before any setState goes to onUninstallClick.
     */
    private int mState = STATE_UNINSTALLED;
    private OnInstallBtnClickListener mListener;

    public DetailInstallButton(Context context) {
        this(context, null);
    }

    public DetailInstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // In layout previews no click listener or animations are set up.
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before the first click. Failed is handled like
                // uninstalled, so both reach onUninstallClick.
                if (mState == STATE_UNINSTALLED || mState == STATE_FAILED) {
                    mListener.onUninstallClick(v);
                    return;
                }
                if (mState == STATE_INSTALLING) {
                    mListener.onInstallingClick(v);
                    return;
                }
                if (mState == STATE_INSTALLED) {
                    mListener.onInstalledClick(v);
                    return;
                }
            }
        });
        // The outgoing child fades and translates. Calling setDuration on the set applies DURATION
        // (300 ms) to both animations, overriding the durations in their resources.
        AnimationSet animSet = new AnimationSet(true);
        Animation alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_half);
        animSet.addAnimation(alphaAnim);
        Animation transAnim = AnimationUtils.loadAnimation(getContext(), R.anim.center_to_down);
        animSet.addAnimation(transAnim);
        animSet.setDuration(DURATION);
        setOutAnimation(animSet);

        // A separate set is built for the incoming child from the matching fade-in and translate
        // resources.
        animSet = new AnimationSet(true);
        alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_half);
        animSet.addAnimation(alphaAnim);
        transAnim = AnimationUtils.loadAnimation(getContext(), R.anim.up_to_center);
        animSet.addAnimation(transAnim);
        animSet.setDuration(DURATION);
        setInAnimation(animSet);
    }

    public void setOnInstallBtnClickListener(OnInstallBtnClickListener l) {
        mListener = l;
    }

    /**
     * The child order must be uninstalled 0, installing 1, installed 2. Any other value, including
     * STATE_FAILED, is still stored in mState but only logged, and the display is left unchanged.
     */
    public void setState(int state) {
        mState = state;
        switch (mState) {
            case STATE_UNINSTALLED:
                onStateChange(STATE_UNINSTALLED);
                this.setDisplayedChild(0);
                break;

            case STATE_INSTALLED:
                onStateChange(STATE_INSTALLED);
                this.setDisplayedChild(2);
                break;

            case STATE_INSTALLING:
                onStateChange(STATE_INSTALLING);
                this.setDisplayedChild(1);
                break;

            default:
                GLogger.w(TAG, "Invalid state:" + state);
                break;
        }
    }

    /**
     * Hook called before the child switch; it does nothing in this class.
     */
    protected void onStateChange(int state) {
    }
}
