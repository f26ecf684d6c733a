/*
 * Instrumentation test fixture for CameraModel: setUp builds a new instance before each test
 * method and tearDown clears the reference afterwards, so tests never share one model.
 */
package com.renbenix.camera360.lib.camera.model;

import android.test.InstrumentationTestCase;

public class CameraModelTest extends InstrumentationTestCase {

    private CameraModel mCameraModel = null;

    @Override
    protected void setUp() throws Exception {
        mCameraModel = new CameraModel();
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        mCameraModel = null;
        super.tearDown();
    }

    public void testOpenAndCloseCamera() {
    }

    public void testStartAndStopPreview()  {
    }

    public void testSwitchCamera() {
    }
}
