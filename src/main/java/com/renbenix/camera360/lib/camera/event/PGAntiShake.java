/*
 * Detects camera shake from accelerometer samples and reports when the camera has settled enough
 * to take a picture. While running, each sample's largest per-axis change is mapped to a level,
 * and attenuationValue is raised to match that level. A handler loop then runs every 75 ms, lowers
 * attenuationValue by the elapsed ticks, derives the current level from it, and reports each rise
 * or fall of the level. When the level reaches 0 the detector pauses and reports that a picture
 * can be taken. If 10 seconds pass first, it cancels and reports a timeout. Sensor samples go
 * through curState, and samples are ignored while the pause state is active.
 */
package com.renbenix.camera360.lib.camera.event;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.Camera360Lib.log.GLogger;

public class PGAntiShake implements SensorEventListener {
    private static final String TAG = PGAntiShake.class.getName();
    /**
     * This is the cap in ms on a single run, measured from the first loop tick.
     */
    private static final int TIME_OUT = 10000;

    /**
     * This is the loop period in ms. Elapsed time divided by it gives the number of ticks to
     * decay.
     */
    private static final int DETECT_TIME = 75;
    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    /**
     * These are the thresholds for level(), each shifted up by minSensor. A change above every
     * threshold gets level 7, which is the array length.
     */
    private static final float[] SHAKE_STEP_VALUES = new float[] {
            0.1f,
            0.23f,
            0.4f,
            0.7f,
            1.0f,
            1.35f,
            1.75f,
    };

    /**
     * This is the number of attenuation units per level. getLevel divides by 5, so a value of 5+5L
     * reads back as level L after one decrement.
     */
    private static final int STEP = 5;
    private static final int MSG_LOOP_SHAKE = 0;
    private static final int MSG_TIME_OUT = 1;
    private static final int MSG_CAPTURE_DELAY = 2;

    /**
     * The value starts at 5+7*5=40, which is the top level. With no shaking it falls by 1 per
     * tick, so it reaches 0 after about 40 ticks, roughly 3 seconds.
     */
    private int attenuationValue = 5 + SHAKE_STEP_VALUES.length * STEP;
    /**
     * This is only a default; the constructor replaces it with the value from the settings.
     */
    private float minSensor = 0.2F;

    /**
     * These are the previous readings. reset sets them to 0, so the first sample after a start is
     * compared against 0, which gives a large change and usually the top level.
     */
    private float mLastSensorX = 0;
    private float mLastSensorY = 0;
    private float mLastSensorZ = 0;

    private SensorManager mSensorManager;
    /**
     * This holds the last level reported to the listener. reset does not clear it, so a new run
     * compares its first level against the level where the previous run ended.
     */
    private int oldLevel = 0;
    private Sensor mAccelerometerSensor = null;
    private AntiShakeStateChangeListener mAntiShakeStateChangeListener;
    private boolean isCaptureStarted = false; // 是否已经触发
    /**
     * Elapsed time since the first tick. Subtracting mLastShakeContinueTime gives the duration of
     * the latest tick.
     */
    private long mShakeContinueTime = 0;
    private long mFirstTimeMill = 0;
    private long mLastShakeContinueTime = 0;
    private ModeAntiShakeState curState;
    private ModeAntiShakeState runningState;
    private ModeAntiShakeState pauseState;
    
    /**
     * The handler calls these methods without a null check, so a listener must be set before
     * startAntiShakeFunction.
     */
    public interface AntiShakeStateChangeListener {
        void isCanTakePicture(boolean bCan);

        void isCameraShaking(boolean shaking, int shakeLevel);

        void antiShakeTimeout();
    }

    /**
     * Created with the no-argument constructor, the handler runs on the looper of the thread that
     * constructs this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT) {
                PGAntiShake.this.cancelCapture();
                mAntiShakeStateChangeListener.antiShakeTimeout();
                isCaptureStarted = false;
            } else if (msg.what == MSG_LOOP_SHAKE) {
                long currentTime = System.currentTimeMillis();
                // The first tick starts the clock, so its elapsed time is 0. getLevel(0) still
                // takes 1 off the value, giving 40 → 39, which is level 7.
                if (0 == mFirstTimeMill) {
                    mFirstTimeMill = currentTime;
                }

                mShakeContinueTime = currentTime - mFirstTimeMill;
                // After a timeout the loop is not scheduled again; the timeout message ends the
                // run.
                if (mShakeContinueTime >= TIME_OUT) {
                    sendEmptyMessage(MSG_TIME_OUT);
                    return;
                }

                // A normal tick gives 75/75=1. A tick delayed to 300 ms gives 4, so the decay
                // catches up with the lost time.
                long timeUse = mShakeContinueTime - mLastShakeContinueTime;
                int curLevel = getLevel((int) (timeUse / DETECT_TIME));
                GLogger.i(TAG, "curLevel = " + curLevel
                                + " oldLevel = " + oldLevel);

                mLastShakeContinueTime = mShakeContinueTime;

                // The listener hears only about changes. A rise reports shaking=true and a fall
                // reports shaking=false.
                if (oldLevel != curLevel) {
                    if (curLevel > oldLevel) {
                        mAntiShakeStateChangeListener.isCameraShaking(true, curLevel);
                    } else {
                        mAntiShakeStateChangeListener.isCameraShaking(false, curLevel);
                    }
                    oldLevel = curLevel;
                }

                // Level 0 means attenuationValue has decayed all the way to 0 without a new shake
                // pushing it back up.
                if (curLevel == 0) { // 抖动结束触发
                    setState(pauseState);
                    reset();
                    isCaptureStarted = false;
                    mAntiShakeStateChangeListener.isCanTakePicture(true);
                } else {
                    sendEmptyMessageDelayed(MSG_LOOP_SHAKE, DETECT_TIME);
                }
            }
            super.handleMessage(msg);
        }
    };

    public PGAntiShake() {
        mSensorManager = (SensorManager)PgCameraApplication.getAppContext().
                getSystemService(Context.SENSOR_SERVICE);
        mAccelerometerSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is registered once, here in the constructor. start and cancel only switch
        // curState.
        mSensorManager.registerListener(this, mAccelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        runningState = new RunningState();
        pauseState = new PauseState();
        setState(pauseState);
        // The threshold offset is read from the settings once, at construction.
        minSensor = CameraBusinessSettingModel.instance().getMinSensorValue();
    }

    private void setState(ModeAntiShakeState state) {
        curState = state;
    }
    
    /**
     * With minSensor 0.2 and a change of 0.5: 0.5 is above 0.3 and above 0.43, but at or below
     * 0.6, so the index is 2. A change at or below 0.3 returns 0.
     */
    private int level(float data) {
        int index = 0;
        for(; index < SHAKE_STEP_VALUES.length; ++index) {
            if(data <= SHAKE_STEP_VALUES[index] + minSensor) {
                break;
            }
        }
        return index;
    }
    
