/*
 * Robolectric tests of the save strategies, run with native graphics so that JPEGs are really
 * encoded and decoded. Each test binds the photo process service through PhotoProcessHost before
 * it starts and resets its singletons after it ends. factoryPicksTheStrategyOfEachPictureType
 * checks the picture-type-to-strategy table alone; the other tests pass the same 64x48 JPEG
 * through save, which runs PhotoProcesser until the callback fires and the sandbox entry is
 * finished, and then read the written file back to check its size, its EXIF rotation or its bytes.
 */
package com.renbenix.camera360.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.processer.PhotoProcessHost;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.save.strategy.EditReplaceEffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.EditSuperimposeEffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.EffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.OriginalImageSaveStrategy;
import com.renbenix.camera360.save.strategy.PuzzleTemplateImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SceneImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SonyImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SoundImageSaveStrategy;
import com.renbenix.camera360.save.strategy.VideoImageSaveStrategy;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The save strategies' own rules. Sound, scene, puzzle and edit-from-preview pictures are saved by
 * their parts' job tests from the start; no job makes 201/202 pictures (createForEdit has no caller).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveStrategyTest {

    /**
     * A 64x48 JPEG, left half red and right half blue, shared by all saves in a test.
     */
    private final byte[] mJpeg = PhotoProcessHost.jpeg(64, 48);

    @Before
    public void bind() {
        // Each test gets its own started and bound service, which tearDown clears.
        PhotoProcessHost.startAndBind();
        // the save folder, which the app makes on its first start
        new File(CameraBusinessSettingModel.instance().getPictureSavePath()).mkdirs();
    }

    @After
    public void tearDown() {
        PhotoProcessHost.reset();
    }

    @Test
    public void factoryPicksTheStrategyOfEachPictureType() {
        // Each row pairs a picture type with the strategy class the factory must return: 0 and 4
        // share the effect strategy, 101 and 102 the puzzle one, and an unknown type such as -1
        // falls back to the effect strategy.
        Object[][] picks = {
                {0, EffectImageSaveStrategy.class}, {1, OriginalImageSaveStrategy.class},
                {2, SoundImageSaveStrategy.class}, {3, SceneImageSaveStrategy.class},
                {4, EffectImageSaveStrategy.class}, {5, VideoImageSaveStrategy.class},
                {6, SonyImageSaveStrategy.class}, {101, PuzzleTemplateImageSaveStrategy.class},
                {102, PuzzleTemplateImageSaveStrategy.class}, {201, EditSuperimposeEffectImageSaveStrategy.class},
                {202, EditReplaceEffectImageSaveStrategy.class}, {-1, EffectImageSaveStrategy.class}};
        for (Object[] pick : picks) {
            // The type number is the failure message, so a mismatch names the row.
            assertEquals(String.valueOf(pick[0]), pick[1],
                    ImageSaveStrategyFactory.getImageSaveStrategy((Integer) pick[0]).getClass());
        }
    }

    /** Saves a 64x48 picture of that type through PhotoProcesser until its entry is finished. */
    private PictureInfo save(int type, int rotation, int frame, boolean preview) {
        // Every save uses a 64x48 size, the C360_None effect, GPU making and the current time,
        // which is also the key to its sandbox entry.
        final PictureInfo info = new PictureInfo();
        info.setPictureType(type);
        info.setTakenTime(System.currentTimeMillis());
        info.setPicSize(new SizeInfo(64, 48));
        info.setRotation(rotation);
        info.setPicFrame(frame);
        info.setEffectAlias("C360_None");
        info.setMakeGPU(true);
        info.setFromCamera360(true);
        // Stays null until the callback runs; then it holds the callback's bySaveBtn flag.
        final AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
        // With preview set, a bitmap decoded from the same JPEG is passed as well; otherwise null.
        PhotoProcesser.getInstance().save(info, mJpeg, preview ? BitmapFactory.decodeByteArray(mJpeg, 0, mJpeg.length) : null,
                new IPictureSaveCallback() {
                    @Override
                    public void onPictureSaved(PictureInfo pictureInfo, boolean bySaveBtn) {
                        saved.set(bySaveBtn);
                    }

                    @Override
                    public void onThumbNailSaved(Bitmap thumb) {
                    }
                });
        // Waits up to 60 seconds for both the callback and a finished sandbox entry, since either
        // can come first.
        assertTrue(PhotoProcessHost.waitFor(60000, () -> saved.get() != null && "finished".equals(state(info.getTakenTime()))));
        // The save must be reported as made by the save button.
        assertTrue(saved.get());
        return info;
    }

    /**
     * Returns the project state of the entry taken at that time, or null while there is none,
     * since any exception, including one from a missing entry, is caught.
     */
    private static String state(long taken) {
        try {
            return SandBoxSql.getInstance().getPhotoProjectForTime(taken).getProjectState();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void originalKeepsThePixelsWithTheRotationInExif() throws Exception {
        byte[] saved = FileUtils.getFileData(save(PictureInfo.PIC_TYPE_NO_EFFECT, 270, PictureInfo.PIC_FRAME_NONE, false).getEffectPath());
        // The 270-degree rotation is kept as the EXIF orientation.
        assertEquals(270, Exif.getOrientation(saved));
        // Width still 64, not 48, shows the pixels were not turned.
        assertEquals(64, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
    }

    @Test
    public void videoFrameIsCutToItsPictureFrame() {
        // A 1x1 picture frame on a 64x48 video frame.
        Bitmap made = BitmapFactory.decodeFile(save(PictureInfo.PIC_TYPE_VIDEO, 0, PictureInfo.PIC_FRAME_1X1, true).getEffectPath());
        // The square is cut to the shorter side, 48 pixels each way.
        assertEquals(48, made.getWidth());
        assertEquals(48, made.getHeight());
    }

    @Test
    public void remoteCameraPictureIsKeptByteForByte() throws Exception {
        // The saved file must equal the input JPEG exactly.
        assertArrayEquals(mJpeg, FileUtils.getFileData(save(PictureInfo.PIC_TYPE_SONY_CAMERA, 0, PictureInfo.PIC_FRAME_NONE, true).getEffectPath()));
    }
}
