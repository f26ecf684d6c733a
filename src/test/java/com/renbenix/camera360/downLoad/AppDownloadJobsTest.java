package com.renbenix.camera360.downLoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.feedback.Camera360CommonProblemActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppHost;

/**
 * The FAQ from the feedback screen (the page of the phone's language) and an app
 * the FAQ links: AppDownloadService downloads it and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void withdrawReleases() {
        SystemDownloads.withdrawAll();
    }

    @Test
    public void theFaqShowsTheLocalesPage() throws Exception {
        AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        host.tap("option_msg_and_feedback");
        host.tap("title_right_img_btn");
        host.top(Camera360CommonProblemActivity.class);
        // the FAQ stand-in answers the page of the phone's language; the page shows once loaded
        WebView web = (WebView) host.find("wv_common_problem");
        assertTrue(host.waitFor(20000, () -> web.getVisibility() == View.VISIBLE
                && "http://appres.example/faq/page/v6?locale=en_us".equals(web.getUrl())));
    }

    @Test
    public void anAppTheFaqLinksIsDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[30000];
        apk[5] = 7;
        SystemDownloads.release(700, "7.0.0", 0, apk);
        final AppHost host = AppHost.start(new Intent(mApp, Camera360CommonProblemActivity.class));
        // the FAQ page's link to the app
        host.link("http://update.example/files/700.apk");
        assertEquals("Downloading 700", ShadowToast.getTextOfLatestToast());
        assertTrue(host.waitFor(20000, () -> SystemDownloads.installer(host) != null));
        File file = new File(SystemDownloads.installer(host).getData().getPath());
        assertEquals("700.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
