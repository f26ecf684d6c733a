/*
 * Keeps a window of up to three MediaItems around the current photo and a texture for each of
 * three slots: previous, current and next. A ReloadTask thread waits until the set reports a
 * change or moveTo is called. It then reloads the set under AlbumDataManager.LOCK and posts the
 * new count and window to the main thread. There onLoaded clamps the index, releases and requests
 * slot images, and tells the listener. Images are decoded as thumbnail jobs on the fragment's
 * thread pool, and each result is applied on the main thread only if its slot still holds the same
 * item. moveTo has an effect only between resume and pause; pause stops the thread and frees all
 * three slots.
 */
package com.renbenix.album.adapters;

import android.graphics.Bitmap;
import android.os.Handler;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.fragment.PGFullImageFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.views.FullImageView;

import java.util.ArrayList;

/**
 * The full-image screen's photos: the current one of the set and its neighbours, reloaded on a
 * worker thread whenever the set changes (the current index stays, within the new count), with
 * their larger images decoded on the album thread pool. The listener hears the current photo and
 * the end of each load on the main thread.
 */
public class PhotoDataAdapter implements PGFullImageFragment.Model {
    private static final String TAG = "PhotoDataAdapter";

    public interface DataListener {
        public void onPhotoChanged(int index, MediaPath item);

        public void onLoadingFinished(boolean loadFailed);

        public void onLoadingStarted();
    }

    private final PGBaseFragment mFragment;
    private final FullImageView mView;
    private final MediaSet mSource;
    private final Handler mHandler;
    private DataListener mListener;
    private int mCurrentIndex;
    private int mCount;
    /**
     * The photos at mWindowStart, mWindowStart + 1, ...
     */
    private ArrayList<MediaItem> mWindow = new ArrayList<MediaItem>();
    /**
     * Index in the set of mWindow's first item; for a current index i the worker sets it to max(0,
     * i - 1).
     */
    private int mWindowStart;
    /**
     * Slots 0, 1 and 2 hold offsets -1, 0 and +1 from the current photo; mImageItems records which
     * item each texture belongs to, and mTasks holds its pending decode.
     */
    private final Texture[] mImages = new Texture[3];
    private final MediaItem[] mImageItems = new MediaItem[3];
    private final Future<?>[] mTasks = new Future<?>[3];
    /**
     * Compared with the version each reload returns; resume and moveTo reset it to -1 to force a
     * fresh load.
     */
    private long mSourceVersion = -1;
    private ReloadTask mReloadTask;

