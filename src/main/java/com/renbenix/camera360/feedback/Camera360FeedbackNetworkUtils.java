/*
 * Builds request URLs and query parameters for the feedback service. append and encode turn a base
 * URL plus a parameter map into an escaped URL string, with two helpers inserting the path slash
 * and the '?' or '&' separator. getCommonParams gathers locale, network, screen, location and user
 * identifiers into such a map. getQueryFeedbackUrl forms a path-style URL carrying the app key,
 * the current time and an MD5 signature that getSign computes over the same key and time.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.RemoteConstants;

public class Camera360FeedbackNetworkUtils {

    public static final String FEEDBACK_MESSAGE = "feedback";
    public static final String TIME_STAMP = "timestamp";

    private static final String APPID = "";
    private static final Object KEY_APPKEY = "/appkey/";
    private static final Object KEY_TIME = "/time/";
    private static final String KEY_SIGN = "/sign/";

    private static String SECRET = "";
    public static final String IMEI = "";

    private static StringBuilder addParamPrefix(String url, StringBuilder builder) {
        final int questionPos = url.indexOf('?');
        final int lastPos = builder.length() - 1;
        if (questionPos == -1) {
            builder.append('?');
        } else if (questionPos < lastPos && builder.charAt(lastPos) != '&') {
            builder.append('&');
        }
        return builder;
    }

    private static StringBuilder addPathSeparator(String url, StringBuilder builder) {
        final int schemeSepPos = url.indexOf(':');
        if (schemeSepPos + 2 == url.lastIndexOf('/')) {
            builder.append('/');
        }
        return builder;
    }

    public static String append(CharSequence baseUrl, Map<?, ?> parameters) {
        String url = baseUrl.toString();
        if (parameters == null || parameters.isEmpty()) {
            return url;
        }

        StringBuilder result = new StringBuilder(url);
        addPathSeparator(url, result);
        addParamPrefix(url, result);

        Iterator<?> iterator = parameters.entrySet().iterator();
        // The first pair is written before the loop so that '&' goes only between pairs.
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iterator.next();
        result.append(entry.getKey().toString());
        result.append('=');
        Object value = entry.getValue();
        if (value != null) {
            result.append(value);
        }

        while (iterator.hasNext()) {
            result.append('&');
            entry = (Map.Entry<?, ?>)iterator.next();
            result.append(entry.getKey().toString());
            result.append('=');
            value = entry.getValue();
            if (value != null) {
                result.append(value);
            }
        }

        return result.toString();
    }

    /**
     * Parses with java.net.URL, which throws MalformedURLException (an IOException) on bad input,
     * then rebuilds through the multi-argument URI constructor, which quotes characters that are
     * illegal in each component; toASCIIString also escapes non-ASCII. User info and fragment are
     * not carried over.
     */
    public static String encode(CharSequence url) throws IOException {
        URL encoded = null;
        try {
            encoded = new URL(url.toString());
        } catch (IOException e) {
            throw e;
        }

        String host = encoded.getHost();
        int port = encoded.getPort();
        if (port != -1) {
            host = host + ':' + Integer.toString(port);
        }
        try {
            URI uri = new URI(encoded.getProtocol(), host, encoded.getPath(), encoded.getQuery(), null);
            return uri.toASCIIString();
        } catch (URISyntaxException e) {
            IOException exception = new IOException("Parsing URI failed");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Every value is passed through HttpUtils.encodeUrlInputParams before it is stored; the
     * language takes a form like en-US, and the device entry is the device name, an underscore and
     * the OS release.
     */
    public static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        String language = Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry();
        ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        String networkType = NetworkUtils.getNetworkType(cManager);
        String os = Build.DEVICE + '_' + Build.VERSION.RELEASE;

        String clientVer = Camera360FeedbackNetworkUtils.getCclient(context);

        String channel = context.getString(R.string.channel);

        String latitude = context.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE)
                .getString("lat", "");

        String longitude = context.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE)
                .getString("lon", "");

        String cuserId = HelperConsole.getCloudUserId(context);

        PushPreference mPrf = new PushPreference(context);
        // Falls back to "_" when no client id has been stored.
        String clientId = mPrf.getString("clientId", "_");

        GLogger.v("test", clientId + "");

        params.put("clang", HttpUtils.encodeUrlInputParams(language));
        params.put("cnet", HttpUtils.encodeUrlInputParams(networkType));
        params.put("cclient", HttpUtils.encodeUrlInputParams(clientVer));
        params.put("cdeivce", HttpUtils.encodeUrlInputParams(os));
        params.put("channel", HttpUtils.encodeUrlInputParams(channel));

        // Coordinates are sent only when both stored strings are longer than two characters, so
        // the empty defaults leave them out.
        if (latitude.length() > 2 && longitude.length() > 2) {
            params.put("clatitude", HttpUtils.encodeUrlInputParams(latitude));
            params.put("clongitude", HttpUtils.encodeUrlInputParams(longitude));
        }

        params.put("cuid", HttpUtils.encodeUrlInputParams(cuserId));
        params.put("", HttpUtils.encodeUrlInputParams(clientId));
        params.put("", HttpUtils.encodeUrlInputParams(Integer.toString(screenWidth)));
        params.put("", HttpUtils.encodeUrlInputParams(Integer.toString(screenHeight)));
        params.put("debug", HttpUtils.encodeUrlInputParams(Boolean.toString(false)));

        return params;
    }

    /**
     * Returns a fixed prefix plus the installed versionName, or an empty string if the package
     * lookup fails.
     */
    private static String getCclient(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return "Camera360_Android_" + pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Forms the feedback host followed by /appkey/, APPID, /time/, the current time in
     * milliseconds, /sign/ and the signature. The same timestamp variable feeds getSign, so the
     * signature always matches the time in the path.
     */
    public static String getQueryFeedbackUrl() {
        StringBuffer sb = new StringBuffer(RemoteConstants.HOST_FEEDBACK);
        long currentTime = System.currentTimeMillis();
        String sign = getSign(currentTime);
        sb.append(KEY_APPKEY).append(APPID)
        .append(KEY_TIME).append(currentTime)
        .append(KEY_SIGN).append(sign);
        return sb.toString();
    }

    /**
     * Hashes the same /appkey/ and /time/ segment that goes into the URL, using HelperConsole.md5
     * with SECRET.
     */
    private static String getSign(long time) {
        StringBuilder sbSign = new StringBuilder();
        sbSign.append(KEY_APPKEY).append(APPID);
        sbSign.append(KEY_TIME).append(time);
        return HelperConsole.md5(sbSign.toString(), SECRET);
    }

}
