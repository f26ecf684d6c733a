package com.renbenix.album.data.image;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.cache.CloudImageRequest;

/**
 * A photo or video of the cloud timeline, read from a PGPhotoInfo row in the order of
 * CloudImage.PROJECTION. Its images come from the image host by its key.
 */
public abstract class CloudMediaItem extends MediaItem {
    private static final int INDEX_KEY = 0;
    private static final int INDEX_ID = 1;
    private static final int INDEX_WIDTH = 2;
    private static final int INDEX_HEIGHT = 3;
    private static final int INDEX_HAS_AUDIO = 4;
    private static final int INDEX_AVG_COLOR = 5;
    private static final int INDEX_CRC32 = 6;
    private static final int INDEX_TIMESTAMP = 7;

    protected final PGAlbumApp mApplication;

    /**
     * The photo's average colour (RGB, or -1 when unknown), shown until its image is in.
     */
    public int avgColor;

    private String mKey;
    private String mPhotoId;
    private int mWidth;
    private int mHeight;
    private boolean mHasAudio;
    private String mCrc32;
    private long mTimestamp;

    public CloudMediaItem(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, MediaSet.nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    private boolean loadFromCursor(Cursor cursor) {
        String key = cursor.getString(INDEX_KEY);
        String id = cursor.getString(INDEX_ID);
        int width = cursor.getInt(INDEX_WIDTH);
        int height = cursor.getInt(INDEX_HEIGHT);
        boolean hasAudio = cursor.getInt(INDEX_HAS_AUDIO) != 0;
        int color = cursor.isNull(INDEX_AVG_COLOR) ? -1 : cursor.getInt(INDEX_AVG_COLOR);
        String crc32 = cursor.getString(INDEX_CRC32);
        long timestamp = cursor.getLong(INDEX_TIMESTAMP);
        boolean changed = !equal(key, mKey) || !equal(id, mPhotoId) || width != mWidth
                || height != mHeight || hasAudio != mHasAudio || color != avgColor
                || !equal(crc32, mCrc32) || timestamp != mTimestamp;
        mKey = key;
        mPhotoId = id;
        mWidth = width;
        mHeight = height;
        mHasAudio = hasAudio;
        avgColor = color;
        mCrc32 = crc32;
        mTimestamp = timestamp;
        return changed;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Refreshes the item from its current row; a changed row gives a new data version.
     */
    public void updateContent(Cursor cursor) {
        if (loadFromCursor(cursor)) {
            mDataVersion = MediaSet.nextVersionNumber();
        }
    }

    /**
     * The photo's key on the image host.
     */
    public String getKey() {
        return mKey;
    }

    public String getPhotoId() {
        return mPhotoId;
    }

    /**
     * The original image's address on the image host.
     */
    public String getImageUrl() {
        return CloudImageRequest.HTTPS_PREFFIX + mKey;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean hasAudio() {
        return mHasAudio;
    }

    @Override
    public AlbumThreadPool.Job<Bitmap> requestImage(int type) {
        return new CloudImageRequest(mApplication, mPath, String.valueOf(mTimestamp), type, mKey, false);
    }
}
