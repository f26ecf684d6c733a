/*
 * Instrumentation tests for ShopPreferences. setUp resets the active index to 0 before each test,
 * and the tests cover the 0..1 guard on putActiveIndex plus a logging pass over the bundled icons
 * assets.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

public class ShopPreferencesTest extends InstrumentationTestCase {

    private Context mContext;
    private ShopPreferences mPreferences;

    private static final String TAG = ShopPreferences.class.getSimpleName();

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mContext = getInstrumentation().getTargetContext();
        mPreferences = new ShopPreferences(mContext);
        mPreferences.putActiveIndex(0);
    }

    public void testAssetsIcons() throws IOException {
        // Only logs the asset names with no assertion, so the test fails just when listing the
        // folder throws.
        String[] icons = mContext.getAssets().list("icons");
        for (String s : icons) {
            GLogger.i(TAG, s);
        }
    }

    public void testPutActiveIndex() {
        assertEquals(0, mPreferences.getActiveIndex());
        mPreferences.putActiveIndex(1);
        assertEquals(1, mPreferences.getActiveIndex());
        // The out-of-range value 2 is ignored, so the index stays at the 1 set just before.
        mPreferences.putActiveIndex(2);
        assertEquals(1, mPreferences.getActiveIndex());
    }
}
