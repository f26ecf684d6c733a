/*
 * Drives InteractionFactory and Interaction from a blank web page and checks three things. It
 * checks which screen each kind of link opens. It checks whether effect links count as valid
 * against the effect store, before and after the store's list is fetched. It checks that
 * AppBindDownloader starts its download service only when the active network is Wi-Fi. Each link
 * case starts its own host, so the activity a click opens is the top of that host's stack.
 * forget() resets the advertisement model after every test, so no test leans on what an earlier
 * one left.
 */
package com.renbenix.camera360.adv.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbenix.camera360.adv.AdvertisementModelTest;
import com.renbenix.camera360.adv.AppBindDownloader;
import com.renbenix.camera360.camera.activity.AdsActivity;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.camera360.shop.activity.EffectDetailActivity;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.camera360.shop.model.EffectShopModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import host.AppHost;
import host.LocalServers;

/**
 * What a tap on an ad, a banner or a message does (InteractionFactory), whether its effect is
 * there (Interaction), and the bound app download that waits for Wi-Fi (AppBindDownloader).
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

    @After
    public void forget() {
        // Runs after every test, whether it passed or failed, so ad data set up by one test is not
        // seen by the next.
        AdvertisementModelTest.reset();
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The id of a pack of the shop server's catalogue. */
    private static String pack(String name) throws Exception {
        // Digest of "effect-pack-" plus the name, which is how the shop's catalogue ids are formed
        // here.
        byte[] d = MessageDigest.getInstance("MD5").digest(("effect-pack-" + name).getBytes("UTF-8"));
        // Signum 1 keeps the BigInteger positive, and %032x pads with zeros, so a digest whose
        // first byte is 0x00 still gives all 32 hex characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    private static String effect(String id) {
        return "app://camera360/effect?effectId=" + id;
    }

    private AppHost host() {
        // Each call starts a new host on WebViewActivity showing about:blank, so the top before
        // any click is that page.
        return AppHost.start(new Intent(mApp, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, "about:blank"));
    }

    private void click(AppHost host, String uri, int useType) {
        // The factory is built on the current top activity and chooses the interaction from the
        // uri; idle() runs before the caller reads the new top.
        new InteractionFactory(host.top()).create(uri).onClick(uri, useType);
        host.idle();
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        AppHost host = host();
        // "mono" is in the catalogue, so the effect link opens its detail screen with the id and
        // the use type passed through unchanged (2 in, 2 out).
        click(host, effect(pack("mono")), 2);
        Activity detail = host.top(EffectDetailActivity.class);
        assertEquals(pack("mono"), detail.getIntent().getStringExtra("name_product_id"));
        assertEquals(2, detail.getIntent().getIntExtra("name_effect_use_type", -1));

        host = host();
        // An id matching no pack opens the store instead; the default of false means a missing
        // force-refresh extra fails the check.
        click(host, effect("0123456789abcdef0123456789abcdef"), 0);
        assertTrue(host.top(StoreActivity.class).getIntent()
                .getBooleanExtra(StoreActivity.BUNDLE_NAME_EFFECT_SHOP_FORCE_REFRESH, false));

        host = host();
        click(host, "app://camera360/applist", 0);
        host.top(AdsActivity.class);

        host = host();
        // A plain http link opens the web screen with the very same URL.
        click(host, "http://adv.service.example/pages/apps-week.html", 0);
        assertEquals("http://adv.service.example/pages/apps-week.html",
                host.top(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.EXTRA_URL));

        host = host();
        // Empty, null and unknown app links must open nothing, so the top activity is the same
        // object after all three clicks.
        Activity before = host.top();
        click(host, "", 0);
        click(host, null, 0);
        click(host, "app://camera360/unknown", 0);
        assertEquals(before, host.top());
    }

    @Test
    public void anEffectNotInTheStoreIsFetchedThenValid() throws Exception {
        // The winter check below needs the store server's newer list.
        LocalServers.start();
        // the store of this test's application (the sandbox keeps an earlier test's otherwise)
        ReflectionHelpers.setStaticField(EffectShopModel.class, "sInstance", null);
        // Null and plain web links count as valid, and a JSON string that is not an effect link is
        // not an invalid effect.
        assertTrue(Interaction.isValid(null));
        assertTrue(Interaction.isValid("http://adv.service.example/pages/x.html"));
        assertFalse(Interaction.isInValidEffect("{\"url\":\"http://x\"}"));
        assertTrue(Interaction.isValid(effect(pack("mono"))));
        // the same effect link with another host is not an effect of this app
        assertTrue(Interaction.isValid("app://other/effect?effectId=" + pack("nothing")));

        // winter is only in the store server's newer list, not in the bundled one
        String winter = effect(pack("winter"));
        // Before any fetch, winter is unknown, so it reads as an invalid effect.
        assertTrue(Interaction.isInValidEffect(winter));
        // Null means no answer yet; the reference carries the callback's value back to the polling
        // test thread.
        final AtomicReference<Boolean> heard = new AtomicReference<Boolean>();
        // Returns false while the effect is unknown and reports the outcome later through the
        // listener.
        assertFalse(Interaction.asyncValidAndUpdate(winter, new Interaction.InteractionUpdateListener() {
            @Override
            public void valid(boolean isValid) {
                heard.set(isValid);
            }
        }));
        AppHost host = host();
        // Polls for up to 30 s until the listener has been called.
        assertTrue(host.waitFor(30000, () -> heard.get() != null));
        assertTrue(heard.get());
        // Once the list is updated, the same call answers true at once, so the null listener is
        // never used.
        assertTrue(Interaction.asyncValidAndUpdate(winter, null));
        assertFalse(Interaction.isInValidEffect(winter));
        // An id in neither list is still invalid after the update.
        assertTrue(Interaction.isInValidEffect(effect(pack("nothing"))));
    }

    @Test
    public void boundAppDownloadsOnlyOnWifi() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active network is a connected mobile link: the download must wait.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppBindDownloader downloader = new AppBindDownloader(activity);
        downloader.startAppDownload("Partner", "http://xp.exchange.example/apk/com.example.partner.apk");
        // Gives any background start 300 ms; no service may have been started in that time.
        Thread.sleep(300);
        assertNull(shadowOf(mApp).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Same request on Wi-Fi; the loop polls up to 1000 × 20 ms = 20 s for the started service.
        downloader.startAppDownload("Partner", "http://xp.exchange.example/apk/com.example.partner.apk");
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(mApp).getNextStartedService();
        }
        // The service intent carries the APK link in its "url" extra.
        assertEquals("http://xp.exchange.example/apk/com.example.partner.apk", started.getStringExtra("url"));
    }
}
