/*
 * Checks that LogWriter's development-mode queue acts as a bounded window when messages are logged
 * through GLogger.d. It fills the queue to exactly LOG_QUEUE_CAPACITY entries, checks the oldest
 * and newest entries, then logs one more and checks that the oldest was dropped.
 */
package com.renbenix.lib.log;

import android.test.InstrumentationTestCase;

public class GLoggerTest extends InstrumentationTestCase {
    public static final String TAG = GLoggerTest.class.getSimpleName();
    
    public void testDmLogQueueIsFull() {
        LogWriter.setDevMode(true);

        for (int i = 1; i <= GLogger.LOG_QUEUE_CAPACITY; i++) {
            GLogger.d(TAG, "message idx=" + i);
        }

        // assert queue is full
        assertEquals(0, LogWriter.dmQueue.remainingCapacity());
        // assert message exists
        LogMsg[] array = new LogMsg[GLogger.LOG_QUEUE_CAPACITY];
        LogWriter.dmQueue.toArray(array);
        // Expected text follows LogMsg.toString: bracketed padded level, bracketed tag, then the
        // message.
        assertEquals("[DEBUG  ][GLoggerTest]message idx=1", array[0].toString());
        assertEquals("[DEBUG  ][GLoggerTest]message idx=300", array[299].toString());
        // logging more after queue is full
        int cntr = GLogger.LOG_QUEUE_CAPACITY + 1;
        GLogger.d(TAG, "message idx=" + cntr);

        // assert first element is polled off the queue
        array = new LogMsg[GLogger.LOG_QUEUE_CAPACITY];
        LogWriter.dmQueue.toArray(array);
        // offerLog polls the head whenever offer fails, so message 1 leaves and message 301 enters
        // as the last of 300.
        assertEquals("[DEBUG  ][GLoggerTest]message idx=2", array[0].toString());
        assertEquals("[DEBUG  ][GLoggerTest]message idx=301", array[299].toString());

    }
}
