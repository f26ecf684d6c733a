/*
 * Instrumentation tests checking that writeLog appends exactly one line per call to the USER key's
 * file. setUp initializes the singleton manager with only the USER key and takes that key's thread
 * without starting it, so writeLog runs directly on the test thread instead of being fed through
 * the queue. Each test deletes the file first, so line counts start from zero, and deletes it
 * again at the end.
 */
package com.renbenix.camera360.lib.feedback;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedbackLogThreadTest extends InstrumentationTestCase {
    public static final String TAG = FeedbackLogThreadTest.class
            .getSimpleName();
    private Context mContext = null;
    private FeedbackManager mFeedbackMgr = null;
    private FeedbackLogThread mFeedbackLogThread = null;

    public FeedbackLogThreadTest() {
        super();
    }

    @Override
    protected void setUp() throws Exception {
        GLogger.d(TAG, "setup");
        super.setUp();
        // Context of the app under test.
        mContext = getInstrumentation().getTargetContext();

        Set<String> keys = new HashSet<String>();
        keys.add("USER");

        mFeedbackMgr = FeedbackManager.getInstance();
        // init builds new maps and threads each time it gets a non-empty set, so each setUp gets a
        // fresh USER thread.
        mFeedbackMgr.init(keys);

        mFeedbackLogThread = mFeedbackMgr.getThreadMap().get("USER");
    }

    @Override
    protected void tearDown() throws Exception {
        // Neither destroys the manager nor calls super.tearDown, so the singleton and its maps
        // stay for the next test.
        GLogger.d(TAG, "teardown");
    }

    public void testLineNumber() throws IOException {
        String fname = mFeedbackMgr.getFileMap().get("USER");
        File file = mContext.getFileStreamPath(fname);
        mFeedbackMgr.deleteLogFile(fname);

        String msg = "the first feedback log";
        // The first write opens the stream in append mode, which creates the file.
        mFeedbackLogThread.writeLog(msg);
        assertEquals(1, FileUtils.getLineNumber(file));
        mFeedbackLogThread.writeLog(msg);
        assertEquals(2, FileUtils.getLineNumber(file));
        mFeedbackMgr.deleteLogFile(fname);
    }

    public void testWriteLogWhenFileNotExist() throws IOException {
        String fname = mFeedbackMgr.getFileMap().get("USER");
        File file = mContext.getFileStreamPath(fname);
        mFeedbackMgr.deleteLogFile(fname);
        String msg = "the first feedback log";
        mFeedbackLogThread.writeLog(msg);
        // fileList lists the app's private files, the same directory that openFileOutput writes
        // into.
        String[] files = mContext.fileList();
        List<String> fnamelist = new ArrayList<String>();
        for (String str : files) {
            fnamelist.add(str);
        }
        assertTrue(fnamelist.contains(fname));
        assertEquals(1, FileUtils.getLineNumber(file));

        // Starts at 1 because one line is already written, so 1 plus 99 writes gives the 100
        // expected below.
        for (int i = 1; i < 100; i++) {
            mFeedbackLogThread.writeLog("log" + i);
        }
        assertEquals(100, FileUtils.getLineNumber(file));
        mFeedbackMgr.deleteLogFile(fname);
    }
}
