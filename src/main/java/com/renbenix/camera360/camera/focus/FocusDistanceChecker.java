package com.renbenix.camera360.camera.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells the focus manager when the phone has moved enough that the scene's distance may have
 * changed: the accelerometer's reading is compared with the one at the last focus, and a change
 * above the threshold asks for a new focus (if the listener's preCheck allows one now).
 */
public class FocusDistanceChecker implements SensorEventListener {

    /** Sum of the three axes' change, in m/s², that counts as a move. */
    static final float MOVE_THRESHOLD = 1.5f;

    public interface DistanceCheckerListener {
        void onDistanceChanged();

        /** Whether a refocus may be asked for now. */
        boolean preCheck();
    }

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final DistanceCheckerListener mListener;
    private final float[] mCurrent = new float[3];
    private final float[] mLast = new float[3];
    private boolean mHasCurrent = false;
    private boolean mHasLast = false;
    private boolean mRegistered = false;

    public FocusDistanceChecker(Context context, DistanceCheckerListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mListener = listener;
    }

    public void register() {
        if (!mRegistered && mSensor != null) {
            mRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegister() {
        if (mRegistered) {
            mSensorManager.unregisterListener(this);
            mRegistered = false;
        }
    }

    /**
     * Forgets the baseline: the next reading becomes it.
     */
    public void reset() {
        mHasLast = false;
    }

    /**
     * Takes the latest reading as the baseline (a focus has just started from here).
     */
    public void updateLastSensorValues() {
        if (mHasCurrent) {
            System.arraycopy(mCurrent, 0, mLast, 0, 3);
            mHasLast = true;
        } else {
            mHasLast = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, mCurrent, 0, 3);
        mHasCurrent = true;
        if (!mHasLast) {
            updateLastSensorValues();
            return;
        }
        float change = Math.abs(mCurrent[0] - mLast[0]) + Math.abs(mCurrent[1] - mLast[1])
                + Math.abs(mCurrent[2] - mLast[2]);
        if (change > MOVE_THRESHOLD && mListener.preCheck()) {
            updateLastSensorValues();
            mListener.onDistanceChanged();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
