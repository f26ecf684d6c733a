package com.renbenix.album.data.image.download;

/**
 * What the download dispatchers tell about each request, on their own threads.
 */
public interface ImageDownloadListener {
    public void onDownloadCancel(Request request);

    public void onDownloadComplete(Request request);

    public void onDownloadError(Request request);

    public void onDownloadProgress(Request request, int downloaded, int total);

    /**
     * The number of requests still waiting to be taken.
     */
    public void onRemainSizeChange(int remainSize);
}
