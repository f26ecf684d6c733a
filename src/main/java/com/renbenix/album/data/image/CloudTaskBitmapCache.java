/*
 * Loads the small pictures shown in the download task list and holds them in memory by photo key.
 * get answers at once with a cached picture or null, and on a miss queues one download on a single
 * background thread. The first caller's listener is told on the main thread once the picture is
 * cached, so it can call get again to pick it up.
 */
package com.renbenix.album.data.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.cache.CloudImageRequest;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.utils.Utils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The small pictures of the download task list, by photo key: fetched from the image host in
 * the background (micro thumbnail size), kept in a small memory cache until purged.
 */
public class CloudTaskBitmapCache {
    private static final String TAG = "CloudTaskBitmapCache";
    private static final int SIZE = 120;

    public interface OnBitmapLoadedListener {
        public void onBitmapLoaded(String key);
    }

    private static CloudTaskBitmapCache sInstance;

    /**
     * Entries are counted here, not sized, so at most 40 pictures are held whatever their size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(40);
    /**
     * Holds the keys being downloaded. A repeat get for one of them returns null without queueing
     * another download or keeping its listener.
     */
    private final HashSet<String> mLoading = new HashSet<String>();
    /**
     * There is one thread, so downloads run one after another in the order they were asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized CloudTaskBitmapCache instance() {
        if (sInstance == null) {
            sInstance = new CloudTaskBitmapCache();
        }
        return sInstance;
    }

    /**
     * The cached picture, or null while it loads; the listener hears on the main thread when it
     * is in.
     */
    public synchronized Bitmap get(final PGImageDownloader downloader, final String key,
            final OnBitmapLoadedListener listener) {
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null || !mLoading.add(key)) {
            return bitmap;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                InputStream in = null;
                try {
                    in = downloader.getStream(CloudImageRequest.HTTPS_PREFFIX + key
                            + CloudImageRequest.HTTPS_SURFFIX_MICO_THUMBNAIL + "w/" + SIZE + "/h/" + SIZE, null);
                    loaded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    PGLog.w(TAG, "thumbnail failed: " + key);
                } finally {
                    Utils.closeSilently(in);
                }
                synchronized (CloudTaskBitmapCache.this) {
                    // The key is freed even on failure, so a later get tries again. A failed load
                    // tells no listener.
                    mLoading.remove(key);
                    if (loaded != null) {
                        mCache.put(key, loaded);
                    }
                }
                if (loaded != null && listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapLoaded(key);
                        }
                    });
                }
            }
        });
        return null;
    }

    public synchronized void purge() {
        // Pictures still downloading are cached when they arrive, even after a purge.
        mCache.evictAll();
    }
}
