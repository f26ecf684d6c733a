package com.renbenix.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Network state and the request signature (sig): the "key=value" pairs of a request, sorted as
 * strings and joined without separator, hashed with the app's key by {@link MD5#renbenixMD5}.
 */
public final class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * currentNetType when no network is connected.
     */
    public static final int NET_TYPE_NONE = 16;

    /**
     * Key of the v2 APIs' signatures.
     */
    private static final String SIG_V2_SECRET = "YOUR_SIG_V2_SECRET_KEY";

    private NetworkUtils() {
    }

    /**
     * Signature of a parameter map (every entry with a value) with the app's key.
     */
    public static String getSigByParamMap(Map<String, String> params) {
        return sign(toPairs(params), null);
    }

    /**
     * Signature of a parameter map with the given key.
     */
    public static String getSigByParamMap(Map<String, String> params, String secret) {
        return sign(toPairs(params), secret == null ? "" : secret);
    }

    /**
     * Signature of the v2 APIs' parameter maps.
     */
    public static String getSigByParamMapV2(Map<String, String> params) {
        return sign(toPairs(params), SIG_V2_SECRET);
    }

    /**
     * Signature of "key=value" strings.
     */
    public static String getSigByParamList(List<String> params) {
        return sign(new ArrayList<String>(params), null);
    }

    /**
     * The url with "&sig=" and the signature of its query appended.
     */
    public static String addGetSig(String url) {
        int index = url.indexOf('?');
        List<String> params = new ArrayList<String>(Arrays.asList(url.substring(index + 1).split("&")));
        return url + "&sig=" + sign(params, null);
    }

    private static List<String> toPairs(Map<String, String> params) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                pairs.add(e.getKey() + "=" + e.getValue());
            }
        }
        return pairs;
    }

    private static String sign(List<String> pairs, String secret) {
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String p : pairs) {
            sb.append(p);
        }
        try {
            return secret == null ? MD5.renbenixMD5(sb.toString()) : MD5.renbenixMD5(sb.toString(), secret);
        } catch (UnsupportedEncodingException e) {
            GLogger.e(TAG, e);
            return "";
        }
    }

    public static boolean isAvailableNetWork(Context context) {
        return isAvailableNetWork(manager(context));
    }

    /**
     * True when a network is there and usable.
     */
    public static boolean isAvailableNetWork(ConnectivityManager cm) {
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * True when a network is connected.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = manager(context);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The connected network's ConnectivityManager type (1 = wifi, 0 = mobile), NET_TYPE_NONE when
     * none is connected.
     */
    public static int currentNetType(Context context) {
        ConnectivityManager cm = manager(context);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        return info.getType();
    }

    public static String getNetworkType(Context context) {
        return getNetworkType(manager(context));
    }

    /**
     * The connected network's name: "wifi", the mobile network's kind (e.g. "LTE"), or "none".
     */
    public static String getNetworkType(ConnectivityManager cm) {
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String sub = info.getSubtypeName();
        return sub != null && sub.length() > 0 ? sub : info.getTypeName();
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
