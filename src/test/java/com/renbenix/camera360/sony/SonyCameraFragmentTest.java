package com.renbenix.camera360.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.sony.model.SonyCameraEventObserver;
import com.renbenix.camera360.sony.model.SonyCameraTimer;
import com.renbenix.camera360.sony.model.SonyRemoteApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import host.AppHost;
import host.DeviceWifiShadow;
import mineRio.Android.Camera360.R;

/**
 * The remote camera's screen against the camera stand-in: live view, zoom, tap to
 * focus, a shot whose picture comes back from the camera and is saved, the volume key and the
 * self-timer, the loss of the camera's Wi-Fi, and the camera's event poll.
 */
@RunWith(RobolectricTestRunner.class)
public class SonyCameraFragmentTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        SonyGuideActivityTest.closeAll(mHost);
    }

    private static int progress(AppHost host, String idName) {
        return (Integer) ReflectionHelpers.getField(host.find(idName), "mProgress");
    }

    private static void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void liveViewZoomFocusAndAShotThatIsSaved() throws Exception {
        final AppHost host = mHost = SonyGuideActivityTest.openRemoteCamera();

        // live view frames reach the screen
        final View liveview = host.find("surfaceview_liveview");
        assertTrue(host.waitFor(10000, () -> !((Rect) ReflectionHelpers.getField(liveview, "mLiveviewFrame")).isEmpty()));

        // zoom in one step from where the camera last stood: the camera reports it and the bar follows
        SonyCameraEventObserver events = ReflectionHelpers.getField(SonyGuideActivityTest.remoteCameraFragment(host), "mEventObserver");
        final int zoom = Math.min(100, events.getZoomPosition() + 10);
        host.tap("sony_button_zoom_in");
        assertTrue(host.waitFor(5000, () -> progress(host, "sony_button_zoom_bar") == zoom));
        assertTrue(host.find("sony_button_zoom_out").isEnabled());

        // a tap on the live view focuses there
        View touchView = host.find("sony_touch_view");
        touch(touchView, touchView.getWidth() / 2f, touchView.getHeight() / 2f);
        final View focus = host.find("focus_indicator");
        // FocusIndicatorView's success state
        assertTrue(host.waitFor(5000, () -> (Integer) ReflectionHelpers.getField(focus, "mState") == 2));
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) host.find("focus_indicator_rotate_layout").getLayoutParams();
        assertEquals(0, at.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        // the shutter: the camera's picture comes back for the preview and is saved
        host.tap("sony_shutter_btn");
        final Object camera = SonyGuideActivityTest.remoteCameraFragment(host);
        assertTrue(host.waitFor(20000, () -> (Integer) ReflectionHelpers.getField(camera, "mPictureStatus") == 2
                && host.find("btn_save").isShown() && !host.find("common_progress_bar").isShown()
                && !host.find("common_progress_bar_with_background").isShown()));
        host.tap("btn_save");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        assertTrue(host.waitFor(10000, () -> !resolver.getInsertStatements().isEmpty()));
        ContentValues saved = null;
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            if (insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                saved = insert.getContentValues();
            }
        }
        assertNotNull(saved);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAsString(MediaStore.Images.ImageColumns.DATA), size);
        assertEquals(1280, size.outWidth);
        assertEquals(960, size.outHeight);
    }

    /** Waits for the camera's picture in the preview and leaves it unsaved. */
    private static void pictureComesBackAndIsDiscarded(final AppHost host) {
        final Object camera = SonyGuideActivityTest.remoteCameraFragment(host);
        assertTrue(host.waitFor(20000, () -> (Integer) ReflectionHelpers.getField(camera, "mPictureStatus") == 2
                && !host.find("common_progress_bar").isShown() && !host.find("common_progress_bar_with_background").isShown()));
        host.tap("btn_discard");
        assertEquals(0, (int) (Integer) ReflectionHelpers.getField(camera, "mPictureStatus"));
    }

    @Test
    public void aVolumeKeyShootsAndTheSelfTimerWaitsItsSeconds() throws Exception {
        final AppHost host = mHost = SonyGuideActivityTest.openRemoteCamera();

        // a volume key shoots (the default volume key setting), 200 ms after it is pressed
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        host.advance(200);
        pictureComesBackAndIsDiscarded(host);

        // the timer's first setting: the shutter starts a 3 second count and shoots at its end
        host.tap("sony_btn_other_setting");
        host.tap("sony_camera_timer");
        TextView timer = (TextView) host.find("sony_camera_timer").findViewById(AppHost.id("id_top_menu_item_text_switch_content"));
        assertEquals("3s", timer.getText().toString());
        host.tap("sony_btn_other_setting");
        host.tap("sony_shutter_btn");
        assertTrue(host.find("timer_rotate_view").isShown());
        host.settle(1000);
        assertEquals(0, (int) (Integer) ReflectionHelpers.getField(SonyGuideActivityTest.remoteCameraFragment(host), "mPictureStatus"));
        host.advance(3000);
        pictureComesBackAndIsDiscarded(host);
    }

    @Test
    public void leavingTheScreenStopsTheSelfTimersCount() throws Exception {
        final AppHost host = mHost = SonyGuideActivityTest.openRemoteCamera();
        final Object camera = SonyGuideActivityTest.remoteCameraFragment(host);

        // the timer's first setting, and the shutter starts its count
        host.tap("sony_btn_other_setting");
        host.tap("sony_camera_timer");
        host.tap("sony_btn_other_setting");
        host.tap("sony_shutter_btn");
        assertTrue(host.find("timer_rotate_view").isShown());

        // the user opens a link in the browser during the count: the camera's screen pauses
        host.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/")));
        host.idle();
        SonyCameraTimer timer = ReflectionHelpers.getField(camera, "mSonyTimerControl");
        assertFalse("the count goes on behind the browser", timer.isTimerRunning());
    }

    @Test
    public void losingTheCameraWifiOffersTheGuideAgain() throws Exception {
        final AppHost host = mHost = SonyGuideActivityTest.openRemoteCamera();

        DeviceWifiShadow.lose();
        assertTrue(host.waitFor(5000, () -> host.find("bs_alert_message") != null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reScanSonyWifi),
                SonyGuideActivityTest.text(host, "bs_alert_message"));
        // the dialog's first button takes the user back to the guide
        host.tap("bs_alert_positive");
        assertEquals("com.renbenix.camera360.sony.SonyGuideActivity", host.top().getClass().getName());
        assertEquals(false, host.top().getIntent().getBooleanExtra("savewifi", true));
    }

    @Test
    public void aPictureWhilePreviewingEndsThePollAndItStartsAgain() throws Exception {
        // the camera's event tells a picture's address while the screen still shows the last one
        SonyRemoteApi camera = new SonyRemoteApi(null) {
            @Override
            public JSONObject getEvent(boolean longPolling) {
                try {
                    return new JSONObject("{\"result\":[null,null,null,null,null,[{\"type\":\"takePicture\",\"takePictureUrl\":[\"http://camera/pict.JPG\"]}]]}");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        SonyCameraEventObserver events = new SonyCameraEventObserver(Robolectric.buildActivity(Activity.class).setup().get(), camera);
        events.setEventChangeListener((SonyCameraEventObserver.ChangeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SonyCameraEventObserver.ChangeListener.class}, (proxy, method, args) -> method.getName().equals("getPictureStatusIdle") ? false : null));
        assertTrue(events.start());
        for (int i = 0; i < 50 && events.isStarted(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the poll ended", events.isStarted());
        assertTrue("the screen can start it again", events.start());
    }
}
