package com.renbenix.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.Util;
import com.renbenix.share.net.NetConnection;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.ToolUtil;

/**
 * Helpers of the share module: phone and network facts for the share requests, bitmaps for the
 * previews and thumbnails, and the encoded site list the share server reads.
 */
public final class ShareModuleUtil {

    /**
     * Theme files are kept under an extension of their own.
     */
    private static final String THEME_FILE_EXTENSION = ".pgt";

    private ShareModuleUtil() {
    }

    /**
     * The phone's language and country, e.g. "zh-CN" or "en-US" (only the language when no
     * country is set).
     */
    public static String getLocationInfo() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country == null || country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }

    public static boolean isZhForNow() {
        return Util.isZhForNow();
    }

    public static boolean hasNet(Context context) {
        return NetworkUtils.isAvailableNetWork(context);
    }

    public static String getMyVersion(Context context) {
        return ToolUtil.getMyVersion(context);
    }

    public static String getIMEI(Context context) {
        return ToolUtil.getIMEI(context);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "WIFI" on wifi, the mobile network's kind (e.g. "LTE") on mobile, "unknown" without a
     * connection.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String sub = info.getSubtypeName();
        return sub != null && sub.length() > 0 ? sub : "MOBILE";
    }

    /**
     * "WIFI" or "MOBILE" for the connected network, "unknown" without a connection.
     */
    public static String getNetName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "unknown";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * The sites a request is for, as the share server reads them: a JSON array of
     * {site_code, uid, token} in URL-safe Base64 without padding, so it fits a query string.
     */
    public static String getEncodeSiteInfo(List<WebSiteInfoBean> sites) {
        JSONArray array = new JSONArray();
        try {
            for (WebSiteInfoBean site : sites) {
                JSONObject object = new JSONObject();
                object.put("site_code", site.site_code);
                object.put("uid", site.getUid() == null ? "" : site.getUid());
                object.put("token", site.getToken() == null ? "" : site.getToken());
                array.put(object);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return android.util.Base64.encodeToString(array.toString().getBytes(Charset.forName("UTF-8")),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * The name a theme file is stored under: the same path with the theme extension in place of
     * its own.
     */
    public static String getNewThemeFileName(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash) {
            path = path.substring(0, dot);
        }
        return path + THEME_FILE_EXTENSION;
    }

    /**
     * The bitmap as JPEG bytes, or null for a null bitmap.
     *
     * @param needRecycle recycle the bitmap once compressed
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Decodes the image file sampled down by a power of two while it stays at least width x
     * height; null when the file can't be decoded.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap turned upright by the EXIF orientation of the file at path.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, String path) {
        return BitmapUtils.getRotateBitmap(bitmap, path);
    }

    /**
     * Writes data to out and closes it.
     */
    public static void saveFiles(FileOutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Posts a multipart form: each param as a UTF-8 text part, each file as a file part under its
     * key.
     *
     * @return the response body
     */
    public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        MultipartEntity entity = new MultipartEntity();
        Charset utf8 = Charset.forName("UTF-8");
        for (Map.Entry<String, String> param : params.entrySet()) {
            entity.addPart(param.getKey(), new StringBody(param.getValue() == null ? "" : param.getValue(), utf8));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            entity.addPart(file.getKey(), new FileBody(file.getValue()));
        }
        return NetConnection.uploadFile(url, entity);
    }

    /**
     * True when url answers 200.
     */
    public static boolean isUrlAvailable(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
