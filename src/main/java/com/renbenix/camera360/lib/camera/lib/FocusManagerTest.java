/*
 * Instrumentation tests that create a FocusManager with the target app context and check the
 * initial state name and the focus mode getter.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.test.InstrumentationTestCase;

public class FocusManagerTest extends InstrumentationTestCase {
    private FocusManager mFocusManager;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Created in setUp, so each test gets a fresh state machine that starts in STATE_IDLE.
        mFocusManager = new FocusManager(getInstrumentation().getTargetContext());
    }

    public void testInitializedWithIdleState() {
        assertEquals("STATE_IDLE", mFocusManager.getState());
    }

    public void testLastFocusMode() {
        // Compares the value passed to setFocusMode with what getFocusMode reads from
        // CameraSettingModel.
        mFocusManager.setFocusMode("auto");
        assertEquals("auto", mFocusManager.getFocusMode());
    }

}
