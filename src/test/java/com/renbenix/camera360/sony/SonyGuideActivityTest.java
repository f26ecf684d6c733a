package com.renbenix.camera360.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.lib.eventbus.PGEventBus;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;
import host.DeviceWifiShadow;
import local.SonyCameraServer;
import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraRun;

/**
 * The remote camera's guide: from the camera store's remote-camera mode the guide
 * joins the camera's Wi-Fi, finds the camera (the stand-in of stubs/servers) by SSDP and hands over
 * to the camera screen; the host's radio (host.DeviceWifiShadow) plays the air.
 */
@RunWith(RobolectricTestRunner.class)
public class SonyGuideActivityTest {

    private AppHost mHost;

    @Before
    public void setUp() {
        ServerDeviceInstance.clear();
        freshBus();
    }

    /**
     * Screens that tests before this one left open in this JVM stay subscribed to the
     * process-wide event bus (and would answer the remote camera's events): the app of this test
     * starts with a bus of its own.
     */
    static void freshBus() {
        ReflectionHelpers.setField(PGEventBus.getInstance(), "mBus", new EventBus());
    }

    @After
    public void tearDown() {
        closeAll(mHost);
    }

    /**
     * Leaves the app as a user does, so that no screen of this test stays subscribed to the
     * process-wide event bus for the next one, and lets the camera go.
     */
    static void closeAll(AppHost host) {
        if (host != null) {
            for (Activity a : host.stack()) {
                a.finish();
            }
            host.idle();
        }
        DeviceWifiShadow.release();
        // the camera keeps the mode it was left in: the next test's camera starts in the effect mode
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    static Intent guide() {
        return new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.renbenix.camera360.sony.SonyGuideActivity"));
    }

    static String text(AppHost host, String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    /** The camera store from the camera's menu, its remote-camera page, Use: the guide opens for a result. */
    static AppHost openGuideFromStore() {
        freshBus();
        AppHost host = CameraRun.start().host;
        host.tap("btn_other_setting");
        host.tap("layout_setting_camera_store");
        ViewPager pager = (ViewPager) host.find("camera_store_view_pager");
        View use = null;
        for (int page = 0; use == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            host.idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) pager.getChildAt(i);
                TextView name = (TextView) child.findViewById(AppHost.id("camera_shop_tv_at"));
                if (name != null && "Remote camera".contentEquals(name.getText())) {
                    use = child.findViewById(AppHost.id("camera_store_btn_use"));
                }
            }
        }
        host.tap(use);
        return host;
    }

    /** Types the password into the guide's dialog and taps Connect. */
    static void connectWith(AppHost host, String password) {
        host.type("sonyPassword", password);
        host.tap("bs_alert_positive");
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** From the store to the remote camera's screen, with the one camera in range. */
    static AppHost openRemoteCamera() throws Exception {
        AppHost host = openGuideFromStore();
        final Activity guide = host.top();
        host.tap("previous_sonyconnectcamera");
        connectWith(host, SonyCameraServer.PASSWORD);
        assertTrue("the guide found no camera", host.waitFor(20000, () -> guide.isDestroyed()));
        if (host.find("guide_skip") != null) {
            // the camera's first-start guide
            host.tap("guide_skip");
        }
        assertTrue(host.waitFor(10000, () -> remoteCameraFragment(host) != null));
        // the camera is open once its live view reaches the screen
        assertTrue(host.waitFor(10000, () -> (Integer) ReflectionHelpers.getField(host.find("surfaceview_liveview"), "mPreviousWidth") > 0));
        return host;
    }

    static Fragment remoteCameraFragment(AppHost host) {
        if (host.top() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
                if (f != null && f.getClass().getName().equals("com.renbenix.camera360.sony.SonyCameraFragment") && f.isResumed()) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void theGuideJoinsTheCameraPickedAndOpensTheRemoteCamera() throws Exception {
        final AppHost host = mHost = openGuideFromStore();
        final Activity guide = host.top();
        DeviceWifiShadow.inRange("HomeNet", "DIRECT-aa9Q:DSC-QX100");

        // the store link of this locale
        host.tap("previous_sonyaboutme");
        assertEquals("http://store.sony.com/cyber-shot-qx/cat-27-catid-All-Cyber-shot-Q-Series-Cameras",
                host.outside.get(host.outside.size() - 1).getDataString());
        // back from the browser
        host.back();

        // the cameras in range, not the home network, to pick from
        host.tap("previous_sonyconnectcamera");
        ListView cameras = (ListView) host.find("bs_alert_list");
        assertEquals(2, cameras.getCount());
        assertEquals(SonyCameraServer.SSID, cameras.getItemAtPosition(1).toString());
        cameras.performItemClick(null, 1, 1);
        host.idle();

        // Connect waits for a password of 8 characters
        assertEquals(SonyCameraServer.SSID, text(host, "sonySSID"));
        host.type("sonyPassword", "1234567");
        assertFalse(host.find("bs_alert_positive").isEnabled());
        connectWith(host, SonyCameraServer.PASSWORD);

        // the phone joins the camera's network with its password
        assertTrue(host.waitFor(20000, () -> guide.isDestroyed()));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals("DSC-QX10", ServerDeviceInstance.getServerDevice().getFriendlyName());
        // the store hands over to the camera in the remote-camera mode
        if (host.find("guide_skip") != null) {
            host.tap("guide_skip");
        }
        assertTrue(host.waitFor(10000, () -> remoteCameraFragment(host) != null));
    }

    @Test
    public void aWrongPasswordIsRefusedARetryOfferedAndLeavingTurnsWifiBackOff() {
        wifi().setWifiEnabled(false);
        AppHost host = mHost = AppHost.start(guide());
        assertTrue(wifi().isWifiEnabled());

        host.tap("previous_sonyconnectcamera");
        connectWith(host, "87654321");
        // the camera refuses the password: no join within 30 seconds
        host.advance(30000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reScanSonyWifi), text(host, "bs_alert_message"));
        host.tap("bs_alert_negative");
        assertNull(ServerDeviceInstance.getServerDevice());

        host.back();
        assertTrue(host.stack().isEmpty());
        assertFalse(wifi().isWifiEnabled());
    }
}
