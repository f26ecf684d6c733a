/*
 * Instrumentation test that checks Collections.sort orders CameraMode objects by installTime
 * ascending, not by insertion order or idx.
 */
package com.renbenix.camera360.camera.model.plugin.entity;

import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraModeTest extends InstrumentationTestCase {
    public void testSort() {
        long time = System.currentTimeMillis();
        CameraMode c1 = new CameraMode();
        c1.name = "c1";
        c1.installTime = time;
        c1.idx = 0;
        CameraMode c2 = new CameraMode();
        c2.name = "c2";
        // c2 is one millisecond older than c1 but is added second, so the sort must swap the two
        // entries.
        c2.installTime = time - 1;
        c2.idx = 1;

        List<CameraMode> sample = new ArrayList<CameraMode>();
        sample.add(c1);
        sample.add(c2);
        Collections.sort(sample);
        assertEquals(c2.name, sample.get(0).name);
        assertEquals(c1.name, sample.get(1).name);
    }
}
