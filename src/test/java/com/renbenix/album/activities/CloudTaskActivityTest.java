package com.renbenix.album.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.camera360.login.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: the download tasks: a download that failed is listed, offered again, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTaskActivityTest {

    @Test
    public void failedDownloadIsOfferedAgainAndDeleted() throws Exception {
        User.Info me = CloudTestSupport.login();
        CloudTestSupport.uploaded(me, 0xff996633, System.currentTimeMillis());
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGAlbumActivity.class));
        assertTrue(host.waitFor(15000, () -> ((TextView) host.find("navi_enter_selection")).isEnabled()));
        host.settle(300);
        // the photo goes from the cloud before it is downloaded
        String id = CloudTestSupport.timeline(me).getJSONObject("data").getJSONArray("albums")
                .getJSONObject(0).getJSONArray("pictures").getJSONObject(0).getString("id");
        CloudTestSupport.deletedElsewhere(me, id);
        host.tap("navi_enter_selection");
        host.tap("select_all");
        host.tap("download");
        host.tapText(RuntimeEnvironment.getApplication().getString(mineRio.Android.Camera360.R.string.pgcommon_ok));
        assertTrue(host.waitFor(15000, () -> ImageDownloadModel.instance().getDownloadFailImageCount() == 1));

        host.tap("iv_navi_cloud_task");
        ListView list = (ListView) host.find("lv_album_cloud_task");
        assertEquals(1, list.getAdapter().getCount());
        host.settle(200);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.idle();
        assertEquals(View.VISIBLE, host.find("tv_cloud_task_dialog_re_download").getVisibility());
        host.tap("tv_cloud_task_dialog_delete");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ImageDownloadModel.instance().getAllImageCount());
    }
}
