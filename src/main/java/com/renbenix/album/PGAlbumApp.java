package com.renbenix.album;

import android.content.ContentResolver;
import android.content.Context;

import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.cache.CloudBlobCacheService;
import com.renbenix.camera360.gallery.data.LocalBlobCacheService;

/**
 * What the album code asks of the application (PgCameraApplication implements it): its data
 * manager, worker threads and image caches.
 */
public interface PGAlbumApp {
    public AlbumDataManager getAlbumDataManager();

    public AlbumThreadPool getAlbumThreadPool();

    public Context getAndroidContext();

    public ContentResolver getContentResolver();

    public CloudBlobCacheService getCloudImageCacheService();

    public LocalBlobCacheService getLocalImageCacheService();
}
