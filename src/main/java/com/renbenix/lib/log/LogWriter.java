package com.renbenix.lib.log;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log writer <br/>
 * Log cache queue <br/>
 * Logging thread
 */
public final class LogWriter {
    /**
     * Feeds the consumer through takeLog and is filled only while logRunning. offer drops the
     * entry when all 300 places are taken.
     */
    private static LinkedBlockingQueue<LogMsg> linkedQueue = new LinkedBlockingQueue<LogMsg>(GLogger.LOG_QUEUE_CAPACITY);
    private static boolean logRunning = false;
    /**
     * Default is not in development mode
     */
    private static boolean dmRunning = false;
    /**
     * Development mode cache of up to 300 logs; when full, the oldest message is dropped.
     */
    protected static final LinkedBlockingQueue<LogMsg> dmQueue = new LinkedBlockingQueue<LogMsg>(GLogger.LOG_QUEUE_CAPACITY);
    /**
     * The last logMsg passed to offerLog, compared in hasNewDmLog.
     */
    private static LogMsg lastMsg;

    private LogWriter() {};

    /**
     * Delete all development mode log information
     */
    public static void clearDmLog(){
        dmQueue.clear();
        lastMsg = null;
    }

    protected static void clearLog() {
        linkedQueue.clear();
    }

    /**
     * Enquiry current cache log through queue
     */
    public static String[] dumpDmLog() {
        LogMsg[] array = dmQueue.toArray(new LogMsg[0]);
        String[] dumpLog = new String[array.length];
        int idx = 0;
        for (LogMsg msg : array) {
            dumpLog[idx++] = msg.toString();
        }

        return dumpLog;
    }

    public static LogMsg[] dumpDmLogMsg() {
        return dmQueue.toArray(new LogMsg[0]);
    }

    /**
     * Compares logContent with the text of the last entry passed to offerLog. Both null gives
     * false, exactly one null gives true.
     */
    public static boolean hasNewDmLog(String logContent) {
        boolean result;
        if (lastMsg == null && logContent == null) {
            result = false;
            Log.d("LogWriter", "both null");
        } else if (lastMsg == null || logContent == null) {
            result = true;
            Log.d("LogWriter", "one null");
        } else {
            result = !lastMsg.toString().equals(logContent);
            if (result) {
                Log.d("LogWriter", "both not null but not equals");
            } else {
                Log.d("LogWriter", "both not null but equals");
            }
        }
        Log.e("LogWriter", "has new development mode log? " + result);
        return result;
    }

    public static boolean isInDevMode() {
        return dmRunning;
    }

    protected static void offerLog(LogMsg logMsg) {
        if (logRunning) {
            linkedQueue.offer(logMsg);
        }
        if (dmRunning) {
            // in dev mode, remove first element in queue so that we can offer new logMsg.
            while (!dmQueue.offer(logMsg)) {
                dmQueue.poll();
            }
        }
        // Updated even when neither queue is active.
        lastMsg = logMsg;
    }

    public static void setDevMode(boolean devMode) {
        dmRunning = devMode;
    }

    public static void startLog(String idx) {

        // Repeated calls while running are ignored, so only one LogThread is started per run.
        if (logRunning) return;

        logRunning = true;

        LogThread.setThreadRunning(true);
        new LogThread(idx).start();
    }

    public static void stopLog() {
        LogThread.setThreadRunning(false);
        // The end marker gives a consumer blocked in takeLog an entry to return after the running
        // flag is cleared. put waits for space; if interrupted, offer is tried once and may drop
        // the marker when the queue is full.
        LogMsg m = new LogMsg(LogWriter.class.getName(), "-E N D-", "日志结束");
        try {
            linkedQueue.put(m);
        } catch (InterruptedException e) {
            linkedQueue.offer(m);
        }

        logRunning = false;
    }

    protected static LogMsg takeLog() throws InterruptedException {
        // Blocks until an entry is available.
        return linkedQueue.take();
    }
}// end of LogWriter
