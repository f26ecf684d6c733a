package com.lenovo.channel.base;

import com.lenovo.content.base.ContentType;

import java.io.File;

/**
 * Where the SDK puts what it receives: items land in getRemoteItemDir, partial downloads in the
 * temp directory, thumbnails in the thumbnail directory. The app hands one in through
 * ShareWrapper.setRemoteFileStore.
 */
public interface IRemoteFileStore {

    public File createTempFileName(String desiredName);

    public File getExternalStorage();

    public File getExternalTempDir();

    public File getRemoteItemDir(ContentType type, String contentId);

    public File getRemoteItemDir(ContentType type, String trackGroup, String contentId);

    public File getRemoteItemThumbnail(String contentId, ContentType type, String thumbnailUrl);

    public File getThumbnailDir();
}
