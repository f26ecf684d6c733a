package com.renbenix.album.data;

import android.net.Uri;

import com.renbenix.album.PGAlbumApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content URI for a media set. A change marks it dirty and tells the set's listeners;
 * isDirty() reads and clears the mark, so a set reloads once per change. It starts dirty.
 */
public class DataNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public DataNotifier(MediaSet set, Uri uri, PGAlbumApp application) {
        mMediaSet = set;
        application.getAlbumDataManager().registerChangeNotifier(uri, this);
    }

    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
