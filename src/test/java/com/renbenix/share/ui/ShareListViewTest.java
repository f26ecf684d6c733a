package com.renbenix.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.share.ShareTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * The share sheet: which ways it offers for what the phone has installed, and the tapped way going
 * to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListViewTest {

    private Activity mActivity;
    private final List<Integer> mTapped = new ArrayList<Integer>();

    @Before
    public void setUp() {
        ShareTestSupport.phone();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShareTestSupport.reset();
    }

    private ShareListView sheet(boolean simple) {
        ShareListView sheet = new ShareListView(mActivity);
        sheet.setOnClickListener(new ShareListView.ShareClickListener() {
            @Override
            public void onShareItemClick(int item) {
                mTapped.add(item);
            }
        });
        sheet.initShowItems(simple);
        sheet.show();
        return sheet;
    }

    private static List<String> rows(ShareListView sheet) {
        LinearLayout container = (LinearLayout) sheet.findViewById(R.id.share_item_container);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.getTag() instanceof Integer) {
                rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : "Websites");
            }
        }
        return rows;
    }

    private static View row(ShareListView sheet, String text) {
        LinearLayout container = (LinearLayout) sheet.findViewById(R.id.share_item_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void offersTheInstalledChatAppsAndSendsTheTappedWay() {
        ShareTestSupport.install("com.tencent.mobileqq", 80);
        ShareTestSupport.install("com.tencent.mm", 600);
        ShareListView sheet = sheet(true);
        assertEquals("[QQ, WeChat, WeChat Moments, SMS, Websites, Cancel]", rows(sheet).toString());

        row(sheet, "WeChat Moments").performClick();
        assertEquals("[" + ShareListView.ITEM_LOCAL_WX_FRIENDS + "]", mTapped.toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theFullSheetOffersInstagramOtherAppsAndBeeTalkInThailand() {
        ShareTestSupport.install("com.tencent.mm", 100);
        ShareTestSupport.install("com.instagram.android", 1);
        PGCameraPreferences.get().setUserCountryCode("th");
        ShareListView sheet = sheet(false);
        assertEquals("[Instagram, BeeTalk chat, BeeTalk Buzz, Websites, Other apps, Cancel]", rows(sheet).toString());

        row(sheet, "Cancel").performClick();
        assertEquals(0, mTapped.size());
    }
}
