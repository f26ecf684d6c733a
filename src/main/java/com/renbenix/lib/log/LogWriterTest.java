/*
 * Checks that dumpDmLog returns one string for each message cached in development mode, after
 * clearing the cache and logging exactly LOG_QUEUE_CAPACITY messages.
 */
package com.renbenix.lib.log;

import android.test.InstrumentationTestCase;

public class LogWriterTest extends InstrumentationTestCase {
    public static final String TAG = LogWriterTest.class.getSimpleName();

    public void testDumpDmLog() {
        // set dm mode, clear log
        LogWriter.setDevMode(true);
        LogWriter.clearDmLog();
        assertEquals(0, LogWriter.dumpDmLog().length);

        // logging some
        for (int i = 0; i < 300; i++) {
            GLogger.d(TAG, "msg_" + i);
        }
        assertEquals(300, LogWriter.dumpDmLog().length);
    }
}
