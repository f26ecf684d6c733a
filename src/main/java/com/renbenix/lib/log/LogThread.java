package com.renbenix.lib.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes the messages that LogWriter queues while logging runs and appends them, one line each
 * with its time, to the log file, until LogWriter.stopLog.
 */
final class LogThread extends Thread {

    private static final String TAG = LogThread.class.getSimpleName();

    /**
     * Level of the marker that LogWriter.stopLog queues.
     */
    private static final String END_LEVEL = "-E N D-";

    /**
     * Whether a log runs, as LogWriter sets it. The thread does not test it: it ends at the end
     * marker that stopLog queues, so a thread that gets to run only after stopLog still writes
     * what was logged before.
     */
    private static volatile boolean sThreadRunning = false;

    private final String mLogPath;

    LogThread(String logPath) {
        super(TAG);
        mLogPath = logPath;
    }

    static void setThreadRunning(boolean running) {
        sThreadRunning = running;
    }

    @Override
    public void run() {
        PrintWriter out = null;
        try {
            File file = new File(mLogPath);
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            while (true) {
                LogMsg msg = LogWriter.takeLog();
                // stopLog queues an end marker after the last message: everything before it is
                // written.
                if (END_LEVEL.equals(msg.getLevel())) {
                    break;
                }
                out.println(format.format(new Date(msg.getTime())) + " " + msg.toString());
                out.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write log file " + mLogPath, e);
        } catch (InterruptedException e) {
            Log.e(TAG, "log thread interrupted");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
