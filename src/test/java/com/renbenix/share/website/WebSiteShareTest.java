package com.renbenix.share.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareTestSupport;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AppHost;
import mineRio.Android.Camera360.R;

/**
 * The site share page (WebSiteShareMainActivity): the text, the bound sites, the share through the
 * share server with its results, rebinding an ended account, following us, binding from the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSiteShareTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = ShareTestSupport.phone();
    }

    private AppHost open() throws Exception {
        ShareInfo info = new ShareInfo();
        info.imagePath = ShareTestSupport.photo("DCIM/site.jpg", 1200, 900);
        AppHost host = AppHost.start(new Intent(mApp, WebSiteShareMainActivity.class).putExtra("shareinfo", info));
        host.top(WebSiteShareMainActivity.class);
        return host;
    }

    private static JSONObject lastPost() throws Exception {
        JSONArray posts = ShareTestSupport.server("posts").optJSONArray("posts");
        return posts == null ? null : posts.getJSONObject(posts.length() - 1);
    }

    private AppHost shareWithSinaBound(String text) throws Exception {
        ShareTestSupport.bindOnServer("sina");
        BindManager.requestDispatch(mApp, null);
        AppHost host = open();
        ((EditText) host.find("edt_content")).setText(text);
        host.tap("btn_share");
        ShareTestSupport.waitFor(host, "the share results", () -> host.find("newshare_result_website") != null);
        return host;
    }

    @Test
    public void sharesThePhotoAndTextToTheBoundSite() throws Exception {
        AppHost host = shareWithSinaBound("Hello from the share page");
        JSONObject post = lastPost();
        assertEquals("Hello from the share page", post.getString("title"));
        assertEquals("[\"sina\"]", post.getJSONArray("sites").toString());
        File photo = new File(System.getProperty("local.servers.dir"), "share/photos/" + post.getString("picture_id") + ".jpg");
        assertTrue(photo.length() > 1000);
        assertEquals("Sina Weibo", ((TextView) host.find("newshare_result_website")).getText().toString());

        host.tapText(mApp.getString(R.string.share_ok));
        assertFalse(host.top() instanceof WebSiteShareMainActivity);
    }

    @Test
    public void aRepeatedShareOfThePhotoDoesNotUploadItAgain() throws Exception {
        AppHost host = shareWithSinaBound("Twice");
        host.tapText(mApp.getString(R.string.share_ok));
        String pid = lastPost().getString("picture_id");
        int pictures = ShareTestSupport.server("pictures").length();

        host = open();
        ((EditText) host.find("edt_content")).setText("Twice again");
        host.tap("btn_share");
        AppHost shown = host;
        ShareTestSupport.waitFor(host, "the second share's results", () -> shown.find("newshare_result_website") != null);
        assertEquals("Twice again", lastPost().getString("title"));
        assertEquals(pid, lastPost().getString("picture_id"));
        assertEquals(pictures, ShareTestSupport.server("pictures").length());
    }

    @Test
    public void followingUsAfterTheFirstShareReachesTheServer() throws Exception {
        AppHost host = shareWithSinaBound("Follow");
        host.tap("cbox_focus");
        host.tapText(mApp.getString(R.string.share_ok));
        String uid = BindManager.getDispatchBean(mApp).getWebSite("sina").getUid();
        ShareTestSupport.waitFor(host, "the follow", () -> {
            try {
                return ShareTestSupport.server("follows").has("sina/" + uid);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aSiteWhoseBindingEndedIsOfferedForRebinding() throws Exception {
        ShareTestSupport.bindOnServer("sina");
        BindManager.requestDispatch(mApp, null);
        ShareTestSupport.bindOnServer("sina");
        AppHost host = open();
        host.tap("btn_share");
        ShareTestSupport.waitFor(host, "the rebind notice", () -> host.toast() != null
                && host.toast().startsWith(mApp.getString(R.string.share_startoverbind)));
        assertTrue(host.toast().contains("Sina Weibo"));
        assertTrue(host.find("newshare_result_msg") != null);
        assertEquals(null, BindManager.getDispatchBean(mApp).getWebSite("sina").getNickName());
    }

    @Test
    public void theTextStopsAt140Characters() throws Exception {
        AppHost host = open();
        EditText text = (EditText) host.find("edt_content");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            sb.append((char) ('a' + i % 26));
        }
        text.setText(sb);
        text.setSelection(text.length());
        host.idle();
        assertEquals(140, text.length());
        assertEquals("0/140", ((TextView) host.find("tv_contents_count")).getText().toString());
    }

    @Test
    public void tappingAnUnboundSiteStartsItsBinding() throws Exception {
        AppHost host = open();
        GridView grid = (GridView) host.find("grid_share_site");
        int facebook = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("facebook".equals(((WebSiteInfoBean) grid.getAdapter().getItem(i)).site_code)) {
                facebook = i;
            }
        }
        grid.performItemClick(grid.getChildAt(facebook), facebook, facebook);
        host.idle();
        host.top(WebViewActivity.class);
        assertTrue(host.top().getIntent().getStringExtra(WebViewActivity.PATH).contains("site=facebook"));
        assertTrue(host.top().getIntent().getStringExtra(WebViewActivity.PATH).contains(
                "cuid=" + ShareAccess.getCloudUserId(mApp)));
    }
}
