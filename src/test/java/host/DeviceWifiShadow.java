package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.SonyCameraServer;

/**
 * The phone's Wi-Fi radio (Robolectric's finds no network and joins any network at once, with any
 * password), for the start and every test: a scan finds the networks on the air, which are the lens
 * camera stand-in's (local.SonyCameraServer, while the local servers run) and those that a test puts
 * in range. Enabling or reconnecting to the camera's network joins it a moment later when its
 * password is the camera's, reported with the system's broadcasts (the joined network's address is
 * this machine's loopback, which points the app's SSDP search here); a wrong password is refused
 * with the supplicant's authentication error. A join tells the camera stand-in of this run that a
 * phone is on its Wi-Fi (the file "joined" in its data dir), so only this run's camera answers the
 * search. The SSDP search and its answers share the loopback with the runs of other tests on this
 * machine (parallel forks, other builds): a join holds the machine's air (a file lock) until the
 * camera is lost or released (by a test's end, or the next test's AppHost.boot).
 */
@Implements(WifiManager.class)
public class DeviceWifiShadow extends ShadowWifiManager {

    /** How long a join takes. */
    private static final long JOIN_MILLIS = 1000;

    private static final List<String> sInRange = new ArrayList<String>();
    private static FileChannel sAir;
    private static FileLock sHeld;

    private boolean mJoining;

    /** Other access points on the air besides the camera's (WPA2, a strong signal). */
    public static void inRange(String... ssids) {
        sInRange.addAll(Arrays.asList(ssids));
    }

    @Implementation
    protected List<ScanResult> getScanResults() {
        List<String> air = new ArrayList<String>(sInRange);
        if (System.getProperty("local.servers.dir") != null) {
            air.add(SonyCameraServer.SSID);
        }
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < air.size(); i++) {
            ScanResult r = new ScanResult();
            r.SSID = air.get(i);
            r.BSSID = "02:00:00:00:00:0" + (i + 1);
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            r.level = -40;
            r.frequency = 2412;
            results.add(r);
        }
        return results;
    }

    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        if (attemptConnect) {
            associate(netId);
        }
        return enabled;
    }

    @Implementation
    protected boolean reconnect() {
        Pair<Integer, Boolean> last = getLastEnabledNetwork();
        if (last != null) {
            associate(last.first);
        }
        return last != null;
    }

    /** Only the camera's network is there to join; the join (or the refusal) comes a moment later. */
    private void associate(final int netId) {
        final WifiConfiguration config = getWifiConfiguration(netId);
        if (mJoining || !isWifiEnabled() || System.getProperty("local.servers.dir") == null || config == null
                || config.SSID == null || !SonyCameraServer.SSID.equals(config.SSID.replace("\"", ""))) {
            return;
        }
        mJoining = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mJoining = false;
                if (("\"" + SonyCameraServer.PASSWORD + "\"").equals(config.preSharedKey)) {
                    join(netId);
                } else {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                            .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
                }
            }
        }, JOIN_MILLIS);
    }

    private void join(int netId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SonyCameraServer.SSID);
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setRssi(-40);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            setConnectionInfo(info);
            holdAir();
            new File(cameraDir(), "joined").createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        report(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The camera's network is gone (the camera was switched off or went out of reach). */
    public static void lose() {
        release();
        report(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // once the loss is told, the phone is on no network
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((DeviceWifiShadow) Shadow.extract(wifi)).setConnectionInfo(ShadowWifiInfo.newInstance());
            }
        });
    }

    /** A new test's phone (AppHost.boot): only the camera is on the air, and no run of this JVM holds it. */
    public static void reset() {
        sInRange.clear();
        release();
    }

    /** This run's camera leaves the air (it answers no search) and other runs may join theirs. */
    public static void release() {
        if (System.getProperty("local.servers.dir") != null) {
            new File(cameraDir(), "joined").delete();
        }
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
        // a device's networks carry their type names
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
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
