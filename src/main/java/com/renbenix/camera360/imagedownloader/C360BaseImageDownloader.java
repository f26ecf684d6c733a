/*
 * Extends the image loader's base downloader so that each HTTP connection is opened on a
 * percent-encoded URL with 15-second connect and read timeouts. When the image URI carries a
 * positive numeric "len" query parameter, the whole response is read into memory and its byte
 * count must equal that value. Otherwise the base class's network stream is returned as it is.
 */
package com.renbenix.camera360.imagedownloader;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class C360BaseImageDownloader extends BaseImageDownloader {
    public C360BaseImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Uri.encode escapes every character not in the allowed string. Because '%' is in that
        // string, sequences that are already escaped are left untouched rather than encoded a
        // second time.
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();

        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        return conn;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        Uri uri = Uri.parse(imageUri);
        String sLen = uri.getQueryParameter("len");

        // A missing value, a value that is not a number, or "0" all leave len at 0, and the size
        // check below is then skipped.
        int len = 0;
        if (sLen != null) {
            try {
                len = Integer.parseInt(sLen);
            } catch (Exception e) {
                len = 0;
            }
        }

        if (len == 0) {
            return super.getStreamFromNetwork(imageUri, extra);
        }

        InputStream inputStream = super.getStreamFromNetwork(imageUri, extra);

        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        byte[] buf = new byte[8 * 1024];

        try {
            while (true) {
                int r = inputStream.read(buf);
                if (r != -1) {
                    out.write(buf, 0, r);
                } else {
                    break;
                }
            }
        } finally {
            // The network stream is closed even when a read fails. The caller gets an in-memory
            // copy instead.
            inputStream.close();
        }

        byte[] data = out.toByteArray();

        // the "len" query parameter carries the expected image size
        if (data.length != len) {
            // For example, with len=1024 and only 1000 bytes received, an IOException is thrown
            // with both numbers and no stream is returned.
            throw new IOException("image len error, param len:" + len + ",image len:" + data.length);
        }

        return new ByteArrayInputStream(data);
    }


}
