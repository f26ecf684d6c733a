package com.renbenix.album.data;

import com.renbenix.album.views.layout.ThumbnailLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of cloud items (the timeline), read newest first. reload() gives a new data version when
 * the content changed; listeners hear of each change. The items are split into day, year and
 * group sections by analysisSortTags.
 */
public abstract class MediaSet {
    private static long sVersionSerial = 0;

    /**
     * Told when the set's content changes (DataNotifier saw its table change).
     */
    public interface ContentListener {
        public void onContentDirty();
    }

    /**
     * A section of the timeline: a day (beginTime = endTime = "yyyyMMdd"-like date value), a
     * group of days (tagName, beginTime..endTime) or a year header (isYearTag). index is the
     * position of the section's first item, count how many items it holds (set by the layout).
     * crc32s holds the joined checksums of the section's photos while groups are matched.
     */
    public static class SortTag {
        public int index;
        public int count;
        public boolean checked;
        public boolean isYearTag;
        public long beginTimeLong;
        public String beginTime;
        public String endTime;
        public String week;
        public String tagName;
        public String crc32s;
        /**
         * Where the tag's label starts inside its row, set by the layout.
         */
        public int drawBeginPos;

        public SortTag() {
        }

        public SortTag(SortTag other) {
            index = other.index;
            count = other.count;
            checked = other.checked;
            isYearTag = other.isYearTag;
            beginTimeLong = other.beginTimeLong;
            beginTime = other.beginTime;
            endTime = other.endTime;
            week = other.week;
            tagName = other.tagName;
            crc32s = other.crc32s;
            drawBeginPos = other.drawBeginPos;
        }
    }

    protected final MediaPath mPath;
    protected long mDataVersion;

    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(MediaPath path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    public MediaPath getPath() {
        return mPath;
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Called by the DataNotifier when the backing table changed.
     */
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }

    /**
     * Fills sortTags with the sections, newest first, and gives the number of items.
     */
    public abstract int analysisSortTags(ArrayList<SortTag> sortTags);

    public abstract void closeCursor();

    /**
     * Removes the items from the local table (the server copy is deleted beforehand).
     */
    public abstract void delete(MediaPath[] itemPaths);

    public abstract ArrayList<MediaItem> getMediaItem(int start, int count);

    /**
     * The paths of the checked slots; the slot list pairs one-to-one with the items.
     */
    public abstract ArrayList<MediaPath> getMediaItem(
            ArrayList<ThumbnailLayout.ThumbnailPos> thumbnailPos, int targetStart);

    public abstract ArrayList<MediaItem> getMediaItemByIds(MediaPath[] itemPaths);

    public abstract int getMediaItemCount();

    public abstract int getMediaItemCountWithoutCache();

    public abstract String getName();

    public abstract long reload();
}
