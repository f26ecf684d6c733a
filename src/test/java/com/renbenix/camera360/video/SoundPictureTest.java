/*
 * Each test starts the camera in sound mode, lets simulated time pass so the recorder collects
 * one-second PCM buffers, and then checks what the recorder, the saved JPEG with its sandbox copy,
 * and the gallery do with that sound. setUp writes and commits sound mode before any test starts
 * the camera. record() paces every test: it steps the host clock until a new newest buffer
 * appears. tearDown stops the recorder and closes the run before it restores effect mode, so later
 * tests do not start in sound mode.
 */
package com.renbenix.camera360.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.renbenix.album.views.GLBaseView;
import com.renbenix.android.exception.InitializeException;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.PhotoPage;
import com.renbenix.camera360.gallery.ui.GLRootView;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import mineRio.Android.Camera360.activity.CameraRun;

/** A sound picture, from the camera's sound mode to its playback on the photo page. */
@RunWith(RobolectricTestRunner.class)
public class SoundPictureTest {

    /**
     * The running camera screen. It stays null until a test starts it, which is why tearDown
     * checks it first.
     */
    private CameraRun mRun;

    @Before
    public void setUp() {
        // The mode is committed here, before the test body calls CameraRun.start, so the camera
        // opens in sound mode.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_SOUND);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @After
    public void tearDown() {
        // The recorder is stopped whether or not the test got as far as starting the camera.
        RecMicToMp3.getInstance().stopRecording();
        if (mRun != null) {
            mRun.close();
        }
        // Effect mode is committed back so the stored setting does not carry sound mode into other
        // tests.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /** Lets the microphone give that many more seconds of sound (each second it hears is a new one). */
    private void record(int seconds) {
        // Each pass takes the newest one-second buffer, then steps the clock 1000 ms at a time,
        // for up to 60000 ms, until a buffer exists and its content differs from that snapshot.
        for (int i = 0; i < seconds; i++) {
            final List<short[]> before = RecMicToMp3.getInstance().getPcmAudioData(1);
            assertTrue(mRun.host.waitFor(60000, () -> {
                mRun.host.advance(1000);
                List<short[]> now = RecMicToMp3.getInstance().getPcmAudioData(1);
                // An empty snapshot accepts any first buffer; otherwise the arrays are compared by
                // content with Arrays.equals, not by reference.
                return !now.isEmpty() && (before.isEmpty() || !Arrays.equals(before.get(0), now.get(0)));
            }));
        }
    }

    /** Sound mode, shutter: the JPEG carries the last seconds as MP3, the photo page plays them. */
    @Test
    public void aSoundPictureIsSavedAndPlayedBack() throws Exception {
        // Because setUp chose sound mode, starting the camera is expected to start the recorder
        // already, as the next line asserts.
        mRun = CameraRun.start();
        assertTrue(RecMicToMp3.getInstance().isRecording());
        // Six seconds are recorded, one more than the five a picture keeps, so the buffer holds
        // more than gets saved.
        record(6);
        mRun.press("shutter_btn");
        final File dir = new File(CameraBusinessSettingModel.instance().getPictureSavePath());
        final RichPictureInterface rich = new RichPictureInterface();
        // The save can finish after the shutter press. So this polls until the folder holds
        // exactly one file whose rich-picture reader finds at least one audio block.
        assertTrue(mRun.host.waitFor(60000, () -> {
            File[] files = dir.listFiles();
            if (files == null || files.length != 1) {
                return false;
            }
            List<AudioInfo> audios = rich.getAudioInfosFromFile(files[0].getPath());
            return audios != null && !audios.isEmpty();
        }));
        AudioInfo audio = rich.getAudioInfosFromFile(dir.listFiles()[0].getPath()).get(0);
        assertEquals(RichPictureInterface.PGSOUND_AUDIO_TYPE_MP3, audio.getFormatType());
        // The audio block's uuid must be 16 bytes long.
        assertEquals(16, audio.getUuid().length);
        // The sandbox of the last photo taken holds sound.mp3, which must match the embedded MP3
        // byte for byte, and sound.pcm. At a rate of 16000 samples per second, five seconds of
        // 16-bit mono is 5 × 2 × 16000 = 160000 bytes.
        File sandbox = new File(SandBoxModel.getSandBoxDir(SandBoxSql.getInstance().getLastPhotoTakenTime()));
        assertArrayEquals(Files.readAllBytes(new File(sandbox, "sound.mp3").toPath()), audio.getData());
        // five seconds of 16-bit mono at the recorder's rate were kept, not all that was heard
        assertEquals(5L * 2 * RecMicToMp3.getInstance().getmSampleRate(), new File(sandbox, "sound.pcm").length());

        // The thumbnail opens the gallery, and settling lets it reach the top before top() fetches
        // it.
        mRun.host.tap("thumbnail");
        mRun.host.settle(1000);
        GalleryActivity gallery = mRun.host.top(GalleryActivity.class);
        // the cloud album's tip lies over the first row: the user closes it to reach the photo
        mRun.host.tap("top_tip_cancel");
        tapFirstPhoto();
        mRun.host.settle(1000);
        // Opening the photo must make the photo page the top state and start the MP3 player.
        assertTrue(gallery.getStateManager().getTopState() instanceof PhotoPage);
        assertEquals(RecMicToMp3.Mp3PlayerState.STARTED, RecMicToMp3.getInstance().getMp3PlayerState());
    }

    /**
     * The microphone keeps the last ten seconds; a picture asks for five, or for five when it asks
     * out of range. Leaving the mode and coming straight back starts a new recording.
     */
    @Test
    public void theRecorderKeepsTheLastSeconds() throws Exception {
        mRun = CameraRun.start();
        // Thirteen seconds is more than the ten kept, so the oldest buffers have been dropped by
        // the time of the checks.
        record(13);
        RecMicToMp3 rec = RecMicToMp3.getInstance();
        List<short[]> all = rec.getPcmAudioData(10);
        assertEquals(10, all.size());
        // The shorter list ends with the newest buffer: last.get(0) is all.get(7) and last.get(2)
        // is all.get(9).
        List<short[]> last = rec.getPcmAudioData(3);
        assertEquals(3, last.size());
        assertArrayEquals(all.get(9), last.get(2));
        assertArrayEquals(all.get(7), last.get(0));
        // Requests for 11 or 0 seconds fall back to five buffers.
        assertEquals(5, rec.getPcmAudioData(11).size());
        assertEquals(5, rec.getPcmAudioData(0).size());

        // The stop and restart run on a daemon thread, so a start that blocks makes join(5000)
        // return and isAlive fail instead of hanging the test. An InitializeException ends that
        // thread with an AssertionError.
        Thread leaveAndReturn = new Thread(() -> {
            rec.stopRecording();
            try {
                rec.startRecording();
            } catch (InitializeException e) {
                throw new AssertionError(e);
            }
        });
        leaveAndReturn.setDaemon(true);
        leaveAndReturn.start();
        leaveAndReturn.join(5000);
        assertFalse("the new recording waits for the old one to end, and starts", leaveAndReturn.isAlive());
        assertTrue(rec.isRecording());
        record(1);
        // One second after the restart only one buffer exists, so the restart threw away the
        // earlier thirteen seconds.
        assertEquals(1, rec.getPcmAudioData(5).size());
    }

    /**
     * Maps slot 0 to window coordinates. It adds the slot view's bounds within the content pane,
     * subtracts its scroll, and adds the root view's window position. For example, bounds top 100,
     * slot centre (90, 90), scroll 0 and root at (0, 50) give a touch at (90, 240).
     */
    private void tapFirstPhoto() {
        GLRootView root = (GLRootView) mRun.host.find("gl_root_view");
        GLBaseView pane = root.getContentPane();
        SlotView slots = slots(pane);
        Rect b = new Rect();
        pane.getBoundsOf(slots, b);
        Rect r = slots.getSlotRect(0);
        float x = b.left + r.centerX();
        // The slot rectangle lies in scrolled content space, so the current scrollY is taken off.
        float y = b.top + r.centerY() - slots.getScrollY();
        int[] at = new int[2];
        root.getLocationInWindow(at);
        mRun.host.touch(at[0] + x, at[1] + y, false);
        mRun.host.advance(200);
    }

    /**
     * A depth-first search that returns the first SlotView in component order. The pane itself
     * counts as a match, and the search returns null when the tree has none.
     */
    private static SlotView slots(GLBaseView v) {
        if (v instanceof SlotView) {
            return (SlotView) v;
        }
        for (int i = 0; i < v.getComponentCount(); i++) {
            SlotView s = slots(v.getComponent(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }
}