    private float max(float x, float y, float z) {
        float m = (x > y ? x : y);
        return m < z ? z : m;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        curState.onSensorChanged(event);
    }

    public void startAntiShakeFunction() {
        // reset clears the timers and readings, the running state starts feeding attenuationValue,
        // and the first loop tick runs immediately.
        reset();
        isCaptureStarted = true;
        setState(runningState);
        handler.sendEmptyMessage(MSG_LOOP_SHAKE);
    }

    public void cancelCapture() {
        // Only the loop message is removed here. A timeout message that is already queued still
        // runs.
        handler.removeMessages(MSG_LOOP_SHAKE);
        setState(pauseState);
        reset();
        isCaptureStarted = false;
    }

    /**
     * reset leaves oldLevel, the listener and the current state unchanged.
     */
    private void reset() {
        attenuationValue = 5 + SHAKE_STEP_VALUES.length * STEP;
        mLastSensorX = 0;
        mLastSensorY = 0;
        mLastSensorZ = 0;
        mFirstTimeMill = 0;
        mShakeContinueTime = 0;
        mLastShakeContinueTime = 0;
    }

    public void stopAntiShakeFunction() {
        // All pending messages are dropped and the sensor listener is unregistered.
        // startAntiShakeFunction does not register the listener again.
        handler.removeMessages(MSG_TIME_OUT);
        handler.removeMessages(MSG_LOOP_SHAKE);
        handler.removeMessages(MSG_CAPTURE_DELAY);
        mSensorManager.unregisterListener(this);
        mAccelerometerSensor = null;
        isCaptureStarted = false;
    }

    /**
     * flash is the number of elapsed ticks, and it lowers the value by at least 1. For example, 12
     * with flash 1 becomes 11, which is level 2; 6 becomes 5, which is level 1; values from 1 to 5
     * give level 1; and 0 or below is clamped to 0 and gives level 0.
     */
    public int getLevel(int flash) {
        if (flash <= 1) {
            --attenuationValue;
        } else {
            attenuationValue -= flash;
        }

        if (attenuationValue <= 0) {
            attenuationValue = 0;
            return 0;
        } else {
            if (attenuationValue > 5) {
                return attenuationValue / 5;
            } else {
                return 1;
            }
        }
    }

    public void setAntiShakeStateChangeListener(AntiShakeStateChangeListener l) {
        mAntiShakeStateChangeListener = l;
    }

    /**
     * This is true from a start until the run settles, times out, is cancelled or is stopped.
     */
    public boolean isAntiShakeRunning() {
        return isCaptureStarted;
    }
    
    private interface ModeAntiShakeState {
    	void onSensorChanged(SensorEvent event);
    }
    
    private static class PauseState implements ModeAntiShakeState {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }
    }
    
    private class RunningState implements ModeAntiShakeState {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Absolute changes from the previous sample. Only the largest of the three axes
            // decides the level.
            float deltaX = event.values[DATA_X] - mLastSensorX;
            float deltaY = event.values[DATA_Y] - mLastSensorY;
            float deltaZ = event.values[DATA_Z] - mLastSensorZ;
            float fxValue = Math.abs(deltaX);
            float fyValue = Math.abs(deltaY);
            float fzValue = Math.abs(deltaZ);

            mLastSensorX = event.values[DATA_X];
            mLastSensorY = event.values[DATA_Y];
            mLastSensorZ = event.values[DATA_Z];

            float fMaxDelta = PGAntiShake.this.max(fxValue, fyValue, fzValue);
            GLogger.i(TAG, "fMaxDelta = " + fMaxDelta);

            int temp = 0;
            int level = level(fMaxDelta);
            // The value is only ever raised. For example, level 2 gives temp 15, which replaces an
            // attenuationValue of 8 but leaves 20 unchanged.
            if(level != 0) {
                temp = 5 + STEP * level;
                if(temp > PGAntiShake.this.attenuationValue) {
                	GLogger.i(TAG, "temp = " + temp 
                			+ " attenuationValue = " + PGAntiShake.this.attenuationValue);
                    PGAntiShake.this.attenuationValue = temp;
                }
            }
        }
    }
}
