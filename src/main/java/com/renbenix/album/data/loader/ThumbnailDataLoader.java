/*
 * Loads a MediaSet's items and sort tags on a ReloadTask thread and delivers them on the main
 * thread. resume starts one task and listens for content changes; each change marks the task
 * dirty, and the task reloads under AlbumDataManager.LOCK. It rebuilds the lists only when the
 * set's version changed, then posts the result, which onLoaded swaps in before telling the
 * listeners. pause ends the task, and any result the task posts afterwards is dropped.
 */
package com.renbenix.album.data.loader;

import android.os.Handler;

import com.renbenix.album.PGAlbumContext;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaSet;

import java.util.ArrayList;

/**
 * Keeps the items and sections of the cloud timeline for its screen. While resumed it reloads on
 * a worker thread whenever the set changes, then hands the items and sections over on the main
 * thread and tells its listeners.
 */
public class ThumbnailDataLoader {
    private static final String TAG = "ThumbnailDataLoader";

    /**
     * Told on the main thread when new data is in.
     */
    public interface DataListener {
        public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tags);
    }

    private final MediaSet mSource;
    private final Handler mMainHandler;
    private DataLoadingListener mLoadingListener;
    private DataListener mDataListener;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private ArrayList<MediaSet.SortTag> mSortTags = new ArrayList<MediaSet.SortTag>();
    /**
     * The version of the last delivered data. It is written on the main thread and read by the
     * worker, hence volatile; -1 forces the first load.
     */
    private volatile long mSourceVersion = -1;
    private ReloadTask mReloadTask;

    private final MediaSet.ContentListener mSourceListener = new MediaSet.ContentListener() {
        @Override
        public void onContentDirty() {
            // Read once into a local, since pause may clear the field between the null check and
            // the call.
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    };

    public ThumbnailDataLoader(PGAlbumContext context, MediaSet mediaSet) {
        mSource = mediaSet;
        mMainHandler = new Handler(context.getMainLooper());
    }

    public void setLoadingListener(DataLoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void resume() {
        mSource.addContentListener(mSourceListener);
        // Each resume needs a fresh task, since a terminated thread cannot be started again.
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(mSourceListener);
    }

    public MediaItem get(int index) {
        // Out-of-range indexes give null instead of throwing.
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public int size() {
        return mItems.size();
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        // The live list, which is replaced, not changed, on the next load.
        return mSortTags;
    }

    private void onLoaded(ArrayList<MediaItem> items, ArrayList<MediaSet.SortTag> tags, boolean failed) {
        // items is null when the version was unchanged or the load failed; the old lists then
        // stay, and only the loading listener is told.
        if (items != null) {
            mItems = items;
            mSortTags = tags;
            if (mDataListener != null) mDataListener.onSizeChanged(items.size(), tags);
        }
        if (mLoadingListener != null) mLoadingListener.onLoadingFinished(failed);
    }

    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        /**
         * Starts true, so the first pass loads without waiting for a change.
         */
        private boolean mDirty = true;

        ReloadTask() {
            super("ThumbnailReloadTask");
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
                    // The wait is in a loop so that a wakeup that is neither a change nor a
                    // terminate waits again; an interrupt ends the thread.
                    while (mActive && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    mDirty = false;
                }
                // terminate may have woken the wait, so the thread stops here instead of loading.
                if (!mActive) return;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
                    }
                });
                ArrayList<MediaItem> items = null;
                ArrayList<MediaSet.SortTag> tags = null;
                boolean failed = false;
                long newVersion = -1;
                try {
                    synchronized (AlbumDataManager.LOCK) {
                        long version = mSource.reload();
                        // The same version means nothing changed: the item and tag lists are not
                        // rebuilt, and items stays null.
                        if (version != mSourceVersion) {
                            tags = new ArrayList<MediaSet.SortTag>();
                            mSource.analysisSortTags(tags);
                            items = mSource.getMediaItem(0, mSource.getMediaItemCount());
                            newVersion = version;
                        }
                    }
                } catch (RuntimeException e) {
                    PGLog.w(TAG, "reload failed", e);
                    failed = true;
                }
                final ArrayList<MediaItem> loadedItems = items;
                final ArrayList<MediaSet.SortTag> loadedTags = tags;
                final boolean loadFailed = failed;
                final long loadedVersion = newVersion;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // A task that pause has replaced or cleared delivers nothing, and the
                        // version is kept only with the items that carry it.
                        if (mReloadTask == ReloadTask.this) {
                            if (loadedItems != null) mSourceVersion = loadedVersion;
                            onLoaded(loadedItems, loadedTags, loadFailed);
                        }
                    }
                });
            }
        }
    }
}
