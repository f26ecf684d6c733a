package com.renbenix.album.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.album.activities.PGFullImageActivity;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.data.image.download.ImageDownloadService;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.login.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: what the user does in the timeline: a photo full screen, select all, delete on the
 * server, download to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PGAlbumFragmentTest {

    private static int rows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PGAlbum.PGPhotoInfo.CONTENT_URI, new String[] {"count(*)"}, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    private static AppHost openAlbum(int photos) throws Exception {
        User.Info me = CloudTestSupport.login();
        for (int i = 0; i < photos; i++) {
            CloudTestSupport.uploaded(me, 0xff102030 + i * 0x202020, System.currentTimeMillis() - i * 60000L);
        }
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGAlbumActivity.class));
        assertTrue(host.screen(), host.waitFor(15000, () -> rows() == photos));
        host.settle(500);
        return host;
    }

    private static String text(AppHost host, String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void tapOnAThumbnailOpensItFullScreen() throws Exception {
        AppHost host = openAlbum(3);
        View gl = host.find("render_view");
        float density = gl.getResources().getDisplayMetrics().density;
        int columns = gl.getResources().getInteger(mineRio.Android.Camera360.R.integer.pgalbum_rows_land);
        float cell = (gl.getWidth() - 4 * density - (columns - 1) * 2 * density) / columns;
        // the second thumbnail of the first day, under the upload bar and the day's label
        float x = 2 * density + cell + 2 * density + cell / 2;
        float y = 50 * density + 32 * density + cell / 2;
        long t = android.os.SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
        assertTrue(host.screen(), host.top() instanceof PGFullImageActivity);
        assertTrue(host.screen(), host.waitFor(10000, () -> "2/3".equals(text(host, "ab_action_bar_title"))));
    }

    @Test
    public void deleteAllRemovesThePhotosOnTheServerThenOnThePhone() throws Exception {
        AppHost host = openAlbum(2);
        host.tap("navi_enter_selection");
        assertEquals(View.VISIBLE, host.find("bottom_bar").getVisibility());
        host.tap("select_all");
        host.tap("delete");
        host.tapText(RuntimeEnvironment.getApplication().getString(mineRio.Android.Camera360.R.string.pgcommon_ok));
        // the selection ends once the server said yes and the photos left the phone
        assertTrue(host.screen(), host.waitFor(15000,
                () -> rows() == 0 && host.find("bottom_bar").getVisibility() == View.GONE));
        JSONObject page = CloudTestSupport.timeline(User.create(RuntimeEnvironment.getApplication()).getInfo());
        assertEquals(0, page.getJSONObject("data").getJSONArray("albums").length());
    }

    @Test
    public void downloadOffWifiAsksFirstThenSavesThePhotos() throws Exception {
        AppHost host = openAlbum(2);
        host.tap("navi_enter_selection");
        host.tap("select_all");
        host.tap("download");
        // off Wi-Fi nothing is downloaded before the user agrees
        assertEquals(0, ImageDownloadModel.instance().getAllImageCount());
        host.tapText(RuntimeEnvironment.getApplication().getString(mineRio.Android.Camera360.R.string.pgcommon_ok));
        File folder = new File(CameraBusinessSettingModel.instance().getPictureSavePath());
        assertTrue(host.waitFor(15000, () -> {
            File[] files = folder.listFiles((dir, name) -> name.startsWith("C360_cloud_") && name.endsWith(".jpg"));
            return files != null && files.length == 2;
        }));
        assertTrue(host.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ImageDownloadService.INTENT_ACTION_DOWNLOAD_STATE.equals(i.getAction()))
                .filter(i -> i.getIntExtra(ImageDownloadService.INTENT_DOWNLOAD_STATE, -1)
                        == ImageDownloadService.DownloadState.DOWNLOAD_SUCCESS).count() == 2));
    }
}
