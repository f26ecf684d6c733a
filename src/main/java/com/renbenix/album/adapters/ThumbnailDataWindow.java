/*
 * Keeps decoded thumbnails and lazily built section labels for the part of the timeline in view.
 * The view sets the visible item range with setActiveWindow and the visible section range with
 * setActiveTagWindow. updateEntries, run on the main thread, then drops entries that left the
 * range or whose item changed, and submits decode jobs for new ones. Finished jobs come back
 * through the main-thread handler, become textures and trigger onContentChanged. No image is
 * requested before resume(), and pause() releases every entry.
 */
package com.renbenix.album.adapters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextPaint;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.views.render.ThumbnailRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the timeline draws for the items and sections in view: the items' small images, decoded
 * on the album thread pool (at most cacheSize at once, items leaving the view drop theirs), and
 * the sections' labels (the day, the group's name and days, or the year). It follows the loader
 * and tells its listener when the data or an image changed.
 */
public class ThumbnailDataWindow implements ThumbnailDataLoader.DataListener {
    private static final int LABEL_COLOR = 0xFF6E6E6E;
    private static final int YEAR_COLOR = 0xFF3C3C3C;

    public interface DataListener {
        public void onContentChanged();

        public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tags);
    }

    /**
     * Per-item state; version and task let updateEntries and request tell a stale entry or result
     * from a current one.
     */
    public static class AlbumEntry {
        public MediaItem item;
        public MediaPath path;
        public int rotation;
        public Texture bitmapTexture;
        private long version;
        private Future<Bitmap> task;
    }

    public static class SortTagEntry {
        public Texture bitmapTexture;
    }

    private final PGBaseFragment mFragment;
    private final ThumbnailDataLoader mModel;
    private final int mCacheSize;
    private final ThumbnailRenderer.SortTagSpec mSpec;
    private final int mTagWidth;
    private final int mLabelHeight;
    private final Handler mHandler;
    /**
     * Keyed by item index; after updateEntries it only holds indexes inside [mActiveStart,
     * mActiveEnd).
     */
    private final HashMap<Integer, AlbumEntry> mEntries = new HashMap<Integer, AlbumEntry>();
    /**
     * Keyed by section index into mTags, so it is cleared whenever mTags is replaced.
     */
    private final HashMap<Integer, SortTagEntry> mTagEntries = new HashMap<Integer, SortTagEntry>();
    private ArrayList<MediaSet.SortTag> mTags = new ArrayList<MediaSet.SortTag>();
    private DataListener mListener;
    private int mActiveStart;
    private int mActiveEnd;
    /**
     * False until resume(); while false, updateEntries only drops entries and starts none.
     */
    private boolean mActive;

    public ThumbnailDataWindow(PGBaseFragment fragment, ThumbnailDataLoader model, int cacheSize,
            ThumbnailRenderer.SortTagSpec spec, int tagWidth, int labelHeight) {
        mFragment = fragment;
        mModel = model;
        mCacheSize = cacheSize;
        mSpec = spec;
        mTagWidth = tagWidth;
        mLabelHeight = labelHeight;
        // Decode results and window updates are posted here so entries and textures are touched on
        // the main thread.
        mHandler = new Handler(fragment.getMainLooper());
        model.setDataListener(this);
    }

    public void setListener(DataListener listener) {
        mListener = listener;
    }

    @Override
    public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tags) {
        synchronized (this) {
            // A null list becomes empty so getSortTag can index without a null check.
            mTags = tags != null ? tags : new ArrayList<MediaSet.SortTag>();
            mTagEntries.clear();
        }
        // The listener is called outside the lock.
        if (mListener != null) {
            mListener.onSizeChanged(size, mTags);
        }
        updateEntries();
    }

    public synchronized void setActiveWindow(int start, int end) {
        mActiveStart = start;
        // The range is capped at the cache size: start 10, end 200, cacheSize 64 gives end 74.
        mActiveEnd = Math.min(end, start + mCacheSize);
        // Posted rather than called, so updateEntries runs on the main thread whichever thread
        // sets the window.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateEntries();
            }
        });
    }

    public synchronized void setActiveTagWindow(int start, int end) {
        for (Iterator<Integer> it = mTagEntries.keySet().iterator(); it.hasNext(); ) {
            int index = it.next();
            // Dropped labels are rebuilt by the next getSortTagEntry for that index.
            if (index < start || index >= end) {
                it.remove();
            }
        }
    }

    public synchronized AlbumEntry get(int index) {
        return mEntries.get(index);
    }

    public synchronized MediaSet.SortTag getSortTag(int index) {
        return index >= 0 && index < mTags.size() ? mTags.get(index) : null;
    }

    /**
     * The section's label, made on first use.
     */
    public synchronized SortTagEntry getSortTagEntry(int index) {
        MediaSet.SortTag tag = getSortTag(index);
        if (tag == null) {
            return null;
        }
        SortTagEntry entry = mTagEntries.get(index);
        if (entry == null) {
            entry = new SortTagEntry();
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(tag.isYearTag ? mSpec.yearFontSize : mSpec.labelFontSize);
            paint.setColor(tag.isYearTag ? YEAR_COLOR : LABEL_COLOR);
            String label = label(tag);
            float width = paint.measureText(label);
            if (width > mTagWidth) {
                // Cuts by the overflow ratio, keeping at least one character: 20 chars measuring
                // 300 with mTagWidth 150 keeps 10.
                label = label.substring(0, Math.max(1, (int) (label.length() * mTagWidth / width)));
            }
            entry.bitmapTexture = StringTexture.newInstance(label, paint);
            // Centres the text in the label height using the label font size for both kinds:
            // height 40, font 24 gives 8.
            tag.drawBeginPos = Math.max(0, (mLabelHeight - mSpec.labelFontSize) / 2);
            mTagEntries.put(index, entry);
        }
        return entry;
    }

    /**
     * "2014" for a year, "2014-03-12" for a day, the name and its days for a group.
     */
    static String label(MediaSet.SortTag tag) {
        if (tag.isYearTag) {
            // Takes the first four characters of beginTime.
            return tag.beginTime.length() > 4 ? tag.beginTime.substring(0, 4) : tag.beginTime;
        }
        String begin = day(tag.beginTime);
        String end = day(tag.endTime);
        String days = begin.equals(end) ? begin : begin + " ~ " + end;
        // A group "Trip" from 20140312 to 20140315 gives "Trip  2014-03-12 ~ 2014-03-15".
        return tag.tagName != null ? tag.tagName + "  " + days : days;
    }

    private static String day(String yyyyMMdd) {
        // Anything not eight characters long is shown as it is.
        if (yyyyMMdd == null || yyyyMMdd.length() != 8) {
            return String.valueOf(yyyyMMdd);
        }
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);
    }

    public void resume() {
        synchronized (this) {
            mActive = true;
        }
        updateEntries();
    }

    public void pause() {
        synchronized (this) {
            mActive = false;
            for (AlbumEntry entry : mEntries.values()) {
                release(entry);
            }
            mEntries.clear();
        }
    }

    /**
     * Runs on the main thread: drops entries that left the view or whose item changed, and starts
     * the images of new ones.
     */
    private synchronized void updateEntries() {
        for (Iterator<Map.Entry<Integer, AlbumEntry>> it = mEntries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, AlbumEntry> e = it.next();
            int index = e.getKey();
            // Indexes outside the window count as having no item, so their entries are dropped.
            MediaItem item = index >= mActiveStart && index < mActiveEnd ? mModel.get(index) : null;
            AlbumEntry entry = e.getValue();
            // A different item object or a new data version at the same index means the old image
            // is out of date.
            if (item == null || item != entry.item || item.getDataVersion() != entry.version) {
                release(entry);
                it.remove();
            }
        }
        if (!mActive) {
            return;
        }
        for (int i = mActiveStart; i < mActiveEnd; i++) {
            MediaItem item = mModel.get(i);
            // Items the loader has not produced yet are skipped; a later update picks them up.
            if (item == null || mEntries.containsKey(i)) {
                continue;
            }
            AlbumEntry entry = new AlbumEntry();
            entry.item = item;
            entry.path = item.getPath();
            entry.rotation = item.getRotation();
            entry.version = item.getDataVersion();
            mEntries.put(i, entry);
            request(entry);
        }
    }

    private void request(final AlbumEntry entry) {
        entry.task = mFragment.getThreadPool().submit(
                entry.item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                new AlbumThreadPool.FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(final Future<Bitmap> future) {
                        // The listener runs on a pool thread; the result is handed to the main
                        // thread before touching the entry.
                        mHandler.post(new Runnable() {
                            public void run() {
                                synchronized (ThumbnailDataWindow.this) {
                                    // release() nulls entry.task, so results for dropped or
                                    // replaced requests are ignored here.
                                    if (entry.task != future || future.isCancelled()) return;
                                    entry.task = null;
                                    Bitmap bitmap = future.get();
                                    // A failed decode leaves the entry without a texture and sends
                                    // no change.
                                    if (bitmap == null) return;
                                    entry.bitmapTexture = new BitmapTexture(bitmap);
                                }
                                if (mListener != null) mListener.onContentChanged();
                            }
                        });
                    }
                });
    }

    private static void release(AlbumEntry entry) {
        if (entry.task != null) {
            entry.task.cancel();
            entry.task = null;
        }
        // Only bitmap textures are recycled here.
        if (entry.bitmapTexture instanceof BitmapTexture) {
            ((BitmapTexture) entry.bitmapTexture).recycle();
        }
        entry.bitmapTexture = null;
    }
}
