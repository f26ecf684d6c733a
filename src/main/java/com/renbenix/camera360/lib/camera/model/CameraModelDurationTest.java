/*
 * Instrumentation test case that builds a fresh CameraModel before each test and clears it
 * afterward. The model gets no process callback or preview model attached.
 */
package com.renbenix.camera360.lib.camera.model;

import android.test.InstrumentationTestCase;

public class CameraModelDurationTest extends InstrumentationTestCase {

    private CameraModel mCameraModel = null;

    private static final int LOOP_COUNT = 10;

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

    public void testLoopStartAndStopPreview() {

    }
}
