/*
 * Checks the app recommendation wall and the exchange's impression reports. preloaded() builds an
 * exchange data service that already holds two promoters with a backdated start time. lastReport()
 * picks the newest "report " line from the exchange log tag. With these, the gallery and
 * text-flipper tests compare the reported state and time cost with the service's own
 * getTimeConsuming(). The wall tests reach AdsActivity either from the camera store's last pager
 * page or directly. They poll the list adapters until the tab's promoters arrive, then tap rows
 * and buttons by id or by text.
 */
package com.renbenix.camera360.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.renbenix.camera360.adv.AdvertisementModelTest;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.shop.view.BannerView;
import com.umeng.newxp.DataLoadState;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.LargeGallery;
import com.umeng.newxp.view.PromoterTextFlipper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/**
 * The app recommendation wall, as the camera store's "more apps" opens it: the banner list's
 * recommendation banner over the exchange list, whose rows are the stand-in exchange's promoters of
 * the tab (its next page loads on its own), and the promoters' actions; and the impression reports
 * of the exchange's picture gallery and text links.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @After
    public void forget() {
        // Resets the ad model after each test, so the banner fetch or fresh model of one test does
        // not carry over.
        AdvertisementModelTest.reset();
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Promoter titles in adapter order, which lets the tests count rows and check the first and
     * last.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // With a header such as the banner, the list wraps its adapter; unwrapping keeps header
        // views out of the count.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A list with no adapter yet gives an empty list, so the polling tests can call this
        // before loading ends.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((com.umeng.newxp.Promoter) adapter.getItem(i)).title);
        }
        return titles;
    }

    /** The exchange's answer, loaded 500 ms ago: two promoters of the display type. */
    private static ExchangeDataService preloaded(int displayType) throws Exception {
        // Only the fields set below are filled in: the load state, the promoters and the first
        // time-line mark.
        ExchangeDataService service = new ExchangeDataService("slot");
        service.preloadData = new DataLoadState();
        // EXIST marks the preloaded data as present, so the views use these promoters.
        service.preloadData.status = DataLoadState.LoadStatus.EXIST;
        service.preloadData.promoters = new ArrayList<Promoter>();
        for (String title : new String[] {"Sketch Pad", "Quick Scan"}) {
            // The tests pass display type 1 for the picture gallery and 2 for text links.
            service.preloadData.promoters.add(new Promoter(new JSONObject().put("display_type", displayType)
                    .put("title", title).put("url", "http://xp.exchange.example/landing").put("text_size", "14")
                    .put("text_color", "#000000")));
        }
        // Backdates the first time mark by 500 ms; the tests compare with getTimeConsuming()
        // rather than with 500 itself.
        service.timeLine[0] = System.currentTimeMillis() - 500;
        return service;
    }

    private static String lastReport() {
        String report = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExchangeConstants.LOG_TAG)) {
            // Later report lines replace earlier ones; with none the result stays null, and
            // report.contains in the tests then throws, failing them.
            report = item.msg.startsWith("report ") ? item.msg : report;
        }
        return report;
    }

    @Test
    public void galleryPageImpressionCarriesItsStateAndTime() throws Exception {
        ExchangeDataService service = preloaded(1);
        // Pages are empty frames, so the gallery needs no images to turn pages.
        LargeGallery gallery = new LargeGallery(mApp) {
            @Override
            public View onLoadPage(Promoter promoter) {
                return new FrameLayout(mApp);
            }
        };
        gallery.work(service, null);
        // Turning to page 1 produces the impression report checked next.
        gallery.smoothScrollToPage(1);
        String report = lastReport();
        // The spaces around " state=3 " and " tcost=… " stop a longer value such as state=30 from
        // matching.
        assertTrue(report, report.contains(" state=3 ") && report.contains(" tcost=" + service.getTimeConsuming() + " "));
    }

    @Test
    public void textLinkImpressionCarriesItsStateAndTime() throws Exception {
        ExchangeDataService service = preloaded(2);
        // Building the flipper alone is enough for it to report its impression with state 0.
        new PromoterTextFlipper(mApp, new FrameLayout(mApp), 0, 0, service);
        String report = lastReport();
        assertTrue(report, report.contains(" state=0 ") && report.contains(" tcost=" + service.getTimeConsuming() + " "));
    }

    @Test
    public void textLinkWithASizeOutsideTheTableStaysReadable() throws Exception {
        ExchangeDataService service = preloaded(2);
        for (Promoter promoter : service.preloadData.promoters) {
            // Every promoter gets size "13", a size the table does not hold; the link must still
            // get a positive text size.
            promoter.text_size = "13";
        }
        FrameLayout container = new FrameLayout(mApp);
        new PromoterTextFlipper(mApp, container, 0, 0, service);
        // The flipper's first child is a group whose first child is the link's TextView.
        TextView link = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertTrue(String.valueOf(link.getTextSize()), link.getTextSize() > 0);
    }

    @Test
    public void wallShowsTheTabsPromotersAndLoadsTheNextPage() {
        AdvertisementModelTest.freshModel(mApp);
        // the camera store's last page is its ad page (the bundled one): "more apps" opens the wall
        AppHost host = AppHost.start(new Intent(mApp, CameraStoreActiviry.class));
        ViewPager pager = (ViewPager) host.find("camera_store_view_pager");
        // Jumps straight to the last page, the ad page, without animation; idle() then lets the
        // page lay out before the tap.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.idle();
        host.tap("camera_store_bussiness_btn_more_recommend");
        host.top(AdsActivity.class);
        final ListView latest = (ListView) host.find("zuixin_lv");
        // Ten rows mean the list has loaded more than the first answer; the first row must be
        // "Sketch Pad" and the tenth "Quick Scan".
        assertTrue(host.screen(), host.waitFor(30000, () -> titles(latest).size() == 10));
        assertEquals("Sketch Pad", titles(latest).get(0));
        assertEquals("Quick Scan", titles(latest).get(9));
        // While the latest tab shows, the must-have list's container stays hidden.
        assertEquals(View.GONE, host.find("bibei_lv_rl").getVisibility());

        host.tap("bibei_button");
        final ListView mustHave = (ListView) host.find("bibei_lv");
        // Switching tabs loads six must-have promoters and swaps which container is visible.
        assertTrue(host.waitFor(30000, () -> titles(mustHave).size() == 6));
        assertEquals("File Keeper", titles(mustHave).get(0));
        assertEquals(View.GONE, host.find("zuixin_lv_rl").getVisibility());
        assertEquals(View.VISIBLE, host.find("bibei_lv_rl").getVisibility());
    }

    @Test
    public void bannerOverTheListAndPromoterActions() throws InterruptedException {
        // Banners are fetched first, so the wall has a banner to put over the list.
        AdvertisementModelTest.fetchBanners(mApp);
        AppHost host = AppHost.start(new Intent(mApp, AdsActivity.class));
        final ListView latest = (ListView) host.find("zuixin_lv");
        // Waits for titles and more than one child, so the banner header and at least one row are
        // both laid out.
        assertTrue(host.waitFor(30000, () -> titles(latest).size() > 0 && latest.getChildCount() > 1));
        assertEquals(1, latest.getHeaderViewsCount());
        // Child 0 is the banner header, which is why the row below is child 1.
        assertTrue(latest.getChildAt(0) instanceof BannerView);

        // a tap on a row opens the promoter's landing page, its button the download
        host.tapText("Sketch Pad");
        // The screen dump is the failure message, to show what opened instead.
        assertTrue(host.screen(), host.screen().contains("LandingWebViewDialog"));
        host.tapText(mApp.getString(android.R.string.cancel));
        // Child 1 is the first promoter's row; its action button opens the download dialog.
        host.tap(latest.getChildAt(1).findViewById(AppHost.id("umeng_xp_action")));
        assertTrue(host.screen().contains("DownloadDialog"));
        host.tap(host.find("button1"));
        // Confirming sends an intent out of the app; host.outside records it, and its data is this
        // landing URL.
        assertEquals("http://xp.exchange.example/landing/ne-0.html", host.outside.get(0).getDataString());
    }
}
