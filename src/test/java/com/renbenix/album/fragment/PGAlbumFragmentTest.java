/*
 * Exercises the album timeline through the host. Each test logs in, uploads a few photos, opens
 * PGAlbumActivity and waits until they reach the photo table, then acts as the user would. The
 * shared mMe account lets a test check the server's timeline afterwards, and confirmation dialogs
 * are answered by tapping the localised OK text from ok().
 */
package com.renbenix.album.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.album.activities.PGFullImageActivity;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.login.model.User;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.AppHost;
import mineRio.Android.Camera360.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the user does in the timeline: a photo full screen, delete on the server, download
 * to the phone and the download tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class PGAlbumFragmentTest {

    private User.Info mMe;

    private AppHost openAlbum(int photos) throws Exception {
        mMe = CloudTestSupport.login();
        for (int i = 0; i < photos; i++) {
            // Each photo gets a distinct value and a time one minute older than the one before, so
            // the first photo is the newest.
            CloudTestSupport.uploaded(mMe, 0xff102030 + i * 0x202020, System.currentTimeMillis() - i * 60000L);
        }
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGAlbumActivity.class));
        assertTrue(host.screen(), host.waitFor(30000, () -> CloudTestSupport.rows(PGAlbum.PGPhotoInfo.CONTENT_URI) == photos));
        // A short settle after the rows arrive lets the timeline lay out before any tap or find.
        host.settle(500);
        return host;
    }

    private static String ok() {
        // Read from the resources so the tap matches the OK text in whatever language the test
        // runs.
        return RuntimeEnvironment.getApplication().getString(R.string.pgcommon_ok);
    }

    @Test
    public void tapOnAThumbnailOpensItFullScreen() throws Exception {
        AppHost host = openAlbum(3);
        View gl = host.find("render_view");
        float density = gl.getResources().getDisplayMetrics().density;
        int columns = gl.getResources().getInteger(R.integer.pgalbum_rows_land);
        // The cell width is the view width less 2dp of padding on each side and 2dp between
        // columns, split over the columns; with density 1, width 400 and 4 columns this gives (400
        // - 4 - 6) / 4 = 97.5.
        float cell = (gl.getWidth() - 4 * density - (columns - 1) * 2 * density) / columns;
        // the second thumbnail of the first day, under the upload bar and the day's label
        float x = 2 * density + cell + 2 * density + cell / 2;
        // Adding 50dp for the upload bar and 32dp for the day label puts y in the middle of the
        // first row, while x is the middle of the second column: 2dp of padding, one cell and a
        // 2dp gap; with the numbers above, x = 2 + 97.5 + 2 + 48.75 = 150.25.
        float y = 50 * density + 32 * density + cell / 2;
        long t = android.os.SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
        assertTrue(host.screen(), host.top() instanceof PGFullImageActivity);
        // The title shows position over count, so 2/3 confirms that the second of the three photos
        // opened.
        assertTrue(host.screen(), host.waitFor(30000,
                () -> "2/3".equals(((TextView) host.find("ab_action_bar_title")).getText().toString())));
    }

    @Test
    public void deleteAllRemovesThePhotosOnTheServerThenOnThePhone() throws Exception {
        AppHost host = openAlbum(2);
        host.tap("navi_enter_selection");
        assertEquals(View.VISIBLE, host.find("bottom_bar").getVisibility());
        host.tap("select_all");
        host.tap("delete");
        host.tapText(ok());
        // the selection ends once the server said yes and the photos left the phone
        assertTrue(host.screen(), host.waitFor(30000, () -> CloudTestSupport.rows(PGAlbum.PGPhotoInfo.CONTENT_URI) == 0
                && host.find("bottom_bar").getVisibility() == View.GONE));
        // The server's timeline has no albums left, so the deletion reached the server and not
        // only the phone.
        assertEquals(0, CloudTestSupport.timeline(mMe).getJSONObject("data").getJSONArray("albums").length());
    }

    /** Sharing the selection by SMS sends a link to a photo wall of those photos. */
    @Test
    public void shareBySmsSendsThePhotoWallOfTheSelection() throws Exception {
        AppHost host = openAlbum(2);
        host.tap("navi_enter_selection");
        host.tap("select_all");
        host.tap("share");
        host.tapText("SMS");
        assertTrue(host.screen(), host.waitFor(30000, () -> !host.outside.isEmpty()));
        Intent sms = host.outside.get(0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        // Cuts the message body from the wall link up to the next whitespace; the link's last path
        // segment is the wall's id in the share server's walls record.
        String wall = body.substring(body.indexOf(ShareConstants.HOST_CLOUD + "/wall/")).split("\\s")[0];
        org.json.JSONArray pids = ShareTestSupport.server("walls")
                .getJSONObject(wall.substring(wall.lastIndexOf('/') + 1)).getJSONArray("pids");
        assertEquals(2, pids.length());
    }

    /**
     * Off Wi-Fi the download waits for the user's yes; a photo gone from the cloud meanwhile fails
     * and waits in the download tasks, where it is offered again or deleted.
     */
    @Test
    public void downloadAsksFirstAndTheFailedOneWaitsInTheTasks() throws Exception {
        AppHost host = openAlbum(2);
        // Removing the newest photo on the server leaves one picture whose key the timeline still
        // lists, and its download is saved under that key.
        CloudTestSupport.deletedElsewhere(mMe, CloudTestSupport.newestId(mMe));
        File kept = new File(CameraBusinessSettingModel.instance().getPictureSavePath(), "C360_cloud_"
                + CloudTestSupport.timeline(mMe).getJSONObject("data").getJSONArray("albums").getJSONObject(0)
                .getJSONArray("pictures").getJSONObject(0).getString("key") + ".jpg");
        host.tap("navi_enter_selection");
        host.tap("select_all");
        host.tap("download");
        // Nothing is queued before OK, since off Wi-Fi the download waits for the confirmation.
        assertEquals(0, ImageDownloadModel.instance().getAllImageCount());
        host.tapText(ok());
        assertTrue(host.screen(), host.waitFor(30000,
                () -> ImageDownloadModel.instance().getDownloadFailImageCount() == 1 && kept.length() > 0));

        host.tap("iv_navi_cloud_task");
        ListView list = (ListView) host.find("lv_album_cloud_task");
        assertEquals(1, list.getAdapter().getCount());
        // Settling lets the list create its row views, so getChildAt(0) has a row to click.
        host.settle(200);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.idle();
        assertEquals(View.VISIBLE, host.find("tv_cloud_task_dialog_re_download").getVisibility());
        host.tap("tv_cloud_task_dialog_delete");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ImageDownloadModel.instance().getAllImageCount());
    }
}
