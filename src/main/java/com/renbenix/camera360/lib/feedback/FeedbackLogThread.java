/*
 * Drains one key's message queue on a background thread and appends each message as a line to a
 * private app file. The manager creates one per key, and the constructor reads that key's queue
 * and file name from the manager's maps, so they must be filled first. run loops on doWork, which
 * blocks on take; shutdownRequest sets a flag and interrupts, which ends the loop and runs
 * doShutdown, closing the stream and reporting to the manager. The lazily opened stream is shared
 * under this object's lock by writeLog and the copy and delete methods, which close it so the next
 * write reopens the file.
 */
package com.renbenix.camera360.lib.feedback;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ArrayBlockingQueue;

public class FeedbackLogThread extends Thread {

    public static final String TAG = FeedbackLogThread.class.getSimpleName();

    private Context mContext = null;
    protected FeedbackManager mFeedbackMgr = null;
    protected ArrayBlockingQueue<String> mQueue = null;
    // Log file path
    protected String mFilepath = null;
    // Key identifying this thread's queue and log file
    protected String mKey = null;
    protected String mLastMsg = null;
    /**
     * Opened lazily in append mode by writeLog; null means the next write reopens the file, which
     * recreates it after a delete or copy.
     */
    private PrintStream out = null;
    /**
     * volatile so the flag set by shutdownRequest on another thread is seen by run.
     */
    private volatile boolean mShutdownRequested = false;

    public FeedbackLogThread(FeedbackManager manager, String key) {
        mFeedbackMgr = manager;
        mContext = PgCameraApplication.getAppContext();
        mKey = key;
        mQueue = mFeedbackMgr.getQueueMap().get(key);
        mFilepath = mFeedbackMgr.getFileMap().get(key);
    }

    /**
     * 复制并清除日志文件
     * 
     * @param postfix
     *            后缀名
     * @return 复制后的文件名称
     */
    public String copyAndClearLogFile(String postfix) {
        // Takes the same lock as writeLog, so no line is written between the copy, the delete and
        // the close.
        synchronized (this) {
            GLogger.i(TAG, "copyAndClearLogFile enter");
            String newFileName = mFilepath + "." + postfix;
            File srcFile = mContext.getFileStreamPath(mFilepath);
            File dstFile = mContext.getFileStreamPath(newFileName);
            try {
                FileUtils.copySingleFile(srcFile, dstFile);
                // The source is deleted only if the copy did not throw; on failure the file stays,
                // but the stream is still closed below.
                mContext.deleteFile(mFilepath);
            } catch (FileNotFoundException e) {
                GLogger.e(TAG, e);
            } catch (IOException e) {
                GLogger.e(TAG, e);
            }
            // Closing drops the handle to the deleted file, so the next writeLog starts a fresh
            // file: for example, feedback_user.log is copied to feedback_user.log plus "." plus
            // the postfix, and writing resumes in a new, empty feedback_user.log.
            if (out != null) {
                out.close();
            }
            out = null;
            // The new name is returned even if the copy failed.
            return newFileName;
        }
    }

    /**
     * 删除日志文件
     */
    public void deleteLogFile() {
        synchronized (this) {
            GLogger.i(TAG, "deleteLogFile enter");
            mContext.deleteFile(mFilepath);
            if (out != null) {
                out.close();
            }
            out = null;
        }
    }

    protected void doShutdown() {
        GLogger.i(TAG, "doShutdown enter");
        GLogger.d(TAG, "last msg=" + mLastMsg);
        if (out != null) {
            GLogger.d(TAG, "close PrintWriter with file path=" + mFilepath);
            out.close();
            out = null;
        }
        mFeedbackMgr.onServiceShutdown(mKey);
    }

    /**
     * Never returns normally: take blocks until a message arrives, so only an InterruptedException
     * ends the loop.
     */
    protected void doWork() throws InterruptedException {
        GLogger.d(TAG, "doWork enter");
        while (true) {
            mLastMsg = mQueue.take();
            GLogger.d(TAG, "take msg " + mLastMsg);
            writeLog(mLastMsg);
        }
    }

    public String getLastMsg() {
        return mLastMsg;
    }

    /**
     * 检测是否准备退出线程
     * 
     * @return true 准备退出了
     */
    public boolean isShutdownRequested() {
        return mShutdownRequested;
    }

    @Override
    public final void run() {
        GLogger.i(TAG, "run enter");
        try {
            while (!mShutdownRequested) {
                doWork();
            }
        } catch (InterruptedException ie) {
            GLogger.e(TAG, "run has been interrupted");
        } finally {
            doShutdown();
        }
    }

    /**
     * 请求退出当前线程
     */
    public void shutdownRequest() {
        GLogger.i(TAG, "shutdownRequest enter");
        mShutdownRequested = true;
        // The interrupt wakes the thread blocked in take; the flag alone would not, since doWork
        // never returns to check it.
        interrupt();
    }

    protected synchronized void writeLog(String msg) {

        if (out == null) {
            try {
                out = new PrintStream(mContext.openFileOutput(mFilepath,
                        Context.MODE_APPEND), false, "UTF-8");
            } catch (FileNotFoundException e) {
                GLogger.e(TAG, e);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // If opening failed, the message is dropped, with only the error log to show it.
        if (out != null) {
            out.println(msg);
        }
    }
}
