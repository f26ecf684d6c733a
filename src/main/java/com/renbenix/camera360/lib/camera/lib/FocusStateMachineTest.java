/*
 * Runs the focus state machine as a black box through its message inputs and checks where it ends
 * up. Each test builds a machine over a fresh FocusManager with a chosen starting state and the
 * main looper, then in most cases posts messages and sleeps so the looper can handle them before
 * the state name and the manager's timestamps and flags are read. Together the tests pin the
 * transition table: idle goes to focusing on touch, half press or sensor focus in auto mode;
 * focusing ignores those inputs and ends in success, fail or idle; the snap-on-finish state ends
 * in success or fail. Infinity and macro focus modes change which inputs start focusing and
 * whether a snap captures straight away. The touch-to-capture setting sits in a shared singleton,
 * so the tests that change it write the old value back at the end.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.test.AndroidTestCase;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

/**
 * Extends AndroidTestCase for mContext, which supplies both the context the FocusManager is built
 * with and the main looper the machine handles its messages on.
 */
public class FocusStateMachineTest extends AndroidTestCase {
    /**
     * Milliseconds to wait after posting a message before reading the state; every assertion after
     * a send relies on the looper having handled the message within this time. The 6000 ms waits
     * elsewhere are separate and give the machine's own timeout time to fire.
     */
    private static final int SLEEP_INTERVAL = 300;
    /**
     * Built anew inside each test with that test's start state, because the state under test is
     * picked through the constructor; setUp does not create it.
     */
    private FocusStateMachine mFocusStateMachine;
    /**
     * Shared by the test and the machine, so focus mode set here is what the machine sees, and the
     * times and flags the machine writes are what the assertions read.
     */
    private FocusManager mFocusManager;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // A new manager per test keeps focus mode, capture times and focus results from carrying
        // over; the checks for a zero capture or finish time depend on this.
        mFocusManager = new FocusManager(mContext);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Only clears the field; the next test builds its own machine, and setUp replaces the
        // manager.
        mFocusStateMachine = null;
    }

    /**
     * Infinity mode with touch-to-capture on: a touch must capture without entering any focusing
     * state, so the machine stays idle while a capture time is recorded.
     * testInfinityModeIgnoreTouchFocus sends the same touch without changing the setting and
     * expects no capture.
     */
    public void testInfinityModeTouchSnapDoesNotFocus() throws InterruptedException {
        // The mode sits on the manager handed to the machine, so it is in place before any message
        // is handled.
        mFocusManager.setFocusMode("infinity");
        // The setting is a process-wide singleton; its current value is saved so it can be written
        // back and leave later tests unaffected.
        boolean oldTap = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
        if (!oldTap) {
            CameraBusinessSettingModel.instance().setTouchScreenTakePicState(true);
        }
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "",
                mFocusManager,
                mContext.getMainLooper());
        mFocusStateMachine.start();
        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        // Gives the main looper time to handle the touch before the state is read.
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
        // A positive capture time shows the touch produced a capture even though the state never
        // left idle.
        assertTrue(mFocusManager.getCaptureTime() > 0);
        // Puts the saved setting back so later tests see the value found at the start.
        CameraBusinessSettingModel.instance().setTouchScreenTakePicState(oldTap);
    }

    /**
     * An empty initial state name makes the machine begin in STATE_IDLE.
     */
    public void testInitWithIdleStateByDefault() {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // No message is sent, so the state can be read straight after start without a sleep.
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * A non-empty name picks the starting state directly, which later tests use to begin in a
     * state without driving the machine there through messages.
     */
    public void testInitWithOtherStateExceptIdle() {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * From idle in auto mode, a touch must start focusing.
     */
    public void testIdleToFocusingWithTouchMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        // Set after start but before the message is posted, so auto mode is in effect when the
        // touch is handled.
        mFocusManager.setFocusMode("auto");

        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * From idle in auto mode, a half press down must start focusing, the same as a touch.
     */
    public void testIdleToFocusingWithHalfPressDownMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        // Must precede the send so the half press is handled in auto mode.
        mFocusManager.setFocusMode("auto");

        // Sent half press down msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }


    /**
     * From idle in auto mode, a sensor-triggered focus request must also start focusing.
     */
    public void testIdleToFocusingWithSensorFocusMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        // Sent sensor focus msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_START_SENSOR_FOCUS));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * Starting in focusing, a success report moves the machine to STATE_SUCCESS; no focus mode is
     * set for this case.
     */
    public void testFocusingToSuccessWithFocusSuccessMsg() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Call focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * Starting in focusing, a failure report moves the machine to STATE_FAIL rather than back to
     * idle.
     */
    public void testFocusingToFailWithFocusFailMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();


        // Call focus fail msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to fail
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
    }

    /**
     * An explicit timeout message returns focusing to idle, not to fail; compare the
     * snap-on-finish state, where the same message leads to fail.
     */
    public void testFocusingToIdleWithTimeoutMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Call focus timeout msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUSING_TIMEOUT));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to idle
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * While focusing, a new touch must neither restart focusing nor leave the state.
     */
    public void testFocusingIgnoreTouchMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state stays focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * While focusing, a half press down is also ignored and the state stays focusing.
     */
    public void testFocusingIgnoreHalfPressDownMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent half press down msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state stays focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * While focusing, a sensor focus request is ignored as well.
     */
    public void testFocusingIgnoreSensorAutoFocus() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent sensor auto focus msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_START_SENSOR_FOCUS));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state stays focusing
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * No message is sent: the machine's own timeout must fire within 6000 ms of start and return
     * focusing to idle, so any timeout value in the machine has to stay below this wait.
     */
    public void testFocusingTimeout() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Wait focus timeout
        Thread.sleep(6000L);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * Only the end state is checked: from fail, a touch in auto mode lands in focusing.
     */
    public void testFocusFailToIdleToFocusingWithTouchMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FAIL",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        // Auto mode must be set before the touch so it counts as a focus request.
        mFocusManager.setFocusMode("auto");
        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * From success, a touch in auto mode also lands in focusing, so a finished focus can be redone
     * by touching again.
     */
    public void testFocusSuccessToIdleToFocusingWithTouchMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_SUCCESS",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");
        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * Releasing a half press while in success returns the machine to idle.
     */
    public void testFocusSuccessToIdleWithHalfPressUpMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_SUCCESS",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent half press up msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_UP));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to idle
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * A snap from success leaves the state at success, which lets the continuous-snap tests fire
     * further snaps without refocusing.
     */
    public void testFocusSuccessToIdleWithSnapMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_SUCCESS",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state stays success
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * The snap-on-finish state moves to STATE_FAIL when focus fails.
     */
    public void testFocusingSnapOnFinishToFailWithFocusFailMsg() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent focus fail msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to fail
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
    }

    /**
     * The snap-on-finish state moves to STATE_SUCCESS when focus succeeds.
     */
    public void testFocusingSnapOnFinishToSuccessWithFocusSuccessMsg() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);

        // Verify state change to success
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * Unlike focusing, whose timeout goes to idle, the snap-on-finish state times out into
     * STATE_FAIL; the 6000 ms wait must exceed the machine's timeout.
     */
    public void testFSOFTimeout() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        // Wait focus timeout
        Thread.sleep(6000L);
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
    }

    /**
     * An explicit timeout message gives the same result as waiting for the timer: STATE_FAIL.
     */
    public void testFSOFToIdleWithTimeoutMsg() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUSING_TIMEOUT));
        Thread.sleep(SLEEP_INTERVAL);

        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
    }

    /**
     * While waiting to snap, a touch is ignored and the state does not change.
     */
    public void testFSOFIgnoreTouchMsg() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);

        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());
    }

    /**
     * While waiting to snap, a sensor focus request is ignored.
     */
    public void testFSOFIgnoreSensorAutoFocus() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_START_SENSOR_FOCUS));
        Thread.sleep(SLEEP_INTERVAL);

        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());
    }

    /**
     * While waiting to snap, a half press down is ignored.
     */
    public void testFSOFIgnoreHalfPressDownMsg() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING_SNAP_ON_FINISH",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);

        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());
    }

    /**
     * Full sensor path in auto mode: sensor focus goes to focusing, success goes to success, and a
     * snap from there leaves the state at success.
     */
    public void testAutoFocusAndSnap() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        //Sent sensor auto focus msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_START_SENSOR_FOCUS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());

        //Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());


        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * Same three-step path started by a touch instead of the sensor.
     */
    public void testTouchFocusAndSnap() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        // Sent touch msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());

        //Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());


        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * Same three-step path started by a half press down.
     */
    public void testHalfPressFocusAndSnap() throws InterruptedException {
        // Create and init machine
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        // Sent half press msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());

        //Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
    }

    /**
     * Snaps repeatedly after one successful focus and checks each snap records a new capture time.
     */
    public void testContinousSnapFocusingSuccess() throws InterruptedException {
        // Set before the machine exists; it only has to be in place before the first message is
        // posted.
        mFocusManager.setFocusMode("auto");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        // Sent half press down msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());

        // Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());

        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());

        // Wait before the next snap
        Thread.sleep(500);
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
        // The manager keeps the previous capture time next to the current one, so after two snaps
        // both are set.
        assertTrue(mFocusManager.getLastCaptureTime() > 0);
        assertTrue(mFocusManager.getCaptureTime() > 0);
        // Worked timing: after the first snap the test sleeps 300 ms and then 500 ms before
        // sending the second, so the two capture times sit about 800 ms apart, inside the 1000 ms
        // bound; longer waits here would break this check.
        assertTrue(mFocusManager.getCaptureTime() - mFocusManager.getLastCaptureTime() < 1000);

        // Wait before the next snap
        long lastCaptureTime = mFocusManager.getCaptureTime();
        Thread.sleep(500);
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // A third snap from success must record a strictly later capture time, so each snap in
        // success captures again without a new focus.
        assertTrue(mFocusManager.getCaptureTime() > lastCaptureTime);
    }

    /**
     * Snaps after a failed focus: instead of capturing, the machine waits in the snap-on-finish
     * state for a focus result.
     */
    public void testContinousSnapFocusingFail() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");
        // Sent half press msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());

        // Sent focus fail msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());

        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // A snap from fail does not stay in fail; it moves to STATE_FOCUSING_SNAP_ON_FINISH.
        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());

        // Wait before the next snap
        Thread.sleep(500);
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // A second snap while already waiting is absorbed and the state does not change.
        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());

        // Sent focus fail msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);
        // Another failure returns to fail, after which the next snap again enters the waiting
        // state.
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());

        // Wait before the next snap
        Thread.sleep(500);
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());

        // Sent focus success msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        // A success report ends the wait in STATE_SUCCESS.
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());

        // Wait before the next snap
        long lastCaptureTime = mFocusManager.getCaptureTime();
        Thread.sleep(500);
        // Sent snap msg
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // From success, the next snap records a capture time later than the one saved before the
        // 500 ms wait.
        assertTrue(mFocusManager.getCaptureTime() > lastCaptureTime);
    }

    /**
     * With the touch-to-capture setting left as found, a touch in infinity mode neither focuses
     * nor captures.
     */
    public void testInfinityModeIgnoreTouchFocus() throws InterruptedException {
        mFocusManager.setFocusMode("infinity");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
        // A capture time of exactly 0 relies on the fresh manager from setUp, which has not
        // captured yet.
        assertTrue(mFocusManager.getCaptureTime() == 0);
    }

    /**
     * In infinity mode a snap captures directly: the focus finish time stays 0, showing no focus
     * ran, while a capture time is set.
     */
    public void testInfinityModeSnapDoesNotFocus() throws InterruptedException {
        mFocusManager.setFocusMode("infinity");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
        assertTrue(mFocusManager.getFocusFinishTime() == 0);
        assertTrue(mFocusManager.getCaptureTime() > 0);
    }

    /**
     * In infinity mode a half press down does not start focusing.
     */
    public void testInfinityModeIgnoreHalfPressDownFocus() throws InterruptedException {
        mFocusManager.setFocusMode("infinity");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * In infinity mode a sensor focus request does not start focusing either.
     */
    public void testInfinityModeIgnoreSensorStopFocus() throws InterruptedException {
        mFocusManager.setFocusMode("infinity");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_START_SENSOR_FOCUS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
    }

    /**
     * In macro mode a half press down still enters focusing, as the assertion expects.
     */
    public void testMicroModeHalfDownDoesNotFocus() throws InterruptedException {
        mFocusManager.setFocusMode("macro");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * In macro mode a snap captures without focusing: state stays idle, focus finish time stays 0
     * and a capture time is set.
     */
    public void testMicroModeSnapDoesNotFocus() throws InterruptedException {
        mFocusManager.setFocusMode("macro");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_IDLE", mFocusStateMachine.getState());
        assertTrue(mFocusManager.getFocusFinishTime() == 0);
        assertTrue(mFocusManager.getCaptureTime() > 0);
    }

    /**
     * In macro mode a touch starts focusing, like auto mode.
     */
    public void testMicroModeSupportManualFocus_Touch() throws InterruptedException {
        mFocusManager.setFocusMode("macro");
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
    }

    /**
     * With touch-to-capture forced on, a macro-mode touch goes to the snap-on-finish state,
     * whereas in infinity mode the same setting captures with no focusing state at all.
     */
    public void testMicroModeSupportManualFocus_TouchSnap() throws InterruptedException {
        mFocusManager.setFocusMode("macro");
        // Saved so the singleton setting can be restored at the end.
        boolean origin = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
        CameraBusinessSettingModel.instance().setTouchScreenTakePicState(true);
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", "",
                mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING_SNAP_ON_FINISH", mFocusStateMachine.getState());
        // Restores the setting saved at the start of the test.
        CameraBusinessSettingModel.instance().setTouchScreenTakePicState(origin);
    }

    /**
     * Starts in focusing so a failure is recorded first; after fail, touch and success, the
     * manager must report the current focus as successful and the previous one as not, which shows
     * it keeps the prior result.
     */
    public void testLastSuccess() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        // Auto mode is needed for the later touch to start focusing again.
        mFocusManager.setFocusMode("auto");

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
        // The previous result still holds the earlier failure.
        assertFalse(mFocusManager.isLastFocusSuccess());
        // The current result reflects the latest success.
        assertTrue(mFocusManager.isFocusSuccess());
    }

    /**
     * From success, the first snap leaves the previous capture time at 0 because the fresh manager
     * had no earlier capture; the touch, success and snap that follow move that first capture into
     * the previous slot.
     */
    public void testLastCaptureTime() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_SUCCESS", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // No earlier capture exists yet, so the previous time is still 0.
        assertTrue(mFocusManager.getLastCaptureTime() == 0);
        assertTrue(mFocusManager.getCaptureTime() > 0);
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_SNAP));
        Thread.sleep(SLEEP_INTERVAL);
        // After a second capture, the first one now counts as previous, so this time is positive.
        assertTrue(mFocusManager.getLastCaptureTime() > 0);
        assertTrue(mFocusManager.getCaptureTime() > 0);

    }

    /**
     * Tracks focus finish times the same way capture times are tracked: current and previous.
     */
    public void testLastFocusFinishTime() throws InterruptedException {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine",
                "STATE_FOCUSING", mFocusManager, mContext.getMainLooper());
        mFocusStateMachine.start();
        mFocusManager.setFocusMode("auto");

        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_FAIL));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FAIL", mFocusStateMachine.getState());
        // A failure still counts as a finished focus and records a finish time.
        assertTrue(mFocusManager.getFocusFinishTime() > 0);
        // No earlier focus has finished, so the previous finish time is still 0.
        assertTrue(mFocusManager.getLastFocusFinishTime() == 0);
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_TOUCH));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_FOCUSING", mFocusStateMachine.getState());
        mFocusStateMachine.sendMessage(mFocusStateMachine.obtainMessage(FocusStateMachine.MSG_FOCUS_SUCCESS));
        Thread.sleep(SLEEP_INTERVAL);
        assertEquals("STATE_SUCCESS", mFocusStateMachine.getState());
        // The later success records a new finish time.
        assertTrue(mFocusManager.getFocusFinishTime() > 0);
        // The earlier failure's finish time has moved into the previous slot, so it is now
        // positive.
        assertTrue(mFocusManager.getLastFocusFinishTime() > 0);
    }
}
