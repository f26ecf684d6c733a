/*
 * Keeps the ordered list of selected photo slots and notifies java.util.Observable observers after
 * most changes, passing an EventType as the argument. Entries match by path through
 * PhotoSlotMetaData.equals, so adds skip paths already present. A positive maxPhotoCount caps the
 * list, and zero or less means no cap. getMetaDatas returns the internal list itself, not a copy.
 * purge recycles every thumbnail and empties the list without notifying anyone.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.graphics.Bitmap;

import com.renbenix.camera360.gallery.data.Path;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Description: 已选中item
 */
public class SelectedPhotosObservable extends Observable {

    public enum EventType {
        EVENT_ADD,
        EVENT_ADD_BATCH,
        EVENT_REMOVE
    }

    public static final int PHOTO_CHANGED = 100;

    /**
     * Defaults to 0, which add and addBatch treat as unlimited until setMaxPhotoCount gives a
     * positive cap.
     */
    private int maxPhotoCount;

    private List<PhotoSlotMetaData> metaDatas = new LinkedList<PhotoSlotMetaData>();


    /**
     * Duplicates by path and items past the limit are dropped without notification.
     */
    public void add(PhotoSlotMetaData metaData) {
        if (metaDatas.contains(metaData)) {
            return;
        }
        // With a cap of 9 and 9 entries already held, a tenth item is neither stored nor
        // announced.
        if (maxPhotoCount <= 0 || metaDatas.size() < maxPhotoCount) {
            metaDatas.add(metaData);
            setChanged();
            notifyObservers(EventType.EVENT_ADD);
        }
    }

    /**
     * Observers get a single EVENT_ADD after the loop, even when every item was a duplicate or the
     * list was already full.
     */
    public void addBatch(List<PhotoSlotMetaData> metaDatas) {

        for (PhotoSlotMetaData metaData : metaDatas) {
            // The cap is checked before the duplicate test and the loop stops at the first item
            // that finds the list full. With a cap of 9, 7 held and 4 new items, the first two are
            // added and the other two are skipped.
            if (maxPhotoCount <= 0 || this.metaDatas.size() < maxPhotoCount) {
                if (this.metaDatas.contains(metaData)) {
                    continue;
                }
                this.metaDatas.add(metaData);
            } else {
                break;
            }
        }

        setChanged();
        notifyObservers(EventType.EVENT_ADD);
    }

    public List<PhotoSlotMetaData> getMetaDatas() {
        return metaDatas;
    }

    /**
     * Every held thumbnail must be non-null, because recycle is called on each one. The list ends
     * empty and no observer is told.
     */
    public void purge() {
        for (PhotoSlotMetaData metaData : metaDatas) {
            metaData.thumbnailBmp.recycle();
            metaData.thumbnailBmp = null;
        }
        metaDatas.clear();
    }

    public void remove(Path path) {
        if (path == null)
            throw new java.lang.IllegalArgumentException("path must not be null");
        // The loop breaks right after the indexed removal, so the for-each iterator never advances
        // over the changed list. Only the first entry with that path is removed.
        int selectIndex = 0;
        for (PhotoSlotMetaData metaData : metaDatas) {
            if (path.equals(metaData.path)) {
                metaDatas.remove(selectIndex);
                setChanged();
                notifyObservers(EventType.EVENT_REMOVE);
                break;
            }
            selectIndex++;
        }
    }

    /**
     * Matches by path through equals. EVENT_REMOVE is sent even when no entry matched, but a null
     * argument returns without notifying.
     */
    public void remove(PhotoSlotMetaData metaData) {

        if (null == metaData)
            return;
        metaDatas.remove(metaData);
        setChanged();
        notifyObservers(EventType.EVENT_REMOVE);
    }

    public void removeBatch(List<Path> paths) {

        // Removal goes through the iterator so the list can shrink while it is walked. Each entry
        // is compared with every path until one matches, and one EVENT_REMOVE follows the whole
        // pass.
        for (Iterator<PhotoSlotMetaData> iterator = metaDatas.iterator(); iterator.hasNext();) {
            PhotoSlotMetaData slotMetaData = iterator.next();
            for (Path path : paths) {
                if (path.equals(slotMetaData.path)) {
                    iterator.remove();
                    break;
                }
            }
        }

        setChanged();
        notifyObservers(EventType.EVENT_REMOVE);
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    /**
     * Identity is the photo's path alone; slotIndex and thumbnail are ignored.
     */
    public static class PhotoSlotMetaData {
        public int slotIndex;
        public Path path;
        public Bitmap thumbnailBmp;

        @Override
        public boolean equals(Object o) {
            // The same reference is equal without reading path; otherwise this.path must be
            // non-null. hashCode also uses path only, which keeps it consistent with equals for
            // contains and remove.
            if (this != o) {
                if (!(o instanceof PhotoSlotMetaData)) {
                    return false;
                }
                PhotoSlotMetaData metaData = (PhotoSlotMetaData) o;
                if (!path.equals(metaData.path)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

}
