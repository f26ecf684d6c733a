package com.renbenix.camera360.sony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The air between the phone and the lens camera, for the tests: what the Wi-Fi shadow's scans find,
 * the join of the network the app enabled (reported with the system's broadcasts; the joined
 * network's address is this machine's loopback, which points the app's SSDP search here) and the
 * loss of it. A join also tells the camera stand-in of this run (local.SonyCameraServer) that a
 * phone is on its Wi-Fi, so only this run's camera answers the search. The SSDP search and its
 * answers share the loopback with the runs of other tests on this machine (parallel forks, other
 * builds): a join holds the machine's air (a file lock) until the camera is lost or released.
 */
final class SonyCameraRadio {

    static final String CAMERA_SSID = "DIRECT-xK8c:DSC-QX10";

    private static FileChannel sAir;
    private static FileLock sHeld;

    private SonyCameraRadio() {
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The access points a scan finds (WPA2, a strong signal). */
    static void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < ssids.length; i++) {
            ScanResult r = new ScanResult();
            r.SSID = ssids[i];
            r.BSSID = "02:00:00:00:00:0" + (i + 1);
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            r.level = -40;
            r.frequency = 2412;
            results.add(r);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone joins the network that the app enabled last. */
    static void joinEnabledNetwork() throws IOException {
        WifiManager wifi = wifi();
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(netId);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(config.SSID.replace("\"", ""));
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setRssi(-40);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        holdAir();
        new File(cameraDir(), "joined").createNewFile();
        report(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The camera's network is gone (the camera was switched off or went out of range). */
    static void lose() {
        release();
        report(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    /** This run's camera leaves the air (it answers no search) and other runs may join theirs. */
    static void release() {
        new File(cameraDir(), "joined").delete();
        try {
            if (sHeld != null) {
                sHeld.release();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sHeld = null;
    }

    /** Waits (at most 3 minutes) until no other run on this machine has a camera joined. */
    private static void holdAir() throws IOException {
        if (sHeld != null) {
            return;
        }
        if (sAir == null) {
            sAir = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "sony-camera-air.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        }
        long end = System.currentTimeMillis() + 180000;
        while ((sHeld = sAir.tryLock()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("another run keeps its camera on the air");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static void report(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    private static File cameraDir() {
        File dir = new File(System.getProperty("local.servers.dir"), "sonycamera");
        dir.mkdirs();
        return dir;
    }
}
