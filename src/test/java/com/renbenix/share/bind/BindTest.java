/*
 * Opens BindActivity with IS_SHARE_INFO set as each test needs and waits for its site list, then
 * finds a site's row by its shown name to tap it or read the nickname under it. Results are
 * checked against the share server's accounts state, keyed by the phone's cloud user id, and
 * against BindManager's dispatch bean. setUp gives each test a fresh phone; tearDown restores the
 * locale that some tests change and resets the share singletons.
 */
package com.renbenix.share.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.login.model.User;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import host.AppHost;

/**
 * Binding a site account (BindActivity through BindManager.startBind): by the site's web page, by
 * the QQ app's sign-on, unbinding; and the share sites and bindings the dispatcher sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private Application mApp;
    private Locale mLocale;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        mApp = ShareTestSupport.phone();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        ShareTestSupport.reset();
    }

    private AppHost openBind(boolean fromShare) {
        Intent intent = new Intent(mApp, BindActivity.class).putExtra(BindActivity.IS_SHARE_INFO, fromShare);
        AppHost host = AppHost.start(intent);
        // The list must exist and be visible, not just inflated, before rows are searched.
        ShareTestSupport.waitFor(host, "the site list", () -> host.find("newshare_listview") != null
                && host.find("newshare_listview").getVisibility() == View.VISIBLE);
        return host;
    }

    private static View row(AppHost host, String siteName) {
        ListView list = (ListView) host.find("newshare_listview");
        // Only the list's current child views are searched, so the site has to be among the rows
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = (TextView) child.findViewById(AppHost.id("newshare_website"));
            if (name != null && siteName.contentEquals(name.getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + siteName + "\n" + host.screen());
    }

    private static String nickname(View row) {
        return ((TextView) row.findViewById(AppHost.id("newshare_website_name"))).getText().toString();
    }

    @Test
    public void bindsASiteThroughItsWebPage() throws Exception {
        AppHost host = openBind(true);
        // The tap goes to the row's background view, which starts binding that site.
        host.tap(row(host, "Facebook").findViewById(AppHost.id("newshare_backgroud")));
        // the phone's WebView loads the site's page, which sends it on to the app's callback address
        ShareTestSupport.waitFor(host, "the site bound", () -> host.top() instanceof BindActivity && host.toast() != null);

        JSONObject account = ShareTestSupport.server("accounts")
                .getJSONObject(ShareAccess.getCloudUserId(mApp)).getJSONObject("facebook");
        assertEquals(mApp.getString(mineRio.Android.Camera360.R.string.share_bindsuc), host.toast());
        assertEquals(account.getString("nickname"), nickname(row(host, "Facebook")));
        // The token the server stored must match the dispatch bean's, so the bind reached
        // BindManager's state and not just the screen.
        assertEquals(account.getString("token"), BindManager.getDispatchBean(mApp).getWebSite("facebook").getToken());
    }

    @Test
    public void bindsQzoneThroughTheQqAppsSignOn() throws Exception {
        // This test's locale is zh-HK; tearDown puts back the one saved in setUp.
        Locale.setDefault(new Locale("zh", "HK"));
        // the phone has the QQ app (AppHost.boot)
        AppHost host = openBind(true);
        host.tap(row(host, "Qzone").findViewById(AppHost.id("newshare_backgroud")));
        // "Not linked" is what an unbound row shows, so its change marks the bind as done.
        ShareTestSupport.waitFor(host, "the QQ account bound", () -> !"Not linked".equals(nickname(row(host, "Qzone"))));
        assertTrue(host.top() instanceof BindActivity);
        JSONObject account = ShareTestSupport.server("accounts")
                .getJSONObject(ShareAccess.getCloudUserId(mApp)).getJSONObject("qzone");
        assertEquals(account.getString("nickname"), nickname(row(host, "Qzone")));
    }

    @Test
    public void unbindsABoundSite() throws Exception {
        // Binding on the server and then requesting the dispatch makes Twitter start out bound
        // when the activity opens.
        ShareTestSupport.bindOnServer("twitter");
        BindManager.requestDispatch(mApp, null);
        AppHost host = openBind(true);
        host.tap(row(host, "Twitter").findViewById(AppHost.id("newshare_backgroud")));
        host.tapText(mApp.getString(mineRio.Android.Camera360.R.string.share_ok));
        // After confirming, the row must read Not linked at once, while the server's state is
        // awaited separately below.
        assertEquals("Not linked", nickname(row(host, "Twitter")));
        ShareTestSupport.waitFor(host, "the server unbound it", () -> {
            try {
                // A BooleanSupplier cannot throw checked exceptions, so a JSON or file error is
                // rethrown unchecked.
                return !ShareTestSupport.server("accounts").getJSONObject(ShareAccess.getCloudUserId(mApp)).has("twitter");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void cloudBindingsReachTheListOfALoggedInUser() throws Exception {
        // Saving a User with a unique id logs that user in. The flickr binding made afterwards on
        // the server must appear in the list opened with IS_SHARE_INFO false.
        User.Info info = new User.Info();
        info.userId = "share-user-" + System.nanoTime();
        info.token = "t";
        new User(mApp, info).save();
        ShareTestSupport.bindOnServer("flickr");

        AppHost host = openBind(false);
        ShareTestSupport.waitFor(host, "the cloud binding", () -> !"Not linked".equals(nickname(row(host, "Flickr"))));
    }

    @Test
    public void withNothingSavedTheDispatchComesFromTheLocalesAsset() {
        // With nothing saved, getDispatchBean must build the sites from the locale's asset: under
        // zh-TW the second is qzone, the third facebook, and the first has an on-state bitmap.
        Locale.setDefault(new Locale("zh", "TW"));
        DispatchBean bean = BindManager.getDispatchBean(mApp);
        assertEquals("qzone", bean.getArray()[1].site_code);
        assertEquals("facebook", bean.getArray()[2].site_code);
        assertNotNull(bean.getArray()[0].getOnBitmap());
    }
}
