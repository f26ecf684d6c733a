/*
 * Integrates the gyroscope's turn rates over time into two angles, each clamped to plus or minus
 * 20 degrees, and turns them into a point on a sphere around the screen centre, which the listener
 * receives as the eye position. resume registers the sensor listener and recentres the eye; pause
 * unregisters it. Without a gyroscope the eye stays centred after resume. The distance is in
 * pixels, so x, y and z use the same units as the screen.
 */
package com.renbenix.album;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.TypedValue;

/**
 * Where the viewer's eye is in front of the screen, from how the device turns (gyroscope): the
 * album panes use it to give their 3D view a slight parallax. The eye starts centred at a fixed
 * distance; turning the device moves it, within a limit, and resetPosition centres it again.
 */
public class EyePosition {
    private static final float USER_DISTANCE_METER = 0.3f;
    private static final float MAX_ANGLE = (float) Math.toRadians(20);
    private static final float NS2S = 1.0f / 1000000000.0f;

    public interface EyePositionListener {
        public void onEyePositionChanged(float x, float y, float z);
    }

    private final EyePositionListener mListener;
    private final SensorManager mSensorManager;
    private final Sensor mGyroscope;
    private final float mUserDistance;
    /**
     * A single instance, so pause unregisters the same object that resume registered.
     */
    private final PositionListener mPositionListener = new PositionListener();
    private float mAngleX;
    private float mAngleY;
    /**
     * Zero means no sensor event has arrived since the reset; the next event then only sets the
     * time base.
     */
    private long mLastTime;

    public EyePosition(Context context, EyePositionListener listener) {
        mListener = listener;
        // 300 mm converted to pixels for this display, so the eye's distance scales with the
        // screen's density.
        mUserDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                USER_DISTANCE_METER * 1000, context.getResources().getDisplayMetrics());
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mGyroscope = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void resetPosition() {
        mAngleX = 0;
        mAngleY = 0;
        mLastTime = 0;
        notifyPosition();
    }

    public void resume() {
        if (mGyroscope != null) {
            mSensorManager.registerListener(mPositionListener, mGyroscope,
                    SensorManager.SENSOR_DELAY_UI);
        }
        resetPosition();
    }

    public void pause() {
        if (mGyroscope != null) {
            mSensorManager.unregisterListener(mPositionListener);
        }
    }

    private void notifyPosition() {
        // Example: with mAngleY at the 20-degree limit and mAngleX at 0, x is sin 20°, about 0.34
        // of the distance, y is 0 and z is about -0.94 of it; with both angles at 0 the eye is at
        // (0, 0, -distance).
        float x = (float) (Math.sin(mAngleY) * mUserDistance);
        float y = (float) (Math.sin(mAngleX) * mUserDistance);
        float z = (float) (-Math.cos(mAngleX) * Math.cos(mAngleY) * mUserDistance);
        mListener.onEyePositionChanged(x, y, z);
    }

    private static float limit(float angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }

    private class PositionListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mLastTime != 0) {
                // Event timestamps are in nanoseconds and gyroscope rates in radians per second,
                // so rate times dt in seconds is the angle turned; for example, 0.5 rad/s over 20
                // ms adds 0.01 rad.
                float dt = (event.timestamp - mLastTime) * NS2S;
                // Turning about the device's x axis moves the eye vertically (y), and turning
                // about its y axis moves it sideways (x).
                mAngleX = limit(mAngleX + event.values[0] * dt);
                mAngleY = limit(mAngleY + event.values[1] * dt);
                notifyPosition();
            }
            // Recorded for every event, including the first after a reset, so the next dt covers
            // only the gap since this event.
            mLastTime = event.timestamp;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
