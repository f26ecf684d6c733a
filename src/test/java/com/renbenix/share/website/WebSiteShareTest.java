/*
 * Drives the site share page from ShareManager.websiteShare through AppHost, with a photo made by
 * ShareTestSupport and bindings placed on the local share server. Before opening the page, each
 * test may bind a site on the server and have BindManager fetch it. It then acts on views by their
 * id names and waits for the outcome. Results are checked against the server's JSON records
 * (posts, follows, accounts), the toasts, and BindManager's copy of the bindings.
 */
package com.renbenix.share.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ShareTestSupport;
import com.renbenix.share.bind.BindManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AppHost;
import mineRio.Android.Camera360.R;

/**
 * The site share page (WebSiteShareMainActivity, from ShareManager.websiteShare): the text, the
 * bound sites, the share through the share server with its results, following us, rebinding an
 * ended account, binding from the grid through the site's page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSiteShareTest {

    /**
     * The application that phone() prepares, used for resource strings, the recorded activity
     * start and BindManager calls.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = ShareTestSupport.phone();
    }

    @After
    public void tearDown() {
        ShareTestSupport.reset();
    }

    /**
     * Makes a 1200x900 photo and has ShareManager open the page from a throwaway activity. The
     * start it records is handed to AppHost, which also checks that the page is on top.
     */
    private AppHost open() throws Exception {
        ShareInfo info = new ShareInfo();
        info.imagePath = ShareTestSupport.photo("DCIM/site.jpg", 1200, 900);
        ShareManager.websiteShare(Robolectric.buildActivity(Activity.class).setup().get(), info);
        // Taking the recorded start here empties the queue that AppHost's follow() drains, so the
        // page is launched once, by start().
        AppHost host = AppHost.start(shadowOf(mApp).getNextStartedActivityForResult().intent);
        host.top(WebSiteShareMainActivity.class);
        return host;
    }

    @Test
    public void sharesThePhotoAndTextToTheBoundSiteAndFollowsUs() throws Exception {
        ShareTestSupport.bindOnServer("sina");
        // Loads the server's bindings into BindManager before the page opens, so sina is listed as
        // bound.
        BindManager.requestDispatch(mApp, null);
        AppHost host = open();
        ((EditText) host.find("edt_content")).setText("Hello from the share page");
        host.tap("btn_share");
        // The result view exists only once the share has finished, so its appearance ends the
        // wait.
        ShareTestSupport.waitFor(host, "the share results", () -> host.find("newshare_result_website") != null);
        JSONArray posts = ShareTestSupport.server("posts").getJSONArray("posts");
        // Takes the last post in the array, the one this share added.
        JSONObject post = posts.getJSONObject(posts.length() - 1);
        assertEquals("Hello from the share page", post.getString("title"));
        assertEquals("[\"sina\"]", post.getJSONArray("sites").toString());
        // The server stores the upload under local.servers.dir by its picture_id, and a size over
        // 1000 bytes shows that image data arrived rather than an empty file.
        File photo = new File(System.getProperty("local.servers.dir"), "share/photos/" + post.getString("picture_id") + ".jpg");
        assertTrue(photo.length() > 1000);
        assertEquals("Sina Weibo", ((TextView) host.find("newshare_result_website")).getText().toString());

        // The follow box is ticked, then share_ok confirms it.
        host.tap("cbox_focus");
        host.tapText(mApp.getString(R.string.share_ok));
        // The follows record keys entries as "sina/<uid>", using the uid of the binding
        // BindManager holds.
        String uid = BindManager.getDispatchBean(mApp).getWebSite("sina").getUid();
        ShareTestSupport.waitFor(host, "the follow", () -> {
            try {
                return ShareTestSupport.server("follows").has("sina/" + uid);
            } catch (Exception e) {
                // server() throws checked exceptions, which a BooleanSupplier cannot, so they are
                // rethrown unchecked and the wait stops at once.
                throw new IllegalStateException(e);
            }
        });
        // The page must have closed, and the screen dump is the failure message.
        assertFalse(host.screen(), host.top() instanceof WebSiteShareMainActivity);
    }

    @Test
    public void aSiteWhoseBindingEndedIsOfferedForRebinding() throws Exception {
        ShareTestSupport.bindOnServer("sina");
        BindManager.requestDispatch(mApp, null);
        // sina is bound again on the server after requestDispatch has read the first binding, so
        // the app shares with the earlier one.
        ShareTestSupport.bindOnServer("sina");
        AppHost host = open();
        host.tap("btn_share");
        ShareTestSupport.waitFor(host, "the rebind notice", () -> host.toast() != null
                && host.toast().startsWith(mApp.getString(R.string.share_startoverbind)));
        assertTrue(host.toast().contains("Sina Weibo"));
        assertTrue(host.find("newshare_result_msg") != null);
        // BindManager's copy of the ended binding has lost its nickname.
        assertEquals(null, BindManager.getDispatchBean(mApp).getWebSite("sina").getNickName());
    }

    @Test
    public void theTextStopsAt140Characters() throws Exception {
        AppHost host = open();
        EditText text = (EditText) host.find("edt_content");
        // A 150-character array of '\0' with each character replaced by 'a' gives 150 'a's.
        text.setText(new String(new char[150]).replace('\0', 'a'));
        text.setSelection(text.length());
        // Runs pending main-looper work before the length and counter are read.
        host.idle();
        assertEquals(140, text.length());
        // 140 characters kept leaves 0 of 140 remaining.
        assertEquals("0/140", ((TextView) host.find("tv_contents_count")).getText().toString());
    }

    @Test
    public void tappingAnUnboundSiteBindsItThroughItsPage() throws Exception {
        AppHost host = open();
        GridView grid = (GridView) host.find("grid_share_site");
        int facebook = -1;
        // Finds facebook's grid position by its site_code.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("facebook".equals(((WebSiteInfoBean) grid.getAdapter().getItem(i)).site_code)) {
                facebook = i;
            }
        }
        // The position doubles as the item id, as the adapter's ids are not consulted here.
        grid.performItemClick(grid.getChildAt(facebook), facebook, facebook);
        // the phone's WebView loads the site's page, which sends it on to the app's callback address
        ShareTestSupport.waitFor(host, "the site bound", () -> host.top() instanceof WebSiteShareMainActivity
                && host.toast() != null);
        // The share_bindsuc toast shows only after the flow has come back to the share page.
        assertEquals(mApp.getString(R.string.share_bindsuc), host.toast());
        // The accounts record is keyed by cloud user id, then by site, and holds the token the
        // server issued, which the app must now hold too.
        JSONObject account = ShareTestSupport.server("accounts")
                .getJSONObject(ShareAccess.getCloudUserId(mApp)).getJSONObject("facebook");
        assertEquals(account.getString("token"), BindManager.getDispatchBean(mApp).getWebSite("facebook").getToken());
    }
}
