package com.renbenix.camera360.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.renbenix.camera360.adv.AdvertisementModelTest;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.shop.view.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/**
 * The app recommendation wall, as the camera store's "more apps" opens it: the banner list's
 * recommendation banner over the exchange list, whose rows are the stand-in exchange's promoters of
 * the tab (its next page loads on its own), and the promoters' actions.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @After
    public void forget() {
        AdvertisementModelTest.reset();
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((com.umeng.newxp.Promoter) adapter.getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void wallShowsTheTabsPromotersAndLoadsTheNextPage() {
        AdvertisementModelTest.freshModel(mApp);
        // the camera store's last page is its ad page (the bundled one): "more apps" opens the wall
        AppHost host = AppHost.start(new Intent(mApp, CameraStoreActiviry.class));
        ViewPager pager = (ViewPager) host.find("camera_store_view_pager");
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.idle();
        host.tap("camera_store_bussiness_btn_more_recommend");
        host.top(AdsActivity.class);
        final ListView latest = (ListView) host.find("zuixin_lv");
        assertTrue(host.screen(), host.waitFor(30000, () -> titles(latest).size() == 10));
        assertEquals("Sketch Pad", titles(latest).get(0));
        assertEquals("Quick Scan", titles(latest).get(9));
        assertEquals(View.GONE, host.find("bibei_lv_rl").getVisibility());

        host.tap("bibei_button");
        final ListView mustHave = (ListView) host.find("bibei_lv");
        assertTrue(host.waitFor(30000, () -> titles(mustHave).size() == 6));
        assertEquals("File Keeper", titles(mustHave).get(0));
        assertEquals(View.GONE, host.find("zuixin_lv_rl").getVisibility());
        assertEquals(View.VISIBLE, host.find("bibei_lv_rl").getVisibility());
    }

    @Test
    public void bannerOverTheListAndPromoterActions() throws InterruptedException {
        AdvertisementModelTest.fetchBanners(mApp);
        AppHost host = AppHost.start(new Intent(mApp, AdsActivity.class));
        final ListView latest = (ListView) host.find("zuixin_lv");
        assertTrue(host.waitFor(30000, () -> titles(latest).size() > 0 && latest.getChildCount() > 1));
        assertEquals(1, latest.getHeaderViewsCount());
        assertTrue(latest.getChildAt(0) instanceof BannerView);

        // a tap on a row opens the promoter's landing page, its button the download
        host.tapText("Sketch Pad");
        assertTrue(host.screen(), host.screen().contains("LandingWebViewDialog"));
        host.tapText(mApp.getString(android.R.string.cancel));
        host.tap(latest.getChildAt(1).findViewById(AppHost.id("umeng_xp_action")));
        assertTrue(host.screen().contains("DownloadDialog"));
        host.tap(host.find("button1"));
        assertEquals("http://xp.exchange.example/landing/ne-0.html", host.outside.get(0).getDataString());
    }
}
