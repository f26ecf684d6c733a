package com.renbenix.camera360.gallery;

/**
 * Told on the UI thread when a data loader starts and finishes a load.
 */
public interface LoadingListener {
    public void onLoadingStarted();

    public void onLoadingFinished();
}
