/*
 * Drives the main camera screen end to end under Robolectric. Each test starts the app through
 * CameraRun (or an AppHost first, for the guide), then taps views by id name, presses keys and
 * moves the clock. It then checks the camera fragment, the settings models, the save folder, the
 * sandbox database and the media store. The settings models keep their values from test to test,
 * so several tests set back what they changed. tearDown closes the run, clears the camera view
 * property and restores the effect mode. Timed behaviour (volume-key delay, timer, screen saver,
 * double back) is checked by advancing the clock in measured steps.
 */
package mineRio.Android.Camera360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.renbenix.camera360.camera.activity.AppScreenSaver;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.EffectSelectFragment2;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.controller.SceneSelectFragment;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.gallery.GalleryActivity;
import host.DeviceCameraShadow;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.video.PGVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AppHost;

import mineRio.Android.Camera360.R;

@RunWith(RobolectricTestRunner.class)
public class CameraMainActivityTest {

    /**
     * Set by each test that starts a CameraRun; tearDown closes it.
     */
    private CameraRun mRun;

    @After
    public void tearDown() {
        if (mRun != null) {
            mRun.close();
        }
        // The front-camera test points this property at a picture file; clearing it means later
        // tests don't get that picture.
        System.clearProperty(DeviceCameraShadow.VIEW);
        // The settings model outlives the test: the next one starts in the effect mode again.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    private static File[] savedPictures() {
        // listFiles returns null when the folder doesn't exist or isn't a folder. Mapping that to
        // an empty array lets the tests compare counts before and after a shot even on a first
        // save.
        File[] files = new File(CameraBusinessSettingModel.instance().getPictureSavePath()).listFiles();
        return files == null ? new File[0] : files;
    }

    /** The picture saved in this test (written under a .tmp name first), or null. */
    private static File savedJpeg() {
        // The suffix test skips files still under their .tmp name. With several JPEGs the first in
        // listFiles order is returned, an order the platform doesn't fix.
        for (File f : savedPictures()) {
            if (f.getName().endsWith(".jpg")) {
                return f;
            }
        }
        return null;
    }

    /** The first start shows the guide; leaving it puts the camera in camera_container. */
    @Test
    public void firstStartShowsTheGuideThenTheCamera() {
        // A fresh install: no version recorded yet.
        CameraBusinessSettingModel.instance().setVersionCode(-1);
        // Committed before the start so the launch reads -1 as the recorded version.
        CameraBusinessSettingModel.instance().commitAllChange();
        AppHost host = AppHost.start();
        host.settle(300);
        assertNotNull("the guide shows on a first run", host.find("guide_skip"));
        // The run is built on the host that already shows the guide; once it is built, the camera
        // fragment is expected and the skip button gone.
        mRun = CameraRun.start(host);
        assertTrue(mRun.camera() instanceof PGCameraFragment);
        assertNull(mRun.host.find("guide_skip"));
        mRun.host.settle(500);
        // Closing and starting a fresh run checks that the first launch recorded its version: the
        // second launch skips the guide.
        mRun.close();
        mRun = CameraRun.start();
        assertNull("the guide shows once", mRun.host.find("guide_skip"));
    }