    private final MediaSet.ContentListener mSourceListener = new MediaSet.ContentListener() {
        @Override
        public void onContentDirty() {
            // Read once into a local so the null check and the call see the same task; when there
            // is no running task the change is ignored, since resume reloads anyway.
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    };

    public PhotoDataAdapter(PGBaseFragment fragment, FullImageView view, MediaSet mediaSet,
            MediaPath itemPath, int indexHint, int cameraIndex, boolean isPanorama,
            boolean isStaticCamera) {
        mFragment = fragment;
        mView = view;
        mSource = mediaSet;
        mCurrentIndex = indexHint;
        // Posts go to the fragment's main looper, so onLoaded and the image results run on the
        // main thread.
        mHandler = new Handler(fragment.getMainLooper());
    }

    public void setDataListener(DataListener listener) {
        mListener = listener;
    }

    @Override
    public void resume() {
        mSource.addContentListener(mSourceListener);
        // Makes the first reload apply even if the set's version has not changed since the last
        // pause.
        mSourceVersion = -1;
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    @Override
    public void pause() {
        if (mReloadTask != null) {
            // The task is terminated and dropped first, so any results it has already posted fail
            // the mReloadTask check and are ignored.
            mReloadTask.terminate();
            mReloadTask = null;
        }
        mSource.removeContentListener(mSourceListener);
        for (int i = 0; i < 3; i++) {
            // Cancels the pending decodes and recycles the textures of all three slots.
            release(i);
        }
    }

    @Override
    public boolean isEmpty() {
        return mCount == 0;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        // Example: with current index 5 and window start 4, offset -1 reads mWindow[0], while
        // offset 2 gives index 3, past the three-item window, and so null.
        int i = mCurrentIndex + offset - mWindowStart;
        return i >= 0 && i < mWindow.size() ? mWindow.get(i) : null;
    }

    @Override
    public Texture getImage(int offset) {
        // Any offset outside -1 to 1 has no texture.
        return offset >= -1 && offset <= 1 ? mImages[offset + 1] : null;
    }

    /**
     * Shows another photo of the set; its neighbours are read on the worker thread.
     */
    @Override
    public void moveTo(int index) {
        mCurrentIndex = index;
        ReloadTask task = mReloadTask;
        // The window and images follow only after the worker reloads; until then getMediaItem
        // reads the old window with the new index.
        if (task != null) task.notifyMoved();
    }

    private void onLoaded(int count, int windowStart, ArrayList<MediaItem> window) {
        mCount = count;
        mWindowStart = windowStart;
        mWindow = window;
        // Keeps the index inside the new count: if the count shrinks from 10 to 4 with index 7,
        // the index becomes 3, and an empty set gives 0.
        if (mCurrentIndex >= count) {
            mCurrentIndex = Math.max(0, count - 1);
        }
        updateImages();
        MediaItem current = getMediaItem(0);
        if (current != null && mListener != null) {
            mListener.onPhotoChanged(mCurrentIndex, current.getPath());
        }
        // Every applied load is reported as a success.
        if (mListener != null) mListener.onLoadingFinished(false);
        mView.invalidate();
    }

    private void updateImages() {
        for (int i = 0; i < 3; i++) {
            MediaItem item = getMediaItem(i - 1);
            // Items are compared by identity, so a slot whose item object is unchanged keeps its
            // texture and task; only changed slots are released and requested again.
            if (item != mImageItems[i]) {
                release(i);
                mImageItems[i] = item;
                if (item != null) request(i, item);
            }
        }
    }

    private void request(final int slot, final MediaItem item) {
        final Future<Bitmap>[] holder = new Future[1];
        holder[0] = mFragment.getThreadPool().submit(item.requestImage(MediaItem.TYPE_THUMBNAIL),
                new AlbumThreadPool.FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(final Future<Bitmap> future) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                // A result is dropped if its slot has since been given another
                                // item or released, or if its task was cancelled; future.get
                                // returns at once because the job has already ended.
                                if (mImageItems[slot] != item || future.isCancelled()) return;
                                Bitmap bitmap = future.get();
                                mTasks[slot] = null;
                                // A decode that failed leaves the slot without a texture.
                                if (bitmap == null) return;
                                mImages[slot] = new BitmapTexture(bitmap);
                                // The centre slot reports an image change to the view; a neighbour
                                // only needs a redraw.
                                if (slot == 1) {
                                    mView.notifyImageChange();
                                } else {
                                    mView.invalidate();
                                }
                            }
                        });
                    }
                });
        mTasks[slot] = holder[0];
    }

    private void release(int slot) {
        if (mTasks[slot] != null) {
            mTasks[slot].cancel();
            mTasks[slot] = null;
        }
        // Only a BitmapTexture is recycled; any other Texture is simply dropped.
        if (mImages[slot] instanceof BitmapTexture) {
            ((BitmapTexture) mImages[slot]).recycle();
        }
        mImages[slot] = null;
        mImageItems[slot] = null;
    }

    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        /**
         * Starts true so the thread loads once as soon as it starts.
         */
        private boolean mDirty = true;

        ReloadTask() {
            super("PhotoReloadTask");
        }

        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        synchronized void notifyMoved() {
            // Moving needs a new window even when the set is unchanged, so the version is reset to
            // make the next reload apply.
            mSourceVersion = -1;
            notifyDirty();
        }

        synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        @Override
        public void run() {
            while (mActive) {
                synchronized (this) {
                    // Sleeps until a change or terminate; several notifications before it wakes
                    // lead to one reload.
                    while (mActive && !mDirty) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread.
                            return;
                        }
                    }
                    // Cleared before loading, so a change that arrives during the load sets it
                    // again and causes another pass.
                    mDirty = false;
                }
                if (!mActive) return;
                try {
                    int count;
                    int start;
                    ArrayList<MediaItem> window;
                    synchronized (AlbumDataManager.LOCK) {
                        long version = mSource.reload();
                        // The version is the same as the last one applied, so nothing is posted;
                        // continue leaves the lock and waits again.
                        if (version == mSourceVersion) continue;
                        mSourceVersion = version;
                        count = mSource.getMediaItemCount();
                        // Clamps the index the same way onLoaded does, so with count 4 and index 7
                        // the current index is 3 and the window starts at 2.
                        int current = Math.min(mCurrentIndex, Math.max(0, count - 1));
                        start = Math.max(0, current - 1);
                        // An empty set gives an empty window without asking the set for items.
                        window = count == 0 ? new ArrayList<MediaItem>() : mSource.getMediaItem(start, 3);
                    }
                    final int loadedCount = count;
                    final int loadedStart = start;
                    final ArrayList<MediaItem> loadedWindow = window;
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Applied only if this task is still the adapter's current one; after
                            // pause, or after resume has started a new task, the result is
                            // dropped.
                            if (mReloadTask == ReloadTask.this) onLoaded(loadedCount, loadedStart, loadedWindow);
                        }
                    });
                } catch (RuntimeException e) {
                    // A failed load is logged, and the thread goes back to waiting for the next
                    // change.
                    PGLog.w(TAG, "reload failed", e);
                }
            }
        }
    }
}
