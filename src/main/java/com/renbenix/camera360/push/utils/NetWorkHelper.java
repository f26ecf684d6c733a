/*
 * Reads connectivity state from ConnectivityManager: whether an active network is connected or
 * connecting, and whether the Wi-Fi network is connected.
 */
package com.renbenix.camera360.push.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {
    /**
     * The three type codes are consecutive, 0x10001 through 0x10003.
     */
    public final static int TYPE_CMWAP = 0x10001;

    public final static int TYPE_CTWAP = TYPE_CMWAP + 1;

    public final static int TYPE__777 = TYPE_CMWAP + 2;

    public static boolean hasInternet(final Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts, so true does not mean traffic can
        // already pass.
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    public static boolean isWIFI(final Context context) {
        final ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when the device reports no Wi-Fi network info.
        return info != null && info.isConnected() && info.isConnected();
    }
}
