/*
 * Drives camera focus and capture through five states (idle, focusing, focusing then capture,
 * success, fail), reacting to messages for touch, half-press, shutter snap, sensor-triggered
 * focus, focus results and timeouts. Callers and focus callbacks post the MSG_ codes to the
 * machine's handler. Each state's processMessage calls into the shared FocusManager to set a focus
 * area, start or cancel auto focus, show focus-view feedback or capture, and then picks the next
 * state. Both focusing states arm a 5000 ms timeout runnable on entry and cancel it on exit, and
 * result handling schedules MSG_CLEAR_FOCUS 1000 ms later to reset the touch focus. Success and
 * Fail record on the manager whether focus succeeded, which Idle reads when a snap arrives.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.hardware.Camera.Parameters;
import android.os.Looper;
import android.os.Message;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.state.State;
import com.renbenix.lib.util.state.StateMachine;

import java.util.HashMap;
import java.util.Map;

public class FocusStateMachine extends StateMachine {
    private static final String TAG = "FocusStateMachine";
    /**
     * MSG_TOUCH and MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH are handled alike, except that only MSG_TOUCH
     * passes tap coordinates in arg1 and arg2 to setFocusArea.
     */
    public static final int MSG_TOUCH = 1;
    public static final int MSG_HALF_PRESS_DOWN = 2;
    public static final int MSG_HALF_PRESS_UP = 3;
    public static final int MSG_SNAP = 4;
    public static final int MSG_START_SENSOR_FOCUS = 5;
    public static final int MSG_FOCUS_SUCCESS = 7;
    public static final int MSG_FOCUS_FAIL = 8;
    public static final int MSG_FOCUSING_TIMEOUT = 9;
    public static final int MSG_CLEAR_FOCUS = 10;
    public static final int MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH = 11;


    private FocusManager mFocusManager;
    private StateIdle mIdle = new StateIdle();
    private StateFocusing mFocusing = new StateFocusing();
    private StateFocusingSnapOnFinish mFocusingSnapOnFinish = new StateFocusingSnapOnFinish();
    private StateSuccess mSuccess = new StateSuccess();
    private StateFail mFail = new StateFail();
    /**
     * A millisecond value, never sent as a message code. It is the delay before MSG_CLEAR_FOCUS
     * and also the window in which Idle may capture on a snap without refocusing.
     */
    public static final int MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME = 1000;

    /**
     * Maps each state's name to its instance so the constructor can resolve initialStateName. The
     * keys match each state's getName, so a value returned by getState can be passed back in as
     * initialStateName.
     */
    private Map<String, State> mStateMap = new HashMap<String, State>();


    /**
     * Registers all five states, then picks the initial one by name. An unknown or null name falls
     * back to Idle.
     */
    public FocusStateMachine(String name, String initialStateName, FocusManager manager, Looper looper) {
        super(name, looper);
        mFocusManager = null;
        mFocusManager = manager;
        GLogger.d(TAG, "new focus state machine");
        addState(mIdle);
        addState(mFocusing);
        addState(mFocusingSnapOnFinish);
        addState(mSuccess);
        addState(mFail);
        mStateMap.put("STATE_IDLE", mIdle);
        mStateMap.put("STATE_FOCUSING", mFocusing);
        mStateMap.put("STATE_FOCUSING_SNAP_ON_FINISH", mFocusingSnapOnFinish);
        mStateMap.put("STATE_SUCCESS", mSuccess);
        mStateMap.put("STATE_FAIL", mFail);

        State initialState = mStateMap.get(initialStateName);
        if (initialState != null) {
            setInitialState(initialState);
        } else {
            setInitialState(mIdle);
        }
    }

    /**
     * Returns the current state's name, which is always one of the mStateMap keys.
     */
    public String getState() {
        return getCurrentState().getName();
    }

    /**
     * No focus in progress. Starts a focus on touch, half-press, sensor request or snap, or
     * captures at once when no focus call is needed.
     */
    private class StateIdle extends State {
        private String mName = "STATE_IDLE";

        public void enter() {
            // Drops any MSG_CLEAR_FOCUS still pending from an earlier result, so it cannot reach a
            // Success state entered later and reset that new touch focus early.
            removeMessages(FocusStateMachine.MSG_CLEAR_FOCUS);
            GLogger.d(TAG, mName + "enter");
        }

        public void exit() {
            GLogger.d(TAG, mName + "exit");
        }

        public String getName() {
            return mName;
        }

        public boolean processMessage(Message msg) {
            GLogger.d("FocusStateMachine", "StateIdle.processMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_TOUCH: {

                    // Without touch-to-snap, a tap only focuses at (arg1, arg2). With it, the tap
                    // focuses and then captures by way of FocusingSnapOnFinish. In infinity mode
                    // no focus call is made and the tap captures directly; in any other mode that
                    // needs no focus call, the tap is consumed and nothing happens.
                    if (!mFocusManager.isTouchSnap()) {
                        if (mFocusManager.needAutoFocusCall()) {
                            mFocusManager.setFocusArea(msg.arg1, msg.arg2);
                            mFocusManager.autoFocus();
                            transitionTo(mFocusing);
                        }
                    } else {
                        GLogger.i(TAG, "mFocusManager.needAutoFocusCall() = " + mFocusManager.getFocusMode() + "/" + mFocusManager.needAutoFocusCall());
                        if (mFocusManager.needAutoFocusCall()) {
                            mFocusManager.setFocusArea(msg.arg1, msg.arg2);
                            mFocusManager.showFocusViewStart();
                            mFocusManager.autoFocus();
                            transitionTo(mFocusingSnapOnFinish);
                        } else if (mFocusManager.getFocusMode().equals(Parameters.FOCUS_MODE_INFINITY)) {
                            mFocusManager.capture();
                        }
                    }
                    return true;
                }
                // Uses needFocus rather than needAutoFocusCall and sets no focus area. When
                // needFocus is false, the message is consumed without effect.
                case MSG_HALF_PRESS_DOWN:
                case MSG_START_SENSOR_FOCUS: {
                    if (mFocusManager.needFocus()) {
                        transitionTo(mFocusing);
                        mFocusManager.autoFocus();
                    }
                    return true;
                }
                case MSG_SNAP: {

                    // Capture right away if focus succeeded less than a second ago, otherwise refocus first
                    if (mFocusManager.getFocusMode().equals(Parameters.FOCUS_MODE_AUTO)) {
                        // Example: with a capture time of 10000 and a current time of 10400, the
                        // span is 400, which is under 1000, so if the last focus succeeded the
                        // shot is taken at once. At 11200, or with a capture time of 0, it
                        // refocuses first.
                        long spanCapture = System.currentTimeMillis() - mFocusManager.getCaptureTime();
                        if (!(mFocusManager.getCaptureTime() > 0 && spanCapture < MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME && mFocusManager.isFocusSuccess())) {
                            mFocusManager.showFocusViewStart();
                            mFocusManager.autoFocus();
                            transitionTo(mFocusingSnapOnFinish);
                        } else {
                            mFocusManager.capture();
                        }
                    } else {
                        // Modes other than auto capture without a focus pass.
                        mFocusManager.capture();
                    }

                    return true;
                }
                // Same flow as MSG_TOUCH but without setFocusArea; arg1 and arg2 are not read.
                case MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH: {
                    if (!mFocusManager.isTouchSnap()) {
                        if (mFocusManager.needAutoFocusCall()) {
                            mFocusManager.autoFocus();
                            transitionTo(mFocusing);
                        }
                    } else {

                        if (mFocusManager.needAutoFocusCall()) {
                            mFocusManager.showFocusViewStart();
                            mFocusManager.autoFocus();
                            transitionTo(mFocusingSnapOnFinish);
                        } else if (mFocusManager.getFocusMode().equals(Parameters.FOCUS_MODE_INFINITY)) {
                            mFocusManager.capture();
                        }
                    }
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * A plain focus is running and no capture is owed. A snap, or a touch while touch-to-snap is
     * on, moves to FocusingSnapOnFinish so that the result is followed by a capture.
     */
    private class StateFocusing extends State {
        private String mName = "STATE_FOCUSING";

        public void enter() {
            GLogger.d(TAG, mName + "enter");
            GLogger.e(TAG, "Set timeout handler");
            // Removes any earlier timeout before posting a fresh 5000 ms one, so only one timeout
            // is pending for this entry.
            getHandler().removeCallbacks(mTimeoutRunnable);
            if (mFocusManager.getAutoFocusCallBack() != null) {
                mFocusManager.getAutoFocusCallBack().showStart();
                GLogger.e(TAG, "show focus view start");
            }
            getHandler().postDelayed(mTimeoutRunnable, 5000);


        }

        public void exit() {
            GLogger.d(TAG, mName + "exit");
            // Because exit cancels it, the timeout fires only if no success or failure arrives
            // within 5 seconds while still in this state. Moving to FocusingSnapOnFinish restarts
            // the 5 seconds.
            getHandler().removeCallbacks(mTimeoutRunnable);
        }

        public String getName() {
            return mName;
        }

        public boolean processMessage(Message msg) {
            GLogger.d(TAG, "StateFocusing.processMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_FOCUS_SUCCESS: {
                    mFocusManager.showFocusViewSuccess(false);
                    transitionTo(mSuccess);
                    // While isShutterDownFocus is true, no clear is scheduled from here and the
                    // focus view stays up.
                    if (!mFocusManager.isShutterDownFocus()) {
                        sendMessageDelayed(MSG_CLEAR_FOCUS, MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME);
                    }
                    return true;
                }
                case MSG_FOCUS_FAIL: {
                    mFocusManager.showFocusViewFail(false);
                    transitionTo(mFail);
                    if (!mFocusManager.isShutterDownFocus()) {
                        sendMessageDelayed(MSG_CLEAR_FOCUS, MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME);
                    }
                    return true;
                }
                case MSG_TOUCH:
                case MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH: {
                    if (mFocusManager.isTouchSnap()) {
                        transitionTo(mFocusingSnapOnFinish);
                    }
                    return true;
                }
                // A repeated half-press while focusing is consumed without effect.
                case MSG_HALF_PRESS_DOWN: {
                    return true;
                }
                // Releasing the half-press aborts the focus, and exit removes the pending timeout.
                case MSG_HALF_PRESS_UP: {
                    mFocusManager.cancelAutoFocus();
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_SNAP: {
                    transitionTo(mFocusingSnapOnFinish);
                    return true;
                }
                // Queued by mTimeoutRunnable. The focus is cancelled without showing a failure,
                // and the machine returns to Idle.
                case MSG_FOCUSING_TIMEOUT: {
                    mFocusManager.cancelAutoFocus();
                    transitionTo(mIdle);
                    return true;
                }

            }
            return false;
        }
    }


    /**
     * A focus is running and a capture is owed, so success, failure and timeout each end in a
     * capture. Every other message is left unhandled here.
     */
    private class StateFocusingSnapOnFinish extends State {
        private String mName = "STATE_FOCUSING_SNAP_ON_FINISH";

        public void enter() {
            GLogger.d(TAG, mName + "enter");
            GLogger.e(TAG, "Set timeout handler");
            getHandler().removeCallbacks(mTimeoutRunnable);
            getHandler().postDelayed(mTimeoutRunnable, 5000);
        }

        public void exit() {
            GLogger.d(TAG, mName + "exit");
            getHandler().removeCallbacks(mTimeoutRunnable);
        }

        public String getName() {
            return mName;
        }

        public boolean processMessage(Message msg) {
            GLogger.d(TAG, "StateFocusingSnapOnFinish.processMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_FOCUS_SUCCESS: {
                    mFocusManager.showFocusViewSuccess(false);
                    transitionTo(mSuccess);
                    // Instead of capturing here, re-sends MSG_SNAP for Success to handle, which
                    // captures and resets the touch focus or takes its IS_MI_3 path. Unlike in
                    // Focusing, the clear is scheduled whatever isShutterDownFocus says.
                    sendMessageDelayed(MSG_CLEAR_FOCUS, MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME);
                    sendMessage(obtainMessage(MSG_SNAP));
                    return true;
                }
                case MSG_FOCUS_FAIL: {
                    mFocusManager.showFocusViewFail(false);
                    // On failure the picture is still taken, directly, before moving to Fail.
                    mFocusManager.capture();
                    transitionTo(mFail);
                    sendMessageDelayed(MSG_CLEAR_FOCUS, MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME);
                    return true;
                }
                case MSG_FOCUSING_TIMEOUT: {
                    // A timeout is treated like a failure: the pending focus is cancelled, the
                    // failure is shown and the capture still happens.
                    mFocusManager.cancelAutoFocus();
                    mFocusManager.showFocusViewFail(false);
                    mFocusManager.capture();
                    transitionTo(mFail);
                    sendMessageDelayed(MSG_CLEAR_FOCUS, MSG_FOR_DELAY_DISMISS_FOCUS_VIEW_TIME);
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * A successful focus is held until the next input. New focus requests go back through Idle.
     */
    private class StateSuccess extends State {
        private String mName = "STATE_SUCCESS";

        public void enter() {
            GLogger.d(TAG, mName + "enter");
            if (mFocusManager != null) {
                // The isFocusSuccess flag set here is what Idle's MSG_SNAP check reads to decide
                // whether to skip refocusing.
                mFocusManager.setFocusSuccess(true);
                mFocusManager.setFocusFinishTime(System.currentTimeMillis());
            }
        }

        public void exit() {
            GLogger.d(TAG, mName + "exit");
        }

        public String getName() {
            return mName;
        }

        public boolean processMessage(Message msg) {
            GLogger.d(TAG, "StateSuccess.processMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_TOUCH:
                case MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH: {
                    // Defers the input and returns to Idle, the state whose handler starts a focus
                    // for touches and half-presses.
                    deferMessage(msg);
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_HALF_PRESS_DOWN: {
                    deferMessage(msg);
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_HALF_PRESS_UP: {
                    mFocusManager.cancelAutoFocus();
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_START_SENSOR_FOCUS: {
                    // Sensor focus is re-sent as a fresh message after moving to Idle, rather than
                    // deferred, so that Idle picks it up.
                    transitionTo(mIdle);
                    sendMessage(obtainMessage(MSG_START_SENSOR_FOCUS));
                    return true;
                }
                case MSG_SNAP: {
                    if (mFocusManager != null) {
                        // While the ignore flag in CameraBusinessSettingModel is false and
                        // GAdapter.IS_MI_3 is set, the snap cancels auto focus, sets the flag and
                        // defers the snap to Idle, which in auto mode may refocus before
                        // capturing. While the flag stays true, this branch is skipped and the
                        // capture is direct.
                        if (!CameraBusinessSettingModel.instance().getIsIgnoreXiaomiFlashBlackProblem() && GAdapter.IS_MI_3) {
                            GLogger.i(TAG, "cancel auto focus for xiaomi");
                            mFocusManager.cancelAutoFocus();
                            CameraBusinessSettingModel.instance().setIsIgnoreXiaomiFlashBlackProblem(true);
                            deferMessage(msg);
                            transitionTo(mIdle);
                        } else {
                            mFocusManager.capture();
                            mFocusManager.resetTouchFocus();
                        }
                    }
                    return true;
                }
                // Scheduled by the focusing states. The reset is skipped while isShutterDownFocus
                // is true.
                case MSG_CLEAR_FOCUS: {
                    GLogger.i(TAG, "clear focus view = " + mFocusManager.isShutterDownFocus());
                    if (!mFocusManager.isShutterDownFocus()) {
                        mFocusManager.resetTouchFocus();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A failed focus is held until the next input. Unlike in Success, a snap always goes back
     * through Idle, which in auto mode refocuses because isFocusSuccess is now false.
     */
    private class StateFail extends State {
        private String mName = "STATE_FAIL";

        public void enter() {
            GLogger.d(TAG, mName + "enter");
            if (mFocusManager != null) {
                mFocusManager.setFocusSuccess(false);
                mFocusManager.setFocusFinishTime(System.currentTimeMillis());
            }
        }

        public void exit() {
            GLogger.d(TAG, mName + "exit");
        }

        public String getName() {
            return mName;
        }

        public boolean processMessage(Message msg) {
            GLogger.d(TAG, "StateFail.processMessage what=" + msg.what);
            switch (msg.what) {
                case MSG_TOUCH:
                case MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH: {
                    deferMessage(msg);
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_HALF_PRESS_DOWN: {
                    deferMessage(msg);
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_HALF_PRESS_UP: {
                    // Also resets the touch focus, which Success does not do on half-press
                    // release.
                    mFocusManager.resetTouchFocus();
                    mFocusManager.cancelAutoFocus();
                    transitionTo(mIdle);
                    return true;
                }
                case MSG_START_SENSOR_FOCUS: {
                    transitionTo(mIdle);
                    sendMessage(obtainMessage(MSG_START_SENSOR_FOCUS));
                    return true;
                }
                case MSG_SNAP: {
                    deferMessage(msg);
                    transitionTo(mIdle);
                    return true;
                }

                // Unlike in Success, the reset happens whatever isShutterDownFocus says.
                case MSG_CLEAR_FOCUS: {
                    mFocusManager.resetTouchFocus();

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Wakes any thread waiting on this object's monitor once the machine halts. notifyAll requires
     * holding that monitor, hence the synchronized block.
     */
    @Override
    protected void onHalting() {
        GLogger.d(TAG, "halting");
        synchronized (this) {
            notifyAll();
        }
    }


    /**
     * Removes every queued message code this machine uses, plus the pending focusing timeout,
     * without changing the current state. Without it, a delayed MSG_CLEAR_FOCUS or an armed
     * timeout could still arrive afterwards.
     */
    public void removeAllPendingMessage() {
        GLogger.i(TAG, "removeAllPendingMessage");
        getHandler().removeMessages(MSG_TOUCH);
        getHandler().removeMessages(MSG_HALF_PRESS_DOWN);
        getHandler().removeMessages(MSG_HALF_PRESS_UP);
        getHandler().removeMessages(MSG_SNAP);
        getHandler().removeMessages(MSG_START_SENSOR_FOCUS);
        getHandler().removeMessages(MSG_FOCUS_SUCCESS);
        getHandler().removeMessages(MSG_FOCUS_FAIL);
        getHandler().removeMessages(MSG_FOCUSING_TIMEOUT);
        getHandler().removeMessages(MSG_CLEAR_FOCUS);
        getHandler().removeMessages(MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH);
        getHandler().removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Posted with a 5000 ms delay by the enter of both focusing states and removed by their exit.
     * When it runs, it queues MSG_FOCUSING_TIMEOUT, which only those two states handle; anywhere
     * else the message goes unhandled.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            GLogger.e(TAG, "Post focusing timeout message");
            sendMessage(obtainMessage(MSG_FOCUSING_TIMEOUT));

        }
    };


}
