/*
 * Fragment that shows an aperture picker view and forwards the values chosen there to a
 * SonyCamera. A SonyFNumberEvent from the event bus resets and shows the picker. A change in the
 * view arrives in onChange and is sent to the camera through setFNumber. The camera then reports
 * back through start, end and fail, which disable, re-enable or reset the picker's arc on the UI
 * thread. onCreate needs a ServerDevice already stored in ServerDeviceInstance. Every event
 * handler and callback uses mFNumberView, which is set only in onCreateView.
 */
package com.renbenix.camera360.sony;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.event.SonyFNumberEvent;
import com.renbenix.camera360.camera.event.SonyFNumberSettingHideEvent;
import com.renbenix.camera360.sony.model.ServerDevice;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.camera360.sony.model.SonyCamera;
import com.renbenix.camera360.sony.model.SonyCameraEventObserver;
import com.renbenix.camera360.sony.view.SonyFNumberSettingView;
import com.renbenix.lib.eventbus.PGEventBus;

import mineRio.Android.Camera360.R;

public class SonyFNumberSettingFragment extends BaseFragment implements OnTouchListener,
        SonyFNumberSettingView.IFNumberInterface, SonyCameraEventObserver.FNumberSetInterface {

    private SonyFNumberSettingView mFNumberView;
    private SonyCamera mSonyCamera;
    private GestureDetector mGestureDetector;

    private void setFNumber(final String supportName, final String value) {
        mSonyCamera.setFNumber(supportName, value);
    }

    @Override
    public void end() {
        // Posted to the UI thread because it changes the view; it is skipped when the fragment has
        // no activity.
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                mFNumberView.setArcViewEnable(true);
            }
        });
    }

    @Override
    public void fail() {
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                mFNumberView.resetArcViewValue();
            }
        });
    }

    /**
     * Returns true only when it handled the back press by hiding a visible sector; while the
     * fragment is pausing it never handles it.
     */
    public boolean handleKeyBack(final int keyCode) {
        if (mIsPausing) {
            return false;
        }
        if (mFNumberView.isSectorVisible()) {
            mFNumberView.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onChange(final String key, final String value) {
        setFNumber(key, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The camera is built from the device stored earlier, so a missing device fails fast here
        // instead of on the first camera call.
        ServerDevice sd = ServerDeviceInstance.getServerDevice();
        if (sd == null) {
            throw new IllegalArgumentException("Empty server device");
        }
        mSonyCamera = new SonyCamera(getActivity(), sd);
        mSonyCamera.setFNListener(this);

        // Paired with unregister in onDestroy so the bus stops delivering events to this fragment
        // once it is destroyed.
        PGEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFNumberView = (SonyFNumberSettingView)inflater.inflate(R.layout.layout_sony_fnumber, null);
        // The picker view acts as the gesture listener, so it interprets the gestures that onTouch
        // passes along.
        mGestureDetector = new GestureDetector(getActivity(), mFNumberView);
        mFNumberView.setOnTouchListener(this);
        mFNumberView.setFNChangeListener(this);
        return mFNumberView;
    }

    @Override
    public void onDestroy() {
        PGEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void onEvent(final SonyFNumberEvent event) {
        mFNumberView.initSeekBars();
        mFNumberView.show();
    }

    public void onEvent(final SonyFNumberSettingHideEvent event) {
        // Passes hide()'s result back through the event, so whoever posted it can tell whether the
        // picker was actually closed.
        event.interrupt = mFNumberView.hide();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches go to the gesture detector only while the picker is shown; otherwise the view's
        // own onTouchEvent handles them.
        if (mFNumberView.isShown()) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            return v.onTouchEvent(event);
        }
    }

    public void runInUIThread(final Runnable runnable) {
        Activity activity = getActivity();
        // If the fragment is detached or the runnable is null, the call does nothing.
        if (activity != null && runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void start() {
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                mFNumberView.setArcViewEnable(false);
            }
        });
    }

    @Override
    public void success() {
        // not implement
    }
}
