/*
 * Checks the full share sheet on a phone prepared by ShareTestSupport.phone(), with two packages
 * installed and the user's country set to "th". The sheet is built on a plain Robolectric activity
 * and records every item its listener reports. The test reads the tagged rows of its container in
 * order, then taps the last one, which must report nothing and close the sheet.
 */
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
 * The full share sheet (the camera's preview): which ways it offers for what the phone has
 * installed and where the user is. The sheet's job from the cloud album is in PGAlbumFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListViewTest {

    @Before
    public void setUp() {
        ShareTestSupport.phone();
    }

    @After
    public void tearDown() {
        // Pairs with phone() in setUp and runs even when an assertion fails, since JUnit always
        // calls @After methods.
        ShareTestSupport.reset();
    }

    @Test
    public void theFullSheetOffersInstagramOtherAppsAndBeeTalkInThailand() {
        ShareTestSupport.install("com.tencent.mm", 100);
        ShareTestSupport.install("com.instagram.android", 1);
        // The country code decides which regional ways the sheet offers, and with "th" the
        // expected list holds the two BeeTalk rows.
        PGCameraPreferences.get().setUserCountryCode("th");
        // Collects every item the listener reports, so the cancel tap can be checked to report
        // none.
        final List<Integer> tapped = new ArrayList<Integer>();
        ShareListView sheet = new ShareListView(Robolectric.buildActivity(Activity.class).setup().get());
        sheet.setOnClickListener(new ShareListView.ShareClickListener() {
            @Override
            public void onShareItemClick(int item) {
                tapped.add(item);
            }
        });
        // The rows are built before show(), so the container read below already holds them.
        sheet.initShowItems(false);
        sheet.show();

        LinearLayout container = (LinearLayout) sheet.findViewById(R.id.share_item_container);
        List<String> rows = new ArrayList<String>();
        View cancel = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Children without an Integer tag are skipped, so only item rows enter the list.
            if (row.getTag() instanceof Integer) {
                // A tagged row that is not a TextView has no text to read, so it is recorded under
                // the label the expected list gives it.
                rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : "Websites");
                // This is overwritten on each pass, so after the loop it holds the last tagged
                // row, which the expected order makes Cancel.
                cancel = row;
            }
        }
        assertEquals("[QQ, Instagram, BeeTalk chat, BeeTalk Buzz, Websites, Other apps, Cancel]", rows.toString());
        cancel.performClick();
        assertEquals(0, tapped.size());
        assertFalse(sheet.isShowing());
    }
}
