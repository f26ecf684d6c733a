package com.renbenix.camera360.shop.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.shop.adapter.CameraShopPagerAdapter;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.entity.ProductCategoryV2;
import com.renbenix.camera360.ui.CenterLockViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * The camera store: its modes from the server's list, used from the store page or from a mode's
 * detail page; the remote camera goes through its guide, an app item through its interaction.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStoreActiviryTest {

    private static final String EFFECT_CAMERA = "c205e3582b514d6fb5c21a953e1e901e";
    private static final String TILT_SHIFT = "b4c3e48bf1f643208cab154a43884324";

    @After
    public void tearDown() {
        StoreActivityTest.closeAll();
        CameraShopModel.getInstance().destroy();
        // The camera keeps the mode it was opened in: the next test starts in the effect mode.
        CameraBusinessSettingModel.instance().setCameraMode(EFFECT_CAMERA);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    private static AppHost openCameraStore() {
        return StoreActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), CameraStoreActiviry.class));
    }

    /** Swipes to the store page of that name and gives its view. */
    private static View page(AppHost host, String name) {
        CenterLockViewPager pager = (CenterLockViewPager) host.find("camera_store_view_pager");
        CameraShopPagerAdapter adapter = (CameraShopPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ProductCategoryV2 && name.equals(((ProductCategoryV2) item).name)) {
                pager.setCurrentItem(i, false);
                host.idle();
            }
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView title = (TextView) page.findViewById(AppHost.id("camera_shop_load_tip_camera_mode"));
            if (title != null && name.equals(title.getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + name + ":\n" + host.screen());
    }

    @Test
    public void aModeIsUsedFromTheStoreAndFromItsDetail() {
        AppHost host = openCameraStore();
        host.tap(page(host, "Effect camera").findViewById(AppHost.id("camera_store_btn_use")));
        assertEquals("mineRio.Android.Camera360.activity.CameraMainActivity", host.top().getClass().getName());
        assertEquals(EFFECT_CAMERA, host.top().getIntent().getStringExtra("bundle_key_mode"));

        host = openCameraStore();
        host.tap(page(host, "Tilt shift").findViewById(AppHost.id("camera_store_bg_iv")));
        host.top(CameraModeDetailActivity.class);
        assertEquals("Tilt shift", ((TextView) host.find("camera_detail_name")).getText().toString());
        host.tap("detail_use_btn");
        assertEquals(TILT_SHIFT, host.top().getIntent().getStringExtra("bundle_key_mode"));

        // The camera's other built-in modes are in the store too, and "Use" opens the camera in each.
        String[][] modes = {
            {"Color shift", CameraModeTable.CAMERA_MODE_COLOR_SHIFT},
            {"Easy camera", CameraModeTable.CAMERA_MODE_SMART},
            {"Scene camera", CameraModeTable.CAMERA_MODE_SCENE},
            {"QR code", CameraModeTable.CAMERA_MODE_QR},
            {"Video camera", CameraModeTable.CAMERA_MODE_VIDEO},
        };
        for (String[] mode : modes) {
            host = openCameraStore();
            host.tap(page(host, mode[0]).findViewById(AppHost.id("camera_store_btn_use")));
            assertEquals(mode[0], mode[1], host.top().getIntent().getStringExtra("bundle_key_mode"));
            assertEquals(mode[0], mode[1], CameraBusinessSettingModel.instance().getCameraMode());
        }
    }

    /** Reopened, the store shows the page of the mode in use, with the pinned ad pages before it. */
    @Test
    public void theStoreReopensOnTheModeInUse() {
        AppHost host = openCameraStore();
        host.tap(page(host, "Color shift").findViewById(AppHost.id("camera_store_btn_use")));
        host = openCameraStore();
        CenterLockViewPager pager = (CenterLockViewPager) host.find("camera_store_view_pager");
        Object shown = ((CameraShopPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("Color shift", ((ProductCategoryV2) shown).name);
    }

    @Test
    public void remoteCameraGoesThroughItsGuideAndAnAppThroughItsInteraction() {
        AppHost host = openCameraStore();
        // as the user does: swipes to the page and taps the "Use" that it shows (the pages beside it have one too)
        CenterLockViewPager pager = (CenterLockViewPager) host.find("camera_store_view_pager");
        CameraShopPagerAdapter adapter = (CameraShopPagerAdapter) pager.getAdapter();
        for (int i = 0; i < 10 && !"Remote camera".equals(((ProductCategoryV2) adapter.getItem(pager.getCurrentItem())).name); i++) {
            host.swipe("camera_store_view_pager", true);
        }
        host.tap("camera_store_btn_use");
        assertEquals("com.renbenix.camera360.sony.SonyGuideActivity", host.top().getClass().getName());
        host.back();

        host.tap(page(host, "Collage").findViewById(AppHost.id("camera_store_btn_use")));
        assertEquals("com.renbenix.camera360.camera.activity.AdsActivity", host.top().getClass().getName());
    }
}
