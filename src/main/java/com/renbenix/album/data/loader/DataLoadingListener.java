package com.renbenix.album.data.loader;

/**
 * Told on the main thread when a reload of the album's data starts and ends.
 */
public interface DataLoadingListener {
    public void onLoadingStarted();

    public void onLoadingFinished(boolean loadingFailed);
}
