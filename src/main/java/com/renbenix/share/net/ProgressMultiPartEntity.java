/*
 * A multipart HTTP entity that reports upload progress by counting the bytes it writes. When
 * writeTo runs, it wraps the target stream in CountingOutputStream, which forwards every write and
 * then tells the ProgressListener the running total. The count is cumulative, so writes of 4096
 * and then 100 bytes report 4096 and then 4196.
 */
package com.renbenix.share.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultiPartEntity extends MultipartEntity {

    private ProgressListener listener;

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }


        /**
         * Both write overloads report after the write, and a null listener here throws.
         * FilterOutputStream routes write(byte[]) through this method, so each byte is counted
         * once.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(transferred);
        }
    }

    public ProgressMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public void setProgressListener(final ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read when the wrapper is built, so setProgressListener affects only later
     * writeTo calls.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(new CountingOutputStream(outputStream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }
}
