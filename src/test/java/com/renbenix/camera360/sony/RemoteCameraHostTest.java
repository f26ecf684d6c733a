package com.renbenix.camera360.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.AppHost;
import host.DeviceWifiShadow;
import mineRio.Android.Camera360.activity.CameraMainActivity;

/** The camera host in the remote-camera mode: the F-number arc over it (a new F-number set on the camera), and the way back from the guide. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCameraHostTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        SonyGuideActivityTest.closeAll(mHost);
        // the settings model outlives the test: the next one starts in the effect mode
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Test
    public void theFNumberArcShowsOverTheCameraAndBackClosesIt() throws Exception {
        final AppHost host = mHost = SonyGuideActivityTest.openRemoteCamera();
        assertTrue(host.waitFor(10000, () -> host.find("sony_fnumber_btn").isEnabled()));
        host.tap("sony_fnumber_btn");
        host.settle(1000);
        View sector = host.find("sony_camera_fnumber_sector");
        assertTrue(sector.isShown());
        // the arc's show animation runs while it draws (back is taken once it has ended)
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(host.waitFor(3000, () -> {
            sector.draw(canvas);
            return ((Scroller) ReflectionHelpers.getField(sector, "mAnimScroller")).isFinished();
        }));

        // a touch on another F-number of the arc sets it on the camera
        ArcSeekBar arc = (ArcSeekBar) host.find("sony_camera_fnumber_arc_view");
        int to = (Integer) ReflectionHelpers.getField(arc, "mCurrentScale") == 0 ? 1 : 0;
        final String value = SonyCameraParameters.getInstance().getSuppportFNumber("fnumber-values").get(to);
        double angle = (Float) ReflectionHelpers.callInstanceMethod(arc, "scaleAngle", ClassParameter.from(int.class, to));
        float x = arc.getArcCenterX() + (float) (arc.getArcRaidus() * Math.cos(angle));
        float y = arc.getArcCenterY() + (float) (arc.getArcRaidus() * Math.sin(angle));
        long t = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // set, and the arc takes touches again
        assertTrue(host.waitFor(5000, () -> value.equals(SonyCameraParameters.getInstance().get("fnumber")) && arc.isEnabled()));
        host.back();
        assertFalse((Boolean) ReflectionHelpers.getField(sector, "visibility"));
        assertTrue("back closed the arc, not the camera", host.top() instanceof CameraMainActivity && !host.top().isFinishing());
    }

    /** The remote camera opens the guide when its Wi-Fi is lost; the host takes the guide's answer. */
    private static AppHost lostCameraGuide() throws Exception {
        AppHost host = SonyGuideActivityTest.openRemoteCamera();
        DeviceWifiShadow.lose();
        assertTrue(host.waitFor(5000, () -> host.find("bs_alert_message") != null));
        host.tap("bs_alert_positive");
        assertEquals(SonyGuideActivity.class, host.top().getClass());
        return host;
    }

    @Test
    public void aReconnectedCameraComesBackInTheHost() throws Exception {
        final AppHost host = mHost = lostCameraGuide();
        host.tap("previous_sonyconnectcamera");
        assertTrue(host.waitFor(20000, () -> host.top() instanceof CameraMainActivity));
        assertTrue(host.waitFor(10000, () -> SonyGuideActivityTest.remoteCameraFragment(host) != null));
    }

    @Test
    public void leavingTheGuideFallsBackToThePhonesCamera() throws Exception {
        final AppHost host = mHost = lostCameraGuide();
        host.back();
        host.settle(300);
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(AppHost.id("camera_container")) instanceof PGCameraFragment);
    }
}
