package com.renbenix.camera360.sony.wifi;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Asks for a Wi-Fi scan now and then every 10 seconds while resumed; the results come with the
 * system's SCAN_RESULTS_AVAILABLE broadcast. After three refused scans in a row it stops until
 * the next resume, forceScan or retryScan.
 */
public class SonyWifiScan extends Handler {

    private static final int MSG_SCAN = 0;
    private static final long SCAN_INTERVAL = 10 * 1000;
    private static final int MAX_RETRY = 3;

    private final WifiManager mWifiManager;
    private int mRetry = 0;

    public SonyWifiScan(WifiManager wifiManager, Looper looper) {
        super(looper);
        mWifiManager = wifiManager;
    }

    public void resume() {
        if (!hasMessages(MSG_SCAN)) {
            sendEmptyMessage(MSG_SCAN);
        }
    }

    public void forceScan() {
        removeMessages(MSG_SCAN);
        sendEmptyMessage(MSG_SCAN);
    }

    /** A fresh scan with the refusal count cleared (may be called from any thread). */
    public void retryScan() {
        mRetry = 0;
        forceScan();
    }

    public void pause() {
        mRetry = 0;
        removeMessages(MSG_SCAN);
    }

    @Override
    public void handleMessage(Message message) {
        if (mWifiManager.startScan()) {
            mRetry = 0;
        } else if (++mRetry >= MAX_RETRY) {
            mRetry = 0;
            return;
        }
        sendEmptyMessageDelayed(MSG_SCAN, SCAN_INTERVAL);
    }
}
