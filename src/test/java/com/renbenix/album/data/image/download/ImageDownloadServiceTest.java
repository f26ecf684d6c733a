/*
 * Runs ImageDownloadService on two requests, one for a picture the test account has just uploaded
 * and one for a key the server lacks. It then checks the state broadcasts, the saved and scanned
 * file, and what happens to the failed request: a retry fails again without adding a second failed
 * entry, and a cancel by uri removes it. broadcasts and states read the application's recorded
 * intents, and every check polls them through waitFor because the service works on its own
 * threads.
 */
package com.renbenix.album.data.image.download;

import android.content.Context;
import android.content.Intent;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.album.activities.CloudTaskActivity;
import com.renbenix.camera360.login.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture download service: downloads with their state broadcasts, the files saved and
 * scanned, a failed one kept for another try.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadServiceTest {

    /** The broadcasts sent so far (copied under the list's lock: the service's threads add to it). */
    private static java.util.List<Intent> broadcasts() {
        return new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }

    /**
     * Counts the download-state broadcasts that carry the given state; an intent without the state
     * extra reads as -1.
     */
    private static long states(int state) {
        return broadcasts().stream()
                .filter(i -> ImageDownloadService.INTENT_ACTION_DOWNLOAD_STATE.equals(i.getAction()))
                .filter(i -> i.getIntExtra(ImageDownloadService.INTENT_DOWNLOAD_STATE, -1) == state).count();
    }

    @Test
    public void downloadsSavesAndScansAndKeepsTheFailedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User.Info me = CloudTestSupport.login();
        CloudTestSupport.uploaded(me, 0xff336699, System.currentTimeMillis());
        // The first picture of the timeline's first album is the one just uploaded, so its key
        // names a file the image server holds.
        JSONObject pic = CloudTestSupport.timeline(me).getJSONObject("data").getJSONArray("albums")
                .getJSONObject(0).getJSONArray("pictures").getJSONObject(0);
        File dir = new File(context.getExternalFilesDir(null), "down");
        Request good = new Request("https://images.example/" + pic.getString("key"), new File(dir, "a.jpg").getPath());
        // No picture has this key, so this is the request meant to fail.
        Request missing = new Request("https://images.example/nosuchkey", new File(dir, "b.jpg").getPath());
        ArrayList<Request> requests = new ArrayList<Request>();
        requests.add(good);
        requests.add(missing);

        // A screen is started so the host is running, which gives the waits below and the service
        // lookup something to work on.
        AppHost host = AppHost.start(new Intent(context, CloudTaskActivity.class));
        context.startService(new Intent(context, ImageDownloadService.class)
                .setAction(ImageDownloadService.ACTION_DOWNLOAD_PICTURE)
                .putParcelableArrayListExtra(ImageDownloadService.EXTRA_PICTURE_MEDIA_PATH, requests));
        // the scan and the remaining count follow the state broadcasts on the service's threads (slow when
        // the machine is loaded)
        assertTrue(host.waitFor(60000, () -> states(ImageDownloadService.DownloadState.DOWNLOAD_SUCCESS) == 1
                && states(ImageDownloadService.DownloadState.DOWNLOAD_ERROR) == 1
                && broadcasts().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && good.saveFilePath.equals(i.getData().getPath()))
                && broadcasts().stream().anyMatch(i -> ImageDownloadService.ACTION_DOWNLOAD_REMAIN_CHANGE.equals(i.getAction()))));
        // The good download left a file with content, and the failed one left no file at its path.
        assertTrue(new File(good.saveFilePath).length() > 0);
        assertFalse(new File(missing.saveFilePath).exists());

        // the failed one stays with the service for another try, which fails again
        ImageDownloadService service = host.service(ImageDownloadService.class);
        assertEquals(1, service.getDownloadFailPicCount());
        context.startService(new Intent(context, ImageDownloadService.class)
                .setAction(ImageDownloadService.ACTION_RE_DOWNLOAD_ERROR_PICTURE)
                .putExtra(ImageDownloadService.EXTRA_PICTURE_REQUEST, missing));
        // The second error broadcast comes from the retry; the failed count staying at 1 below
        // shows the retried request is not listed twice.
        assertTrue(host.waitFor(60000, () -> states(ImageDownloadService.DownloadState.DOWNLOAD_ERROR) == 2));
        assertEquals(1, service.getDownloadFailPicCount());

        // cancelling it forgets it
        context.startService(new Intent(context, ImageDownloadService.class)
                .setAction(ImageDownloadService.ACTION_CANCEL_DOWNLOAD_PICTURE_BY_URI)
                .putExtra(ImageDownloadService.EXTRA_PICTURE_REQUEST, new Request(missing.uri, "")));
        // The cancel request carries only the uri, with an empty save path, so the failed entry is
        // matched by its uri; the count reaching 0 shows it was dropped.
        assertTrue(host.waitFor(20000, () -> service.getDownloadFailPicCount() == 0));
    }
}
