/*
 * Opens the options screen as a logged-in user, goes into the cloud upload settings and taps its
 * rows. After each tap it checks what HelperConsole reads back for auto upload, mobile network and
 * charging only, and whether the charging row shows. The steps share one screen and build on each
 * other: the charging row is shown only after auto upload is on, and the Wi-Fi-only row is tapped
 * last to undo the mobile choice.
 */
package com.renbenix.camera360.cloud.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renbenix.album.CloudTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenix.cloudshare.support.HelperConsole;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The upload settings: automatic upload, charging only, Wi-Fi only or Wi-Fi and mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsForUploadSettingTest {

    /** The switch of a settings row (the user taps the box itself). */
    private static View box(AppHost host, String row) {
        return find(host.find(row));
    }

    /**
     * Depth-first search that returns the view itself if it is a CheckBox, otherwise the first
     * CheckBox found in child order, or null when the subtree holds none.
     */
    private static View find(View v) {
        if (v instanceof android.widget.CheckBox) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = find(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void settingsAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudTestSupport.login();
        AppHost host = AppHost.start(new Intent(context, com.renbenix.camera360.camera.activity.OptionsSettings.class));
        host.tap("option_item_picture_cloud_set");
        assertTrue(host.screen(), host.top() instanceof CloudSettingsForUploadSetting);
        // While auto upload is off, the charging row is hidden.
        assertEquals(View.GONE, host.find("cloudSettingsForUploadChargeSynParent").getVisibility());

        host.tap(box(host, "cloud_auto_upload"));
        assertTrue(HelperConsole.getCurrentAutoUpload(context));
        assertEquals(View.VISIBLE, host.find("cloudSettingsForUploadChargeSynParent").getVisibility());
        assertFalse(HelperConsole.getCurrentMobileInformation(context));

        // the mobile network is taken only after the user agrees to its cost
        host.tap("cloudSettingsForUploadWifiAnd3gUploadParent");
        assertFalse(HelperConsole.getCurrentMobileInformation(context));
        // Confirming with the dialog's go_on text is what turns mobile upload on.
        host.tapText(context.getString(mineRio.Android.Camera360.R.string.go_on));
        assertTrue(HelperConsole.getCurrentMobileInformation(context));

        // The charging row became visible at the auto-upload step, so its box can be found here.
        host.tap(box(host, "cloudSettingsForUploadChargeSynParent"));
        assertTrue(HelperConsole.getCurrentBattyInformation(context));

        // Tapping the Wi-Fi-only row turns mobile upload off again, with no dialog.
        host.tap("cloudSettingsForUploadOnlyWifiUploadParent");
        assertFalse(HelperConsole.getCurrentMobileInformation(context));
    }
}
