package com.renbenix.camera360.downLoad;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import host.AppHost;
import host.LocalServers;

/**
 * The download tests' other sides: the version server's release step (what the team's admin does)
 * and the package installer that downloaded apps are handed to. The system's download manager is
 * the host's (host.DeviceDownloadShadow).
 */
public final class SystemDownloads {

    private SystemDownloads() {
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

    /** Changes one byte of a file the version server serves (e.g. "606.apk"), as a broken transfer delivers it. */
    public static void damage(String file) throws Exception {
        File f = new File(new File(System.getProperty("local.servers.dir"), "version"), file);
        byte[] data = Files.readAllBytes(f.toPath());
        data[data.length / 2] ^= 0x5a;
        Files.write(f.toPath(), data);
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
