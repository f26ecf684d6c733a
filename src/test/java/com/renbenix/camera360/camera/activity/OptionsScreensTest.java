/*
 * Walks the settings screens through an app host. It covers the toggles on the picture and camera
 * pages, the preview-turn choice, the about pages, the hidden-albums page with its show and delete
 * actions, the preview-turn adjuster and the sensor check. Every test sets mHost, through open()
 * or directly, so tearDown can finish the whole activity stack it built. The album tests first
 * write a small file into a DCIM folder, insert it into the media store and mark that folder
 * hidden, so the page has exactly one album to show.
 */
package com.renbenix.camera360.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.renbenix.camera360.adjustOrientation.AdjustOrientationActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class OptionsScreensTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        // Finishes every activity the test opened, then idles, so they are torn down before the
        // next test starts.
        for (Activity a : mHost.stack()) {
            a.finish();
        }
        mHost.idle();
    }

    private AppHost open(Class<? extends Activity> screen) {
        mHost = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return mHost;
    }

    @Test
    public void settingsReachTheirPagesAndKeepTheChoices() {
        AppHost host = open(OptionsSettings.class);
        // Reads the current state first, so the toggle check holds whatever the stored value was.
        boolean keepOriginal = CameraBusinessSettingModel.instance().getSaveOrgPicState();
        host.tap("option_item_picture_more");
        assertTrue(host.top() instanceof OptionsPictures);
        host.tap("option_item_picture_save_org");
        host.back();
        assertTrue(host.top() instanceof OptionsSettings);
        // The choice made on the sub-page is read back through the shared settings model after
        // going back.
        assertEquals(!keepOriginal, CameraBusinessSettingModel.instance().getSaveOrgPicState());
        boolean sound = CameraBusinessSettingModel.instance().getSoundState();
        host.tap("option_item_camera_more");
        assertTrue(host.top() instanceof OptionsCameras);
        host.tap("option_item_camera_sound");
        host.back();
        assertEquals(!sound, CameraBusinessSettingModel.instance().getSoundState());
        // the settings model outlives the test: put the choices back
        CameraBusinessSettingModel.instance().putString("pref_camera_saveorg_key", keepOriginal ? "on" : "off");
        CameraBusinessSettingModel.instance().setSoundState(sound);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /** Back with the preview turn's choice open closes the choice and leaves the settings. */
    @Test
    public void backClosesTheDialogAndLeavesItsScreen() {
        AppHost host = open(OptionsSettings.class);
        host.tap("option_item_other_adjust_preview");
        // The latest dialog is the one the tap just opened.
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // One back only closes the choice: the settings screen stays on top and is not finishing.
        host.back();
        assertFalse(choice.isShowing());
        assertTrue(host.top() instanceof OptionsSettings);
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void aboutReachesTheAgreementAndTheThanks() {
        AppHost host = open(OptionsAbouts.class);
        host.tap("option_item_about_service_agreements_cloud");
        assertTrue(host.top() instanceof OptionsCloudService);
        host.back();
        host.tap("option_item_about_thanks");
        assertTrue(host.top() instanceof OptionsThanks);
    }

    /** A picture in a folder of the device's storage, scanned into the media store. */
    private static java.io.File pictureIn(String folder) throws Exception {
        return pictureIn(folder, "a.jpg");
    }

    private static java.io.File pictureIn(String folder, String name) throws Exception {
        // Boots the app host before external storage and the content resolver are used.
        AppHost.boot();
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
        picture.getParentFile().mkdirs();
        // Only the path matters to the album page; the three bytes are arbitrary content.
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, picture.lastModified());
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The hide list is JSON whose "hidelist" holds folder paths; it is replaced with just this
        // picture's folder.
        CameraBusinessSettingModel.instance().setHideAlbumList("{\"hidelist\":[\"" + picture.getParent() + "\"]}");
        return picture;
    }

    /** The hidden albums page, with the album's row checked. */
    private AppHost openWithChecked(String album) {
        AppHost host = open(OptionsAlbum.class);
        // Gives the page time to list its albums before the row is tapped.
        host.settle(500);
        host.tapText(album);
        return host;
    }

    private static int rowsIn(java.io.File folder) {
        // The "/%" pattern counts rows whose path lies anywhere under the folder, and not the
        // folder's own path.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Images.Media.DATA + " LIKE ?", new String[]{folder.getAbsolutePath() + "/%"}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aHiddenAlbumShowsAgain() throws Exception {
        java.io.File picture = pictureIn("Hidden");
        AppHost host = openWithChecked("Hidden");
        // Showing the album again empties the hide list, but the file and its media row stay.
        host.tap("picture_setting_albumset_show");
        assertEquals("{\"hidelist\":[]}", CameraBusinessSettingModel.instance().getHideAlbumList());
        assertTrue(host.find("empty_album_view").isShown());
        assertTrue("shown again, not deleted", picture.exists());
        assertEquals(1, rowsIn(picture.getParentFile()));
    }

    /** A hidden folder whose picture is a .jpeg is listed on the page and stays hidden. */
    @Test
    public void aHiddenJpegAlbumStaysListedAndHidden() throws Exception {
        java.io.File picture = pictureIn("Jpegs", "a.jpeg");
        AppHost host = open(OptionsAlbum.class);
        host.settle(500);
        // The quoted name in the screen dump shows the folder is listed as an album.
        assertTrue("the folder is listed:\n" + host.screen(), host.screen().contains("\"Jpegs\""));
        // Opening the page leaves the hide list as it was, so the folder stays hidden.
        assertEquals("{\"hidelist\":[\"" + picture.getParent() + "\"]}", CameraBusinessSettingModel.instance().getHideAlbumList());
    }

    @Test
    public void aDeletedHiddenAlbumLeavesDiskAndList() throws Exception {
        java.io.File picture = pictureIn("Secret");
        AppHost host = openWithChecked("Secret");
        host.tap("picture_setting_albumset_delete");
        host.tapText("OK");
        // The delete works in the background; the empty view appearing marks its end.
        host.waitFor(20000, () -> host.find("empty_album_view").isShown());
        assertEquals("{\"hidelist\":[]}", CameraBusinessSettingModel.instance().getHideAlbumList());
        // Deleting removes the folder from disk, and its rows from the media store.
        assertFalse("the folder is gone", picture.getParentFile().exists());
        assertEquals(0, rowsIn(picture.getParentFile()));
    }

    /** While the delete works on the album, the list's adapter holds the rows that the list was told of. */
    @Test
    public void theListKeepsItsRowsWhileAHiddenAlbumIsDeleted() throws Exception {
        pictureIn("Busy");
        AppHost host = openWithChecked("Busy");
        host.tap("picture_setting_albumset_delete");
        java.util.concurrent.CountDownLatch deleting = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // With a null handler, onChange runs on the thread that sends the change, so the delete's
        // worker blocks here.
        android.database.ContentObserver hold = new android.database.ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // the delete's worker tells of the album's media store rows: it waits here
                deleting.countDown();
                try {
                    // Waits at most 20 s, so the worker is released even if the test never counts
                    // down.
                    done.await(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Descendants are included, so changes to any image row reach the observer.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, hold);
        try {
            host.tapText("OK");
            assertTrue(deleting.await(20, java.util.concurrent.TimeUnit.SECONDS));
            android.widget.ListView list = (android.widget.ListView) host.find("list_goods");
            // While the worker is held mid-delete, the count the list knows must equal its
            // adapter's count.
            assertEquals(list.getCount(), list.getAdapter().getCount());
        } finally {
            // Releases the worker and removes the observer even if an assertion failed, so the
            // delete can finish.
            done.countDown();
            RuntimeEnvironment.getApplication().getContentResolver().unregisterContentObserver(hold);
        }
        assertTrue(host.waitFor(20000, () -> host.find("empty_album_view").isShown()));
    }

    @Test
    public void aPreviewTurnIsSavedForTheCamera() {
        // Adjusts the preview turn of camera 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdjustOrientationActivity.class)
                .putExtra(AdjustOrientationActivity.BUNDLE_KEY_ADJUST_TYPE, "adjust_preview")
                .putExtra(AdjustOrientationActivity.BUNDLE_KEY_ADJUST_CAMERA_ID, 0);
        mHost = AppHost.start(intent);
        Activity adjust = mHost.top();
        // Tapping fail once and then success saves 180 as the back camera's preview degree.
        mHost.tap("btn_adjust_fail");
        mHost.tap("btn_adjust_success");
        assertTrue(adjust.isFinishing() || adjust.isDestroyed());
        assertEquals(180, CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree());
    }

    @Test
    public void theSensorCheckMeasuresTheShake() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The check needs an accelerometer to listen to.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppHost host = open(SensorCheckActivity.class);
        Activity check = host.top();
        host.advance(1000);
        for (int i = 0; i < 5; i++) {
            // Each event has three values: x, y and z.
            SensorEvent e = ReflectionHelpers.callConstructor(SensorEvent.class, ReflectionHelpers.ClassParameter.from(int.class, 3));
            // x goes 0, 0.05, 0, 0.05, 0 across the five events and z holds 9.8, giving a small
            // shake while lying flat.
            e.values[0] = (i % 2) * 0.05f;
            e.values[2] = 9.8f;
            shadowOf(manager).sendSensorEventToListeners(e);
        }
        // Advances 9 s more, 10 s since the screen opened, after which the check must have
        // finished with result code 103.
        host.advance(9000);
        assertTrue(check.isFinishing() || check.isDestroyed());
        assertEquals(103, shadowOf(check).getResultCode());
    }
}
