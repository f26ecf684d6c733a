/*
 * Static helpers that perform one HTTP GET or form-encoded POST and return the response body as a
 * string, or read a URL or a stream fully into a byte array. The public string methods differ in
 * how the client is made, either a plain DefaultHttpClient or one from MySSLSocketFactory. They
 * also differ in whether the caller passes a prepared request, for example one carrying headers,
 * or just a URL. Each string method hands off to sendForGet or sendForPost, which set the
 * timeouts, run the request and shut the client's connection manager down afterwards, so each
 * client serves a single request.
 */
package com.renbenix.camera360.cloud.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetConnection {
    /**
     * Passes a null request so sendForGet builds one from url.
     */
    public static String get(String url, int connectTimeout, int soTimeout)
            throws ConnectTimeoutException, SocketTimeoutException,
            ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = sendForGet(null, url, connectTimeout, soTimeout,
                httpClient);
        return result;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, so 2500 bytes arrive as 1024,
     * 1024 and 452. The stream is closed in every case. On an I/O error the method returns null
     * rather than the bytes read so far, because data is only set at end of stream.
     */
    public static byte[] getByteArray(InputStream inputStream) {
        byte[] data = null;
        ByteArrayOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[1024];
            outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    data = outputStream.toByteArray();
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Opens the URL with the platform URLConnection, not the HTTP clients used elsewhere. It
     * returns null when the URL is malformed or the connection or read fails. Once a stream is
     * obtained, getByteArray(InputStream) closes it.
     */
    public static byte[] getByteArray(String url) {
        byte[] data = null;
        try {
            URLConnection urlConnection = new URL(url)
                    .openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            data = getByteArray(inputStream);
            return data;

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The caller's HttpGet carries the URL and any headers, but sendForGet replaces its params.
     */
    public static String getForHeader(HttpGet httpGet, int connectTimeout,
            int soTimeout) throws ConnectTimeoutException,
            SocketTimeoutException, ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = sendForGet(httpGet, null, connectTimeout, soTimeout,
                httpClient);
        return result;
    }

    public static String getForNormal(String url)
            throws ConnectTimeoutException, SocketTimeoutException,
            ClientProtocolException, IOException {
        // Uses fixed 40000 ms connect and socket timeouts over the plain client.
        return get(url, 40000, 40000);
    }

    public static String getForSSL(String url, int connectTimeout,
            int soTimeout) throws ConnectTimeoutException,
            SocketTimeoutException, ClientProtocolException, IOException {
        // Same as get, except the client comes from MySSLSocketFactory.getNewHttpClient.
        HttpClient httpClient = MySSLSocketFactory
                .getNewHttpClient();
        String result = sendForGet(null, url, connectTimeout, soTimeout,
                httpClient);
        return result;
    }

    public static String post(String url, int connectTimeout,
            int soTimeout, String data) throws ConnectTimeoutException,
            SocketTimeoutException, ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = sendForPost(null, url, connectTimeout, soTimeout,
                httpClient, data);
        return result;
    }

    /**
     * The caller's HttpPost supplies the URL and headers, and data becomes its body.
     */
    public static String postForHeader(HttpPost httpPost, int connectTimeout,
            int soTimeout, String data) throws ConnectTimeoutException,
            SocketTimeoutException, ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = sendForPost(httpPost, null, connectTimeout, soTimeout,
                httpClient, data);
        return result;
    }

    public static String postForHeaderandSSL(HttpPost httpPost,
            int connectTimeout, int soTimeout, String data)
            throws ConnectTimeoutException, SocketTimeoutException,
            ClientProtocolException, IOException {
        HttpClient httpClient = MySSLSocketFactory
                .getNewHttpClient();
        String result = sendForPost(httpPost, null, connectTimeout, soTimeout,
                httpClient, data);
        return result;
    }

    /**
     * HttpsRequestConsole.send posts its joined name=value string through this method.
     */
    public static String postForSSL(String url, int connectTimeout,
            int soTimeout, String data) throws ConnectTimeoutException,
            SocketTimeoutException, ClientProtocolException, IOException {
        HttpClient httpClient = MySSLSocketFactory
                .getNewHttpClient();
        String result = sendForPost(null, url, connectTimeout, soTimeout,
                httpClient, data);
        return result;
    }

    private static String sendForGet(HttpGet httpGet, String url,
            int connectTimeout, int soTimeout, HttpClient httpClient)
            throws ConnectTimeoutException, SocketTimeoutException,
            ClientProtocolException, IOException {
        // A supplied request takes precedence, and url is then ignored.
        if (httpGet == null) {
            httpGet = new HttpGet(url);

        }

        // Fresh params replace any already on the request, so timeouts the caller set are dropped.
        // Both values are in milliseconds, with connectTimeout limiting connection setup and
        // soTimeout the wait for data, and 0 means no limit.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params,
                connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        httpGet.setParams(params);
        try {
            HttpResponse response = httpClient.execute(httpGet);

            HttpEntity entity = response.getEntity();
            // The whole body is read before the finally block runs, so the string survives the
            // shutdown. EntityUtils.toString uses the entity's charset, or ISO-8859-1 when none is
            // declared.
            String result = EntityUtils.toString(entity);
            return result;
        } finally {
            // After shutdown the client cannot serve another request, so every public method
            // creates its own.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static String sendForPost(HttpPost httpPost,
            String url, int connectTimeout, int soTimeout,
            HttpClient httpClient, String data)
            throws ConnectTimeoutException, SocketTimeoutException,
            ClientProtocolException, IOException {
        if (httpPost == null) {
            httpPost = new HttpPost(url);

        }
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params,
                connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        httpPost.setParams(params);

        // StringEntity(String) encodes the body as ISO-8859-1 by default.
        StringEntity stringEntity = new StringEntity(data);
        stringEntity
                .setContentType("application/x-www-form-urlencoded");
        httpPost.setEntity(stringEntity);
        try {
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity);
            return result;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
