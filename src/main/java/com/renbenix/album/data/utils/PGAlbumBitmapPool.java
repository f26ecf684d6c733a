package com.renbenix.album.data.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Bitmaps kept for reuse as decode targets (inBitmap). A pool with a fixed size only takes
 * bitmaps of that size; the shared instance takes any size.
 */
public class PGAlbumBitmapPool {
    private static final int SHARED_CAPACITY = 16;
    private static PGAlbumBitmapPool sInstance;

    private final ArrayList<Bitmap> mPool;
    private final int mPoolLimit;
    private final int mWidth;
    private final int mHeight;

    public static synchronized PGAlbumBitmapPool getInstance() {
        if (sInstance == null) {
            sInstance = new PGAlbumBitmapPool(-1, -1, SHARED_CAPACITY);
        }
        return sInstance;
    }

    public PGAlbumBitmapPool(int width, int height, int poolLimit) {
        mWidth = width;
        mHeight = height;
        mPoolLimit = poolLimit;
        mPool = new ArrayList<Bitmap>(poolLimit);
    }

    /**
     * A kept bitmap of exactly this size, or null.
     */
    public synchronized Bitmap getBitmap(int width, int height) {
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap b = mPool.get(i);
            if (b.getWidth() == width && b.getHeight() == height) {
                return mPool.remove(i);
            }
        }
        return null;
    }

    public void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (mWidth != -1 && (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight)) {
            return;
        }
        synchronized (this) {
            if (mPool.size() >= mPoolLimit) mPool.remove(0);
            mPool.add(bitmap);
        }
    }

    public synchronized void clear() {
        mPool.clear();
    }
}
