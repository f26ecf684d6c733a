/*
 * Downloads a file over HTTP into a local folder and names it after the last path segment of the
 * final, possibly redirected URL. It skips the transfer when a file of the same length already
 * exists. Each public download first ensures the folder with folderCheck and requires status 200.
 * It then rejects names that resolve outside the folder with checkFileName and streams the body
 * through a private overload in 8 KB chunks. The callback variant also reports percent progress
 * through IDownloadProcess, throttled by interval, and calls finish when done or when the file is
 * already present.
 */
package com.renbenix.camera360.push.utils;

import android.net.Uri;
import android.os.SystemClock;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

@Deprecated
public final class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    private static final int BUFFER_SIZE = 8 * 1024;

    private FileUtils() {
    }

    /**
     * Null-tolerant closes let the finally blocks run even when a stream was never opened.
     */
    private static void close(final InputStream stream) throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    private static void close(final OutputStream stream) throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Both paths are made canonical, so a name like "../x" resolves above base and fails the
     * prefix test. The trailing separator keeps folder /a/b from accepting a sibling such as
     * /a/bc/x. An empty name resolves to the folder itself and also fails.
     */
    private static void checkFileName(final String folder, final String fileName) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        final String target = new File(folder + File.separator + fileName).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
    }

    /**
     * Returns the saved file name. The last URL segment is percent-encoded before the request;
     * afterwards the final URL is decoded back, and its last segment becomes the name.
     */
    public static String downloadFile(final String url, final String folder) throws IOException {
        if (!folderCheck(folder)) {
            throw new IOException("Create folder(" + folder + ") failed!");
        }

        String httpUrl = encodeGB(url);
        GLogger.v(TAG, "Res Url:" + httpUrl);
        final HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();

        try {
            // setFollowRedirects is a static, process-wide default for HttpURLConnection, not a
            // setting of this connection.
            HttpURLConnection.setFollowRedirects(true);
            final int statusCode = connection.getResponseCode();
            if (statusCode != 200) {
                throw new IOException("Http connect error,status code =" + statusCode);
            }
            GLogger.v(TAG, "File Url:" + httpUrl);
            httpUrl = URLDecoder.decode(connection.getURL().toString(), "UTF-8");

            final String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
            checkFileName(folder, fileName);
            final long fileSize = connection.getContentLength();
            final File localFile = new File(folder + File.separator + fileName);
            // A length of -1 means no Content-Length was sent, and then any existing file is
            // overwritten. Example: an existing 1024-byte file with Content-Length 1024 returns
            // the name without reading the body.
            if (localFile.exists() && fileSize != -1 && localFile.length() == fileSize) {
                return fileName;
            }

            downloadFile(folder, connection, fileName);
            return fileName;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Unlike the method above, the URL is used as given and the name comes from
     * Uri.getLastPathSegment. An unknown Content-Length is an error because progress needs a
     * total.
     */
    public static void downloadFile(final String urlString, final String folder, final IDownloadProcess callback) throws IOException {
        if (!folderCheck(folder)) {
            throw new IOException("Create folder(" + folder + ") failed!");
        }

        final HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();

        try {
            HttpURLConnection.setFollowRedirects(true);
            final int statusCode = connection.getResponseCode();
            if (statusCode != 200) {
                throw new IOException("Http connect error,status code =" + statusCode);
            }

            final String originURLString = URLDecoder.decode(connection.getURL().toString(), "UTF-8");
            GLogger.v(TAG, "File Url:" + originURLString);

            final String fileName = Uri.parse(originURLString).getLastPathSegment();
            checkFileName(folder, fileName);
            final long fileSize = connection.getContentLength();
            if (fileSize < 0) {
                throw new IOException("Unkonw File Size!");
            }

            final File localFile = new File(folder + File.separator + fileName);
            if (localFile.exists() && localFile.length() == fileSize) {
                // setFileName comes before finish on both paths. On an I/O error, finish is not
                // called and the exception propagates.
                callback.setFileName(fileName);
                callback.finish();
                return;
            }
            callback.setFileName(fileName);
            downloadFile(folder, connection, fileName, fileSize, callback);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the whole body to folder/fileName, truncating any existing file; the output is closed
     * before the input.
     */
    private static void downloadFile(final String folder, final HttpURLConnection connection,
                                     final String fileName) throws IOException {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(connection.getInputStream());
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(folder + File.separator + fileName);

                final byte[] cache = new byte[BUFFER_SIZE];
                int length = 0;
                while ((length = stream.read(cache)) != -1) {
                    out.write(cache, 0, length);
                }
            } finally {
                close(out);
            }
        } finally {
            close(stream);
        }
    }

    /**
     * 下载文件
     *
     * @throws IOException
     */
    private static void downloadFile(final String folder, final HttpURLConnection connection,
                                     final String fileName, final long fileSize,
                                     final IDownloadProcess callback) throws IOException {
        long lastUpdateTime = SystemClock.uptimeMillis();
        final int updateInterval = callback.getUpdateInterval();

        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(connection.getInputStream());
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(folder + File.separator + fileName);

                final byte[] cache = new byte[BUFFER_SIZE];
                long readLength = 0;
                long nowTime = 0;
                int length;

                while ((length = stream.read(cache)) != -1) {
                    out.write(cache, 0, length);
                    readLength += length;
                    nowTime = SystemClock.uptimeMillis();
                    // A rate is reported only after more than updateInterval ms of uptime have
                    // passed since the last report, so a fast download may report no rate before
                    // finish.
                    if (nowTime - lastUpdateTime > updateInterval) {
                        // Multiplying before dividing in long arithmetic keeps small fractions
                        // from truncating to 0. Example: 4096 of 16384 bytes gives 100*4096/16384
                        // = 25.
                        final int rate = (int) (100 * readLength / fileSize);
                        callback.rate(rate);

                        lastUpdateTime = nowTime;
                    }
                }
            } finally {
                close(out);
            }
        } finally {
            close(stream);
        }
        // Reached only after both streams closed without an exception.
        callback.finish();
    }

    /**
     * 对URL中的文件名部分进行编码
     *
     * @return 返回编码后文件路径
     */
    public static String encodeGB(final String string) {
        final String filename = string.substring(string.lastIndexOf("/") + 1, string.length());
        String convertFilename = "";
        try {
            convertFilename = URLEncoder.encode(filename, "utf-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string.replace(filename, convertFilename);
    }

    /**
     * 检测文件夹是否存在，没有就根据路径创建
     */
    public static boolean folderCheck(String folder) {
        // A folder rejected by PushUtils.isNull gives false, which both download methods turn into
        // an IOException.
        if (PushUtils.isNull(folder)) {
            return false;
        }
        final File ff = new File(folder);
        if (ff.isDirectory()) {
            return true;
        }
        // mkdirs also creates missing parents. It returns false on failure, including when a
        // regular file already sits at the path.
        return ff.mkdirs();
    }
}
