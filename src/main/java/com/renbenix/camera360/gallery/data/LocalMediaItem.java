/*
 * Keeps the fields that subclasses fill from a cursor and turns a request for a small image into a
 * thread-pool job. The job first tries the blob cache keyed by file path, the file's modification
 * time and the image type. On a miss it reads the image bounds, decodes with a power-of-two sample
 * size, resizes to the type's target size and writes the compressed result back to the cache.
 */
package com.renbenix.camera360.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.utils.BitmapDecodeUtils;
import com.renbenix.album.data.utils.BitmapUtils;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.camera360.PgCameraApplication;

import java.io.File;

/**
 * A photo kept as a file on this device. Its small images are decoded from the file, scaled and
 * kept in the local blob cache.
 */
public abstract class LocalMediaItem extends MediaItem {
    protected final PgCameraApplication mApplication;
    public int id;
    public String filePath;
    public long dateTakenInMs;
    public long dateModifiedInSec;
    public int width;
    public int height;
    public int rotation;
    public String effectName;
    public String picDescribeInfo;

    public LocalMediaItem(PgCameraApplication application, Path path, long version) {
        super(path, version);
        mApplication = application;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public boolean existOnStorage() {
        // False when there is no path or the file is gone.
        return filePath != null && new File(filePath).exists();
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    /**
     * The power-of-two sample size that keeps the shorter side at or above the target.
     */
    static int computeSampleSize(int width, int height, int targetSize) {
        // For 4000x3000 and target 640: 3000/2=1500 gives 2, 3000/4=750 gives 4, 3000/8=375 stops,
        // so 4 is returned and the decode is 1000x750.
        int sample = 1;
        int shorter = Math.min(width, height);
        while (shorter / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public AlbumThreadPool.Job<Bitmap> requestImage(final int type) {
        return new AlbumThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(AlbumThreadPool.JobContext jc) {
                return decodeImage(jc, type);
            }
        };
    }

    private Bitmap decodeImage(AlbumThreadPool.JobContext jc, int type) {
        if (filePath == null) return null;
        // The file's modification time is part of the cache key, so an edited file misses its old
        // entry; a missing file gives 0.
        long modified = new File(filePath).lastModified();
        LocalBlobCacheService cache = mApplication.getLocalImageCacheService();
        BytesBufferPool.BytesBuffer buffer = getBytesBufferPool().get();
        try {
            if (cache.getImageData(filePath, modified, type, buffer)) {
                Bitmap cached = BitmapDecodeUtils.decode(jc, buffer.data, buffer.offset, buffer.length, null);
                // A cached entry that fails to decode falls through to decoding the file again.
                if (cached != null) return cached;
            }
        } finally {
            // The buffer goes back to the pool on both a hit and a miss.
            getBytesBufferPool().recycle(buffer);
        }
        if (jc.isCancelled()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass; zero or negative dimensions mean the file cannot be decoded, so null
        // is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int target = getTargetSize(type);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, target);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null || jc.isCancelled()) return null;
        // Microthumbnails go through resizeAndCropCenter, other types through
        // resizeDownBySideLength, both at the target size.
        bitmap = type == TYPE_MICROTHUMBNAIL
                ? BitmapUtils.resizeAndCropCenter(bitmap, target, true)
                : BitmapUtils.resizeDownBySideLength(bitmap, target, true);
        // Stored under the modification time read before decoding, so the next request for the
        // same unchanged file hits.
        cache.putImageData(filePath, modified, type, BitmapUtils.compressToBytes(bitmap));
        return bitmap;
    }
}
