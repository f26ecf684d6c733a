/*
 * Instrumentation test that reads the private back and front camera ids from the shared
 * CameraManager through reflection, then checks that switchCamera maps each one to the other.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.test.InstrumentationTestCase;
import android.util.Log;

import java.lang.reflect.Field;

public class CameraManagerTest extends InstrumentationTestCase {
    private CameraManager mCameraManager;
    private int mFrontCameraId;
    private int mBackCameraId;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The instance is a singleton, so its camera enumeration has already run by the time the
        // test starts.
        mCameraManager = CameraManager.instance();

    }

    /**
     * 测试切换摄像头
     */
    public void testSwitchCamera() {
        try {
            Field field = CameraManager.class.getDeclaredField("mBackCameraId");
            field.setAccessible(true);
            mBackCameraId = (int)field.get(mCameraManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // assertFalse(false) never fails, so a failed field lookup leaves the id at its
            // default 0 and the test continues.
            assertFalse(false);
        }

        try {
            Field field = CameraManager.class.getDeclaredField("mFrontCameraId");
            field.setAccessible(true);
            mFrontCameraId = (int)field.get(mCameraManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            assertFalse(false);
        }
        Log.i("CameraManagerTest", mFrontCameraId + "/" + mBackCameraId);
        // This also holds with no front camera: front is -1, switchCamera(back) returns -1, and
        // switchCamera(-1) falls through to the back id.
        assertEquals(mFrontCameraId, mCameraManager.switchCamera(mBackCameraId));
        assertEquals(mBackCameraId, mCameraManager.switchCamera(mFrontCameraId));
    }
}
