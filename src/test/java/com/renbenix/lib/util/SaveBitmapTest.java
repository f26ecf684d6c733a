/*
 * Checks FileUtils.saveBitmap with a 48x80 bitmap saved into a fresh temporary folder: a good save
 * must decode back to the same size, null input or a missing parent folder must return false and
 * create nothing, and a quality below zero must throw.
 */
package com.renbenix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The rules of FileUtils.saveBitmap (as the in-tree FileUtilsTest states them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SaveBitmapTest {

    /**
     * The rule gives each test a new empty root and deletes it afterwards, so the existence checks
     * in the refusal test start from nothing.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Width and height differ, so a decode with the two swapped fails the size checks.
     */
    private final Bitmap mBitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);

    @Test
    public void savesAJpegThatDecodesToTheSameSize() throws Exception {
        File file = new File(mTmp.getRoot(), "test.jpg");
        assertTrue(FileUtils.saveBitmap(file.getPath(), mBitmap, 95));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
        // outHeight, which is enough to show a decodable 48x80 JPEG was written.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals(48, options.outWidth);
        assertEquals(80, options.outHeight);
    }

    @Test
    public void refusesMissingInputAndMissingFolderWithoutWriting() throws Exception {
        File file = new File(mTmp.getRoot(), "test.jpg");
        assertFalse(FileUtils.saveBitmap(file.getPath(), null, 95));
        assertFalse(FileUtils.saveBitmap(null, mBitmap, 95));
        File inMissingFolder = new File(mTmp.getRoot(), "missing/test.jpg");
        assertFalse(FileUtils.saveBitmap(inMissingFolder.getPath(), mBitmap, 95));
        assertFalse(file.exists());
        // Checking the parent folder shows the failed save did not create missing directories.
        assertFalse(inMissingFolder.getParentFile().exists());
    }

    /**
     * -1 is just below the 0 to 100 range, and the test passes only if the call throws instead of
     * returning false.
     */
    @Test(expected = IllegalArgumentException.class)
    public void rejectsAQualityOutside0To100() throws Exception {
        FileUtils.saveBitmap(new File(mTmp.getRoot(), "test.jpg").getPath(), mBitmap, -1);
    }
}
