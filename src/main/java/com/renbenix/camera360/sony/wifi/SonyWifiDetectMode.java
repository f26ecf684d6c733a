/*
 * Watches Wi-Fi broadcasts to tell a listener whether the device is connected to a network whose
 * SSID starts with "direct" once lowercased and stripped of quotes, or gets back to one after a
 * retry. create() snapshots the current connection and builds the locks and receiver. resume() and
 * pause() register the receiver and take or drop the locks. reconnectWifi() sets the shared status
 * to STATUS_RETRY and tries to rejoin the remembered network on a background thread. Supplicant,
 * network, Wi-Fi state and scan broadcasts end in the synchronized notifyConnectSuccess or
 * notifyConnectWifiFail, which may return the status to STATUS_DETECTED and call the listener.
 */
package com.renbenix.camera360.sony.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Call order the code relies on: setContext before create, create before resume or reconnectWifi,
 * and setWifiScanner before reconnectWifi, which calls the scanner's retryScan.
 */
public class SonyWifiDetectMode {
    private Context mContext;

    // wifi扫描器
    private SonyWifiScan mWifiScanner;

    private WifiManager mWifiManager = null;

    // 保存当前连接wifi的状态
    protected WifiInfo mWifiInfo = null;
    /**
     * Restored by create from a saved bundle and kept at -1 (the same value as
     * WifiConfiguration.INVALID_NETWORK_ID) otherwise; with mNetworkSsid it is the fallback target
     * when the create-time snapshot is not a "direct" network.
     */
    protected int mNetworkId = -1;
    protected String mNetworkSsid = null;

    // 保存的wifi实例
    private WifiSaveInstance mWifiSaveInstance;
    /**
     * STATUS_DETECTED reports every failure at once; STATUS_RETRY waits for the failure's timeout
     * measured from mWifiStartConnectTime.
     */
    public static final int STATUS_DETECTED = 1;
    public static final int STATUS_RETRY = 2;
    /**
     * Holds the connected flag of the last network-state broadcast; while it is true, supplicant
     * broadcasts are ignored so they cannot override a reported connection.
     */
    private AtomicBoolean mConnectedRetry = new AtomicBoolean(false);
    private WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Volatile because the reconnect thread, the broadcast handler and the synchronized notify
     * methods all read or write it.
     */
    private volatile int mDectedStatus = STATUS_DETECTED;
    private IntentFilter mRetryFilter;
    private BroadcastReceiver mRetryReceiver;
    /**
     * Start point for failure timeouts; set in create and again each time the reconnect thread
     * finds Wi-Fi enabled.
     */
    private long mWifiStartConnectTime;
    /**
     * Both timeouts are in milliseconds: LONG is used when no connection info exists, SHOT for a
     * disconnect or failure on a "direct" network.
     */
    private static final long CONNECT_TIMEOUT_LONG = 30000;
    private static final long CONNECT_TIMEOUT_SHOT = 25000;
    private WifiDetectedListener mListener;

    /**
     * Minimal key-to-list map used by constructAccessPoints to find access points sharing an SSID.
     */
    private class Multimap<K, V> {
        private HashMap<K, List<V>> store = new HashMap<K, List<V>>();

        List<V> getAll(K key) {
            List<V> list = store.get(key);
            // Returns an immutable empty list for an unknown key, so callers can loop without a
            // null check but must add entries only through put.
            return list != null ? list : Collections.<V> emptyList();
        }

        void put(K key, V val) {
            List<V> list = store.get(key);
            if (list == null) {
                list = new ArrayList<V>(3);
                store.put(key, list);
            }
            list.add(val);
        }
    }

    /**
     * Callbacks from the detection logic; a true shouldNotDectedEvent suppresses connection-state
     * and Wi-Fi-state handling, though scan results are still checked.
     */
    public interface WifiDetectedListener {
        public boolean shouldNotDectedEvent();

        public void wifiRetryConnectSuccess();

