/*
 * Opens AtActivity on a phone whose QQ account is bound on the share server, waits for the friend
 * list, taps rows, and checks the title counter and the result intent. setUp binds on the server
 * before requesting the dispatch, so the binding exists before the activity starts. The default
 * locale is set to simplified Chinese for each test and restored in tearDown, since it is JVM-wide
 * and would leak into later test classes.
 */
package com.renbenix.share.at;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbenix.share.ShareTestSupport;
import com.renbenix.share.bind.BindManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import host.AppHost;
import mineRio.Android.Camera360.R;

/**
 * Picking friends to @ on a bound site (AtActivity): the friend list the site gives, the picks
 * coming back to the share page, and the limit of 20 per site.
 */
@RunWith(RobolectricTestRunner.class)
public class AtActivityTest {

    private Application mApp;
    private Locale mLocale;

    @Before
    public void setUp() throws Exception {
        // The default locale is saved before it is changed so tearDown can put it back.
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        mApp = ShareTestSupport.phone();
        ShareTestSupport.bindOnServer("qq");
        // Requested after bindOnServer, so the dispatch it fetches can include the qq binding.
        BindManager.requestDispatch(mApp, null);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        ShareTestSupport.reset();
    }

    private static ListView friends(AppHost host) {
        ListView list = ((PullToRefreshListView) host.find("share_at_list_view")).getRefreshableView();
        // The adapter also counts header and title rows, so more than one row is needed to show
        // friends arrived.
        ShareTestSupport.waitFor(host, "the friend list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** Taps the friend shown n-th (rows after the list's header and the group title). */
    private static void pick(AppHost host, ListView list, int n) {
        // With one header view, the first friend (n = 0) is at position 2, after the header at 0
        // and the group title at 1. The view passed may be null, and idle lets the title count
        // update before the next check.
        int position = list.getHeaderViewsCount() + 1 + n;
        list.performItemClick(null, position, position);
        host.idle();
    }

    @Test
    public void picksFriendsAndHandsThemBack() throws Exception {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        caller.get().startActivityForResult(new Intent(mApp, AtActivity.class), 1);
        AppHost host = AppHost.start(shadowOf(mApp).getNextStartedActivityForResult().intent);
        assertEquals("Tencent Weibo", ((TextView) host.find("newshare_title_sitename")).getText().toString());
        ListView list = friends(host);
        pick(host, list, 0);
        pick(host, list, 1);
        assertEquals("(2)", ((TextView) host.find("newshare_title_count")).getText().toString());

        AtActivity at = host.top(AtActivity.class);
        host.tap("at_done");
        // The result must carry IS_AT, an AT_VALUE starting with the qq_ site prefix, the two
        // picked QQ uids, and an empty rather than missing Sina array.
        assertEquals(1, shadowOf(at).getResultCode());
        Intent result = shadowOf(at).getResultIntent();
        assertTrue(result.getBooleanExtra(AtActivity.IS_AT, false));
        assertTrue(result.getStringExtra(AtActivity.AT_VALUE), result.getStringExtra(AtActivity.AT_VALUE).startsWith("qq_"));
        assertEquals(2, result.getStringArrayExtra(AtActivity.AT_QQ_UIDS).length);
        assertArrayEquals(new String[0], result.getStringArrayExtra(AtActivity.AT_SINA_UIDS));
    }

    @Test
    public void atMost20FriendsPerSite() throws Exception {
        AppHost host = AppHost.start(new Intent(mApp, AtActivity.class));
        ListView list = friends(host);
        // Twenty-one taps: the 21st must be refused, leaving (20) and the limit warning in the
        // rotating toast.
        for (int i = 0; i < 21; i++) {
            pick(host, list, i);
        }
        assertEquals("(20)", ((TextView) host.find("newshare_title_count")).getText().toString());
        assertEquals(mApp.getString(R.string.warn_toast_at_count_limit),
                ((TextView) host.find("rotate_toast_message")).getText().toString());
    }

    @Test
    public void aPickedFriendCanBeDroppedAtTheLimit() throws Exception {
        AppHost host = AppHost.start(new Intent(mApp, AtActivity.class));
        ListView list = friends(host);
        for (int i = 0; i < 20; i++) {
            pick(host, list, i);
        }
        // Tapping an already picked friend at the limit removes it, so the limit blocks only new
        // picks.
        pick(host, list, 0);
        assertEquals("(19)", ((TextView) host.find("newshare_title_count")).getText().toString());
    }
}
