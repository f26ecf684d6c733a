/*
 * Runs the flows where another app asks the camera for a picture. shootAndUse starts the camera
 * from an intent and presses the shutter. It then checks the preview offers "Use" without edit or
 * share, taps it, and waits for the camera to finish. It returns that activity so each test can
 * read its result code and result data. mRun keeps the running camera, so tearDown closes it even
 * after a failed assertion.
 */
package com.renbenix.camera360.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraRun;

/** Taking a picture for another app. */
@RunWith(RobolectricTestRunner.class)
public class IntentCameraMainActivityTest {

    private CameraRun mRun;

    @After
    public void tearDown() {
        // Stays null if the camera never started, and then there is nothing to close.
        if (mRun != null) {
            mRun.close();
        }
    }

    /** Shoots, then "Use": the preview offers no edit or share. */
    private Activity shootAndUse(Intent intent) {
        mRun = CameraRun.start(AppHost.start(intent));
        Activity camera = mRun.host.top();
        mRun.press("shutter_btn");
        // Lets the shot reach its preview before the buttons are read.
        mRun.host.settle(500);
        assertEquals("Use", ((TextView) mRun.host.find("btn_save")).getText().toString());
        assertTrue(!mRun.shown("btn_effect_edit") && !mRun.shown("btn_effect_share"));
        mRun.host.tap("btn_save");
        // Waits up to 60 s for the camera to finish; the tests check its result themselves.
        mRun.host.waitFor(60000, camera::isFinishing);
        return camera;
    }

    @Test
    public void theJpegGoesToTheCallersUri() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        // The caller names a file URI in the cache dir as EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        Activity camera = shootAndUse(intent);
        assertTrue(camera instanceof IntentCameraMainActivity);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        FileInputStream in = new FileInputStream(out);
        int b0 = in.read();
        int b1 = in.read();
        in.close();
        // A JPEG starts with the bytes 0xFF 0xD8: (0xFF << 8) | 0xD8 = 0xFFD8.
        assertEquals("a JPEG", 0xFFD8, (b0 << 8) | b1);
    }

    @Test
    public void withoutAUriTheBitmapComesBackInTheResult() {
        // Without EXTRA_OUTPUT, the picture comes back as a Bitmap under "data" in the result
        // intent.
        Activity camera = shootAndUse(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertNotNull(shadowOf(camera).getResultIntent().getParcelableExtra("data"));
        assertTrue(shadowOf(camera).getResultIntent().getParcelableExtra("data") instanceof Bitmap);
        // the start, as the calling app, shows what it got
        assertTrue(mRun.host.screen(), mRun.host.screen().contains("result to the calling app: RESULT_OK, data=a bitmap of "));
    }

    /** The start's `am start` words give the caller's file (--eu); the start shows the result it gets, and back cancels. */
    @Test
    public void theStartShowsTheResultOfUseAndOfBack() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eu.jpg");
        // The --eu word puts the output URI in as a Uri extra, as the am start command would.
        shootAndUse(AppHost.parseIntent("-a android.media.action.IMAGE_CAPTURE --eu output " + Uri.fromFile(out)));
        assertTrue(mRun.host.screen(), mRun.host.screen().contains(
                "result to the calling app: RESULT_OK, output " + Uri.fromFile(out) + ": " + out.length() + " bytes"));
        // Closed before the second run; mRun then holds the new run, so tearDown closes that one.
        mRun.close();

        mRun = CameraRun.start(AppHost.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
        mRun.host.back();
        mRun.host.back();
        // Leaving without a shot answers RESULT_CANCELED to the caller.
        assertTrue(mRun.host.screen(), mRun.host.screen().contains("result to the calling app: RESULT_CANCELED"));
    }

    @Test
    public void theKeyCaptureUsesTheAskedCameraAndAnswersByBroadcast() {
        Intent intent = new Intent(MiKeyCameraMainActivity.ACTION_CAMERA360_IMAGE_CAPTURE)
                .putExtra(MiKeyCameraMainActivity.CAMERA_FACING, 1);
        Activity camera = shootAndUse(intent);
        assertTrue(camera instanceof MiKeyCameraMainActivity);
        assertEquals(1, CameraSettingModel.instance().getCameraId());
        boolean answered = false;
        // The answer may be any of the broadcasts sent; one with the return action and a "data"
        // extra is enough.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            answered |= MiKeyCameraMainActivity.ACTION_CAMERA360_IMAGE_CAPTURE_RET.equals(sent.getAction())
                    && sent.getParcelableExtra("data") != null;
        }
        assertTrue(answered);
    }
}
