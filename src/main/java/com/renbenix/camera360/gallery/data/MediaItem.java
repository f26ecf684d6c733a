/*
 * Base for a single photo. Subclasses supply its date, whether its file still exists, and an
 * album-pool job that decodes a bitmap of a requested type. This class holds the target size for
 * each type and the static bitmap and byte-buffer pools, which every MediaItem shares.
 */
package com.renbenix.camera360.gallery.data;

import android.graphics.Bitmap;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.album.data.utils.PGAlbumBitmapPool;

/**
 * One photo. Its bitmaps (the small square for the grid, the larger one for the photo page) come
 * from jobs run on the album thread pool.
 */
public abstract class MediaItem extends MediaObject {
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final int THUMBNAIL_TARGET_SIZE = 640;
    public static final int MICROTHUMBNAIL_TARGET_SIZE = 200;

    private static final int BYTESBUFFE_POOL_SIZE = 4;
    private static final int BYTESBUFFER_SIZE = 200 * 1024;

    private static final PGAlbumBitmapPool sMicroThumbPool = new PGAlbumBitmapPool(
            MICROTHUMBNAIL_TARGET_SIZE, MICROTHUMBNAIL_TARGET_SIZE, 16);
    private static final PGAlbumBitmapPool sThumbPool = new PGAlbumBitmapPool(-1, -1, 4);
    private static final BytesBufferPool sMicroThumbBufferPool =
            new BytesBufferPool(BYTESBUFFE_POOL_SIZE, BYTESBUFFER_SIZE);

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public static PGAlbumBitmapPool getMicroThumbPool() {
        return sMicroThumbPool;
    }

    public static PGAlbumBitmapPool getThumbPool() {
        return sThumbPool;
    }

    public static BytesBufferPool getBytesBufferPool() {
        return sMicroThumbBufferPool;
    }

    /**
     * Any type other than TYPE_MICROTHUMBNAIL, including unknown values, gets the thumbnail size.
     * For example, 2 gives 200, while 1 or 7 gives 640.
     */
    public static int getTargetSize(int type) {
        return type == TYPE_MICROTHUMBNAIL ? MICROTHUMBNAIL_TARGET_SIZE : THUMBNAIL_TARGET_SIZE;
    }

    public abstract long getDateInMs();

    public abstract boolean existOnStorage();

    /**
     * Subclasses that know an orientation override this. The slot renderers pass the value to
     * drawContent, and 0 draws the image unrotated.
     */
    public int getRotation() {
        return 0;
    }

    public abstract AlbumThreadPool.Job<Bitmap> requestImage(int type);
}
