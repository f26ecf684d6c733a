/*
 * Checks that getEffectDownloadPath returns an empty string for the sound and scene mode guids,
 * running as an Android instrumentation test.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.test.InstrumentationTestCase;

public class CameraModeTableTest extends InstrumentationTestCase {

    public void testGetEffectDownloadPath() {
        String cameraId = CameraModeTable.CAMERA_MODE_SOUND;
        String downloadPath = CameraModeTable.getEffectDownloadPath(cameraId);
        assertEquals("", downloadPath);

        cameraId = CameraModeTable.CAMERA_MODE_SCENE;
        downloadPath = CameraModeTable.getEffectDownloadPath(cameraId);
        assertEquals("", downloadPath);
    }
}
