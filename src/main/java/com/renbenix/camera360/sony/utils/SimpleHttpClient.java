package com.renbenix.camera360.sony.utils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP calls to the camera on the local Wi-Fi: GET of the device description and of
 * pictures, POST of the JSON-RPC requests. Call them off the main thread.
 */
public final class SimpleHttpClient {
    private static final String TAG = SimpleHttpClient.class.getSimpleName();

    private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    private static final int DEFAULT_READ_TIMEOUT = 10000;

    private SimpleHttpClient() {
    }

    /** GET of url as UTF-8 text. */
    public static String httpGet(String url) throws IOException {
        return httpGet(url, DEFAULT_READ_TIMEOUT);
    }

    public static String httpGet(String url, int timeout) throws IOException {
        return new String(request(url, null, timeout), "UTF-8");
    }

    /** POST of postData (UTF-8) to url, the answer as UTF-8 text. */
    public static String httpPost(String url, String postData) throws IOException {
        return httpPost(url, postData, DEFAULT_READ_TIMEOUT);
    }

    public static String httpPost(String url, String postData, int timeout) throws IOException {
        return new String(request(url, postData, timeout), "UTF-8");
    }

    /** GET of url as bytes (a picture); null when it can't be fetched. */
    public static byte[] getUrlContentToByte(String url) {
        try {
            return request(url, null, DEFAULT_READ_TIMEOUT);
        } catch (IOException e) {
            GLogger.w(TAG, "getUrlContentToByte: " + e.getMessage());
            return null;
        }
    }

    private static byte[] request(String url, String postData, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            if (postData != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
