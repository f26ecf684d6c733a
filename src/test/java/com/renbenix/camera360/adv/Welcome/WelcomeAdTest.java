package com.renbenix.camera360.adv.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.renbenix.camera360.adv.AdvertisementUpdateTask;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.lib.util.FileTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import host.AppHost;

/**
 * The welcome ad: a pause with nothing downloaded starts WelcomeAdDownloadService, which fetches the
 * banner list, downloads the welcome picture and stops itself; then the ad is shown as many times as
 * the list allows, and the list is not asked for again within its interval.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void welcomePictureIsDownloadedThenShownItsNumberOfTimes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AppHost host = AppHost.start(new Intent(mApp, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "about:blank"));
        WelcomeAdController first = new WelcomeAdController();
        first.create(mApp);
        assertNull(first.checkAd());

        first.pause();
        host.idle();
        final File picture = new File(FileTool.TEMP_DATA_WELCOME, "welcome-spring_720x1280.png");
        assertTrue(host.waitFor(30000,
                () -> picture.length() > 0 && host.service(WelcomeAdDownloadService.class) == null));
        assertTrue(new File(mApp.getFilesDir(), AdvertisementUpdateTask.LOCAL_RELATIVE_PATH).length() > 0);

        WelcomeAdController next = new WelcomeAdController();
        next.create(mApp);
        for (int shown = 0; shown < 3; shown++) {
            assertEquals(picture.getCanonicalFile(), new File(next.checkAd()).getCanonicalFile());
            assertEquals("welcome-spring", next.getAreaId());
            next.pause();
        }
        assertNull(next.checkAd());
        assertFalse(next.checkIsNeedStartAdService());
    }
}
