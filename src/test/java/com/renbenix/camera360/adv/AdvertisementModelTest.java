/*
 * Tests AdvertisementModel's banner lists, both end to end and from hand-written files. Static
 * singletons survive between tests in the sandbox, so freshModel clears the model's field before
 * creating one for the current application, and reset, run after every test, clears it along with
 * the business and effect-shop singletons. fetchBanners runs the real update against the local
 * servers and waits for the saved file. The other tests write that file directly with saveBanners
 * and the area and image builders, then read the items back by area id.
 */
package com.renbenix.camera360.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.shop.activity.EffectDetailActivity;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.camera360.shop.adapter.ShopBannerAdapter;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.lib.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;

import host.AppHost;
import host.LocalServers;
import mineRio.Android.Camera360.R;

/**
 * The banners of the stores: the banner list that the start fetches (AdvertisementModel), what the
 * effect store shows of it and what a tap on a banner does, and the rules of reading the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementModelTest {

    private static final String EFFECT_AREA = AdvertisementModel.CAMERA_EFFECT_SHOP_BANNER_AREA;

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The model of this test's application, as its start creates it (the sandbox keeps the
     * singleton of an earlier test's application otherwise).
     */
    public static AdvertisementModel freshModel(Application app) {
        ReflectionHelpers.setStaticField(AdvertisementModel.class, "mAdvertisementModel", null);
        return AdvertisementModel.createInstance(app);
    }

    /** Leaves no model of this test's application to the tests that follow. */
    @After
    public void forget() {
        reset();
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(AdvertisementModel.class, "mAdvertisementModel", null);
        ReflectionHelpers.setStaticField(BusinessModel.class, "mBusinessModel", null);
        ReflectionHelpers.setStaticField(EffectShopModel.class, "sInstance", null);
    }

    /** The banner list as the app fetches it (AdvertisementModel.update), saved to its file. */
    public static void fetchBanners(Application app) throws InterruptedException {
        LocalServers.start();
        freshModel(app).update(true, false);
        File banners = new File(app.getFilesDir(), AdvertisementUpdateTask.LOCAL_RELATIVE_PATH);
        // The update saves its file off this thread, so this polls every 20 ms for up to 1000
        // rounds, about 20 seconds, until the file is non-empty.
        for (int i = 0; i < 1000 && banners.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue("banner list saved", banners.length() > 0);
    }

    /**
     * Searches the view tree depth-first and returns the first BannerView it meets, or null if
     * there is none.
     */
    private static BannerView findBanner(View v) {
        if (v instanceof BannerView) {
            return (BannerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BannerView b = findBanner(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void effectStoreShowsTheServersBannersAndATapOpensTheEffect() throws InterruptedException {
        fetchBanners(mApp);
        AppHost host = AppHost.start(new Intent(mApp, StoreActivity.class).putExtra("store_type", 0));
        final BannerView banner = findBanner(host.top().getWindow().getDecorView());
        final ShopBannerAdapter adapter = (ShopBannerAdapter) banner.getGallery().getAdapter();
        // the winter banner's effect is only in the store's newer list: it shows once that is fetched
        assertTrue(host.screen(), host.waitFor(30000, () -> adapter.getRealCount() == 3));
        assertEquals("http://adv.service.example/images/banner-winter_720x280.png", adapter.getItem(0).imgUrl);
        AdvertisementModel.Item mono = adapter.getItem(1);
        assertEquals("Effect store-1", mono.name);

        // Clicking position 1 taps the second banner, whose interaction uri carries an effectId
        // query parameter; the detail screen that opens must receive that id as name_product_id.
        banner.getGallery().performItemClick(null, 1, 1);
        host.idle();
        Activity top = host.top(EffectDetailActivity.class);
        assertEquals(Uri.parse(mono.interactionUri).getQueryParameter("effectId"),
                top.getIntent().getStringExtra("name_product_id"));
    }

    private void saveBanners(String json) throws Exception {
        FileUtils.saveFile(json.getBytes("UTF-8"),
                mApp.getFilesDir().getAbsolutePath() + AdvertisementUpdateTask.LOCAL_RELATIVE_PATH);
    }

    private static String area(String guid, String name, long op, long expire, String images) {
        // Builds one area's JSON with areaId set to the name plus -id, and a description holding a
        // <br /> tag that getEscapedDescription turns into a newline.
        return "{\"guid\":\"" + guid + "\",\"areaId\":\"" + name + "-id\",\"name\":\"" + name
                + "\",\"description\":\"a<br />b\",\"opTimeStamp\":" + op + ",\"expireTimeStamp\":" + expire
                + ",\"imageList\":[" + images + "]}";
    }

    private static String image(String url, String click) {
        return "{\"imageUrl\":\"" + url + "\",\"clickUrl\":\"" + click + "\",\"interval\":4}";
    }

    @Test
    public void itemsOfAnAreaInTheirTimeWindowElseTheDefaults() throws Exception {
        AdvertisementModel model = freshModel(mApp);
        // The area windows are in seconds, so now is the current time in milliseconds divided by
        // 1000.
        long now = System.currentTimeMillis() / 1000;
        // Three areas: an expired one for the effect area, a live one for another guid, and a live
        // one for the effect area with two images; only the last yields items.
        saveBanners("{\"status\":200,\"data\":{\"area\":["
                + area(EFFECT_AREA, "old", now - 100, now - 10, image("http://x/old.png", "http://x/old"))
                + "," + area("other", "other", now - 100, now + 100, image("http://x/o.png", "http://x/o"))
                + "," + area(EFFECT_AREA, "a", now - 100, now + 100,
                        image("http://x/1.png", "http://x/1") + "," + image("http://x/2.png", "http://x/2"))
                + "]}}");
        List<AdvertisementModel.Item> items = model.getItems(EFFECT_AREA);
        assertEquals(2, items.size());
        assertEquals("a", items.get(0).name);
        // An area's images become items named after the area, with -1 appended for the second, and
        // the second keeps the area's areaId and its own image fields.
        assertEquals("a-1", items.get(1).name);
        assertEquals("a-id", items.get(1).areaId);
        assertEquals("http://x/2.png", items.get(1).imgUrl);
        assertEquals(4, items.get(1).interval);
        assertEquals("a\nb", items.get(1).getEscapedDescription());

        // nothing in its window: the built-in banners; a broken list: the same
        saveBanners("{\"status\":200,\"data\":{\"area\":["
                + area(EFFECT_AREA, "future", now + 100, now + 200, image("http://x/f.png", "http://x/f")) + "]}}");
        // An effect area whose window starts in the future is ignored, so the defaults come back,
        // the first with areaId default_camera_effect_1.
        assertEquals("default_camera_effect_1", model.getItems(EFFECT_AREA).get(0).areaId);
        saveBanners("{\"status\":200,\"data\":{\"area\":[{\"guid\":\"" + EFFECT_AREA + "\"}]}}");
        // An area holding only its guid counts as broken and also yields exactly the defaults.
        assertEquals(model.getDefaultItems(EFFECT_AREA), model.getItems(EFFECT_AREA));
        // The recommend-app area has no defaults, so without valid data its list is empty.
        assertTrue(model.getItems(AdvertisementModel.RECOMMEND_APP_BANNER_AREA).isEmpty());
    }

    @Test
    public void homeDefaultsUseThePinnedPictureOfTheLanguage() {
        AdvertisementModel model = freshModel(mApp);
        Locale locale = Locale.getDefault();
        // The locale is switched globally, so the finally block restores it for the code and tests
        // that follow.
        Locale.setDefault(Locale.TAIWAN);
        try {
            AdvertisementModel.Item item = model.getDefaultItems(AdvertisementModel.HOME_INTERIOR_ADV).get(0);
            assertEquals("drawable://" + R.drawable.home_interior_adv_default_zh, item.imgUrl);
            assertTrue(item.interactionUri.endsWith("e48e4101dca8819aba7806dcd4206acc"));
        } finally {
            Locale.setDefault(locale);
        }
        // Back in the restored locale the English picture is chosen, and its drawable must
        // resolve.
        AdvertisementModel.Item item = model.getDefaultItems(AdvertisementModel.HOME_INTERIOR_ADV).get(0);
        assertEquals("drawable://" + R.drawable.home_interior_adv_default_en, item.imgUrl);
        assertTrue(mApp.getResources().getDrawable(R.drawable.home_interior_adv_default_en) != null);
    }
}
