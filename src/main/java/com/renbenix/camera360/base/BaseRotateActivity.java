/*
 * Tracks device orientation with a sensor listener and turns it into a compensation angle that
 * subclasses use to rotate their indicators. The angle is shared across activities through the
 * application object: it is read on create and whenever a listener is made, and written back when
 * it changes and when the listener is torn down. The listener lives only between onStart/onResume
 * and onPause/onStop; both pairs create or dispose it behind a null check, so at most one is
 * enabled at a time.
 */
package com.renbenix.camera360.base;

import android.content.Context;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.lib.util.Util;

public abstract class BaseRotateActivity extends BaseActivity {
    /**
     * Last rounded device orientation; stays ORIENTATION_UNKNOWN until the first real sensor
     * reading arrives.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private MyOrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientationCompensation = ((PgCameraApplication) getApplication()).getOrientation();
    }

    @Override
    protected void onDestroy() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The angle is saved before the listener is dropped so the next activity starts from it.
        if (mOrientationListener != null) {
            ((PgCameraApplication) getApplication()).setOrientation(mOrientationCompensation);
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The null check stops onResume from making a second listener when onStart has already
        // made one.
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(this);
            mOrientationListener.enable();
            mOrientationCompensation = ((PgCameraApplication) getApplication()).getOrientation();
        }
        // Indicators are set without animation so they snap into place when the activity returns.
        setOrientationIndicator(mOrientationCompensation, false);
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(this);
            mOrientationListener.enable();
            mOrientationCompensation = ((PgCameraApplication) getApplication()).getOrientation();
        }
        setOrientationIndicator(mOrientationCompensation, false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mOrientationListener != null) {
            ((PgCameraApplication) getApplication()).setOrientation(mOrientationCompensation);
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        super.onStop();
    }

    /**
     * Receives the angle in degrees; every call in this class passes false for animation.
     */
    protected abstract void setOrientationIndicator(int degree, boolean animation);

    private class MyOrientationEventListener extends OrientationEventListener {


        public MyOrientationEventListener(Context context) {
            super(context);
        }

        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Util.roundOrientation gets both the raw reading and the previous rounded value.
            mOrientation = Util.roundOrientation(orientation, mOrientation);
            // When the screen is unlocked, display rotation may change. Always
            // calculate the up-to-date orientationCompensation.
            int orientationCompensation = (mOrientation
                    + Util.getDisplayRotation(BaseRotateActivity.this)) % 360;
            // Only a changed angle is saved and pushed, so steady readings do no UI work. Example:
            // a rounded orientation of 90 with display rotation 270 gives (90 + 270) % 360 = 0.
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                ((PgCameraApplication)getApplication()).setOrientation(mOrientationCompensation);
                // With auto-rotation off the indicator gets the default scene rotation instead,
                // while the computed angle is still stored and saved.
                if(GAdapter.isAccelerometerRotation(BaseRotateActivity.this)){
                    setOrientationIndicator(mOrientationCompensation, false);
                }
                else
                {
                    setOrientationIndicator(GAdapter.getDefaultSceneRotation(), false);
                }
            }
        }
    }
}
