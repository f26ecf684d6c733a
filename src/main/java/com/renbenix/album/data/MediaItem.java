/*
 * Base for album items: each item registers itself as its path's object, carries a data version,
 * and hands out a pool job per image type. The timeline compares that version to decide when to
 * decode again.
 */
package com.renbenix.album.data;

import android.graphics.Bitmap;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.utils.BytesBufferPool;

/**
 * One cloud photo or video. Its small images (the square for the timeline, the larger one for
 * the full screen) come from jobs run on the album thread pool.
 */
public abstract class MediaItem {
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final int THUMBNAIL_TARGET_SIZE = 640;
    public static final int MICROTHUMBNAIL_TARGET_SIZE = 200;

    private static final int BYTESBUFFE_POOL_SIZE = 4;
    private static final int BYTESBUFFER_SIZE = 200 * 1024;

    /**
     * Four 200 KiB buffers shared by every item.
     */
    private static final BytesBufferPool sBufferPool =
            new BytesBufferPool(BYTESBUFFE_POOL_SIZE, BYTESBUFFER_SIZE);

    protected final MediaPath mPath;
    protected long mDataVersion;

    public MediaItem(MediaPath path, long version) {
        // Lets the path lead back to this item.
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public static BytesBufferPool getBytesBufferPool() {
        return sBufferPool;
    }

    public static int getTargetSize(int type) {
        // Every type other than the micro thumbnail gets the 640 size.
        return type == TYPE_MICROTHUMBNAIL ? MICROTHUMBNAIL_TARGET_SIZE : THUMBNAIL_TARGET_SIZE;
    }

    public MediaPath getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public int getRotation() {
        // No rotation, no operations and no audio unless a subclass overrides these.
        return 0;
    }

    public int getSupportedOperations() {
        return 0;
    }

    public boolean hasAudio() {
        return false;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract AlbumThreadPool.Job<Bitmap> requestImage(int type);
}
