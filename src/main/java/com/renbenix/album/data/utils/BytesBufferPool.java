/*
 * Hands out byte buffers of one fixed size and keeps at most poolSize of them for reuse. get takes
 * the last kept buffer or makes a new one. recycle keeps a buffer only while there is room and
 * only if its array still has the pool's size. readFrom can grow a buffer's array, so a grown
 * buffer is dropped on return.
 */
package com.renbenix.album.data.utils;

import com.renbenix.album.AlbumThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A few reusable byte buffers for reading cached image data.
 */
public class BytesBufferPool {
    private final int mPoolSize;
    private final int mBufferSize;
    private final ArrayList<BytesBuffer> mList;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mList = new ArrayList<BytesBuffer>(poolSize);
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
    }

    public synchronized BytesBuffer get() {
        int n = mList.size();
        return n > 0 ? mList.remove(n - 1) : new BytesBuffer(mBufferSize);
    }

    public synchronized void recycle(BytesBuffer buffer) {
        // A buffer whose array readFrom grew no longer matches and is not kept.
        if (buffer.data.length != mBufferSize) return;
        if (mList.size() < mPoolSize) {
            // Only offset and length are reset; the old bytes stay in data.
            buffer.offset = 0;
            buffer.length = 0;
            mList.add(buffer);
        }
    }

    public synchronized void clear() {
        mList.clear();
    }

    /**
     * Bytes data[offset .. offset + length) are the content.
     */
    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        private BytesBuffer(int capacity) {
            this.data = new byte[capacity];
        }

        /**
         * Reads the whole stream into data from offset 0, growing it as needed; stops early when
         * the job is cancelled.
         */
        public void readFrom(AlbumThreadPool.JobContext jc, InputStream is) throws IOException {
            offset = 0;
            length = 0;
            while (true) {
                int capacity = data.length - length;
                if (capacity == 0) {
                    // Doubles when full: a 16 KiB buffer reading 40 KiB grows to 32 KiB, then to
                    // 64 KiB.
                    byte[] grown = new byte[data.length * 2];
                    System.arraycopy(data, 0, grown, 0, length);
                    data = grown;
                    capacity = data.length - length;
                }
                int n = is.read(data, length, capacity);
                // When the job is cancelled, the bytes of this last read are not counted in
                // length.
                if (n < 0 || jc.isCancelled()) break;
                length += n;
            }
        }
    }
}
