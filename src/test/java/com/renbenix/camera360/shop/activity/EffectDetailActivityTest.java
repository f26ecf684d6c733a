/*
 * Drives the effect pack detail page through AppHost. Each test opens the effect store with the
 * StoreActivityTest helpers and taps rows to reach EffectDetailActivity. It then checks the pack's
 * install state in EffectShopModel and its installed effects in EffectModel. Installs pace their
 * progress by the clock, so install waits use waitAdvancing, which moves time forward. tearDown
 * closes every host and then destroys both model singletons, so the next test's app builds them
 * again.
 */
package com.renbenix.camera360.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.camera360.shop.view.LoadingPictureView;
import com.renbenix.camera360.shop.view.ScrollGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppHost;
import mineRio.Android.Camera360.R;

/**
 * A pack's detail page: trying it on the samples, installing, using and uninstalling it, and the
 * checks before an install (members only, app version).
 */
@RunWith(RobolectricTestRunner.class)
public class EffectDetailActivityTest {

    @After
    public void tearDown() {
        // Screens are finished before the singletons they use are destroyed.
        StoreActivityTest.closeAll();
        EffectShopModel.getInstance().destroy();
        EffectModel.getInstance().destroy();
    }

    private static Product product(AppHost host) {
        // Reads the guid from the intent of the detail page on top, so call this only after a row
        // tap has opened that page.
        String guid = host.top(EffectDetailActivity.class).getIntent().getStringExtra("name_product_id");
        return EffectShopModel.getInstance().getProductByKey(guid);
    }

