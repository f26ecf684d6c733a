/*
 * Static helpers for Wi-Fi setup. getConfig turns an AccessPoint and a typed password into a new
 * WifiConfiguration, choosing key management and key format from the access point's security type.
 * getNetworkInterface finds the java.net interface that carries the device's current Wi-Fi IPv4
 * address. The class has a private constructor and is never instantiated.
 */
package com.renbenix.camera360.sony.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WifiUtil {
    private WifiUtil() {
    }

    /**
     * @param passwordEt may be null only for open networks, otherwise the
     *                   editText must contain the password.
     * @return WifiConfig or null if create fail.
     */
    public static WifiConfiguration getConfig(AccessPoint accessPoint, EditText passwordEt) {
        int security = 0;
        try {
            security = accessPoint != null ? accessPoint.security : 0;

            if (accessPoint != null) {
                // An access point with a saved network id, meaning any value other than -1, yields
                // null instead of a new config.
                if (accessPoint.networkId != -1) {
                    // the network config already exists.
                    return null;
                }
            }

            WifiConfiguration config = new WifiConfiguration();
            if (accessPoint == null) {
                return null;
            }
            if (accessPoint.networkId == -1) {
                config.SSID = AccessPoint.convertToQuotedString(accessPoint.ssid);
            } else {
                config.networkId = accessPoint.networkId;
            }

            switch (security) {

                case AccessPoint.SECURITY_NONE:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;

                case AccessPoint.SECURITY_WEP:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    // The password field is read only for WEP and PSK, so passing null for those
                    // types throws; the catch below then returns null.
                    if (passwordEt.length() != 0) {
                        int length = passwordEt.length();
                        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                        String password = passwordEt.getText().toString();
                        // A hex key of 10, 26 or 58 digits (40, 104 or 232 key bits) is stored
                        // raw. Any other entry is wrapped in quotes and treated as ASCII text,
                        // e.g. "abcde" becomes "\"abcde\"", and so does a 10-character key
                        // containing a non-hex letter.
                        if ((length == 10 || length == 26 || length == 58) &&
                                password.matches("[0-9A-Fa-f]*")) {
                            config.wepKeys[0] = password;
                        } else {
                            config.wepKeys[0] = '"' + password + '"';
                        }
                    }
                    break;

                case AccessPoint.SECURITY_PSK:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    if (passwordEt.length() != 0) {
                        String password = passwordEt.getText().toString();
                        // Exactly 64 hex digits form a raw 256-bit key; anything else, e.g.
                        // secret1234, is stored quoted as a passphrase.
                        if (password.matches("[0-9A-Fa-f]{64}")) {
                            config.preSharedKey = password;
                        } else {
                            config.preSharedKey = '"' + password + '"';
                        }
                    }
                    break;
                case AccessPoint.SECURITY_EAP:
                    // For EAP only the key management types are set; no identity or credentials
                    // are added.
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                    break;
                default:
                    // A security value not covered by the cases above gives no config.
                    return null;
            }
            return config;

        } catch (Exception e) {
            // Any exception is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInterface getNetworkInterface(WifiManager manager) {
       String hostAddress = null;
       if (manager != null && manager.isWifiEnabled()) {
           WifiInfo wifiInfo = manager.getConnectionInfo();
           // getIpAddress packs the IPv4 address with the first octet in the lowest byte, and
           // returns 0 when no address is assigned.
           int ip = wifiInfo.getIpAddress();
           if (ip != 0) hostAddress = (ip>>0&0xff) + "." + (ip>>8&0xff) + "." + (ip>>16&0xff) + "." + (ip>>24&0xff);
       }

        if (hostAddress == null) {
            return null;
        }
        try {
            // getByName only parses a literal dotted address and does no name lookup; if no
            // interface owns that address, getByInetAddress returns null.
            return NetworkInterface.getByInetAddress(InetAddress.getByName(hostAddress));
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }
}
