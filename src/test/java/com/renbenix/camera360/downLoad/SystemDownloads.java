package com.renbenix.camera360.downLoad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import host.AppHost;
import host.LocalServers;

/**
 * The system's download manager for the download tests: Robolectric's keeps the requests; this
 * fetches the newest one to its destination, marks it done and sends DOWNLOAD_COMPLETE, as the
 * system does. Also the release step of the version server.
 */
public final class SystemDownloads {

    private SystemDownloads() {
    }

    /**
     * The device: on Wi-Fi, with a download done before (so the app's get ids from 1, as on a
     * device; Robolectric's start at 0, which the app takes for no id).
     */
    public static void wifi() {
        ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(android.net.Uri.parse("http://update.example/files/earlier")));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The newest request's id, or 0. */
    public static long newest() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        long id = 0;
        for (long i = 1; i < 100; i++) {
            if (dm.getRequest(i) != null) {
                id = i;
            }
        }
        return id;
    }

    /** Downloads request id; when tamper is set one byte of the file is changed, as a broken transfer does. */
    public static File complete(AppHost host, long id, boolean tamper) throws Exception {
        DownloadManager.Request request = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        byte[] data = get(shadowOf(request).getUri().toString());
        if (tamper) {
            data[data.length / 2] ^= 0x5a;
        }
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.idle();
        return file;
    }

    public static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        InputStream in = c.getInputStream();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    /** Publishes a release of the app on the version server (update.example). */
    public static void release(int code, String name, int force, byte[] apk) throws Exception {
        LocalServers.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://update.example/admin/release?VersionCode=" + code
                + "&VersionName=" + name + "&Feature=Faster+start&BugFix=Fixes+the+flash&updateForce=" + force
                + "&notificationType=1").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = c.getOutputStream();
        out.write(apk);
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /** The newest file handed to the package installer, or null. */
    public static Intent installer(AppHost host) {
        Intent found = null;
        for (Intent i : host.outside) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                found = i;
            }
        }
        return found;
    }

    /** Withdraws every release from the version server, so no later test is offered one. */
    public static void withdrawAll() {
        File[] files = new File(System.getProperty("local.servers.dir"), "version").listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }
}
