package com.renbenix.album.data.download;

import android.content.Context;

import com.renbenix.camera360.imagedownloader.C360BaseImageDownloader;

/**
 * Fetches cloud images (thumbnails and originals) as streams; the app's image downloader does
 * the work.
 */
public class PGImageDownloader extends C360BaseImageDownloader {
    public PGImageDownloader(Context context) {
        super(context);
    }
}
