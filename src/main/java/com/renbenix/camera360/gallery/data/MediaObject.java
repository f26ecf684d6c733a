package com.renbenix.camera360.gallery.data;

import android.net.Uri;

/**
 * A photo or a set of photos known by a Path. The data version changes when the content does.
 * Deleting reports each step to the SyncListener set beforehand and can be cancelled from
 * another thread.
 */
public abstract class MediaObject {
    private static long sVersionSerial = 0;

    /**
     * Progress of a delete: onDelete gets the 1-based number of the path just handled.
     */
    public interface SyncListener {
        public void onDelete(int index);

        public void onDeleteCancel();
    }

    protected final Path mPath;
    protected long mDataVersion;
    protected SyncListener mListener;
    private volatile boolean mDeleteCancel;

    public MediaObject(Path path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    public Path getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public void setSyncListener(SyncListener listener) {
        mListener = listener;
    }

    public void delete(boolean deleteContent) {
        throw new UnsupportedOperationException();
    }

    public void cancelDelete() {
        mDeleteCancel = true;
    }

    protected boolean isDeleteCancel() {
        return mDeleteCancel;
    }

    protected void resetCancelDelete() {
        mDeleteCancel = false;
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }
}
