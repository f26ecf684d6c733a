/*
 * Builds device and app identity strings: a device id with a Wi-Fi MAC fallback, a fixed version
 * tag, a build summary, and an exception's stack trace as text.
 */
package org.renbenix.cloudshare.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ToolUtil {

    public static String getIMEI(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony id is null, the Wi-Fi MAC address is used instead, and "" is returned
        // if that is null too.
        String newStr = tm.getDeviceId();
        if (newStr == null) {
            final WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            newStr = wifiInfo.getMacAddress();
            if (newStr == null)
                return "";
        }
        return newStr;
    }

    public static String getMyVersion(final Context context) {
        // The context is unused, so the result is the same constant whatever version is installed.
        return "camera360_android_5.0.0";
    }

    public static String getParmater(final Context context) {
        final StringBuilder sb = new StringBuilder();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The fields are appended with no separators, giving
        // "versionName=<name>model=<model>SDK=<sdk>ID=<id>"; the result is the empty string if the
        // package lookup failed.
        if (packageInfo != null) {
            sb.append("versionName=");
            sb.append(packageInfo.versionName);
            sb.append("model=");
            sb.append(Build.MODEL);
            sb.append("SDK=");
            sb.append(Build.VERSION.SDK);
            sb.append("ID=");
            sb.append(Build.ID);
        }
        return sb.toString();
    }

    /**
     * Returns the printed stack trace of e as text, or null if the writers could not be created.
     */
    public static String getString(final Exception e) {
        String ret = null;
        StringWriter sWriter = null;
        PrintWriter pWriter = null;
        try {
            sWriter = new StringWriter();
        } catch (final Exception e1) {
            e1.printStackTrace();
            return ret;
        }
        try {
            pWriter = new PrintWriter(sWriter);
        } catch (final Exception e1) {
            e1.printStackTrace();
            return ret;
        }
        try {
            e.printStackTrace(pWriter);

            // A PrintWriter built on a Writer passes its output straight to sWriter, so the text
            // is already complete before the flush calls.
            ret = sWriter.toString();
            pWriter.flush();
            sWriter.flush();
        } catch (final Exception e2) {
            e2.printStackTrace();
        }

        return ret;
    }
}