        public void wifiRetryConnectFail();
    }

    public SonyWifiDetectMode() {
        super();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDectedListener(WifiDetectedListener wifeDetectedListener) {
        this.mListener = wifeDetectedListener;
    }

    public void setDectedStatus(int status) {
        this.mDectedStatus = status;
    }

    public int getDectedStatus() {
        return this.mDectedStatus;
    }

    public void setWifiScanner(SonyWifiScan scanner) {
        this.mWifiScanner = scanner;
    }

    private class WifiRuntimeException extends RuntimeException {
        public WifiRuntimeException() {
            super("请初始划正确的wifi参数列表");
        }
    }

    public void create(Bundle bundle) {
        this.mWifiSaveInstance = WifiSaveInstance.getInstance();
        this.mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Snapshot of the connection at create time; reconnectWifi, currentWifiIsRange and
        // checkReconnectInfo all compare against it.
        this.mWifiInfo = this.mWifiManager.getConnectionInfo();
        // 恢复数据
        if (bundle != null) {
            // Values written by saveInstanceState; a missing id falls back to -1, which leaves the
            // bundle fallback unused.
            this.mNetworkId = bundle.getInt(SONY_WIFI_NETWORK_ID, -1);
            this.mNetworkSsid = bundle.getString(SONY_WIFI_NETWORK_SSID);
        }
        this.mWifiLock = this.mWifiManager.createWifiLock("renbenix_wifi");
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held, between
        // resume and pause.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "renbenix_power");
        // The four actions here are exactly the ones handleEventRetry dispatches on.
        mRetryFilter = new IntentFilter();
        mRetryFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mRetryFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mRetryFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mRetryFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mRetryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                handleEventRetry(context, intent);
            }
        };
        // Starting in STATUS_DETECTED means any failure is reported straight away until
        // reconnectWifi switches to retry mode.
        this.mWifiStartConnectTime = System.currentTimeMillis();
        this.mDectedStatus = STATUS_DETECTED;
    }

    private void handleEventRetry(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // Supplicant states are only used while the last network-state broadcast did not
            // report a connection.
            if (!mConnectedRetry.get()) {
                updateConnectionStateRetry(WifiInfo.getDetailedStateOf(state));
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The connected flag is refreshed before the detailed state is evaluated, so later
            // supplicant events see the current value.
            mConnectedRetry.set(networkInfo.isConnected());
            updateConnectionStateRetry(networkInfo.getDetailedState());
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            updateAccessPoints();
        }
    }

    /**
     * Must be balanced with pause; unregisterReceiver throws IllegalArgumentException for a
     * receiver that was never registered.
     */
    public void resume() {
        // 注册wifi事件处理
        mContext.registerReceiver(mRetryReceiver, mRetryFilter);
        // 获取cpu锁
        acquireLock();
    }

    public void pause() {
        // 销毁wifi事件处理
        mContext.unregisterReceiver(mRetryReceiver);
        // 释放能量锁
        releaseLock();
    }

    public void destroy() {

    }

    /**
     * Stores the create-time snapshot, not the live connection; create reads these keys back into
     * mNetworkId and mNetworkSsid.
     */
    public void saveInstanceState(Bundle outState) {
        if (mWifiInfo != null) {
            outState.putInt(SONY_WIFI_NETWORK_ID, mWifiInfo.getNetworkId());
            outState.putString(SONY_WIFI_NETWORK_SSID, mWifiInfo.getSSID());
        }
    }

    public void reconnectWifi() {
        this.mDectedStatus = STATUS_RETRY;
        new Thread() {
            public void run() {
                boolean succsee = true;
                // Fast path: when the live SSID, with quotes removed, and the network id both
                // match the snapshot, success is reported without touching Wi-Fi. Example: live
                // "\"DIRECT-ab\"" with id 3 against a snapshot of "\"DIRECT-ab\"" with id 3
                // succeeds at once. This comparison is case-sensitive, unlike the others here.
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String mSsid = wifiInfo.getSSID();
                    int mNetworkid = wifiInfo.getNetworkId();
                    if (mSsid != null
                            && mSsid.replaceAll("\"", "").equals(mWifiInfo.getSSID().replaceAll("\"", ""))
                            && mNetworkid == mWifiInfo.getNetworkId()) {
                        notifyConnectSuccess();
                        return;
                    }
                }
                // If Wi-Fi is off it is switched on; when setWifiEnabled returns false, failure is
                // reported with timeout 0.
                if (!mWifiManager.isWifiEnabled()) {
                    succsee = mWifiManager.setWifiEnabled(true);
                }
                if (succsee) {
                    // Polls the Wi-Fi state every 200 ms for up to 10 seconds.
                    long startCheckTime = System.currentTimeMillis();
                    while (true) {
                        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                            // Resets the timeout base so the 25 s and 30 s failure windows count
                            // from when Wi-Fi came up, not from create.
                            mWifiStartConnectTime = System.currentTimeMillis();
                            mWifiScanner.retryScan();
                            WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
                            int mCurrentNetworkId = currentWifiInfo != null ? currentWifiInfo.getNetworkId()
                                    : WifiConfiguration.INVALID_NETWORK_ID;
                            // The snapshot network is preferred; the bundle-restored id and SSID
                            // are used only when the snapshot is not a "direct" network with a
                            // valid id.
                            if (mWifiInfo != null && mWifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID
                                    && mWifiInfo.getSSID().toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")) {
                                // enableNetwork with true disables the other configured networks,
                                // and reassociate then makes the supplicant join the chosen one.
                                mWifiManager.enableNetwork(mWifiInfo.getNetworkId(), true);
                                mWifiManager.reassociate();
                                break;
                            } else if (mNetworkId != WifiConfiguration.INVALID_NETWORK_ID && mNetworkSsid != null
                                    && mNetworkSsid.replaceAll("\"", "").toLowerCase(Locale.ENGLISH).startsWith("direct")) {
                                mWifiManager.enableNetwork(mNetworkId, true);
                                mWifiManager.reassociate();
                                break;
                            }
                            // When neither candidate is a "direct" network, nothing is enabled and
                            // the outcome is left to later broadcasts.
                            break;
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Timeout 0 makes the failure report immediately even in STATUS_RETRY.
                        if (System.currentTimeMillis() - startCheckTime > 10000) {
                            notifyConnectWifiFail(0);
                            break;
                        }
                    }
                } else {
                    notifyConnectWifiFail(0);
                }
            };
        }.start();
    }

    /**
     * Records whether Wi-Fi is on and remembers the current connection in WifiSaveInstance when it
     * is an ordinary, not "direct", network.
     */
    public void reStart() {

        if (mWifiManager.isWifiEnabled()) {
            mWifiSaveInstance.setWifiIsOpen(true);
        } else {
            mWifiSaveInstance.setWifiIsOpen(false);
        }
        WifiInfo connectWifiInfo = mWifiSaveInstance.getConnectWifiInfo();
        WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
        String currentWifiName = currentWifiInfo != null ? currentWifiInfo.getSSID() : null;
        String connectWifiName = connectWifiInfo != null ? connectWifiInfo.getSSID() : null;
        // Acts only when the current SSID is non-empty, does not start with "direct" and is not
        // "0x".
        if (!TextUtils.isEmpty(currentWifiName)
                && !currentWifiName.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")
                && !currentWifiName.toLowerCase(Locale.ENGLISH).equals("0x")) {
            if (connectWifiName != null && !connectWifiName.equals("")
                    && !connectWifiName.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")
                    && !connectWifiName.toLowerCase(Locale.ENGLISH).equals("0x")) {
                // Names are compared exactly, quotes included; the stored entry is kept when it
                // names the current network or the current id is invalid, and replaced otherwise.
                if (connectWifiName.equals(currentWifiName)
                        || currentWifiInfo.getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
                    return;
                } else {
                    mWifiSaveInstance.setConnectWifiInfo(currentWifiInfo);
                }
            } else if (currentWifiInfo.getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
                return;
            } else {
                mWifiSaveInstance.setConnectWifiInfo(currentWifiInfo);
            }
        }
    }

    protected static final String SONY_WIFI_NETWORK_ID = "sony_network_id";
    protected static final String SONY_WIFI_NETWORK_SSID = "sony_network_ssid";

    /**
     * Throws WifiRuntimeException when either the context or the WifiManager has not been set up.
     */
    private void checkArgumentInit() {
        if (mContext == null) {
            throw new WifiRuntimeException();
        }
        if (mWifiManager == null) {
            throw new WifiRuntimeException();
        }
    }

    /**
     * Exceptions are printed and swallowed; one thrown by the Wi-Fi lock also skips releasing the
     * wake lock in that call.
     */
    private void releaseLock() {
        try {
            mWifiLock.release();
            mWakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acquireLock() {
        try {
            mWifiLock.acquire();
            mWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新wifi状态入口
     * 
     * @param state
     */
    private void updateConnectionStateRetry(NetworkInfo.DetailedState state) {
        // A listener that asks to skip events stops both success and failure reports from this
        // path.
        if (mListener != null && mListener.shouldNotDectedEvent()) {
            return;
        }
        try {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // Broadcasts only count while the live connection is a "direct" network. For
                // example, "\"DIRECT-xy\"" becomes "direct-xy" and passes, while any other SSID
                // returns without a report.
                if (ssid == null || !ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")) {
                    return;
                }
                if (state == DetailedState.CONNECTED) {
                    notifyConnectSuccess();
                } else if (state == DetailedState.DISCONNECTED) {
                    // A disconnect or failure is reported only after 25 s have passed since
                    // mWifiStartConnectTime in STATUS_RETRY. In STATUS_DETECTED it is reported at
                    // once.
                    notifyConnectWifiFail(CONNECT_TIMEOUT_SHOT);
                } else if (state == DetailedState.FAILED) {
                    notifyConnectWifiFail(CONNECT_TIMEOUT_SHOT);
                }
            } else {
                // With no connection info at all, only a disconnect counts, with the longer 30 s
                // window.
                if (state == DetailedState.DISCONNECTED) {
                    notifyConnectWifiFail(CONNECT_TIMEOUT_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAccessPoints() {
        // Scan results are only checked during a retry and while Wi-Fi is enabled.
        if (mDectedStatus == STATUS_RETRY) {
            int wifiState = mWifiManager.getWifiState();
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    final Collection<AccessPoint> accessPoints = constructAccessPoints();
                    // The first access point judged out of range ends the retry with a failure,
                    // and no later access points are checked.
                    for (AccessPoint accessPoint : accessPoints) {
                        boolean match = currentWifiIsRange(accessPoint);
                        if (!match) {
                            notifyConnectWifiFail(0);
                            return;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Merges configured networks with current scan results into one list, using the SSID map so
     * each scan result updates existing entries instead of duplicating them.
     */
    private List<AccessPoint> constructAccessPoints() {
        ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
        /** Lookup table to more quickly update AccessPoints by only considering objects with the correct SSID. Maps SSID -> List of AccessPoints with the given SSID. */
        Multimap<String, AccessPoint> apMap = new Multimap<String, AccessPoint>();
        final List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                AccessPoint accessPoint = new AccessPoint(mContext, config);
                accessPoints.add(accessPoint);
                apMap.put(accessPoint.ssid, accessPoint);
            }
        }
        final List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
                    continue;
                }
                boolean found = false;
                // Every entry with the same SSID is offered the result; a new entry is created
                // only if none accepted it.
                for (AccessPoint accessPoint : apMap.getAll(result.SSID)) {
                    if (accessPoint.update(result)) found = true;
                }
                if (!found) {
                    AccessPoint accessPoint = new AccessPoint(mContext, result);
                    accessPoints.add(accessPoint);
                    apMap.put(accessPoint.ssid, accessPoint);
                }
            }
        }
        return accessPoints;
    }

    /**
     * Returns false only for the access point whose lowercased, quote-stripped SSID equals the
     * target network and whose getRssi is Integer.MAX_VALUE; every other access point counts as in
     * range.
     */
    private boolean currentWifiIsRange(AccessPoint accessPoint) {
        String accessPointNetworkSsid = accessPoint.ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "");
        WifiInfo currentWifiInfo = mWifiInfo;
        String currentWifiSsid = "";
        // 检查是否在切换前的网络中
        if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID
                && currentWifiInfo.getSSID().toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")) {
            currentWifiSsid = currentWifiInfo.getSSID().toLowerCase(Locale.ENGLISH).replaceAll("\"", "");
        } else if (this.mNetworkId != WifiConfiguration.INVALID_NETWORK_ID && this.mNetworkSsid != null
                && this.mNetworkSsid.replaceAll("\"", "").toLowerCase(Locale.ENGLISH).startsWith("direct")) {
            currentWifiSsid = this.mNetworkSsid.replaceAll("\"", "").toLowerCase(Locale.ENGLISH);
        }
        if (accessPointNetworkSsid.equals(currentWifiSsid)) {
            // 判断信号强度,判断
            int rssi = accessPoint.getRssi();
            if (rssi == Integer.MAX_VALUE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only WIFI_STATE_DISABLED produces a report; the other states are ignored.
     */
    private void updateWifiState(int wifiState) {
        if (mListener != null && mListener.shouldNotDectedEvent()) {
            return;
        }
        try {
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    // 正在打开中
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    // Timeout 0 means turning Wi-Fi off ends a retry immediately.
                    notifyConnectWifiFail(0);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example in STATUS_RETRY: a disconnect with timeout 25000 arriving 10 s after
     * mWifiStartConnectTime is ignored, while one at 26 s resets the status and calls
     * wifiRetryConnectFail.
     */
    private synchronized void notifyConnectWifiFail(long timeout) {
        switch (mDectedStatus) {
            case STATUS_DETECTED:
                if (mListener != null) {
                    mListener.wifiRetryConnectFail();
                }
                break;
            case STATUS_RETRY:
                if (System.currentTimeMillis() - mWifiStartConnectTime >= timeout) {
                    // Returning to STATUS_DETECTED means later failures are reported without
                    // waiting for a timeout.
                    this.mDectedStatus = STATUS_DETECTED;
                    if (mListener != null) {
                        mListener.wifiRetryConnectFail();
                    }
                }
                break;
        }
    }

    /**
     * Returns false only when both the live and the snapshot SSIDs are known and differ after
     * lowercasing and removing quotes; missing information counts as a match.
     */
    private boolean checkReconnectInfo() {
        boolean result = true;
        WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
        if (currentWifiInfo != null) {
            String ssid = currentWifiInfo.getSSID();
            if (ssid != null) {
                ssid = ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "");
                if (mWifiInfo != null && mWifiInfo.getSSID() != null) {
                    if (!mWifiInfo.getSSID().toLowerCase(Locale.ENGLISH).replaceAll("\"", "").equals(ssid)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only acts in STATUS_RETRY. Resetting the status first means a repeated CONNECTED broadcast
     * reports nothing more, and a connection to a different SSID is reported as a failure.
     */
    private synchronized void notifyConnectSuccess() {
        switch (mDectedStatus) {
            case STATUS_RETRY:
                this.mDectedStatus = STATUS_DETECTED;
                if (!checkReconnectInfo()) {
                    if (mListener != null) {
                        mListener.wifiRetryConnectFail();
                    }
                } else {
                    if (mListener != null) {
                        mListener.wifiRetryConnectSuccess();
                    }
                }
                break;
        }
    }
}
