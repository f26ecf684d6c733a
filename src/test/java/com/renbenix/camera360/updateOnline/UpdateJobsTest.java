package com.renbenix.camera360.updateOnline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.renbenix.camera360.camera.activity.OptionsAbouts;
import com.renbenix.camera360.downLoad.SystemDownloads;
import com.renbenix.lib.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraRun;

/**
 * Updates: the manual check from About finds a newer release, downloads the patch from the
 * installed APK, applies it (BSPATCH), checks the MD5 and hands the APK to the installer; a broken
 * download is thrown away; the automatic check that the camera starts offers a forced update with no
 * cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void withdrawReleases() {
        SystemDownloads.withdrawAll();
    }

    @Test
    public void theManualCheckPatchesTheInstalledApkAndInstallsIt() throws Exception {
        byte[] installed = Files.readAllBytes(new File(mApp.getApplicationInfo().sourceDir).toPath());
        byte[] next = Arrays.copyOf(installed, installed.length + 5000);
        next[100] ^= 1;
        next[installed.length + 7] = 42;
        SystemDownloads.release(605, "6.0.5", 0, installed);
        SystemDownloads.release(606, "6.0.6", 0, next);

        AppHost host = checkFromAbout();

        assertTrue(host.waitFor(30000, () -> SystemDownloads.installer(host) != null));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Camera360_update.patch").exists());
        Intent install = SystemDownloads.installer(host);
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertArrayEquals(next, apk);
        assertTrue(SharedPreferencesSettings.getPreferences(mApp, "download_is_apk_ready", false));
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsThrownAway() throws Exception {
        // the installed APK is no published release, so the whole new APK is offered
        SystemDownloads.release(605, "6.0.5", 0, new byte[] {1, 2, 3});
        SystemDownloads.release(606, "6.0.6", 0, new byte[20000]);
        SystemDownloads.damage("606.apk");

        AppHost host = checkFromAbout();

        assertTrue(host.waitFor(30000, () -> SharedPreferencesSettings.getPreferences(mApp, "download_apk_fail", false)));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Camera360_update.apk").exists());
        assertEquals(null, SystemDownloads.installer(host));
        assertTrue(SharedPreferencesSettings.getPreferences(mApp, "download_apk_fail", false));
    }

    /** The update's download leaves another download queued just before it alone. */
    @Test
    public void theUpdateDownloadLeavesTheDownloadQueuedBeforeItAlone() throws Exception {
        SystemDownloads.release(606, "6.0.6", 0, new byte[20000]);
        // the user's own download, queued just before the update's
        DownloadManager downloads = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        long other = downloads.enqueue(new DownloadManager.Request(Uri.parse(
                "http://adv.service.example/images/beach_640x480.png")).setTitle("beach.png")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "beach.png"));
        File beach = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "beach.png");

        AppHost host = checkFromAbout();

        assertTrue(host.waitFor(30000, () -> SystemDownloads.installer(host) != null && beach.length() > 0));
        Cursor c = downloads.query(new DownloadManager.Query().setFilterById(other));
        assertTrue("the other download was removed from the download manager", c.moveToFirst());
        assertEquals("beach.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        c.close();
    }

    @Test
    public void aForcedUpdateOfTheAutomaticCheckHasNoCancel() throws Exception {
        SystemDownloads.release(606, "6.0.6", 1, new byte[20000]);
        // the camera's preview start runs the automatic check
        final AppHost host = CameraRun.start().host;
        assertTrue(host.waitFor(30000, () -> ShadowDialog.getLatestDialog() instanceof PushUpdateDialog));
        assertEquals("6.0.6", ((android.widget.TextView) host.find("update_version")).getText().toString());
        assertEquals(View.GONE, host.find("update_item_cancel").getVisibility());
        assertEquals(View.VISIBLE, host.find("update_item_now").getVisibility());
    }

    /** About's "check for updates" finds the release; "later" lets it download meanwhile. */
    private AppHost checkFromAbout() {
        AppHost host = AppHost.start(new Intent(mApp, OptionsAbouts.class));
        // a tap in a new process (the screen ignores double taps, by a static clock)
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        host.advance(1000);
        host.tap("option_item_about_update");
        assertTrue(host.waitFor(30000, () -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        host.tap("update_item_later");
        return host;
    }
}
