/*
 * Checks scaleSizeToBound with three source and bound pairs whose expected sizes follow from the
 * smaller scale factor.
 */
package com.renbenix.lib.util;

import android.test.InstrumentationTestCase;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;

public class MathUtilsTest extends InstrumentationTestCase {

    public void testComputeScaleSize() {
        SizeInfo srcSize = new SizeInfo(320, 480);
        SizeInfo visibleSize = new SizeInfo(720, 1280);
        SizeInfo outSize = MathUtils.scaleSizeToBound(srcSize, visibleSize);
        assertEquals(720, outSize.getWidth());
        assertEquals(1080, outSize.getHeight());

        // 480/320 is 1.5, below 800/480, so width stays 480 and height is 1.5 times 480, giving
        // 720.
        srcSize.set(320, 480);
        visibleSize.set(480, 800);
        outSize = MathUtils.scaleSizeToBound(srcSize, visibleSize);
        assertEquals(480, outSize.getWidth());
        assertEquals(720, outSize.getHeight());

        // Both factors are exactly 5, so the equal case takes the height branch and still yields
        // the full bound.
        srcSize.set(144, 256);
        visibleSize.set(720, 1280);
        outSize = MathUtils.scaleSizeToBound(srcSize, visibleSize);
        assertEquals(720, outSize.getWidth());
        assertEquals(1280, outSize.getHeight());

    }
}
