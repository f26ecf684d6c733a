package com.renbenix.camera360.sony;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ZzCameraScratchTest {
    @Test
    public void fnumber() throws Exception {
        AppHost host = SonyGuideActivityTest.openRemoteCamera();
        try {
            host.waitFor(10000, () -> host.find("sony_fnumber_btn").isEnabled());
            System.out.println("ENABLED " + host.find("sony_fnumber_btn").isEnabled());
            host.tap("sony_fnumber_btn");
            host.settle(1000);
            host.savePng(new java.io.File("/tmp/scratch/a.png"));
            System.out.println("SECTOR " + host.find("sony_camera_fnumber_sector").isShown());
            host.back();
            host.settle(1000);
            host.savePng(new java.io.File("/tmp/scratch/b.png"));
            System.out.println("AFTER BACK " + host.top() + " " + org.robolectric.util.ReflectionHelpers.getField(host.find("sony_camera_fnumber_sector"), "visibility"));
        } finally {
            SonyGuideActivityTest.closeAll(host);
        }
    }
}
