package com.renbenix.album.data.image;

import com.renbenix.album.data.image.download.Request;

/**
 * One picture the user asked to download from the cloud: its download request, the key of its
 * thumbnail on the image host, and how far it is.
 */
public class CloudTaskItem {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAILED = 4;

    public final Request mRequest;
    public final String mThumbnailKey;
    public int mDownloadingState = STATE_WAITING;
    public int mDownloaded;
    public int mTotal = -1;

    public CloudTaskItem(Request request, String thumbnailKey) {
        mRequest = request;
        mThumbnailKey = thumbnailKey;
    }
}
