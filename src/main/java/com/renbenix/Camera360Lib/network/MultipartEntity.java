/*
 * Builds a multipart/form-data body. Each addPart encodes its part header at once and keeps either
 * the text bytes or a File reference. writeTo then writes headers, contents and the closing
 * boundary in the order the parts were added. Files are read only when writeTo runs, so
 * getContentLength and the written body use the file as it is at that moment. Every chunk goes
 * through one private write method, which keeps a running byte count and reports it, with the
 * total, to the progress handler. Each instance draws its own random boundary.
 */
package com.renbenix.Camera360Lib.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A multipart/form-data body of text fields and files. While it is written it reports the bytes
 * written so far to its {@link ResponseHandlerInterface}.
 */
public class MultipartEntity {

    private static final String CRLF = "\r\n";
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;
    private final ResponseHandlerInterface mProgressHandler;
    /**
     * Parts in the order they were added, which is the order they appear in the body.
     */
    private final List<Part> mParts = new ArrayList<Part>();

    /**
     * Both are reset at the start of each writeTo, so writing the entity twice reports progress
     * from zero both times.
     */
    private int mBytesWritten;
    private int mTotalSize;

    private static class Part {
        final byte[] header;
        final byte[] text;
        final File file;

        Part(byte[] header, byte[] text, File file) {
            this.header = header;
            this.text = text;
            this.file = file;
        }

        /**
         * Bytes this part takes: its header, its content and the two-byte CRLF that ends it. For
         * example, a 100-byte header with the text "abc" gives 100 + 3 + 2 = 105.
         */
        long length() {
            return header.length + (file != null ? file.length() : text.length) + CRLF.length();
        }
    }

    public MultipartEntity(ResponseHandlerInterface progressHandler) {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        // 30 characters drawn from a 64-character set.
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        mBoundary = sb.toString();
        mProgressHandler = progressHandler;
    }

    public void addPart(String key, String value) {
        String header = "--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF;
        mParts.add(new Part(bytes(header), bytes(value), null));
    }

    public void addPart(String key, File file, String type) {
        String header = "--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF + CRLF;
        mParts.add(new Part(bytes(header), null, file));
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    public long getContentLength() {
        long len = 0;
        for (Part p : mParts) {
            len += p.length();
        }
        // Adds the closing delimiter "--boundary--" and its CRLF, which with the 30-character
        // boundary is 2 + 30 + 2 + 2 = 36 bytes.
        return len + bytes("--" + mBoundary + "--" + CRLF).length;
    }

    public void writeTo(OutputStream out) throws IOException {
        mBytesWritten = 0;
        // Computed before anything is written, so every progress call can report the full size.
        mTotalSize = (int) getContentLength();
        for (Part p : mParts) {
            write(out, p.header);
            if (p.file != null) {
                // The file is copied in reads of up to 4096 bytes; the finally block closes the
                // stream even when a read or write throws.
                InputStream in = new FileInputStream(p.file);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        write(out, buffer, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                write(out, p.text);
            }
            write(out, bytes(CRLF));
        }
        write(out, bytes("--" + mBoundary + "--" + CRLF));
        out.flush();
    }

    /**
     * The whole body in memory.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    private void write(OutputStream out, byte[] b) throws IOException {
        write(out, b, b.length);
    }

    /**
     * Every byte written passes through here, so the count always matches what out has received.
     * For example, after a 120-byte header and one full 4096-byte read, the handler hears 4216
     * bytes written.
     */
    private void write(OutputStream out, byte[] b, int len) throws IOException {
        out.write(b, 0, len);
        mBytesWritten += len;
        if (mProgressHandler != null) {
            mProgressHandler.sendProgressMessage(mBytesWritten, mTotalSize);
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform charset; every Java platform must support UTF-8.
            return s.getBytes();
        }
    }
}
