/*
 * Keeps one Entry per slot index in view, holding the item it was made for, its pending decode,
 * and the finished bitmap and texture. update first drops entries whose slot left the range or now
 * holds another item, then, only while active, starts a decode for each slot that has no entry.
 * Results are applied on the main looper through mHandler, where a stale or cancelled result is
 * thrown away. pause releases everything and blocks new loads until resume; getTexture and
 * getBitmap return null until a slot's decode has landed.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.data.MediaItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The small images of the slots in view, decoded on the album thread pool; slots that leave the
 * view drop theirs. A finished image asks the slot view for a frame.
 */
class SlotThumbnails {
    private static class Entry {
        MediaItem item;
        Future<Bitmap> task;
        Bitmap bitmap;
        BitmapTexture texture;
    }

    private final AlbumActivity mActivity;
    private final SlotView mSlotView;
    private final Handler mHandler;
    /**
     * Keyed by slot index; an entry stays only while the same MediaItem object sits at that index.
     */
    private final HashMap<Integer, Entry> mEntries = new HashMap<Integer, Entry>();
    /**
     * False until resume; while false, update still prunes entries but starts no decode.
     */
    private boolean mActive;

    SlotThumbnails(AlbumActivity activity, SlotView slotView) {
        mActivity = activity;
        mSlotView = slotView;
        mHandler = new Handler(activity.getMainLooper());
    }

    /**
     * The items now in view, by slot index; others are dropped, new ones start loading.
     */
    void update(int start, int end, ItemSource source) {
        Iterator<Map.Entry<Integer, Entry>> it = mEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> e = it.next();
            int index = e.getKey();
            MediaItem item = index >= start && index < end ? source.itemAt(index) : null;
            // Items are compared by reference, so a different item object at the same index is
            // released and decoded again.
            if (item == null || item != e.getValue().item) {
                release(e.getValue());
                it.remove();
            }
        }
        if (!mActive) return;
        for (int i = start; i < end; i++) {
            MediaItem item = source.itemAt(i);
            // Skipping indexes that already have an entry keeps a decode in flight from being
            // requested twice; empty slots get no entry.
            if (item == null || mEntries.containsKey(i)) continue;
            Entry entry = new Entry();
            entry.item = item;
            mEntries.put(i, entry);
            request(entry);
        }
    }

    private void request(final Entry entry) {
        entry.task = mActivity.getThreadPool().submit(
                entry.item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                new AlbumThreadPool.FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(final Future<Bitmap> future) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                // release nulls entry.task and a new request replaces it, so a
                                // result whose future is no longer the entry's task belongs to a
                                // dropped or replaced request and is ignored.
                                if (entry.task != future || future.isCancelled()) return;
                                entry.task = null;
                                entry.bitmap = future.get();
                                // A null result leaves the texture null, so the slot keeps getting
                                // null from getTexture and no frame is requested.
                                if (entry.bitmap != null) {
                                    entry.texture = new BitmapTexture(entry.bitmap);
                                    mSlotView.invalidate();
                                }
                            }
                        });
                    }
                });
    }

    private static void release(Entry entry) {
        // Clearing task makes a result that arrives after cancel fail the check in the posted
        // runnable.
        if (entry.task != null) {
            entry.task.cancel();
            entry.task = null;
        }
        if (entry.texture != null) {
            entry.texture.recycle();
            entry.texture = null;
        }
    }

    BitmapTexture getTexture(int index) {
        Entry entry = mEntries.get(index);
        return entry == null ? null : entry.texture;
    }

    Bitmap getBitmap(int index) {
        Entry entry = mEntries.get(index);
        return entry == null ? null : entry.bitmap;
    }

    void resume() {
        mActive = true;
    }

    void pause() {
        mActive = false;
        for (Entry entry : mEntries.values()) {
            release(entry);
        }
        mEntries.clear();
    }

    interface ItemSource {
        MediaItem itemAt(int index);
    }
}
