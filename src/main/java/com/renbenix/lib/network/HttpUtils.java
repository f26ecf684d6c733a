/*
 * Static helpers for HTTP work over HttpURLConnection: GET requests that return the body as a
 * size-capped UTF-8 string, multipart POST uploads, and file downloads into a folder. Every
 * request method opens its own connection, sends the request by asking for the response code,
 * rejects any status other than 200, and disconnects in a finally block. The two download paths
 * skip the transfer when a file of the same name and length already exists. The progress-reporting
 * download drives an IDownloadProcess with setFileName, then rate calls, then finish. When
 * is509Trust is set, HTTPS connections get the socket factory from getSSLSocketFactory.
 */
package com.renbenix.lib.network;

import android.os.SystemClock;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * A private constructor, so the class cannot be instantiated and is used only through its
     * static members.
     */
    private HttpUtils() {
    }

    /**
     * Combined with the per-request boundary to form the Content-Type header in post.
     */
    private static final String MULTIPART_FROM_DATA = "multipart/form-data";

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * A boundary line is PREFIX + boundary + LINEND. The closing marker adds PREFIX again after
     * the boundary.
     */
    private static final String PREFIX = "--";

    private static final String LINEND = "\r\n";

    // 连接超时
    private static final int CONNECTION_TIMEOUT = 5 * 1000;

    // 读取超时
    private static final int READ_TIMEOUT = 55 * 1000;

    /**
     * Chunk size for every copy loop here: downloads, response reading and file upload.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * 512 KiB (524288 bytes). getStringData rejects any response body longer than this.
     */
    private static final int MAX_SAMPLE_LENGTH = 512 * 1024;

    /**
     * Null-tolerant, so finally blocks can close a stream that was never opened.
     */
    private static void close(InputStream in) throws IOException {
        if (null != in) {
            in.close();
        }
    }

    private static void close(OutputStream out) throws IOException {
        if (null != out) {
            out.close();
        }
    }

    /**
     * Returns the file name taken from the last path segment of the requested URL, after decoding.
     * If savePath/name already exists with a length equal to Content-Length, no body is read. For
     * example, an existing 2048-byte file with Content-Length 2048 returns at once. Otherwise the
     * file is overwritten.
     */
    public static String download(String urlString, String savePath) throws IOException {
        if (!FileUtils.checkFolder(savePath)) {
            throw new IOException("Create folder(" + savePath + ") failed!");
        }
        GLogger.v(TAG, "Res Url:" + urlString);
        URL url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        String fileName = "";
        try {
            HttpURLConnection.setFollowRedirects(true);
            // Asking for the response code is what sends the request.
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code =" + code);
            }
            GLogger.v(TAG, "File Url:" + urlString);
            fileName = getNameAutomatic(urlString);
            File file = new File(savePath + File.separator + fileName);
            // getContentLength reports -1 when the length is unknown, and no file length equals
            // that, so the file is downloaded again.
            if (file.exists() && file.length() == con.getContentLength()) {
                return fileName;
            }
            downloadFile(savePath, con, fileName);

        } finally {
            con.disconnect();
        }
        return fileName;
    }

    /**
     * The name comes from the connection's URL, read after the response arrives and then decoded,
     * rather than from urlString. It is passed to process before either finish or the transfer.
     */
    public static void download(String urlString, String savePath, IDownloadProcess process) throws IOException {
        if (!FileUtils.checkFolder(savePath)) {
            throw new IOException("Create folder(" + savePath + ") failed!");
        }
        URL url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        try {
            HttpURLConnection.setFollowRedirects(true);
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code =" + code);
            } else {

                String newURL = URLDecoder.decode(con.getURL().toString(), CHARSET_NAME);
                GLogger.v(TAG, "File Url:" + newURL);
                String fileName = newURL.substring(newURL.lastIndexOf("/") + 1);
                long fileSize = con.getContentLength();
                // A known size is required because the progress percentage divides by it.
                if (fileSize < 0) {
                    throw new IOException("Unkonw File Size!");
                }
                File file = new File(savePath + File.separator + fileName);
                // The shortcut path calls finish without any rate call.
                if (file.exists() && file.length() == fileSize) {
                    process.setFileName(fileName);
                    process.finish();
                } else {
                    process.setFileName(fileName);
                    downloadFile(savePath, con, fileName, fileSize, process);
                }

            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * The nested finally closes the input stream even when closing the file throws.
     */
    private static void downloadFile(String savePath, HttpURLConnection con, String fileName) throws IOException {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            bis = new BufferedInputStream(con.getInputStream());
            fos = new FileOutputStream(savePath + File.separator + fileName);
            byte buff[] = new byte[BUFFER_SIZE];
            int size;
            while ((size = bis.read(buff)) != -1) {
                fos.write(buff, 0, size);
            }
        } finally {
            try {
                close(fos);
            } finally {
                close(bis);
            }
        }
    }

    /**
     * Reports progress at most once per update interval, and only after more than that many
     * milliseconds have passed since the last report. The percentage uses long arithmetic, so
     * 40960 bytes of 102400 gives 40. A 100 report is not guaranteed. finish runs only after both
     * streams close without an exception.
     */
    private static void downloadFile(String savePath, HttpURLConnection con, String fileName, long fileSize, IDownloadProcess process) throws IOException {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            long lasttime = SystemClock.uptimeMillis();
            int updateTime = process.getUpdateInterval();
            bis = new BufferedInputStream(con.getInputStream());

            fos = new FileOutputStream(savePath + File.separator + fileName);
            byte buff[] = new byte[BUFFER_SIZE];
            long rs = 0;
            int size;
            while ((size = bis.read(buff)) != -1) {
                fos.write(buff, 0, size);
                rs += size;
                long nowtime = SystemClock.uptimeMillis();
                if (nowtime - lasttime > updateTime) {
                    int percent = (int) (rs * 100 / fileSize);
                    process.rate(percent);
                    lasttime = nowtime;
                }
            }

        } finally {
            try {
                close(fos);
            } finally {
                close(bis);
            }
        }
        process.finish();
    }

    /**
     * Returns an empty string if UTF-8 encoding is reported as unsupported.
     */
    public static String encodeUrlInputParams(String inputParams) {
        try {
            return URLEncoder.encode(inputParams, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Builds the query with getUrl, configures a GET request with both timeouts, and returns the
     * body through getStringData. The custom socket factory is applied only when the connection is
     * HTTPS and is509Trust is true.
     */
    public static String get(String action, Map<String, String> params, boolean is509Trust) throws IOException, GeneralSecurityException {
        String url = getUrl(action, params);
        GLogger.d(TAG, url);
        URL urlURL = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlURL.openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            if (con instanceof HttpsURLConnection && is509Trust) {
                ((HttpsURLConnection) con).setSSLSocketFactory(getSSLSocketFactory());
            }
            con.setRequestMethod("GET");
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("accept-charset", "utf-8");
            con.setRequestProperty("Content-Type", "text/xml");

            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code =" + code);
            }
            return getStringData(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }

    /**
     * The same flow as the overload with parameters, but action is used verbatim as the full URL.
     */
    public static String get(String action, boolean is509Trust) throws IOException, GeneralSecurityException {
        String url = action;
        GLogger.d(TAG, url);
        URL urlURL = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlURL.openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            if (con instanceof HttpsURLConnection && is509Trust) {
                ((HttpsURLConnection) con).setSSLSocketFactory(getSSLSocketFactory());
            }
            con.setRequestMethod("GET");
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("accept-charset", "utf-8");
            con.setRequestProperty("Content-Type", "text/xml");
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code =" + code);
            }
            return getStringData(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }

    public static String getNameAutomatic(String url) throws UnsupportedEncodingException {
        String newURL = URLDecoder.decode(url, CHARSET_NAME);
        String fileName = newURL.substring(newURL.lastIndexOf("/") + 1);
        return fileName;
    }

    /**
     * Builds a TLS context whose trust managers come from a factory of the platform's default
     * algorithm, initialised with this KeyStore. The null key managers and the null random source
     * leave those to the defaults.
     */
    private static SSLSocketFactory getSSLSocketFactory() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("11111111111");
        String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlgorithm);
        factory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * Buffers the whole stream in memory before checking its size, then decodes it as UTF-8.
     * Closing bis also closes the stream passed in.
     */
    private static String getStringData(InputStream in) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(in);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buff[] = new byte[BUFFER_SIZE];
            while (true) {
                int size = bis.read(buff);
                if (size == -1) {
                    break;
                }
                bos.write(buff, 0, size);
            }
            int length = bos.size();
            // A body of exactly 524288 bytes is still accepted.
            if (length > MAX_SAMPLE_LENGTH) {
                throw new IOException("Json Data too long, length =" + length);
            }
            return new String(bos.toByteArray(), CHARSET_NAME);

        } finally {
            close(bis);
        }

    }

    public static String getUrl(String action, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder response = new StringBuilder(action);
        int length = response.length();
        if (params == null || params.size() == 0) {
            if (response.charAt(length - 1) == '?') {
                response.deleteCharAt(length - 1);
            }
            return response.toString();
        }
        // A '?' is added only when the action does not already end with one.
        if (response.charAt(response.length() - 1) != '?') {
            response.append('?');
        }
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> param = it.next();

            response.append(param.getKey());

            response.append('=');
            if (param.getValue() != null) {
                response.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            response.append('&');
        }
        // Removes the '&' left after the last pair.
        response.deleteCharAt(response.length() - 1);
        return response.toString();
    }

    /**
     * Sends a multipart body: first all text fields from params, which must be non-null, then one
     * part per entry in samples, which may be null, then the closing boundary. The output stream
     * is closed before the response code is read. The reply is returned as a size-capped string.
     */
    public static String post(String url, Map<String, String> params, Map<String, File> samples, boolean is509Trust)
            throws IOException, GeneralSecurityException {
        // A fresh random boundary for each request, so part content is unlikely to contain it.
        String BOUNDARY = UUID.randomUUID().toString();
        URL urlURL = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlURL.openConnection();
        try {
            if (con instanceof HttpsURLConnection && is509Trust) {
                ((HttpsURLConnection) con).setSSLSocketFactory(getSSLSocketFactory());
            }
            con.setReadTimeout(READ_TIMEOUT); // 读取超时
            con.setDoInput(true); // 允许输入
            con.setDoOutput(true); // 允许输出
            con.setUseCaches(false); // 不使用Cache
            con.setRequestMethod("POST");
            con.setRequestProperty("connection", "keep-alive");
            con.setRequestProperty("Charsert", "UTF-8");
            con.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

            // All text fields are buffered and sent in one write, ahead of any file data.
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) { // 构建表单字段内容
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET_NAME + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                sb.append(entry.getValue());
                sb.append(LINEND);
            }
            DataOutputStream outStream = new DataOutputStream(con.getOutputStream());
            try {
                outStream.write(sb.toString().getBytes(CHARSET_NAME));
                // 发送文件数据
                if (samples != null) {

                    for (Map.Entry<String, File> file : samples.entrySet()) {

                        StringBuilder sb1 = new StringBuilder();

                        sb1.append(PREFIX);
                        sb1.append(BOUNDARY);
                        sb1.append(LINEND);

                        // Every file part uses the form name "file". The map key becomes the
                        // filename that is sent.
                        sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"" + LINEND);
                        sb1.append("Content-Type: image/jpeg; charset=" + CHARSET_NAME + LINEND);
                        sb1.append(LINEND);
                        outStream.write(sb1.toString().getBytes(CHARSET_NAME));

                        InputStream is = null;
                        try {
                            is = new FileInputStream(file.getValue());
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                        } finally {
                            close(is);
                        }
                        // The CRLF after the file bytes ends the part before the next boundary
                        // line.
                        outStream.write(LINEND.getBytes(CHARSET_NAME));
                    }
                }
                // 请求结束标志
                outStream.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes(CHARSET_NAME));
                outStream.flush();
            } catch (Throwable e) {
                close(outStream);
                throw e;
            }
            close(outStream);

            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code =" + code);
            }
            return getStringData(con.getInputStream());
        } finally {
            con.disconnect();
        }

    }
}
