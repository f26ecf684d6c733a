/*
 * Adds a countdown timer and anti-shake capture control to the camera model. The countdown is a
 * Runnable that is re-posted every second on a Handler. mTimeValue holds the remaining seconds and
 * mTimerStopped gates each tick, so startTimerTake, stopTimerTake and the runnable coordinate only
 * through these two atomics. Anti-shake wraps a lazily created PGAntiShake, which reports back
 * through this class's listener methods. Those methods forward shake progress, ready-to-shoot and
 * timeout events to the AntiShakeListener given to startAntiShake. openAntiShakeFunction has to
 * run before startAntiShake, which otherwise does nothing.
 */
package com.renbenix.camera360.camera.model;

import android.hardware.Camera.CameraInfo;
import android.os.Handler;

import com.renbenix.camera360.lib.camera.event.PGAntiShake;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 相机基类（继承自CameraModel）
 */
public class PGCameraBase extends CameraModel implements PGAntiShake.AntiShakeStateChangeListener {

    private static final String TAG = PGCameraBase.class.getSimpleName();

    /**
     * 默认倒计时时间
     */
    private static final int DEFAULT_TIME_COUNT = 3;

    /**
     * Created with the no-argument constructor, so ticks run on the looper of the thread that
     * built this object.
     */
    private Handler mTimerHandler = new Handler();
    private Runnable mTimerRunnable = null;
    private int mTimeCount = DEFAULT_TIME_COUNT;
    /**
     * Remaining seconds; it is reset to mTimeCount on each new start.
     */
    private AtomicInteger mTimeValue = new AtomicInteger(mTimeCount);
    /**
     * True while no countdown is active. The runnable checks it on every tick, so setting it ends
     * the loop at the next tick.
     */
    private AtomicBoolean mTimerStopped = new AtomicBoolean(true);
    private TimerCameraListener mTimerCameraListener;

    /**
     * 防抖动时的监听
     */
    private PGAntiShake mAntiShakeInstance = null;
    private AntiShakeListener mAntiShakeListener = null;

    /**
     * 防抖动监听
     */
    public interface AntiShakeListener {

        /**
         * 防抖动开始
         */
        public void onStart();

        /**
         * 防抖动过程中刷新进度值
         *
         * @param value
         */
        public void onUpdate(int value);

        /**
         * 拍照的时候的回调
         */
        public void onClose();


        /**
         * 超时回调
         */
        public void onTimeout();

        /**
         * 防抖动关闭
         */
        public void onStop();
    }

    /**
     * 防抖动状态回调
     */
    @Override
    public void isCameraShaking(boolean isCameraShaking, int value) {
        //相机是否晃动,更新progress.
        if (mAntiShakeListener != null) {
            // Only the progress value is forwarded; the shaking flag is not used.
            mAntiShakeListener.onUpdate(value);
        }
    }

    @Override
    public void isCanTakePicture(boolean isTakePicture) {
        //相机是否晃动已经清楚，可以进行拍照。
        if (mAntiShakeListener != null) {
            // The flag value is ignored; every call is forwarded as onClose.
            mAntiShakeListener.onClose();
        }
    }

    @Override
    public void antiShakeTimeout() {
        //timeout.
        if (mAntiShakeListener != null) {
            mAntiShakeListener.onTimeout();
        }
    }

    /**
     * 是否有防抖动
     */
    public boolean isAntiShakeRunning() {
        // Counts as running only when an instance exists and reports itself running.
        boolean isRunning = true;
        if (mAntiShakeInstance != null && mAntiShakeInstance.isAntiShakeRunning()) {
            isRunning = true;
        } else {
            isRunning = false;
        }
        return isRunning;
    }

    /**
     * 开启防抖
     */
    public void openAntiShakeFunction() {
        // Only creates the instance and registers this object as its listener; nothing starts
        // until startAntiShake is called.
        if (null == mAntiShakeInstance) {
            mAntiShakeInstance = new PGAntiShake();
            mAntiShakeInstance.setAntiShakeStateChangeListener(this);
        }
    }


    /**
     * 关闭防抖功能
     */
    public void closeAntiShakeFunction() {
        if (null != mAntiShakeInstance) {
            mAntiShakeInstance.stopAntiShakeFunction();
            // Dropping the instance means a later startAntiShake does nothing until
            // openAntiShakeFunction runs again.
            mAntiShakeInstance = null;
            if (mAntiShakeListener != null) {
                mAntiShakeListener.onStop();
            }
        }
    }

    /**
     * 启动防抖动功能
     *
     * @param listener 传入监听防抖动的回调，首先进行open openAntiShakeFunction()然后在进行防抖.
     *                 (建议界面上不需要的展示的话，则不需要进行开启)
     */
    public void startAntiShake(AntiShakeListener listener) {
        if (mAntiShakeInstance != null) {
            // The listener is replaced and notified only when an instance is open; otherwise the
            // given listener is not stored.
            mAntiShakeListener = listener;
            mAntiShakeListener.onStart();
            mAntiShakeInstance.startAntiShakeFunction();
        }
    }

