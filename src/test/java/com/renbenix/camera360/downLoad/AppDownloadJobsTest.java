package com.renbenix.camera360.downLoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.feedback.Camera360CommonProblemActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import host.AppHost;

/**
 * The FAQ from the feedback screen (the locale's page, the offline page when it fails) and an app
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
    public void theFaqShowsTheLocalesPageOrTheOfflinePage() throws Exception {
        AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        host.tap("option_msg_and_feedback");
        host.tap("title_right_img_btn");
        host.top(Camera360CommonProblemActivity.class);
        ShadowWebView web = shadowOf((WebView) host.find("wv_common_problem"));
        assertEquals("http://appres.example/faq/page/v6?locale=en_us", web.getLastLoadedUrl());

        web.getWebViewClient().onReceivedError((WebView) host.find("wv_common_problem"), -2, "offline",
                web.getLastLoadedUrl());
        assertEquals("file:///android_asset/www/error_en.html", web.getLastLoadedUrl());
        assertTrue(mApp.getAssets().open("www/error_en.html").read() > 0);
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
