/*
 * Mirrors the albums of an album set for a page, following the same lifecycle as the album loader.
 * While resumed, a ReloadThread waits for dirty marks from mSourceListener. For each changed
 * version it builds an Entry per sub-set, with that set reloaded, its item count and its cover,
 * all while holding DataManager.LOCK. The main thread then swaps in the new list and tells the
 * DataListener and LoadingListener. pause clears mReloadThread before terminating it, and posted
 * results check identity against that field, so a stopped thread's work is never published.
 */
package com.renbenix.camera360.gallery;

import android.os.Handler;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.data.ContentListener;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;

import java.util.ArrayList;

/**
 * Keeps the albums of an album set for a page: each album with its cover photo and count,
 * reloaded on a worker thread while resumed and handed over on the UI thread.
 */
public class AlbumSetDataLoader {
    private static final String TAG = "AlbumSetDataLoader";

    public interface DataListener {
        public void onSizeChanged(int size);
    }

    /**
     * One album as shown: the set, its cover and how many photos it holds.
     */
    public static class Entry {
        /**
         * The three fields are filled on the worker thread before the Entry is handed over, and
         * only read afterwards.
         */
        public MediaSet set;
        public MediaItem cover;
        public int count;
    }

    private final MediaSet mSource;
    private final Handler mMainHandler;
    private LoadingListener mLoadingListener;
    private DataListener mDataListener;
    /**
     * Replaced whole by onLoaded; a list is not changed after it has been handed over.
     */
    private ArrayList<Entry> mEntries = new ArrayList<Entry>();
    /**
     * Version of the last applied load; -1 means none yet. It is written only by results posted to
     * the main thread.
     */
    private volatile long mSourceVersion = -1;
    /**
     * Volatile so that the content listener, whichever thread calls it, sees the value set by
     * resume or pause.
     */
    private volatile ReloadThread mReloadThread;

    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // Local copy so a concurrent pause cannot null the field between the check and the
            // call.
            ReloadThread thread = mReloadThread;
            if (thread != null) thread.notifyDirty();
        }
    };

    public AlbumSetDataLoader(AlbumActivity activity, MediaSet mediaSet) {
        mSource = mediaSet;
        mMainHandler = new Handler(activity.getMainLooper());
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void resume() {
        mSource.addContentListener(mSourceListener);
        mReloadThread = new ReloadThread();
        mReloadThread.start();
    }

    public void pause() {
        // The field is cleared before terminate, so a result the thread posts in between already
        // fails the identity check in run.
        ReloadThread thread = mReloadThread;
        mReloadThread = null;
        if (thread != null) thread.terminate();
        mSource.removeContentListener(mSourceListener);
    }

    public int size() {
        return mEntries.size();
    }

    /**
     * Returns null for an index out of range or while nothing has loaded, rather than throwing.
     */
    public Entry getEntry(int index) {
        return index >= 0 && index < mEntries.size() ? mEntries.get(index) : null;
    }

    public MediaSet getMediaSet(int index) {
        Entry entry = getEntry(index);
        return entry == null ? null : entry.set;
    }

    /**
     * The media-store bucket id of the album; 0 when there is none.
     */
    public int getBucketId(int index) {
        MediaSet set = getMediaSet(index);
        if (set == null) return 0;
        try {
            // Example: path id "123" gives 123. Any id that is not a decimal int gives 0, the same
            // as a missing set.
            return Integer.parseInt(set.getPath().getPathId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs on the main thread. Null entries, from an unchanged version or a failure, keeps the
     * current list but still reports the load finished.
     */
    private void onLoaded(ArrayList<Entry> entries) {
        if (entries != null) {
            mEntries = entries;
            if (mDataListener != null) mDataListener.onSizeChanged(entries.size());
        }
        if (mLoadingListener != null) mLoadingListener.onLoadingFinished();
    }

    private class ReloadThread extends Thread {
        /**
         * Volatile because run reads it outside the monitor. mDirty is guarded by this object's
         * lock and starts true, so the first pass loads immediately.
         */
        private volatile boolean mActive = true;
        private boolean mDirty = true;

        ReloadThread() {
            super("AlbumSetReloadTask");
        }

        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        @Override
        public void run() {
            while (mActive) {
                synchronized (this) {
                    // Loops so that a spurious wakeup cannot start a load; only a dirty mark or
                    // terminate gets past it.
                    while (mActive && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Cleared before the load, so a change reported while loading causes another
                    // pass.
                    mDirty = false;
                }
                // Stops here if terminate ended the wait, so no loading callbacks are posted after
                // pause.
                if (!mActive) return;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
                    }
                });
                ArrayList<Entry> entries = null;
                // Keeps whatever reload returned even when entries stays null. That does no harm,
                // because mSourceVersion is only updated when a list was loaded.
                long version = -1;
                try {
                    synchronized (DataManager.LOCK) {
                        version = mSource.reload();
                        // Same version as last applied, so building is skipped and entries stays
                        // null.
                        if (version != mSourceVersion) {
                            entries = new ArrayList<Entry>();
                            // The count is read once. Example: 3 sub-sets give 3 Entry objects in
                            // the source's order.
                            for (int i = 0, n = mSource.getSubMediaSetCount(); i < n; i++) {
                                Entry entry = new Entry();
                                entry.set = mSource.getSubMediaSet(i);
                                // Each album is reloaded before its count and cover are read, so
                                // they reflect its current contents.
                                entry.set.reload();
                                entry.count = entry.set.getMediaItemCount();
                                entry.cover = entry.set.getCoverMediaItem();
                                entries.add(entry);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // entries already holds the partly built list, so it is nulled here. A failure
                    // on, say, the second of three albums then publishes nothing.
                    entries = null;
                    PGLog.w(TAG, "reload failed", e);
                }
                final ArrayList<Entry> loaded = entries;
                final long loadedVersion = version;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Only the current thread may publish; a result from a paused or replaced
                        // thread is dropped.
                        if (mReloadThread == ReloadThread.this) {
                            // The version is stored only with a real list, so a failed load is
                            // retried on the next dirty mark even if the version has not moved.
                            if (loaded != null) mSourceVersion = loadedVersion;
                            onLoaded(loaded);
                        }
                    }
                });
            }
        }
    }
}