    /**
     * 关闭防抖动
     */
    public void stopAntiShake() {
        // Unlike closeAntiShakeFunction, the instance is kept here, so anti-shake can be started
        // again.
        if (mAntiShakeInstance != null) {
            mAntiShakeInstance.stopAntiShakeFunction();
            if (mAntiShakeListener != null) {
                mAntiShakeListener.onStop();
            }
        }
    }

    /**
     * 超时以后取消防抖自动拍摄
     */
    public void cancelAntiShakeTakePicture() {
        mAntiShakeInstance.cancelCapture();
        // The cancel is reported to the listener as a normal close.
        if (mAntiShakeListener != null) {
            mAntiShakeListener.onClose();//相当于防抖拍照正常关闭回调
        }
    }

    /**
     * 定时相机 回调监听
     */
    public interface TimerCameraListener {

        /**
         * 开始定时拍摄
         */
        public void onTimerStart();

        /**
         * 倒计时中计时器减一
         */
        public void onTimerDecrement(int value);

        /**
         * 定时拍摄的结束回调
         */
        public void onTimerFinished();

        /**
         * 定时拍摄被停止
         */
        public void onTimerStop();
    }

    public void setTimeCount(int count) {
        // Sets both the current value and the reset value. For example, setTimeCount(5) makes the
        // next start count 5, 4, 3, 2, 1.
        mTimeValue.set(count);
        mTimeCount = count;
    }

    /**
     * 设置状态
     *
     * @param stop
     */
    public void setTimerStopped(boolean stop) {
        mTimerStopped.set(stop);
    }

    /**
     * 定时相机倒计时任务
     */
    private void initTimerRunnable() {
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mTimerStopped.get()) {
                    // Each tick with a value of at least 1 reports the value, decrements it and
                    // re-posts itself after 1000 ms. For example, starting from 3 the listener
                    // sees 3, 2, 1, and the fourth tick, at 0, marks the timer stopped and calls
                    // onTimerFinished.
                    if (mTimeValue.get() >= 1) {
                        GLogger.i(TAG, String.valueOf(mTimeValue.get()));
                        GLogger.i(TAG, TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd-HH:mm:ss.SSS"));
                        //每次循环回调剩余时间.
                        if (mTimerCameraListener != null) {
                            mTimerCameraListener.onTimerDecrement(mTimeValue.get());
                        }
                        mTimeValue.decrementAndGet();
                        //循环间隔1s.
                        mTimerHandler.postDelayed(mTimerRunnable, 1000);
                    } else {
                        setTimerStopped(true);
                        if (mTimerCameraListener != null) {
                            mTimerCameraListener.onTimerFinished();
                        }
                    }
                }
            }
        };
    }

    /**
     * 开始定时拍摄
     */
    public void startTimerTake(TimerCameraListener listener) {
        mTimerCameraListener = listener;
        // The runnable is built once and reused by every later start.
        if (mTimerRunnable == null) {
            initTimerRunnable();
        }
        // A countdown is posted only when none is running. A call made mid-countdown just resets
        // the value to mTimeCount, with no second post and no onTimerStart.
        if (mTimerStopped.get()) {
            mTimeValue.set(mTimeCount);
            setTimerStopped(false);
            mTimerHandler.post(mTimerRunnable);
            if (mTimerCameraListener != null) {
                mTimerCameraListener.onTimerStart();
            }
        } else {
            mTimeValue.set(mTimeCount);
        }
    }

    /**
     * 停止定时拍摄
     */
    public void stopTimerTake() {
        setTimerStopped(true);
        mTimeValue.set(0);
        // The flag is set first and the pending tick is removed, so no further decrement or finish
        // callback follows.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mTimerCameraListener != null) {
            mTimerCameraListener.onTimerStop();
        }
    }

    /**
     * 是否正在定时拍摄
     */
    public boolean isTimerRunning() {
        if (!mTimerStopped.get()) {
            GLogger.i("isTimerRunning", "timeValue=" + String.valueOf(mTimeValue));
            // Running means not stopped and a value in [0, mTimeCount). With a count of 3, values
            // 0 to 2 count as running, so right after a start, before the first decrement, this
            // returns false.
            if (mTimeValue.get() >= 0 && mTimeValue.get() < mTimeCount) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回当前摄像头的朝向
     *
     * @return
     */
    public int getCameraFacing() {
        // Indexes the camera info array by the current camera id, so that id has to be a valid
        // index into the array.
        CameraInfo cameraInfos[] = CameraManager.instance().getCameraInfo();
        return cameraInfos[getCurCameraId()].facing;
    }

}
