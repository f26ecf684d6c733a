/*
 * Declares where nearby-transfer files go: a temp folder, per-type received-item folders picked by
 * NearbyTransferFileType, thumbnail files and their folder, and a storage root, each returned as a
 * File.
 */
package com.renbenix.camera360.nearbytransfer.wrapper;

import java.io.File;

public interface INearbyTransferFileStore {
    public enum NearbyTransferFileType {
        MUSIC, VIDEO, PHOTO, APP, CONTACT, FILE, CALLLOG, SMS, MMS
    }

    public File getExternalTempDir();

    public File createTempFileName(String desiredName);

    public File getRemoteItemDir(NearbyTransferFileType type, String desiredName);

    public File getRemoteItemDir(NearbyTransferFileType type, String track, String album);

    public File getRemoteItemThumbnail(String uri, NearbyTransferFileType type, String mime);

    public File getThumbnailDir();

    public File getExternalStorage();

}
