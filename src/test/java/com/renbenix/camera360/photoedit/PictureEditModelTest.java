package com.renbenix.camera360.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.save.processer.PhotoProcessHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PictureEditModelTest {

    @Test
    public void queuedPicturesAreMade() {
        PictureInfo info = new PictureInfo();
        info.setPicSize(new SizeInfo(64, 48));
        info.setRotation(180);
        info.setEffectAlias("C360_None");
        info.setMakeGPU(true);
        info.setEffectPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "made.jpg").getPath());
        final AtomicReference<Boolean> made = new AtomicReference<Boolean>();

        PictureEditModel.getInstance().init();
        PictureEditModel.getInstance().addImage(info, PhotoProcessHost.jpeg(64, 48), new EffectCallback() {
            @Override
            public void effectMaked(PictureInfo data, boolean success) {
                made.set(success);
            }

            @Override
            public void effectStart(PictureInfo pictureinfo) {
            }
        });

        assertTrue(PhotoProcessHost.waitFor(10000, () -> made.get() != null));
        PictureEditModel.getInstance().destroy();
        assertTrue(made.get());
        assertEquals(64, BitmapFactory.decodeFile(info.getEffectPath()).getWidth());
    }
}
