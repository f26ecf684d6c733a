/*
 * Robolectric tests of the photo process service and its sandbox. One takes a photo through the
 * running app and checks the sandbox files and the final C360_ picture; the other inserts an
 * unfinished entry by hand and checks that starting the service finishes it. tearDown runs before
 * and after each test, closing any app run and resetting the process singletons and sandbox tables
 * through PhotoProcessHost.
 */
package com.renbenix.camera360.save.processer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.camera360.save.sandbox.SandBoxConstants.SandBoxPictureType;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mineRio.Android.Camera360.activity.CameraRun;

@RunWith(RobolectricTestRunner.class)
public class PhotoProcessServiceTest {

    /**
     * Set only by the test that starts the app.
     */
    private CameraRun mRun;

    /** Each test starts with an empty sandbox and an unbound service. */
    @Before
    @After
    public void tearDown() {
        // As a @Before method it finds mRun still null; as @After it closes the app if the test
        // started one.
        if (mRun != null) {
            mRun.close();
        }
        PhotoProcessHost.reset();
    }

    /**
     * Null while the entry is missing or cannot be read, so callers can keep polling.
     */
    static String state(long taken) {
        try {
            PhotoProcesserItem item = SandBoxSql.getInstance().getPhotoProjectForTime(taken);
            return item == null ? null : item.getProjectState();
        } catch (Exception e) {
            return null;
        }
    }

    /** A photo taken from the start goes through the service to its sandbox and its C360_ file. */
    @Test
    public void takenPhotoIsSavedWithItsSandbox() throws Exception {
        mRun = CameraRun.start();
        // Takes the photo, then taps save once the result screen has had time to appear.
        mRun.press("shutter_btn");
        mRun.host.settle(500);
        mRun.host.tap("btn_save");
        final SandBoxSql sandBox = SandBoxSql.getInstance();
        // Up to 30 seconds for the latest entry to reach the finished state.
        assertTrue(mRun.host.waitFor(30000, () -> "finished".equals(state(sandBox.getLastPhotoTakenTime()))));
        long taken = sandBox.getLastPhotoTakenTime();
        // The sandbox must hold a share copy, a thumbnail and the original for that time.
        for (SandBoxPictureType type : new SandBoxPictureType[]{SandBoxPictureType.share,
                SandBoxPictureType.thumb, SandBoxPictureType.photo_org}) {
            assertTrue(type.name(), new File(SandBoxModel.getSandBoxPath(type, taken)).isFile());
        }
        File photo = new File(sandBox.getPhotoProjectForTime(taken).getDestPath());
        // The name is C360_, four digits, five groups of a dash and two digits, a dash and three
        // digits, then .jpg.
        assertTrue(photo.getName(), photo.getName().matches("C360_\\d{4}(-\\d{2}){5}-\\d{3}\\.jpg"));
        byte[] saved = FileUtils.getFileData(photo);
        // The final picture carries no rotation in EXIF.
        assertEquals(0, Exif.getOrientation(saved));
        Bitmap made = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        byte[] org = FileUtils.getFileData(SandBoxModel.getSandBoxPath(SandBoxPictureType.photo_org, taken));
        Bitmap taken0 = BitmapFactory.decodeByteArray(org, 0, org.length);
        // the final picture is turned upright by the original's EXIF rotation
        boolean turned = Exif.getOrientation(org) % 180 != 0;
        // For an original of 640x480 with orientation 90, the final width must be 480; with
        // orientation 0 it stays 640.
        assertEquals(turned ? taken0.getHeight() : taken0.getWidth(), made.getWidth());
    }

    /** Unfinished sandbox entries are made again when the service starts. */
    @Test
    public void unfinishedProjectsAreMadeWhenTheServiceStarts() throws Exception {
        // A time five seconds back, used as the entry's key and in its paths.
        final long taken = System.currentTimeMillis() - 5000;
        String org = SandBoxModel.getSandBoxPath(SandBoxPictureType.photo_org, taken);
        new File(org).getParentFile().mkdirs();
        FileUtils.saveFile(PhotoProcessHost.jpeg(40, 30), org);
        // An entry still in the editing state, with a 40x30 original on disk, is what the service
        // must pick up on start.
        PhotoProcesserItem item = new PhotoProcesserItem(taken, 0);
        item.setProjectState("editing");
        item.setWidth(40);
        item.setHeight(30);
        item.setEffectAlias("C360_None");
        item.setDestPath(SandBoxModel.getPictureSavePath(taken, RuntimeEnvironment.getApplication()
                .getExternalFilesDir(null).getAbsolutePath()));
        SandBoxSql.getInstance().insert(item);

        // The service is only started here, after the entry exists.
        PhotoProcessHost.startAndBind();

        assertTrue(PhotoProcessHost.waitFor(60000, () -> "finished".equals(state(taken))));
        // The final picture keeps the original's width of 40.
        assertEquals(40, BitmapFactory.decodeFile(item.getDestPath()).getWidth());
    }
}
