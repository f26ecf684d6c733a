package com.renbenix.camera360.sony.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * One Wi-Fi network as the guide lists it: from a saved configuration (networkId set, not in
 * range until a scan result updates it) or from a scan result (networkId -1). ssid is kept without
 * quotes. security: 0 open, 1 WEP, 2 WPA-PSK, 3 EAP (the values WifiUtil.getConfig switches on).
 * An rssi of Integer.MAX_VALUE means the network was not seen by the last scan.
 */
public class AccessPoint {

    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    public String ssid;
    public int security;
    public int networkId = -1;

    private WifiConfiguration mConfig;
    private int mRssi = Integer.MAX_VALUE;

    public AccessPoint(Context context, WifiConfiguration config) {
        ssid = config.SSID == null ? "" : removeDoubleQuotes(config.SSID);
        security = getSecurity(config);
        networkId = config.networkId;
        mConfig = config;
    }

    public AccessPoint(Context context, ScanResult result) {
        ssid = result.SSID;
        security = getSecurity(result);
        networkId = -1;
        mRssi = result.level;
    }

    /**
     * Takes a scan result of the same network (same SSID and security) and keeps the stronger
     * signal; false when the result is another network.
     */
    public boolean update(ScanResult result) {
        if (ssid.equals(result.SSID) && security == getSecurity(result)) {
            if (mRssi == Integer.MAX_VALUE || result.level > mRssi) {
                mRssi = result.level;
            }
            return true;
        }
        return false;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setConfig(WifiConfiguration config) {
        mConfig = config;
    }

    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    private static String removeDoubleQuotes(String string) {
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    private static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
    }

    private static int getSecurity(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}
