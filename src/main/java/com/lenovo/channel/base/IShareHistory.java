/*
 * Declares the operations of a share history store: known users, share records keyed by share
 * type, device id and uuid, per-type counters of shared items and bytes, thumbnail-known flags,
 * and lookups of shared collections and content items by source device, content type and uuid.
 */
package com.lenovo.channel.base;

import com.lenovo.channel.base.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.ShareRecord.ShareType;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;

import java.util.List;

public interface IShareHistory {

    public List<UserInfo> listUsers();

    public void insertUser(UserInfo userInfo);

    public void removeAllShareRecords(boolean status);

    public boolean isExistShareRecord();

    /**
     * The same share type, device id and uuid triple identifies a record here and in the other
     * keyed record methods.
     */
    public void removeShareRecord(ShareType shareType, String deviceId, String uuid,
            boolean status);

    public void updateShareRecordStatus();

    public void updateShareRecordStatus(ShareType shareType, String deviceId, String uuid,
            ShareRecord.Status status);

    public boolean isShareRecordExist(ShareType shareType, String deviceId, String uuid);

    public boolean getThumbnailKnownStatus(String uuid, ContentType contentType, String deviceId);

    public void setThumbnailKnownStatus(String uuid, ContentType contentType, String deviceId,
            boolean known);

    /**
     * Counts are int and totals are long, each kept per ShareType, and callers add a size rather
     * than set one.
     */
    public int getSharedItemCount(ShareType shareType);

    public void increaseSharedItemCount(ShareType shareType);

    public long getSharedTotalSize(ShareType shareType);

    public void addSharedTotalSize(ShareType shareType, long size);

    public List<ShareRecord> listShareRecords();

    /**
     * Filters by status values given as strings, whereas updateShareRecordStatus takes the
     * ShareRecord.Status type.
     */
    public List<ShareRecord> listShareRecords(List<String> status);

    public void insertItemShareRecord(ItemShareRecord record);

    public void insertItemShareRecords(List<ItemShareRecord> records);

    public void insertCollectionShareRecord(CollectionShareRecord record);

    /**
     * Items and collections are identified by source device, content type and uuid, with the
     * destination device passed separately.
     */
    public void updateItemStatus(String itemUUID, String srcDeviceId, ContentType contentType,
            String destDeviceId);

    public void updateCollectionStatus(String itemUUID, String srcDeviceId, ContentType contentType,
            String destDeviceId);

    public ShareRecord queryShareRecord(ShareType shareType, String deviceId, String uuid);

    public ShareCollection queryCollection(String srcDeviceId, ContentType contentType,
            String collItemUUID);

    public ContentItem queryContentItem(String srcDeviceId, ContentType contentType,
            String itemUUID);
}
