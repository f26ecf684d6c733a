/*
 * Tests that start the whole app through CameraRun and drive the video camera with presses, taps
 * and simulated time (host.advance). Each test then checks the results in the save directory, the
 * media store, the sandbox database, broadcast intents and the views. setUp clears the sandbox
 * tables and commits video mode with the timer off before any run starts, so startVideo lands on
 * PGVideoFragment. tearDown closes the run and restores effect mode, timer off and shutter volume
 * keys, because the settings singleton outlives the test. freeSpace fakes the storage volume's
 * free space through ShadowStatFs.
 */
package com.renbenix.camera360.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.camera360.video.settings.VideoSettingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.activity.CameraRun;

/** Recording a video in the camera's video mode, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PGVideoFragmentTest {

    /**
     * Block size in bytes that freeSpace uses to turn a byte count into StatFs block counts.
     */
    private static final int BLOCK = 4096;
    /**
     * Set by startVideo or directly by a test. tearDown closes it unless the test has already
     * closed it and set it to null.
     */
    private CameraRun mRun;

    @Before
    public void setUp() throws Exception {
        // the sandbox database stays open on the first test's card: an earlier test's clip is no newer one
        SandBoxSql.getInstance().delete("photoproject", null, null);
        // A null where clause deletes every row of each table.
        SandBoxSql.getInstance().delete("videoInfo", null, null);
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_VIDEO);
        // With the timer off, the shutter starts recording at once; theTimerStartsTheRecording
        // turns the timer on itself.
        CameraBusinessSettingModel.instance().setTimerSwitchState(false);
        CameraBusinessSettingModel.instance().setTimerIndex(0);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @After
    public void tearDown() {
        // Null when shortClipsAreRefusedOrDeleted has already closed the run itself.
        if (mRun != null) {
            mRun.close();
        }
        // The settings model outlives the test: the next one starts in the effect mode, timer off.
        CameraBusinessSettingModel settings = CameraBusinessSettingModel.instance();
        settings.setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        settings.setTimerSwitchState(false);
        // Undoes theControlsReachTheCamera, which sets the volume keys to zoom.
        settings.setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.SHOT);
        settings.commitAllChange();
    }

    /** The phone's storage (the volume that holds the external directories) with that many bytes free. */
    private static void freeSpace(long bytes) {
        // The parent of the external storage directory, the volume that holds it.
        File volume = Environment.getExternalStorageDirectory().getParentFile();
        // Integer division drops the remainder: 40,000,000 / 4096 gives 9765 blocks, 39,997,440
        // bytes.
        int blocks = (int) (bytes / BLOCK);
        // Registered as total = twice the free count, with free and available blocks equal.
        ShadowStatFs.registerStats(volume, blocks * 2, blocks, blocks);
    }

    private CameraRun startVideo() {
        mRun = CameraRun.start();
        // Holds only because setUp committed video mode before the start.
        assertTrue(mRun.camera() instanceof PGVideoFragment);
        return mRun;
    }

    /**
     * Lists the video save directory from VideoBussinessSettingModel, keeping names that end with
     * the suffix. It returns an empty list when listFiles gives null, for example when the
     * directory does not exist yet.
     */
    private static List<File> saved(String suffix) {
        List<File> list = new ArrayList<File>();
        File[] files = new File(VideoBussinessSettingModel.instance().getVideoSavePath()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(suffix)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Every row and column of external video; callers must close the cursor.
     */
    private static Cursor videoRows() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    }

    /**
     * Recording is judged by whether the recording_time view is shown.
     */
    private boolean recording() {
        return mRun.shown("recording_time");
    }

    /** Shutter, three seconds, shutter: the clip, its media store row, sandbox row and thumbnail. */
    @Test
    public void recordsAVideoWithItsRowsAndThumbnail() throws Exception {
        startVideo();
        mRun.press("shutter_btn");
        assertTrue(recording());
        // The extra 500 ms keeps the clock safely past three seconds, so it reads 00:03.
        mRun.host.advance(3500);
        assertEquals("00:03", ((TextView) mRun.host.find("recording_time")).getText().toString());
        mRun.press("shutter_btn");
        assertFalse(recording());
        final SandBoxSql sql = SandBoxSql.getInstance();
        // Waits up to 60 s for the sandbox's last taken time to be set and for its thumb file to
        // exist on disk.
        assertTrue("the first frame is stored", mRun.host.waitFor(60000, () -> {
            long t = sql.getLastPhotoTakenTime();
            return t > 0 && new File(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, t)).exists();
        }));

        List<File> clips = saved(".mp4");
        assertEquals(1, clips.size());
        File clip = clips.get(0);
        // Expects VID_, eight digits, an underscore, six digits and .mp4; the name is also the
        // failure message.
        assertTrue(clip.getName(), clip.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(clip.length() > 0);

        Cursor c = videoRows();
        assertTrue(c.moveToFirst());
        assertEquals(clip.getAbsolutePath(), c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
        assertEquals("video/mp4", c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
        assertEquals(clip.length(), c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE)));
        // The duration is checked as a lower bound, at least the 3000 ms recorded.
        assertTrue(c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION)) >= 3000);
        // Kept so the NEW_VIDEO broadcast can be matched to this row.
        long rowId = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
        c.close();

        // The sandbox's last taken time is the key that getVideoPath looks the clip up by.
        long takenTime = sql.getLastPhotoTakenTime();
        assertEquals(clip.getAbsolutePath(), sql.getVideoPath(takenTime));
        Intent newVideo = null;
        // Keeps the last NEW_VIDEO intent if more than one was sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.hardware.action.NEW_VIDEO".equals(i.getAction())) {
                newVideo = i;
            }
        }
        assertNotNull(newVideo);
        // The broadcast's URI must end with the media store row id.
        assertEquals(rowId, Long.parseLong(newVideo.getData().getLastPathSegment()));
        ThumbnailView thumb = (ThumbnailView) mRun.host.find("thumbnail");
        assertTrue(thumb.isShown());
        assertNotNull("the button shows the first frame", thumb.getForegroundView().getDrawable());

        // a second clip gets its own row too
        mRun.press("shutter_btn");
        mRun.host.advance(3500);
        mRun.press("shutter_btn");
        c = videoRows();
        // Two rows mean the second clip was added without replacing the first.
        assertEquals(2, c.getCount());
        c.close();
    }

    /** Under 50 MB free the shutter only tells why; nothing records. */
    @Test
    public void lowSpaceRefusesToRecord() {
        startVideo();
        // 40 MB, below the 50 MB limit; see freeSpace for the block arithmetic.
        freeSpace(40 * 1000 * 1000);
        mRun.press("shutter_btn");
        assertFalse(recording());
        assertEquals(RuntimeEnvironment.getApplication().getString(mineRio.Android.Camera360.R.string.spaceIsLow_content),
                mRun.host.toast());
        // The refusal must leave no file behind, not even an empty one.
        assertTrue(saved(".mp4").isEmpty());
    }

    /** Stop is refused under 2.5 s; a clip under 2 s when the app is left is deleted, with no row. */
    @Test
    public void shortClipsAreRefusedOrDeleted() {
        startVideo();
        mRun.press("shutter_btn");
        // One second is under the 2.5 s that stop requires.
        mRun.host.advance(1000);
        mRun.press("shutter_btn");
        assertTrue("still recording", recording());
        assertEquals(RuntimeEnvironment.getApplication().getString(mineRio.Android.Camera360.R.string.video_record_time_too_short),
                mRun.host.toast());
        // The file already exists while recording, so one .mp4 is there before the app is left.
        assertEquals(1, saved(".mp4").size());
        // Leaving the app with a clip under 2 s must delete it; the field is nulled so tearDown
        // does not close the run twice.
        mRun.close();
        mRun = null;
        assertTrue("the short clip is deleted", saved(".mp4").isEmpty());
        Cursor c = videoRows();
        assertEquals(0, c.getCount());
        c.close();
    }

    /** With the timer on, recording starts when the count-down ends. */
    @Test
    public void theTimerStartsTheRecording() {
        startVideo();
        mRun.host.tap("btn_other_setting");
        // Tapping the menu's timer item turns the timer on, as the next line checks.
        mRun.host.tap("video_camera_timer");
        assertTrue(CameraBusinessSettingModel.instance().getTimerSwitchState());
        // The count-down length is read from the settings, so the test does not depend on its
        // value.
        int seconds = CameraBusinessSettingModel.instance().getTimerShotLimit();
        mRun.host.tap("btn_other_setting");
        mRun.press("shutter_btn");
        assertTrue("the count-down shows", mRun.shown("timer_rotate_view"));
        // One second into the count-down, recording has not started.
        mRun.host.advance(1000);
        assertFalse(recording());
        // Total elapsed is seconds + 1, past the count-down's end.
        mRun.host.advance(seconds * 1000L);
        assertTrue(recording());
        mRun.host.advance(3000);
        mRun.press("shutter_btn");
        assertEquals(1, saved(".mp4").size());
    }

    /** Zoom (volume keys set to zoom), flash, quality and the camera switch reach the camera and the recorder's profile. */
    @Test
    public void theControlsReachTheCamera() {
        startVideo();
        // Volume keys become zoom keys; tearDown restores SHOT.
        CameraBusinessSettingModel.instance().setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.ZOOM);
        mRun.host.key(KeyEvent.KEYCODE_VOLUME_UP);
        // One volume-up press is expected to set the zoom parameter to 2.
        assertEquals(2, CameraManager.instance().getCamera().getParameters().getZoom());

        mRun.host.tap("btn_flash_mode");
        assertTrue(mRun.shown("pop_flash_mode"));
        ListView flashModes = (ListView) mRun.host.find("list_flash_mode");
        // Only rows currently laid out are searched (getChildCount), and the row labelled Torch is
        // clicked with its own view and id.
        for (int i = 0; i < flashModes.getChildCount(); i++) {
            View row = flashModes.getChildAt(i);
            if ("Torch".equals(((TextView) row.findViewById(mineRio.Android.Camera360.R.id.tv_flashmode)).getText().toString())) {
                flashModes.performItemClick(row, i, flashModes.getItemIdAtPosition(i));
            }
        }
        mRun.host.idle();
        assertEquals("torch", CameraManager.instance().getCamera().getParameters().getFlashMode());

        // The profile's quality before the tap is kept to show that the quality item changes it.
        int quality = VideoSettingModel.instance().getVideoProfile().quality;
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("video_quality");
        int next = VideoSettingModel.instance().getVideoProfile().quality;
        assertTrue(quality != next);
        android.hardware.Camera.Size preview = CameraManager.instance().getCamera().getParameters().getPreviewSize();
        // The preview width must follow the new profile's frame width.
        assertEquals(VideoSettingModel.instance().getVideoProfile().videoFrameWidth, preview.width);

        mRun.host.tap("btn_switch_camera");
        // settle gives the camera time to reopen after each switch.
        mRun.host.settle(300);
        assertTrue(CameraManager.instance().isFrontCamera());
        mRun.host.tap("btn_switch_camera");
        mRun.host.settle(300);
        assertFalse(CameraManager.instance().isFrontCamera());
    }

    /** From the photo camera to video mode: a snapshot while recording is saved as a picture beside the clip. */
    @Test
    public void aSnapshotWhileRecordingIsSaved() {
        // The test starts in effect mode to prove that the store can switch the running camera to
        // video.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
        mRun = CameraRun.start();
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("layout_setting_camera_store");
        assertTrue(mRun.host.top() instanceof CameraStoreActiviry);
        // Called with the store activity on top, as the store's Use does.
        CameraMainActivity.startActivityFromStore(mRun.host.top(), CameraModeTable.CAMERA_MODE_VIDEO);
        mRun.host.settle(300);
        assertTrue(mRun.camera() instanceof PGVideoFragment);
        // Counts pictures already present, so only a new .jpg counts as the snapshot.
        int before = saved(".jpg").size();
        mRun.press("shutter_btn");
        // The snapshot button is expected only while recording.
        assertTrue(mRun.shown("btn_snapshot"));
        mRun.host.tap("btn_snapshot");
        assertTrue(mRun.host.waitFor(60000, () -> saved(".jpg").size() > before));
        mRun.host.advance(3000);
        mRun.press("shutter_btn");
        // One clip: the snapshot did not stop or split the recording.
        assertEquals(1, saved(".mp4").size());
    }

    /** The thumbnail opens the gallery; the menu opens the store and my center. */
    @Test
    public void galleryStoreAndMyCenterOpen() {
        startVideo();
        mRun.host.tap("thumbnail");
        assertTrue(mRun.host.top() instanceof GalleryActivity);
        mRun.host.back();
        // settle lets the camera come back before the menu is opened again.
        mRun.host.settle(300);
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("video_goto_camera_store");
        assertTrue(mRun.host.top() instanceof CameraStoreActiviry);
        mRun.host.back();
        mRun.host.settle(300);
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("video_goto_set_my_center");
        assertTrue(mRun.host.top() instanceof PersonalCenterActivity);
    }
}
