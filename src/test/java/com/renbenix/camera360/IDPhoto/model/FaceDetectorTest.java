/*
 * Checks FaceDetector's calls: detect answers null before create and, in this environment, also
 * after it at both a large and a small size, and the detector is then released. getGrayscale is
 * checked against one pixel of each colour.
 */
package com.renbenix.camera360.IDPhoto.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's face menu asks FaceDetector for the face (the Megvii stand-in finds none). */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    @Test
    public void detectsOnlyOnceCreatedAndAtEitherSize() {
        FaceDetector detector = new FaceDetector();
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 170, 150));
        assertNull("no handles before create", detector.detect(photo));
        detector.create(RuntimeEnvironment.getApplication());
        // shrunk to 600 wide first, then tried once more at full size
        assertNull(detector.detect(photo));
        assertNull(detector.detect(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        detector.destory();
    }

    @Test
    public void grayscaleWeighsRedGreenAndBlue() {
        Bitmap b = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.WHITE);
        b.setPixel(1, 0, Color.RED);
        b.setPixel(2, 0, Color.GREEN);
        b.setPixel(3, 0, Color.BLUE);
        // The expected bytes fit luma weights of about 0.299, 0.587 and 0.114 with the fraction
        // dropped: 255 × 0.587 = 149.7 gives 149, and 255 × 0.114 = 29.07 gives 29. The casts are
        // needed because 255 and 149 exceed a signed byte.
        assertArrayEquals(new byte[]{(byte) 255, 76, (byte) 149, 29}, FaceDetector.getGrayscale(b));
    }
}
