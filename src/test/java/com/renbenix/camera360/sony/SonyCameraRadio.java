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
import java.util.ArrayList;
import java.util.List;

/**
 * The air between the phone and the lens camera, for the tests: what the Wi-Fi shadow's scans find,
 * the join of the network the app enabled (reported with the system's broadcasts; the joined
 * network's address is this machine's loopback, which points the app's SSDP search here) and the
 * loss of it. A join also tells the camera stand-in of this run (local.SonyCameraServer) that a
 * phone is on its Wi-Fi, so only this run's camera answers the search.
 */
final class SonyCameraRadio {

    static final String CAMERA_SSID = "DIRECT-xK8c:DSC-QX10";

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
        new File(cameraDir(), "joined").createNewFile();
        report(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The camera's network is gone (the camera was switched off or went out of range). */
    static void lose() {
        new File(cameraDir(), "joined").delete();
        report(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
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
