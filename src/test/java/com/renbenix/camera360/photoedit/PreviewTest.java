/*
 * Renders through the photo-edit pipeline in native graphics mode, so that pixel colours can be
 * read back. One test feeds a solid-colour camera frame to GPULiveEffect on a GL surface view and
 * polls until the view's centre turns red. The other has PhotoProcesser build a preview from a
 * small JPEG, first on the GPU and then on the CPU, and expects the same turned, scaled, red
 * result from both. PhotoProcessHost supplies the waiting and the processing setup, and it is
 * reset after each test.
 */
package com.renbenix.camera360.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.save.processer.PhotoProcessHost;
import com.renbenix.camera360.save.processer.PhotoProcesser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import us.renbenix.androidsdk.PGGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    @org.junit.After
    public void tearDown() {
        // Resets the processing host so that state from one test does not carry into the next.
        PhotoProcessHost.reset();
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of the view's own size and samples the middle pixel,
     * for example (40, 30) for the 80x60 layout.
     */
    private static int centre(PGGLSurfaceView view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void liveEffectShowsTheCameraFramesOnTheGlView() {
        final PGGLSurfaceView view = new PGGLSurfaceView(RuntimeEnvironment.getApplication());
        // Without a layout the view's width and height are zero, and Bitmap.createBitmap in centre
        // would throw.
        view.layout(0, 0, 80, 60);
        GPULiveEffect live = new GPULiveEffect(view);
        live.setPreviewSize(16, 12);
        live.setEffectAlias("C360_None");
        // NV21: Y 81, V 240, U 90 is red
        byte[] frame = new byte[16 * 12 * 3 / 2];
        Arrays.fill(frame, 0, 16 * 12, (byte) 81);
        // Steps two bytes at a time over the 96 chroma bytes, writing one chroma pair per step.
        for (int i = 16 * 12; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        live.setBuffer(frame);
        live.makePreview();
        // Polls because the frame is processed off the test thread. High red together with low
        // blue shows that the chroma reached the output, not just the luma.
        assertTrue(PhotoProcessHost.waitFor(60000, () -> Color.red(centre(view)) > 200));
        assertTrue(Color.blue(centre(view)) < 60);
    }

    private static Bitmap makePreview(PictureInfo info, byte[] jpeg) {
        // The callback may run on another thread, so the thumbnail is handed back through an
        // AtomicReference that the wait polls.
        final AtomicReference<Bitmap> preview = new AtomicReference<Bitmap>();
        PhotoProcesser.getInstance().makePreview(info, jpeg, new IPreviewCallback() {
            @Override
            public void onPreviewMaked(PictureInfo pi, Bitmap thumb, Bitmap effectBmp) {
                preview.set(thumb);
            }
        }, false, false);
        assertTrue(PhotoProcessHost.waitFor(60000, () -> preview.get() != null));
        return preview.get();
    }

    @Test
    public void previewIsMadeTurnedAndScaledOnTheGpuAndTheCpu() {
        PhotoProcessHost.startAndBind();
        byte[] jpeg = PhotoProcessHost.jpeg(64, 48);
        for (boolean gpu : new boolean[]{true, false}) {
            PictureInfo info = new PictureInfo();
            info.setPicSize(new SizeInfo(64, 48));
            // A 90 degree turn swaps the sides, so 64x48 becomes 48x64. With a preview length of
            // 32 on the long side, the short side scales to 48 * 32 / 64 = 24, which gives the
            // 24x32 size the asserts expect.
            info.setRotation(90);
            info.setPreviewLength(32);
            info.setEffectAlias("C360_None");
            info.setMakeGPU(gpu);
            Bitmap preview = makePreview(info, jpeg);
            assertNotNull(preview);
            assertEquals("gpu " + gpu, 24, preview.getWidth());
            assertEquals("gpu " + gpu, 32, preview.getHeight());
            // Samples a point near the top centre of the turned preview, which must be strongly
            // red on both paths.
            assertTrue("gpu " + gpu, Color.red(preview.getPixel(12, 4)) > 200);
        }
    }
}
