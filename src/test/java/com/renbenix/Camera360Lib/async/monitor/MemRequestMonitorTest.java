/*
 * Checks that MemRequestMonitor drops a request's record once its end time is set, after the
 * record was created and given an executor name and a start time under the same key.
 */
package com.renbenix.Camera360Lib.async.monitor;

import static org.junit.Assert.assertNull;

import com.renbenix.Camera360Lib.async.AsyncEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request monitor's records: a request's record goes when the request ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MemRequestMonitorTest {

    @Test
    public void anEndedRequestLeavesNoRecord() {
        MemRequestMonitor monitor = new MemRequestMonitor();
        monitor.createRequestInfo("upload-1", null);
        // Any executor name works here, so the first enum constant is used.
        monitor.setExecutorName("upload-1", AsyncEngine.executorName.values()[0].name());
        monitor.setStartTime("upload-1", 100);
        monitor.setEndTime("upload-1", 300);
        assertNull(monitor.getRequestInfo("upload-1"));
    }
}