    /** Shutter, preview, save: a JPEG in the save folder and a sandbox entry. */
    @Test
    public void shutterThenSaveKeepsTheJpeg() throws Exception {
        // the picture alone, without a copy of the original
        CameraBusinessSettingModel.instance().putString("pref_camera_saveorg_key", "off");
        CameraBusinessSettingModel.instance().commitAllChange();
        mRun = CameraRun.start();
        // Counted before the shot, so pictures left by earlier tests don't upset the comparison.
        int before = savedPictures().length;
        mRun.press("shutter_btn");
        mRun.host.settle(500);
        assertTrue("the preview shows the picture", mRun.shown("btn_save"));
        mRun.host.tap("btn_save");
        // Saving isn't finished when the tap returns; the test waits up to 60000 ms for the folder
        // count to grow.
        mRun.host.waitFor(60000, () -> savedPictures().length > before);
        assertEquals(before + 1, savedPictures().length);
        assertTrue(SandBoxSql.getInstance().getLastPhotoTakenTime() > 0);
        mRun.host.settle(500);
        // Rows are matched by path prefix, the save path followed by %, so every row under the
        // save folder counts. That total must equal the file count, one new row for the new
        // picture.
        android.database.Cursor row = mRun.activity().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Images.Media.DATA + " LIKE ?", new String[]{CameraBusinessSettingModel.instance().getPictureSavePath() + "%"}, null);
        assertEquals("a media store row for the picture", before + 1, row.getCount());
        // The cursor is closed by hand; nothing else releases it.
        row.close();
        com.renbenix.camera360.camera.view.ThumbnailView thumb = (com.renbenix.camera360.camera.view.ThumbnailView) mRun.host.find("thumbnail");
        assertNotNull("the thumbnail shows the new picture", thumb.getForegroundView().getDrawable());
        assertFalse("back on the camera", mRun.shown("btn_save"));
    }

    /** A discarded picture leaves nothing behind. */
    @Test
    public void discardKeepsNothing() {
        mRun = CameraRun.start();
        int before = savedPictures().length;
        mRun.press("shutter_btn");
        mRun.host.settle(500);
        mRun.host.tap("btn_discard");
        mRun.host.settle(1500);
        assertEquals(before, savedPictures().length);
        assertFalse(mRun.shown("btn_save"));
    }

    /** A front-camera photo of a picture with a marked corner stands upright, mirrored as the preview shows it. */
    @Test
    public void frontCameraPhotoIsUpright() throws Exception {
        CameraBusinessSettingModel.instance().putString("pref_camera_saveorg_key", "off");
        CameraBusinessSettingModel.instance().commitAllChange();
        // A 300x400 portrait image, black in its 100x100 top-left square and white elsewhere.
        // Mirroring moves that mark to the top right, which is what assertMarkTopRight requires of
        // both the preview and the saved file.
        java.awt.image.BufferedImage marked = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                marked.setRGB(x, y, x < 100 && y < 100 ? 0x000000 : 0xFFFFFF);
            }
        }
        File view = File.createTempFile("marked-corner", ".png");
        view.deleteOnExit();
        javax.imageio.ImageIO.write(marked, "png", view);
        System.setProperty(DeviceCameraShadow.VIEW, view.getPath());
        mRun = CameraRun.start();
        // Camera id 1 is taken as the front camera; the switch is tapped only when another id is
        // active.
        if (CameraSettingModel.instance().getCameraId() != 1) {
            mRun.host.tap("btn_switch_camera");
            mRun.host.settle(300);
        }
        mRun.press("shutter_btn");
        // The effect image is the second child of img_view_container; its drawable is polled for
        // up to 20000 ms because it appears only after processing.
        android.widget.ImageView effect = (android.widget.ImageView) ((android.view.ViewGroup) mRun.host.find("img_view_container")).getChildAt(1);
        assertTrue(mRun.host.waitFor(20000, () -> effect.getDrawable() != null));
        android.graphics.Bitmap previewed = ((android.graphics.drawable.BitmapDrawable) effect.getDrawable()).getBitmap();
        // previewed::getPixel and photo::getRGB both fit IntBinaryOperator, (x, y) to a packed
        // ARGB int, so one check serves the Bitmap and the decoded JPEG.
        assertMarkTopRight("preview", previewed.getWidth(), previewed.getHeight(), previewed::getPixel);
        mRun.host.tap("btn_save");
        assertTrue(mRun.host.waitFor(60000, () -> savedJpeg() != null));
        java.awt.image.BufferedImage photo = javax.imageio.ImageIO.read(savedJpeg());
        assertMarkTopRight("file", photo.getWidth(), photo.getHeight(), photo::getRGB);
    }

    /** A portrait picture, white but for a dark mark at its top right. */
    private static void assertMarkTopRight(String what, int w, int h, java.util.function.IntBinaryOperator rgb) {
        // Only the low (blue) byte is compared, with a delta of 40 for JPEG noise. For 300x400:
        // (250, 50) must be dark, and (50, 50) and (250, 350) white.
        assertTrue(what + " portrait, as the view: " + w + "x" + h, h > w);
        assertEquals(what + ": the mark at the top right", 0, rgb.applyAsInt(w * 5 / 6, h / 8) & 0xFF, 40);
        assertEquals(what + ": white at the top left", 255, rgb.applyAsInt(w / 6, h / 8) & 0xFF, 40);
        assertEquals(what + ": white at the bottom right", 255, rgb.applyAsInt(w * 5 / 6, h * 7 / 8) & 0xFF, 40);
    }

    /** The preview's edit button hands the picture to the editor. */
    @Test
    public void editFromThePreviewOpensTheEditor() {
        mRun = CameraRun.start();
        mRun.press("shutter_btn");
        mRun.host.settle(500);
        assertTrue(mRun.shown("btn_effect_edit"));
        mRun.host.tap("btn_effect_edit");
        mRun.host.settle(500);
        // The top activity's toString is the failure message, naming what opened instead of the
        // editor.
        assertTrue(String.valueOf(mRun.host.top()), mRun.host.top() instanceof us.renbenix.androidsdk.pgedit.PGEditActivity);
    }

    /** With the volume keys set to shoot, a volume key takes the picture. */
    @Test
    public void volumeKeyShoots() {
        mRun = CameraRun.start();
        mRun.host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse("the shot waits out a second press", mRun.shown("btn_save"));
        // Moving the clock 250 ms lets the wait for a second key press run out; only then does the
        // shot and its preview follow.
        mRun.host.advance(250);
        mRun.host.settle(500);
        assertTrue(mRun.shown("btn_save"));
    }

    /** With touch-to-shoot on, a tap on the preview shoots; with the timer on, the shutter waits 3 s. */
    @Test
    public void aTapOrTheTimerShoots() {
        mRun = CameraRun.start();
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("touch_shot");
        // touch_shot toggles the setting; the same two taps further down turn it off again.
        assertTrue(CameraBusinessSettingModel.instance().getTouchScreenTakePic());
        // The first tap only closes the settings popup.
        mRun.press("tap_capture_tip_holder_view");
        assertFalse(mRun.shown("pop_other_setting"));
        assertFalse(mRun.shown("btn_save"));
        // The second tap, with the popup gone, reaches the preview and shoots.
        mRun.press("tap_capture_tip_holder_view");
        mRun.host.settle(500);
        assertTrue("the tap took a picture", mRun.shown("btn_save"));
        mRun.host.tap("btn_discard");
        mRun.host.settle(1500);
        mRun.host.tap("btn_other_setting");
        mRun.host.tap("touch_shot");
        assertFalse(CameraBusinessSettingModel.instance().getTouchScreenTakePic());
        mRun.host.tap("camera_timer");
        assertTrue(CameraBusinessSettingModel.instance().getTimerSwitchState());
        // 1000 ms in, no picture yet; another 3000 ms makes 4 s, past the 3 s countdown.
        mRun.press("shutter_btn");
        mRun.host.advance(1000);
        assertFalse("the timer still counts", mRun.shown("btn_save"));
        mRun.host.advance(3000);
        mRun.host.settle(500);
        assertTrue("the timer took a picture", mRun.shown("btn_save"));
        mRun.host.tap("btn_discard");
        mRun.host.settle(1500);
        // tearDown restores only the mode, so the timer's state and index are set back here.
        CameraBusinessSettingModel.instance().setTimerSwitchState(false);
        CameraBusinessSettingModel.instance().setTimerIndex(0);
    }

    /** A mode picked in the store switches the camera, its own fragment for video. */
    @Test
    public void modesFromTheStoreSwitchTheCamera() {
        mRun = CameraRun.start();
        // Effect is last, the mode tearDown also restores. Video must bring PGVideoFragment; every
        // other mode must show as the current mode of PGCameraFragment.
        String[] modes = {CameraModeTable.CAMERA_MODE_SKIN, CameraModeTable.CAMERA_MODE_SOUND, CameraModeTable.CAMERA_MODE_TILT_SHIFT,
                CameraModeTable.CAMERA_MODE_COLOR_SHIFT, CameraModeTable.CAMERA_MODE_SCENE, CameraModeTable.CAMERA_MODE_SMART,
                CameraModeTable.CAMERA_MODE_QR, CameraModeTable.CAMERA_MODE_VIDEO, CameraModeTable.CAMERA_MODE_EFFECT};
        for (String mode : modes) {
            // Each round opens the store on top of the camera and hands the store activity to the
            // static entry as its caller.
            mRun.activity().startActivity(new android.content.Intent(mRun.activity(), CameraStoreActiviry.class));
            mRun.host.idle();
            CameraMainActivity.startActivityFromStore(mRun.host.top(), mode);
            mRun.host.settle(300);
            assertEquals(mode, CameraBusinessSettingModel.instance().getCameraMode());
            if (mode.equals(CameraModeTable.CAMERA_MODE_VIDEO)) {
                assertTrue(mRun.camera() instanceof PGVideoFragment);
            } else {
                assertTrue(mRun.camera() instanceof PGCameraFragment);
                assertEquals(mode, ((PGCameraFragment) mRun.camera()).getCurrentMode());
            }
        }
    }

    /** A start in the remote-camera mode, with no camera joined in this run, opens the mode used before it. */
    @Test
    public void aStartInTheRemoteModeFallsBackToThePreviousMode() {
        // Skin is written before Sony, so skin is the mode used before the remote one; with no
        // remote camera joined, the start must open skin.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_SKIN);
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_SONY);
        CameraBusinessSettingModel.instance().commitAllChange();
        mRun = CameraRun.start();
        assertEquals(CameraModeTable.CAMERA_MODE_SKIN, ((PGCameraFragment) mRun.camera()).getCurrentMode());
    }

    /** The function button raises the effect panel; scene mode's the scenes; the fling the parameters. */
    @Test
    public void panelsShowFromTheCamera() {
        mRun = CameraRun.start();
        mRun.host.tap("function_btn");
        // Any fragment in the panel container counts here. The loop then looks for the effect
        // selector among all the manager's fragments, keeping the last match.
        assertTrue(mRun.fragmentIn(R.id.camera_panel_container) != null);
        EffectSelectFragment2 effects = null;
        for (android.support.v4.app.Fragment f : mRun.activity().getSupportFragmentManager().getFragments()) {
            if (f instanceof EffectSelectFragment2) {
                effects = (EffectSelectFragment2) f;
            }
        }
        assertNotNull(effects);
        assertTrue(mRun.shown("effect_type_select_view"));
        // The settle gives the panel time to close before its view is checked.
        mRun.host.back();
        mRun.host.settle(600);
        assertFalse("back closes the panel, not the camera", mRun.shown("effect_type_select_view"));
        assertTrue(mRun.host.top() instanceof CameraMainActivity);
        mRun.host.tap("btn_advance_param");
        assertTrue(mRun.shown("sector"));
        ((PGCameraFragment) mRun.camera()).changeMode(CameraModeTable.CAMERA_MODE_SCENE);
        mRun.host.tap("function_btn");
        mRun.host.settle(300);
        assertTrue(mRun.fragmentIn(R.id.camera_scene_container) instanceof SceneSelectFragment);
    }

    /** Dragging each advanced bar (ISO, white balance, exposure, sharpness) to its end sets the camera. */
    @Test
    public void advancedParametersReachTheCamera() {
        mRun = CameraRun.start();
        mRun.host.tap("btn_advance_param");
        assertTrue(mRun.shown("sector"));
        // Each pair maps a bar's id name to the camera-parameter key that must end up holding the
        // bar's last entry value.
        String[][] bars = {{"camera_adv_iso", "iso"}, {"camera_adv_white_balance", "whitebalance"},
                {"camera_adv_exposure", "exposure-compensation"}, {"camera_adv_sharpness", "sharpness"}};
        for (String[] bar : bars) {
            com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar seekBar =
                    (com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar) mRun.host.find(bar[0]);
            assertTrue(bar[0], seekBar.isShown());
            // The bar carries its ListPreference as a tag under camera_adv_tips_2; values are read
            // from it before and after the drag.
            com.renbenix.camera360.lib.camera.lib.parameters.ListPreference pref =
                    (com.renbenix.camera360.lib.camera.lib.parameters.ListPreference) seekBar.getTag(R.id.camera_adv_tips_2);
            String[] values = pref.getEntryValues();
            String last = values[values.length - 1];
            // The value mustn't start at the last entry, or reaching it would prove nothing.
            assertFalse(bar[0], last.equals(pref.getValue()));
            dragToEnd(seekBar);
            mRun.host.settle(300);
            assertEquals(bar[0], last, pref.getValue());
            assertEquals(bar[0], last, com.renbenix.camera360.lib.camera.lib.CameraManager.instance().getRealCameraInstance().getParameters().get(bar[1]));
        }
    }

    /**
     * Sends down at the bar's centre, then move and up at a point 98% of the way along the arc, on
     * its radius around its centre. For a start of 0 rad and a sweep of π that is angle 0.98π,
     * just short of the end. Events are 50 ms apart; each is recycled after dispatch.
     */
    private void dragToEnd(com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar bar) {
        double end = bar.getArcStartAngleRadian() + bar.getArcSweepAngleRadian() * 0.98;
        float x = bar.getArcCenterX() + (float) (bar.getArcRaidus() * Math.cos(end));
        float y = bar.getArcCenterY() + (float) (bar.getArcRaidus() * Math.sin(end));
        long now = android.os.SystemClock.uptimeMillis();
        float[][] points = {{bar.getWidth() / 2f, bar.getHeight() / 2f}, {x, y}, {x, y}};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // obtain takes down time, event time, action, x, y and meta state; all three events
            // share one down time.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now + i * 50, actions[i], points[i][0], points[i][1], 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        mRun.host.idle();
    }

    /** The bars: flash, timer, square frame, switch camera, my center (its settings), store, gallery, home. */
    @Test
    public void barsReachTheirScreens() {
        mRun = CameraRun.start();
        AppHost host = mRun.host;
        host.tap("btn_other_setting");
        assertTrue(mRun.shown("pop_other_setting"));
        host.tap("camera_timer");
        assertTrue(CameraBusinessSettingModel.instance().getTimerSwitchState());
        // Each tap steps the timer on; four taps in all bring it back to off.
        host.tap("camera_timer");
        host.tap("camera_timer");
        host.tap("camera_timer");
        assertFalse(CameraBusinessSettingModel.instance().getTimerSwitchState());
        host.tap("layout_setting_my_center");
        assertTrue(host.top() instanceof PersonalCenterActivity);
        // the settings name the camera's picture size (800x600) in megapixels
        host.tap("option_camera_setting");
        // 800x600 is 480,000 pixels, 0.48 megapixels, shown rounded as 0.5 at 4:3.
        assertEquals("0.5 megapixels (4:3)", ((android.widget.TextView) host.find("option_item_picture_size")
                .findViewById(AppHost.id("summary"))).getText().toString());
        // The first back leaves the camera settings, the second my center.
        host.back();
        host.back();
        // back on the camera, its preview has its surface again: the shutter takes a picture
        mRun.press("shutter_btn");
        host.settle(500);
        assertTrue("a picture after my center", mRun.shown("btn_save"));
        host.tap("btn_discard");
        host.tap("btn_other_setting");
        host.tap("layout_setting_camera_store");
        assertTrue(host.top() instanceof CameraStoreActiviry);
        host.back();
        // Read before the switch; the check only requires that the id differs afterwards.
        int camera = CameraSettingModel.instance().getCameraId();
        host.tap("btn_switch_camera");
        host.settle(300);
        assertTrue(camera != CameraSettingModel.instance().getCameraId());
        host.tap("thumbnail");
        assertTrue(host.top() instanceof GalleryActivity);
        host.back();
        host.advance(1100);
        host.tap("btn_cloud_home");
        assertTrue(host.top() instanceof CameraActivity);
    }

    /** The settings popup: its anchor at its picture's size, and the list right under it, on the screen. */
    @Test
    public void otherSettingPopupShowsItsListUnderTheAnchor() {
        mRun = CameraRun.start();
        mRun.host.tap("btn_other_setting");
        android.view.ViewGroup popup = (android.view.ViewGroup) mRun.host.find("pop_other_setting");
        android.widget.ImageView anchor = (android.widget.ImageView) popup.getChildAt(0);
        // The anchor's height must equal its drawable's intrinsic height. The list (child 1) must
        // start exactly at the anchor's bottom and show at least partly on screen.
        assertEquals(anchor.getDrawable().getIntrinsicHeight(), anchor.getHeight());
        assertEquals(anchor.getBottom(), popup.getChildAt(1).getTop());
        assertTrue(popup.getChildAt(1).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** A mode indicator made in code joins the camera's screen: 100 px high, its round icon drawn, its name beside it. */
    @Test
    public void switchIndicatorMadeInCodeShowsOnTheCamera() {
        mRun = CameraRun.start();
        com.renbenix.camera360.camera.view.SwitchIndicatorViewGroup indicator =
                new com.renbenix.camera360.camera.view.SwitchIndicatorViewGroup(mRun.activity());
        // -2 is WRAP_CONTENT for both sides, so the 100 px height checked below comes from the
        // indicator itself.
        mRun.activity().addContentView(indicator, new android.view.ViewGroup.LayoutParams(-2, -2));
        mRun.host.idle();
        assertEquals(100, indicator.getHeight());
        // Child 2, the name, must begin right of x = 100, past the icon, and have a width.
        assertTrue(indicator.getChildAt(2).getLeft() > 100 && indicator.getChildAt(2).getWidth() > 0);
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(indicator.getWidth(), 100, android.graphics.Bitmap.Config.ARGB_8888);
        indicator.draw(new android.graphics.Canvas(screen));
        // (20, 50) lies in the icon's area at mid-height of the 100 px strip; a non-zero alpha
        // means something was drawn there.
        assertTrue("the icon is drawn", android.graphics.Color.alpha(screen.getPixel(20, 50)) > 0);
    }

    /** Flash mode from its popup, the square frame, and zoom from the volume keys. */
    @Test
    public void flashFrameAndZoomFollowTheControls() {
        mRun = CameraRun.start();
        AppHost host = mRun.host;
        host.tap("btn_flash_mode");
        assertTrue(mRun.shown("pop_flash_mode"));
        android.widget.ListView flashModes = (android.widget.ListView) host.find("list_flash_mode");
        // Picks the fourth entry (position 3, id 3), which must set the camera's flash to torch.
        flashModes.performItemClick(flashModes.getChildAt(3), 3, 3);
        host.idle();
        assertFalse(mRun.shown("pop_flash_mode"));
        assertEquals("torch", com.renbenix.camera360.lib.camera.lib.CameraManager.instance().getRealCameraInstance().getParameters().getFlashMode());
        // Read before the tap, so the check holds whatever earlier tests left: it only requires
        // the frame setting to flip.
        boolean square = com.renbenix.camera360.lib.camera.view.CameraTopMenuView.isSquareFrameFromPref();
        host.tap("btn_other_setting");
        host.tap("layout_setting_frame");
        assertEquals(!square, com.renbenix.camera360.lib.camera.view.CameraTopMenuView.isSquareFrameFromPref());
        // In zoom mode, one volume-up press must raise the zoom by 2 once 1100 ms pass. Shooting
        // mode is set back afterwards because the setting outlives the test.
        CameraBusinessSettingModel.instance().setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.ZOOM);
        int zoom = CameraSettingModel.instance().getZoom();
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        host.advance(1100);
        assertEquals(zoom + 2, CameraSettingModel.instance().getZoom());
        CameraBusinessSettingModel.instance().setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.SHOT);
    }

    /** After 90 s without use the screen saver covers the camera; using it starts the count again. */
    @Test
    public void idleCameraShowsTheScreenSaver() {
        mRun = CameraRun.start();
        // 60 s, a user interaction, then 60 s more: 120 s in all, but only 60 s since the last
        // use, so the camera stays. Another 31 s makes 91 s, past 90 s.
        mRun.host.advance(60 * 1000);
        mRun.activity().onUserInteraction();
        mRun.host.advance(60 * 1000);
        assertTrue(mRun.host.top() instanceof CameraMainActivity);
        mRun.host.advance(31 * 1000);
        assertTrue(mRun.host.top() instanceof AppScreenSaver);
        // A tap on the saver's view brings the camera back.
        mRun.host.tap("bug_btn_feed_back");
        assertTrue(mRun.host.top() instanceof CameraMainActivity);
    }

    /** Back on the camera: with the home screen out of the flow, a second press within 1 s leaves. */
    @Test
    public void backTwiceLeavesWithoutHome() {
        mRun = CameraRun.start();
        // Written after the start and applied through updateShouldShowHome, so back on the camera
        // no longer goes to home.
        CameraBusinessSettingModel.instance().setShouldShowHome(false);
        mineRio.Android.Camera360.home.HomeShowSwitcher.updateShouldShowHome();
        mRun.host.back();
        assertFalse(mRun.activity().isFinishing());
        // 1100 ms exceeds the 1 s window, so the next press starts the count again.
        mRun.host.settle(1100);
        mRun.host.back();
        assertFalse("too slow: counts as a first press", mRun.activity().isFinishing());
        // Held in a local so the same instance is checked after its last press.
        CameraMainActivity activity = mRun.activity();
        mRun.host.back();
        assertTrue(activity.isFinishing() || activity.isDestroyed());
    }
}
