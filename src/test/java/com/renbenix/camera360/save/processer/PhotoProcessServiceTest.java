package com.renbenix.camera360.save.processer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProcessServiceTest {

    private static PhotoProcesserItem project(long takenTime) {
        try {
            return SandBoxSql.getInstance().getPhotoProjectForTime(takenTime);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean finished(long takenTime) {
        PhotoProcesserItem item = project(takenTime);
        return item != null && "finished".equals(item.getProjectState());
    }

    @Test
    public void savesATakenPhotoUprightWithItsSandbox() throws Exception {
        PhotoProcessHost.startAndBind();
        final long taken = System.currentTimeMillis();
        PictureInfo info = new PictureInfo();
        info.setTakenTime(taken);
        info.setRotation(90);
        info.setPicSize(new SizeInfo(64, 48));
        info.setEffectAlias("C360_None");
        info.setMakeGPU(true);
        info.setFromCamera360(true);
        byte[] jpeg = PhotoProcessHost.jpeg(64, 48);
        final AtomicReference<Bitmap> thumb = new AtomicReference<Bitmap>();
        final AtomicReference<Boolean> saved = new AtomicReference<Boolean>();

        PhotoProcesser.getInstance().save(info, jpeg, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length),
                new IPictureSaveCallback() {
                    @Override
                    public void onPictureSaved(PictureInfo pictureInfo, boolean bySaveBtn) {
                        saved.set(bySaveBtn);
                    }

                    @Override
                    public void onThumbNailSaved(Bitmap bitmap) {
                        thumb.set(bitmap);
                    }
                });

        assertTrue(PhotoProcessHost.waitFor(20000, () -> finished(taken)));
        assertEquals(Boolean.TRUE, saved.get());
        assertNotNull(thumb.get());
        for (SandBoxConstants.SandBoxPictureType type : new SandBoxConstants.SandBoxPictureType[]{
                SandBoxConstants.SandBoxPictureType.share, SandBoxConstants.SandBoxPictureType.thumb,
                SandBoxConstants.SandBoxPictureType.photo_org}) {
            assertTrue(type.name(), new File(SandBoxModel.getSandBoxPath(type, taken)).isFile());
        }
        assertEquals(90, Exif.getOrientation(FileUtils.getFileData(
                SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, taken))));

        File photo = new File(info.getEffectPath());
        assertTrue(photo.getName().matches("C360_\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{3}\\.jpg"));
        byte[] savedData = FileUtils.getFileData(photo);
        assertTrue(Exif.isJpeg(savedData));
        assertEquals(0, Exif.getOrientation(savedData));
        Bitmap made = BitmapFactory.decodeByteArray(savedData, 0, savedData.length);
        // turned clockwise: the red left half is now on top
        assertEquals(48, made.getWidth());
        assertEquals(64, made.getHeight());
        assertTrue(Color.red(made.getPixel(24, 8)) > 200);
        assertTrue(Color.blue(made.getPixel(24, 56)) > 200);
    }

    @Test
    public void unfinishedProjectsAreMadeWhenTheServiceStarts() throws Exception {
        final long taken = System.currentTimeMillis() - 5000;
        String org = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, taken);
        new File(org).getParentFile().mkdirs();
        FileUtils.saveFile(PhotoProcessHost.jpeg(40, 30), org);
        PhotoProcesserItem item = new PhotoProcesserItem(taken, 0);
        item.setProjectState("editing");
        item.setWidth(40);
        item.setHeight(30);
        item.setEffectAlias("C360_None");
        item.setDestPath(SandBoxModel.getPictureSavePath(taken, RuntimeEnvironment.getApplication()
                .getExternalFilesDir(null).getAbsolutePath()));
        SandBoxSql.getInstance().insert(item);

        PhotoProcessHost.startAndBind();

        assertTrue(PhotoProcessHost.waitFor(20000, () -> finished(taken)));
        Bitmap made = BitmapFactory.decodeFile(item.getDestPath());
        assertEquals(40, made.getWidth());
        assertEquals(30, made.getHeight());
    }
}
