/*
 * Instrumentation test fixture for the manager that defines no test methods: setUp fetches the
 * singleton, and tearDown calls destroy, which stops any threads and, when keys were initialized,
 * resets the singleton.
 */
package com.renbenix.camera360.lib.feedback;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.renbenix.Camera360Lib.log.GLogger;

public class FeedbackManagerTest extends InstrumentationTestCase {
    public static final String TAG = FeedbackManagerTest.class.getSimpleName();
    private Context mContext = null;
    private FeedbackManager mFeedbackMgr = null;

    public FeedbackManagerTest() {
        super();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Context of the app under test.
        mContext = getInstrumentation().getTargetContext();

        mFeedbackMgr = FeedbackManager.getInstance();
    }

    @Override
    protected void tearDown() throws Exception {
        GLogger.d(TAG, "teardown");

        super.tearDown();

        // Runs after super.tearDown; destroy does nothing when no keys were initialized.
        mFeedbackMgr.destroy();
    }
}
