package com.renbenix.camera360.gallery.data;

import android.net.Uri;

import com.renbenix.camera360.PgCameraApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content URI for a media set. A change marks it dirty and tells the set's listeners;
 * isDirty() reads and clears the mark, so a set reloads once per change. It starts dirty.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, PgCameraApplication application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void fakeChange() {
        onChange(false);
    }

    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
