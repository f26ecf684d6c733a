/*
 * Base for folder scanners. A subclass walks folders in scan and hands each file to process.
 * process classifies the file, reads its time from the name, and passes both to
 * FileSupport.scanFunction. picCount and timeCost are left for subclasses to reset and report, and
 * notify sends progress text to an optional callback.
 */
package org.renbenix.cloudshare.support.scanner;

import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;

import org.renbenix.cloudshare.support.FileSupport;

public abstract class SDCardScanner {

    private static final String TAG = "SDCardScanner";
    protected long timeCost = 0;
    protected int picCount = 0;
    private FileNameRecognizer mRecognizer;
    /**
     * Stays null until setCallback is called; until then notify sends nothing.
     */
    private IScanCallback mCallback;
    private FileTimerByName mTimer;

    public SDCardScanner() {
        mRecognizer = new FileNameRecognizer();
        mTimer = new FileTimerByName();
    }

    /**
     * Prefixes one dash per level, so layer 2 gives "--msg", while layer -1 marks the top call and
     * gets no prefix. Nothing is sent without a callback or for an empty message.
     */
    protected void notify(String msg, int layer) {
        if (null == mCallback || TextUtils.isEmpty(msg)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (-1 != layer) {
            for (int i = 0; i < layer; i++) {//produce the layer prefix
                sb.append("-");
            }
        }

        mCallback.notify(sb.toString() + msg);
    }

    protected void process(String filepath, int layer) {
        int picType = mRecognizer.recognize(filepath);
        // Types 0, 1 and 4 are counted and reported, so effect images without a readable original
        // are included.
        if (-1 == picType || 3 == picType) { //not acceptable type. ignore
            return;
        }

        picCount++;
        long time = mTimer.getFileTime(filepath);

        GLogger.e(TAG, String.format(Locale.ENGLISH, "path:%s, time:%d, type:%d",
                filepath,
                time,
                picType));
        // getFileTime returns milliseconds, which are cut to whole seconds here; for example, 1500
        // becomes 1.
        FileSupport.scanFunction(filepath, time / 1000, picType);
    }

    public abstract void scan(String path, int layer);

    public void setCallback(IScanCallback callback) {
        mCallback = callback;
    }

    public static interface IScanCallback {
        public void notify(String msg);
    }
}
