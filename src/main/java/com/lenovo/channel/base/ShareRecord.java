/*
 * Models one share as an abstract record with a direction, an id, the peer's device id and a
 * status that starts at WAITING, while subclasses supply the size. ItemShareRecord wraps one
 * ContentItem and reports that item's size. CollectionShareRecord wraps a ShareCollection and adds
 * up the sizes of all items in its container tree. The create factories give each record a fresh
 * random UUID as its id, while the public constructors keep the id the caller passes in.
 */
package com.lenovo.channel.base;

import com.lenovo.content.base.ContentItem;

import java.util.UUID;

/**
 * One thing shared with one device: a single item or a collection, sent or received. The device id
 * is the peer's user id; a received record keeps the id its sender gave it.
 */
public abstract class ShareRecord {

    public enum ShareType {
        SEND, RECEIVE
    }

    public enum Status {
        WAITING, PROCESSING, COMPLETED, ERROR, CANCELED
    }

    private final ShareType shareType;
    private final String id;
    private String deviceId;
    /**
     * New records start WAITING, and setStatus accepts any status in any order without checking.
     */
    private Status status = Status.WAITING;

    protected ShareRecord(ShareType shareType, String id) {
        this.shareType = shareType;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * The item of an item record; a collection record has none.
     */
    public ContentItem getItem() {
        return null;
    }

    public abstract long getSize();

    @Override
    public String toString() {
        // getSize runs here, so printing a collection record walks its whole container tree.
        return getClass().getSimpleName() + " [id = " + id + ", type = " + shareType + ", device = "
                + deviceId + ", status = " + status + ", size = " + getSize() + "]";
    }

    public static class ItemShareRecord extends ShareRecord {
        private final ContentItem item;

        public ItemShareRecord(ShareType shareType, String id, ContentItem item) {
            super(shareType, id);
            this.item = item;
        }

        public static ItemShareRecord create(ShareType shareType, ContentItem item) {
            return new ItemShareRecord(shareType, UUID.randomUUID().toString(), item);
        }

        @Override
        public ContentItem getItem() {
            return item;
        }

        @Override
        public long getSize() {
            // This is 0 when the item's properties held no file size, because ContentItem reads
            // that key with a default of 0.
            return item.getSize();
        }
    }

    public static class CollectionShareRecord extends ShareRecord {
        private final ShareCollection collection;

        public CollectionShareRecord(ShareType shareType, String id, ShareCollection collection) {
            super(shareType, id);
            this.collection = collection;
        }

        public static CollectionShareRecord create(ShareType shareType, ShareCollection collection) {
            return new CollectionShareRecord(shareType, UUID.randomUUID().toString(), collection);
        }

        public ShareCollection getCollection() {
            return collection;
        }

        @Override
        public long getSize() {
            long size = 0;
            // getAllItems also includes sub-containers. An album with three 10-byte items and a
            // sub-folder holding one 5-byte item gives 35, and an empty container gives 0.
            for (ContentItem item : collection.getContainer().getAllItems()) {
                size += item.getSize();
            }
            return size;
        }
    }
}
