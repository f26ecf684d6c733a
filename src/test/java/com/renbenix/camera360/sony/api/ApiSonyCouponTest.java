package com.renbenix.camera360.sony.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppHost;

/**
 * The coupon switch: in China the remote camera's guide shows the coupon page and
 * asks the store whether the coupon is still on; the store's answer (off, on the stand-in) is kept,
 * so the next guide shows the plain page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ApiSonyCouponTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        if (mHost != null) {
            for (Activity a : mHost.stack()) {
                a.finish();
            }
            mHost.idle();
        }
    }

    private static Intent guide() {
        return new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.renbenix.camera360.sony.SonyGuideActivity"));
    }

    @Test
    public void theGuideAsksTheStoreAndKeepsTheCouponSwitch() {
        final SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("sony_pref_settings", Context.MODE_PRIVATE);
        final AppHost host = mHost = AppHost.start(guide());
        assertEquals(View.VISIBLE, host.find("id_sony_guide_root_view").getVisibility());

        // the coupon link opens in the app when no shopping app is installed
        host.tap("id_sony_cupon");
        assertEquals("com.renbenix.camera360.lib.ui.WebViewActivity", host.top().getClass().getName());
        assertTrue(host.top().getIntent().getStringExtra("web_view_url").startsWith("http://yyz.m.taobao.com/"));
        host.back();

        assertTrue(host.waitFor(10000, () -> settings.contains("show_coupon_page")));
        assertFalse(settings.getBoolean("show_coupon_page", true));
        host.back();

        AppHost again = mHost = AppHost.start(guide());
        assertEquals(View.GONE, again.find("id_sony_guide_root_view").getVisibility());
        assertEquals(View.VISIBLE, again.find("id_previous_sony_guide_root_view").getVisibility());
    }
}