    /** The install state the store holds now for that pack (the store reloads its products). */
    private static int installation(Product product) {
        // The tests read 1 as installed and 0 as not installed.
        return EffectShopModel.getInstance().getProductByKey(product.guid).installation;
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so a contains check in a wait keeps polling instead
            // of failing before the server has written the file.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // Turning the checked IOException into an AssertionError lets read run inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Reaches a pack that sits inside a category: the category row opens that category's list, and
     * the pack row opens its detail page, e.g. "Seasons" then "Spring".
     */
    private static void install(AppHost host, String category, String name) {
        StoreActivityTest.tapRow(host, category);
        StoreActivityTest.tapRow(host, name);
        Product product = product(host);
        host.tap("detail_install_button");
        // Both must hold: the store records the pack as installed, and effects exist under its
        // guid. The wait allows up to 20 s of wall time while the clock steps forward 50 ms at a
        // time.
        assertTrue(StoreActivityTest.waitAdvancing(host, 20000, () -> installation(product) == 1
                && !EffectModel.getInstance().getEffectsByPackKey(product.guid).isEmpty()));
    }

    @Test
    public void packIsTriedInstalledUsedAndUninstalled() {
        AppHost host = StoreActivityTest.openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_CAMERA);
        host.tapText("Mono");
        Product mono = product(host);
        assertEquals("Mono", mono.name);

        // Try: the pack goes into effect/try and its effects are offered over the samples.
        ViewGroup strip = (ViewGroup) ((ViewGroup) host.find("hori_scroll_effect_container")).getChildAt(0);
        // The try strip for Mono holds two entries, the same count as the effects installed below.
        assertTrue(host.waitFor(30000, () -> strip.getChildCount() == 2));
        File tryIcons = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect/try/filter/icon");
        assertTrue(host.waitFor(30000, () -> new File(tryIcons, "Shop_Mono_Classic.png").exists()));
        BannerView samples = (BannerView) host.find("detail_gallery");
        assertTrue(host.waitFor(30000, () -> samples.getGallery().getChildCount() > 0
                && !((LoadingPictureView) samples.getGallery().getChildAt(0)).isLoadinging()));
        // Child 1 is the second try effect, which the effect index of 1 confirms below.
        host.tap(strip.getChildAt(1).findViewById(AppHost.id("effect_image_container")));
        LoadingPictureView first = (LoadingPictureView) samples.getGallery().getChildAt(0);
        assertTrue(host.waitFor(30000, () -> first.getEffectBitmap() != null));
        assertEquals(1, first.getEffectIndex());
        // The effect is made on the sample itself (at preview size): the pack's texture doesn't
        // take its place.
        assertEquals(first.getOriBitmap().getWidth() * first.getEffectBitmap().getHeight(),
                first.getOriBitmap().getHeight() * first.getEffectBitmap().getWidth());

        // Install: recorded with the server and installed into the effects.
        host.tap("detail_install_button");
        // After the install, the same detail_install_button acts as "use" when it is tapped again
        // below.
        assertTrue(StoreActivityTest.waitAdvancing(host, 20000, () -> installation(mono) == 1));
        assertEquals(2, EffectModel.getInstance().getEffectsByPackKey(mono.guid).size());
        // Once the pack is installed, the title's right button appears; the uninstall below goes
        // through it.
        assertEquals(View.VISIBLE, host.find("title_right_btn").getVisibility());
        assertTrue("shown under the title bar", samples.getHeight() > 0);
        File installs = new File(System.getProperty("local.servers.dir"), "shop/installs.txt");
        // The leading space and trailing newline make the product id match a whole field at a
        // line's end, so id 12 does not match a line ending in " 112".
        assertTrue(host.waitFor(20000, () -> read(installs).contains(" " + mono.productId + "\n")));

        // Use: the camera opens in the effect mode with the pack's effects.
        host.tap("detail_install_button");
        Activity camera = host.top();
        assertEquals("mineRio.Android.Camera360.activity.CameraMainActivity", camera.getClass().getName());
        // This mode id is the effect camera, the same value as EFFECT_CAMERA in
        // CameraStoreActiviryTest.
        assertEquals("c205e3582b514d6fb5c21a953e1e901e", camera.getIntent().getStringExtra("bundle_key_mode"));
        // The camera gets the pack as "Shop_" followed by the pack's name.
        assertEquals("Shop_Mono", camera.getIntent().getStringExtra("bundle_key_effect_type"));

        // Uninstall, from the store opened again.
        host = StoreActivityTest.openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_CAMERA);
        StoreActivityTest.tapRow(host, "Mono");
        host.tap("title_right_btn");
        // Confirms the uninstall dialog.
        host.tapText("Yes");
        assertTrue(host.waitFor(30000, () -> installation(mono) == 0));
        assertTrue(EffectModel.getInstance().getEffectsByPackKey(mono.guid).isEmpty());
        // After the uninstall, the detail page is gone and the store list is on top.
        assertTrue(host.top() instanceof StoreActivity);
    }

    @Test
    public void installedPackIsUsedInTheEditorFromTheEditorsStore() {
        AppHost host = StoreActivityTest.openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_PHOTO_EDIT);
        install(host, "Seasons", "Spring");
        host.tap("detail_install_button");
        // Opened from the editor's store, "use" goes to the editor, and the pack travels under
        // effect_type_key instead of bundle_key_effect_type.
        assertEquals("us.renbenix.androidsdk.pgedit.PGEditActivity", host.top().getClass().getName());
        assertEquals("Shop_Spring", host.top().getIntent().getStringExtra("effect_type_key"));
    }

    @Test
    public void installAsksForLoginOrAnUpdateFirst() {
        AppHost host = StoreActivityTest.openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_CAMERA);
        // Members only, and nobody is logged in: the login page first.
        StoreActivityTest.tapRow(host, "Film");
        Product film = product(host);
        host.tap("detail_install_button");
        // Taps the dialog's login choice by its resource text.
        host.tapText(RuntimeEnvironment.getApplication().getString(R.string.cs_login));
        assertEquals("com.renbenix.camera360.login.PGLoginHomeActivity", host.top().getClass().getName());
        assertEquals(0, installation(film));
        host.back();
        // The two backs leave the login page and the Film detail page, so the list is on top for
        // the next tapRow.
        host.back();

        // A pack for a newer app offers the update instead.
        StoreActivityTest.tapRow(host, "Modern");
        host.tap("detail_install_button");
        assertTrue(host.screen().contains(RuntimeEnvironment.getApplication()
                .getString(R.string.product_install_version_too_old)));
        // product(host) still works because the Modern detail page stays on top behind the
        // message.
        assertEquals(0, installation(product(host)));
    }

    @Test
    public void aCancelledHoldOnTheSamplesEndsTheOriginalView() {
        AppHost host = StoreActivityTest.openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_CAMERA);
        host.tapText("Mono");
        ScrollGallery gallery = ((BannerView) host.find("detail_gallery")).getGallery();
        View original = host.top(EffectDetailActivity.class).findViewById(R.id.ori_picture_text);
        long down = SystemClock.uptimeMillis();
        // The down and the later cancel share the same down time, so the gallery takes them as one
        // gesture.
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 300 ms hold is long enough for the original label to show.
        host.advance(300);
        assertEquals(View.VISIBLE, original.getVisibility());
        // a parent takes the touch over: the hold ends as on lifting the finger
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(View.GONE, original.getVisibility());
    }
}
