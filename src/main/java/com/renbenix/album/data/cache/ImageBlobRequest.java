/*
 * Abstract background job that yields a sized bitmap for a media item, preferring the cloud blob
 * cache. run first looks up cached bytes keyed by path, modification identifier and type, and
 * decodes them if found. Otherwise, unless the request is cache-only, it calls the subclass's
 * onDecodeOriginal, scales the result to the target size, compresses it and stores it back under
 * the same key. Cancellation is checked after each costly step, and a cancelled job returns null.
 */
package com.renbenix.album.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.utils.BitmapDecodeUtils;
import com.renbenix.album.data.utils.BitmapUtils;
import com.renbenix.album.data.utils.BytesBufferPool;

public abstract class ImageBlobRequest implements AlbumThreadPool.Job<Bitmap> {

    private static final String TAG = ImageBlobRequest.class.getSimpleName();

    private MediaPath mPath;
    private String mTimeModified;
    private int mType;
    private int mTargetSize;
    protected PGAlbumApp mApplication;
    private boolean mLoadOnlyFromCache;

    public ImageBlobRequest(PGAlbumApp application, MediaPath path,
                            String timeModifiedIdentify, int type, int targetSize,
                            boolean loadOnlyFromCache) {
        mApplication = application;
        mPath = path;
        mType = type;
        mTargetSize = targetSize;
        mTimeModified = timeModifiedIdentify;
        mLoadOnlyFromCache = loadOnlyFromCache;
    }

    /**
     * Used only in warning logs: type 1 prints THUMB, type 2 prints MICROTHUMB, and any other
     * value prints a question mark.
     */
    private String debugTag() {
        return mPath + "," + mTimeModified + ","
                + ((mType == 1) ? "THUMB"
                : (mType == 2) ? "MICROTHUMB" : "?");
    }

    /**
     * Called only on a cache miss when the request is not cache-only; it returns the source
     * bitmap, or null on failure, and run does the scaling and caching afterwards.
     */
    public abstract Bitmap onDecodeOriginal(AlbumThreadPool.JobContext jc, int type);

    @Override
    public Bitmap run(AlbumThreadPool.JobContext jc) {
        CloudBlobCacheService blobCacheService =
                mApplication.getCloudImageCacheService();
        byte[] cached = null;
        Bitmap bitmap = null;
        // Try from  File cache.
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try {
            // Fills the pooled buffer with the cached bytes when an entry exists for this path,
            // time identifier and type.
            boolean found = blobCacheService.getImageData(mPath, String.valueOf(mTimeModified), mType, buffer);
            if (jc.isCancelled()) return null;
            if (found) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (ApiHelper.AT_LEAST_11) {
                    if (mType == 2) {
                        bitmap = BitmapDecodeUtils.decodeUsingPool(jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        bitmap = BitmapDecodeUtils.decodeUsingPool(jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                } else {
                    if (mType == 2) {
                        bitmap = BitmapDecodeUtils.decode(jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        bitmap = BitmapDecodeUtils.decode(jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                }

                if (bitmap == null && !jc.isCancelled()) {
                    PGLog.w(TAG, "decode cached failed " + debugTag());
                }
                // A cache hit returns here even when decoding failed, so a bad cached entry does
                // not lead on to a fresh download.
                return bitmap;
            }
        } finally {
            // The buffer goes back to the pool before any original decode, so it is not held
            // during network or disk work.
            MediaItem.getBytesBufferPool().recycle(buffer);
        }

        // Cache-only requests end at a miss with null and never reach onDecodeOriginal.
        if (mLoadOnlyFromCache) {
            return null;
        }
        Bitmap bmp = onDecodeOriginal(jc, mType);
        if (jc.isCancelled()) return null;
        if (bmp == null) {
            PGLog.w(TAG, "decode orig failed " + debugTag());
            return null;
        }
        // Micro thumbnails are resized and center-cropped to the target size, while other types
        // are only scaled down by side length.
        if (mType == 2) {
            bmp = BitmapUtils.resizeAndCropCenter(bmp, mTargetSize, true);
        } else  {
            bmp = BitmapUtils.resizeDownBySideLength(bmp, mTargetSize, true);
        }
        if (jc.isCancelled()) return null;
        // The scaled bitmap, not the original, is compressed and cached, so a later hit decodes
        // straight to the target size.
        cached = BitmapUtils.compressToBytes(bmp);
        if (jc.isCancelled()) return null;
        blobCacheService.putImageData(mPath, String.valueOf(mTimeModified), mType, cached);
        return bmp;
    }
}
