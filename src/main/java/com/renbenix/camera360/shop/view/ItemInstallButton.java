/*
 * Wraps a ProgressButton child, found after inflation, as an install button whose background and
 * progress follow the install state. Callers supply a background resource for each state and then
 * call setState. setState pins progress at the ends for installed and uninstalled and applies the
 * resource in updateState. Clicks are dispatched by the stored state to the listener, with this
 * button passed as the view.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

/**
 * 带进度条的一个安装按钮
 */
public class ItemInstallButton extends RelativeLayout implements InstallButton {

    private int mInstalledBgRes;
    /**
     * mInstallingBgRes is never assigned in this class, so it stays 0. The installing state
     * therefore passes 0 to setBackgroundResource, which removes the background.
     */
    private int mInstallingBgRes;
    private int mUnintallBgRes;
    private int mInstallFailedBgRes;

    private int mState = STATE_UNINSTALLED;
    private OnInstallBtnClickListener mListener;

    private ProgressButton mProgressBtn;

    public ItemInstallButton(Context context) {
        this(context, null);
    }

    public ItemInstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A listener is required before the first click. Clicks in the failed state go to
        // onUninstallClick, like uninstalled ones.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_UNINSTALLED || mState == STATE_FAILED) {
                    mListener.onUninstallClick(ItemInstallButton.this);
                    return;
                }
                if (mState == STATE_INSTALLING) {
                    mListener.onInstallingClick(ItemInstallButton.this);
                    return;
                }
                if (mState == STATE_INSTALLED) {
                    mListener.onInstalledClick(ItemInstallButton.this);
                    return;
                }
            }
        });
    }

    /**
     * Needs mProgressBtn, which exists only after onFinishInflate; the same holds for every method
     * that uses it.
     */
    public void setProgress(int progress) {
        mProgressBtn.setProgress(progress);
    }

    /**
     * The background setters only store the resource id, which takes effect on the next setState.
     */
    public void setUnintallState(int res) {
        mUnintallBgRes = res;
    }

    public void setInstalledState(int res) {
        mInstalledBgRes = res;
    }

    public void setInstallFailedState(int res) {
        mInstallFailedBgRes = res;
    }

    public void setProgressColor(int color) {
        mProgressBtn.setProgressColor(color);
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBtn.setProgressBackgroundColor(color);
    }

    @Override
    public void setState(int state) {
        // Installing and failed keep the current progress, so the value reached while installing
        // stays visible after a failure.
        if (state == STATE_INSTALLED) {
            mProgressBtn.setProgress(100);
        } else if (state == STATE_UNINSTALLED) {
            mProgressBtn.setProgress(0);
        }
        mState = state;
        updateState();
    }

    private void updateState() {
        switch (mState) {
            case STATE_UNINSTALLED:
                mProgressBtn.setBackgroundResource(mUnintallBgRes);
                break;

            case STATE_INSTALLED:
                mProgressBtn.setBackgroundResource(mInstalledBgRes);
                break;

            case STATE_INSTALLING:
                mProgressBtn.setBackgroundResource(mInstallingBgRes);
                break;

            case STATE_FAILED:
                mProgressBtn.setBackgroundResource(mInstallFailedBgRes);
                break;

            default:
                GLogger.w("", "Invalid state:" + mState);
                break;
        }
    }

    @Override
    public void setOnInstallBtnClickListener(OnInstallBtnClickListener l) {
        mListener = l;
    }

    public void setText(int resId) {
        // Horizontal padding of 6 dp on each side is reapplied before every text change.
        mProgressBtn.setPadding(Util.dpToPixel(6), 0, Util.dpToPixel(6), 0);
        mProgressBtn.setText(resId);
    }

    public void setText(CharSequence text) {
        mProgressBtn.setPadding(Util.dpToPixel(6), 0, Util.dpToPixel(6), 0);
        mProgressBtn.setText(text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a ProgressButton with id progress_btn; otherwise
        // mProgressBtn is null or the cast throws.
        mProgressBtn = (ProgressButton) findViewById(R.id.progress_btn);
    }
}
