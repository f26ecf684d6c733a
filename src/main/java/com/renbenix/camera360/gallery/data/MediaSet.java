package com.renbenix.camera360.gallery.data;

import com.renbenix.album.Future;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of photos (an album) or of albums. Items are read in pages, newest first; reload()
 * gives a new data version when the content changed. Listeners hear of changes.
 */
public abstract class MediaSet extends MediaObject {
    public static final int SYNC_RESULT_SUCCESS = 0;
    public static final int SYNC_RESULT_CANCELLED = 1;
    public static final int SYNC_RESULT_ERROR = 2;

    /**
     * Told when a requestSync ends, with one of the SYNC_RESULT_* codes.
     */
    public interface SyncListener {
        public void onSyncDone(MediaSet mediaSet, int resultCode);
    }

    /**
     * A section header of an album: its label (time), the index of its first item and how many
     * items follow it. A year header shares its index with the first month header of that year.
     */
    public static class SortTag {
        public String time;
        public int index;
        public int count;
        public boolean checked;
        public boolean isYearTag;
    }

    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    /**
     * The paths of the checked slots; the slot list pairs one-to-one with the items.
     */
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> checkedList, int count) {
        return new ArrayList<Path>();
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    public abstract String getName();

    public boolean isLeafAlbum() {
        return false;
    }

    public abstract long reload();

    /**
     * Fills the section headers and gives the item count they cover; by default there are none.
     */
    public int analysisSortTags(ArrayList<SortTag> sortTags) {
        return getMediaItemCount();
    }

    public boolean deleteBatch(Path[] paths, boolean deleteContent) {
        return false;
    }

    public boolean deleteByPath(String path) {
        return false;
    }

    /**
     * The photos whose rows are here but whose files are gone.
     */
    public ArrayList<Path> getMediaItemNeedSync() {
        return new ArrayList<Path>();
    }

    public void hidePhotoList(ArrayList<Path> paths) {
    }

    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (items.size() > 0) return items.get(0);
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaItem cover = getSubMediaSet(i).getCoverMediaItem();
            if (cover != null) return cover;
        }
        return null;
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
     * Local sets are always in step: the listener hears success at once.
     */
    public Future<Integer> requestSync(SyncListener listener) {
        listener.onSyncDone(this, SYNC_RESULT_SUCCESS);
        return new Future<Integer>() {
            public void cancel() {
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Integer get() {
                return SYNC_RESULT_SUCCESS;
            }

            public void waitDone() {
            }
        };
    }
}
