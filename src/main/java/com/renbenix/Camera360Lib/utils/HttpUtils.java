/*
 * Wraps HttpURLConnection for three kinds of exchange: GET requests whose query string is built by
 * getUrl, multipart POST uploads of text fields and files, and downloads of a response body into a
 * folder. Each request opens its own connection, turns any status other than 200 into an
 * IOException, and disconnects in a finally block. GET and POST responses go through
 * getStringData, which buffers the whole body, rejects bodies over 512 KB and decodes them as
 * UTF-8. When the https flag is set and the connection is HTTPS, a socket factory from
 * getSSLSocketFactory is installed before the request is sent.
 */
package com.renbenix.Camera360Lib.utils;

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


    /**
     * 上传内容类型
     */
    private static final String MULTIPART_FROM_DATA = "multipart/form-data";
    /**
     * 换行符
     */
    private static final String LINEND = "\r\n";
    /**
     * 分隔符前缀
     */
    private static final String PREFIX = "--";
    /**
     * buffer 大小
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * 读超时时间
     */
    private static final int READ_TIMEOUT = 55 * 1000;
    /**
     * 连接超时时间
     */
    private static final int CONNECTION_TIMEOUT = 5 * 1000;
    /**
     * 编码格式
     */
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * 最大解析数据长度
     */
    private static final int MAX_SAMPLE_LENGTH = 512 * 1024;

    private static final String TAG = HttpUtils.class.getSimpleName();

    private HttpUtils() {

    }

    private static void close(final InputStream is) throws IOException {
        if (is != null) {
            is.close();
        }
    }

    private static void close(final OutputStream os) throws IOException {
        if (os != null) {
            os.close();
        }
    }


    /**
     * Returns the file name taken from the last path segment of the final URL, and writes the body
     * to dir under that name unless a file with that name already exists there.
     */
    public static String download(final String url, final String dir) throws IOException {
        if (!FileUtils.checkFolder(dir)) {
            throw new IOException("Create folder(" + dir + ") failed!");
        }
        GLogger.v(TAG, "Res Url:" + url);
        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        try {
            // setFollowRedirects is static, so it sets the process-wide default for
            // HttpURLConnection instances created afterwards.
            HttpURLConnection.setFollowRedirects(true);
            int statusCode = con.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error," + "status code =" + statusCode);
            } else {
                GLogger.v(TAG, "File Url:" + url);
                String fileUrl = URLDecoder.decode(con.getURL().toString(), CHARSET_NAME);
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                File file = new File(dir + File.separator + fileName);
                // An existing file is kept as is and the body is not read, but its name is still
                // returned as if it had been downloaded.
                if (!file.exists()) {
                    downloadFile(dir, con, fileName);
                }
                return fileName;
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Copies the response body in 8 KB chunks; the nested finally blocks close the file stream and
     * then the input stream even if a read or write throws.
     */
    private static void downloadFile(final String dir, final HttpURLConnection con, final String fileName) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(con.getInputStream());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(dir + File.separator + fileName);
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while ((len = bis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } finally {
                close(fos);
            }
        } finally {
            close(bis);
        }
    }

    /**
     * Encodes the whole string as one form value, so "a b/c?" becomes "a+b%2Fc%3F"; the empty
     * string is returned only if UTF-8 is unsupported.
     */
    public static String encodeUrlInputParams(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }

    }

    public static String get(String targetUrl, Map<String, String> params, boolean https) throws IOException, GeneralSecurityException {
        // getUrl appends the encoded parameters, then the request proceeds exactly as in the
        // two-argument overload.
        String url = getUrl(targetUrl, params);
        GLogger.d(TAG, url);
        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            // Both conditions must hold: the https flag is ignored for a plain http URL, and an
            // HTTPS URL without the flag uses the connection's default socket factory.
            if ((con instanceof HttpsURLConnection) && https) {
                HttpsURLConnection httsURLCon = (HttpsURLConnection) con;
                httsURLCon.setSSLSocketFactory(getSSLSocketFactory());
            }
            con.setRequestMethod("GET");
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("accept-charset", "utf-8");
            con.setRequestProperty("Content-Type", "text/xml");

            // getResponseCode connects and sends the request, so every setting above must be made
            // before this call.
            int statusCode = con.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error," + "status code =" + statusCode);
            } else {
                return getStringData(con.getInputStream());
            }
        } finally {
            con.disconnect();
        }
    }

    public static String get(final String targetUrl, boolean https) throws IOException, GeneralSecurityException {
        String url = targetUrl;
        GLogger.d(TAG, url);
        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            if ((con instanceof HttpsURLConnection) && https) {
                HttpsURLConnection httsURLCon = (HttpsURLConnection) con;
                httsURLCon.setSSLSocketFactory(getSSLSocketFactory());
            }
            con.setRequestMethod("GET");
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("accept-charset", "utf-8");
            con.setRequestProperty("Content-Type", "text/xml");
            int statusCode = con.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error," + "status code =" + statusCode);
            } else {
                return getStringData(con.getInputStream());
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Builds a TLS context whose trust managers come from a factory of the platform's default
     * algorithm, initialised with a KeyStore of the type named by the literal; null key managers
     * and a null random source leave those to the context defaults.
     */
    private static SSLSocketFactory getSSLSocketFactory() throws GeneralSecurityException {
        KeyStore trustStore = KeyStore.getInstance("11111111111");
        TrustManagerFactory tmf
                = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx.getSocketFactory();
    }

    /**
     * The size limit is checked only after the whole stream has been read, so a 600 KB body is
     * fully buffered before the IOException is thrown; the stream is closed either way.
     */
    private static String getStringData(InputStream in) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(in);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = bis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            int length = baos.size();
            if (length > MAX_SAMPLE_LENGTH) {
                throw new IOException("Json Data too long, length =" + length);
            }

            return new String(baos.toByteArray(), CHARSET_NAME);
        } finally {
            close(bis);
        }
    }

    public static String getUrl(String apiUrl, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(apiUrl);
        int lenth = url.length();
        if (params == null || params.size() == 0) {
            if (url.charAt(lenth - 1) == '?') {
                url.deleteCharAt(lenth - 1);
            }
        } else {
            // A '?' is added only when the URL does not already end with one, so an input ending
            // in '?' is not doubled.
            if (url.charAt(url.length() - 1) != '?') {
                url.append('?');
            }

            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(param.getKey());
                url.append('=');
                url.append(URLEncoder.encode(param.getValue(), CHARSET_NAME));
                url.append('&');
            }

            // Removes the '&' appended after the last pair; the map is non-empty here, so there
            // always is one.
            url.deleteCharAt(url.length() - 1);
        }
        return url.toString();
    }

    /**
     * Sends one multipart body: a text part per entry of params, which must not be null, then a
     * part per entry of file, which may be null, each file sent under the field name "file" with
     * its map key as filename, then the closing boundary.
     */
    public static String post(String targetUrl, Map<String, String> params, Map<String, File> file, boolean https) throws IOException, GeneralSecurityException {

        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        HttpURLConnection conn = (HttpURLConnection) new URL(targetUrl).openConnection();
        try {
            if ((conn instanceof HttpsURLConnection) && https) {
                HttpsURLConnection httsURLCon = (HttpsURLConnection) conn;
                httsURLCon.setSSLSocketFactory(getSSLSocketFactory());
            }
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");// 请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", CHARSET_NAME);
            // The random boundary in this header is the one every part below starts with, so both
            // must come from the same BOUNDARY value.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET_NAME + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                // Field values are written raw, with no escaping, and are turned into UTF-8 bytes
                // when the builder is written out.
                sb.append(entry.getValue());
                sb.append(LINEND);
            }
            // Opening the output stream starts the request, so the headers set above cannot be
            // changed after this point.
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            try {
                outStream.write(sb.toString().getBytes("UTF-8"));// 发送表单字段数据
                // 发送文件数据
                if (file != null)
                    for (Map.Entry<String, File> fileEntry : file.entrySet()) {
                        StringBuilder sb1 = new StringBuilder();
                        sb1.append(PREFIX);
                        sb1.append(BOUNDARY);
                        sb1.append(LINEND);
                        sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileEntry.getKey() + "\"" + LINEND);
                        sb1.append("Content-Type: image/jpeg; charset=" + CHARSET_NAME + LINEND);
                        sb1.append(LINEND);
                        outStream.write(sb1.toString().getBytes("UTF-8"));
                        InputStream is = new FileInputStream(fileEntry.getValue());
                        try {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                        } finally {
                            close(is);
                        }
                        // This CRLF ends the file part so the next boundary or the closing marker
                        // starts on its own line.
                        outStream.write(LINEND.getBytes("UTF-8"));
                    }
                // 请求结束标志
                outStream.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes("UTF-8"));
                //写入请求数据
                outStream.flush();
            } finally {
                // The request body is closed before the response code is read, which completes the
                // upload.
                close(outStream);
            }
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error," + "status code =" + statusCode);
            } else {
                return getStringData(conn.getInputStream());
            }
        } finally {
            conn.disconnect();
        }
    }

}
