package com.renbenix.album;

import android.content.Context;
import android.os.Looper;

import com.renbenix.album.data.AlbumDataManager;

/**
 * What the cloud album's screens (activities and fragments) offer their parts.
 */
public interface PGAlbumContext {
    public AlbumDataManager getDataManager();

    public AlbumThreadPool getThreadPool();

    public Looper getMainLooper();

    public Context getAndroidContext();
}
