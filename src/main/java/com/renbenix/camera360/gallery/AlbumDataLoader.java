/*
 * Mirrors one MediaSet's items and sort tags for a page. resume registers mSourceListener and
 * starts a ReloadTask thread, and each dirty mark wakes that thread. The thread posts
 * onLoadingStarted to the main Handler, reloads under DataManager.LOCK, then posts the result
 * back, where onLoaded swaps the lists and tells both listeners. pause stops the thread and
 * unregisters the listener. Results from a thread that is no longer mReloadTask are dropped, and
 * mSourceVersion is written only by those posted results while the worker reads it to skip
 * unchanged versions.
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
 * Keeps the photos of one album for a page. While resumed it reloads on a worker thread whenever
 * the album changes, then hands the items and section headers over on the UI thread and tells
 * its listeners.
 */
public class AlbumDataLoader {
    private static final String TAG = "AlbumDataLoader";

    /**
     * Told on the UI thread when new data is in.
     */
    public interface DataListener {
        public void onSizeChanged(int size);
    }

    private final MediaSet mSource;
    private final Handler mMainHandler;
    private LoadingListener mLoadingListener;
    private DataListener mDataListener;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private ArrayList<MediaSet.SortTag> mSortTags = new ArrayList<MediaSet.SortTag>();
    /**
     * Version of the last load that was applied. Starting at -1 makes the first reload fetch
     * everything whenever the source reports any other version.
     */
    private volatile long mSourceVersion = -1;
    /**
     * Identifies the live worker: posted results compare against it, so a task replaced by pause
     * or a later resume can no longer publish.
     */
    private ReloadTask mReloadTask;

    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // Copied to a local so a pause that clears the field between the check and the call
            // cannot cause a null dereference.
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    };

    public AlbumDataLoader(AlbumActivity activity, MediaSet mediaSet) {
        mSource = mediaSet;
        mMainHandler = new Handler(activity.getMainLooper());
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    /**
     * Meant to alternate with pause. The new task starts dirty, so one load runs at once without
     * waiting for a change.
     */
    public void resume() {
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        if (mReloadTask != null) {
            // Wakes the thread so it exits. Anything it has already posted is ignored once
            // mReloadTask no longer points to it.
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(mSourceListener);
    }

    /**
     * Out-of-range indexes, including any index before the first load arrives, give null rather
     * than throwing.
     */
    public MediaItem get(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public int size() {
        return mItems.size();
    }

    /**
     * The list is replaced whole on each load, not changed in place, so a caller holding an old
     * reference keeps the old tags.
     */
    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mSortTags;
    }

    public MediaSet getMediaSet() {
        return mSource;
    }

    private void onLoadingStarted() {
        if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
    }

    /**
     * Runs on the main thread. Null items means the version was unchanged or the reload threw, so
     * the current lists stay and only onLoadingFinished is sent.
     */
    private void onLoaded(ArrayList<MediaItem> items, ArrayList<MediaSet.SortTag> tags) {
        if (items != null) {
            mItems = items;
            mSortTags = tags;
            if (mDataListener != null) mDataListener.onSizeChanged(items.size());
        }
        if (mLoadingListener != null) mLoadingListener.onLoadingFinished();
    }

    private class ReloadTask extends Thread {
        /**
         * Volatile because run reads it outside the monitor. mDirty is only touched while holding
         * this object's lock, and it starts true so the first pass loads without waiting.
         */
        private volatile boolean mActive = true;
        private boolean mDirty = true;

        ReloadTask() {
            super("AlbumReloadTask");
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
                    // The wait loops so that a spurious wakeup does not start a load; only a dirty
                    // mark or terminate ends it.
                    while (mActive && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Cleared before loading, so a change signalled during the load triggers one
                    // more pass afterwards.
                    mDirty = false;
                }
                // terminate may be what ended the wait; leave without posting anything.
                if (!mActive) return;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        onLoadingStarted();
                    }
                });
                ArrayList<MediaItem> items = null;
                ArrayList<MediaSet.SortTag> tags = null;
                long loadedVersion = -1;
                try {
                    // The reload and both reads happen while holding DataManager.LOCK, so they see
                    // one state with respect to other code taking the same lock.
                    synchronized (DataManager.LOCK) {
                        long version = mSource.reload();
                        // Example: applied version 7 and reload returns 7, so nothing is fetched
                        // and items stays null. If it returns 8, the tags and all items from 0 to
                        // the count are fetched.
                        if (version != mSourceVersion) {
                            loadedVersion = version;
                            tags = new ArrayList<MediaSet.SortTag>();
                            mSource.analysisSortTags(tags);
                            items = mSource.getMediaItem(0, mSource.getMediaItemCount());
                        }
                    }
                } catch (RuntimeException e) {
                    // A failed reload is logged and treated like an unchanged one, so listeners
                    // still get onLoadingFinished.
                    PGLog.w(TAG, "reload failed", e);
                }
                final ArrayList<MediaItem> loadedItems = items;
                final ArrayList<MediaSet.SortTag> loadedTags = tags;
                final long newVersion = loadedVersion;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Drops results from a task that has since been terminated or replaced.
                        if (mReloadTask == ReloadTask.this) {
                            // The version is recorded only when items arrived, so a skipped or
                            // failed load leaves the last applied version in place.
                            if (loadedItems != null) mSourceVersion = newVersion;
                            onLoaded(loadedItems, loadedTags);
                        }
                    }
                });
            }
        }
    }
}
