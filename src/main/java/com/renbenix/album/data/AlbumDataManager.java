package com.renbenix.album.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.source.CloudAlbum;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Maps the album's paths to media sets, runs deletes and shares one content observer per URI.
 * A top set path is chosen by type bits: the source (local 0x40, cloud 0x80) and the media
 * (images 0x10, videos 0x20); the cloud album opens 0x90, "/cloud/image".
 */
public class AlbumDataManager {
    private static final String TAG = "AlbumDataManager";

    public static final int INCLUDE_IMAGE = 0x10;
    public static final int INCLUDE_VIDEO = 0x20;
    public static final int INCLUDE_LOCAL = 0x40;
    public static final int INCLUDE_CLOUD = 0x80;

    public static final Object LOCK = new Object();

    private final PGAlbumApp mApplication;
    private final Handler mDefaultMainHandler;

    /**
     * Top set path to whether its items are images (true) or videos (false).
     */
    private final HashMap<String, Boolean> mSourceMap = new HashMap<String, Boolean>();

    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();

    private int mActiveCount = 0;

    public AlbumDataManager(PGAlbumApp application) {
        MediaPath.clearObjects();
        mApplication = application;
        mDefaultMainHandler = new Handler(application.getAndroidContext().getMainLooper());
    }

    /**
     * Registers the sources the album can open: the cloud images and videos.
     */
    public void initializeSourceMap() {
        mSourceMap.put(getTopSetPath(INCLUDE_CLOUD | INCLUDE_IMAGE), Boolean.TRUE);
        mSourceMap.put(getTopSetPath(INCLUDE_CLOUD | INCLUDE_VIDEO), Boolean.FALSE);
    }

    public String getTopSetPath(int typeBits) {
        String source = (typeBits & INCLUDE_CLOUD) != 0 ? "/cloud" : "/local";
        String media = (typeBits & INCLUDE_VIDEO) != 0 ? "/video" : "/image";
        return source + media;
    }

    /**
     * The set for the path, made on first use; null for a source that is not registered.
     */
    public MediaSet getMediaSet(MediaPath path) {
        synchronized (LOCK) {
            Object object = path.getObject();
            if (object instanceof MediaSet) {
                return (MediaSet) object;
            }
            Boolean isImage = mSourceMap.get(path.getPrefix());
            if (isImage == null) {
                PGLog.w(TAG, "no source for " + path);
                return null;
            }
            return new CloudAlbum(path, mApplication, isImage);
        }
    }

    /**
     * Removes the items from the set's local data.
     */
    public void delete(MediaPath[] paths, MediaSet source) {
        PGLog.i(TAG, "delete " + paths.length + " from " + source.getPath());
        synchronized (LOCK) {
            source.delete(paths);
        }
    }

    /**
     * Each URI gets one observer, on while a screen shows; changes reach the notifiers on the
     * main thread.
     */
    public void registerChangeNotifier(Uri uri, DataNotifier notifier) {
        NotifyBroker broker;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                if (mActiveCount > 0) {
                    mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                }
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    /**
     * A screen came to the front: observers are on while any screen shows, and the sets reload
     * what changed while none did.
     */
    public void resume() {
        synchronized (mNotifierMap) {
            if (++mActiveCount > 1) return;
            for (java.util.Map.Entry<Uri, NotifyBroker> e : mNotifierMap.entrySet()) {
                mApplication.getContentResolver().registerContentObserver(e.getKey(), true, e.getValue());
                e.getValue().onChange(false);
            }
        }
    }

    public void pause() {
        synchronized (mNotifierMap) {
            if (--mActiveCount > 0) return;
            mActiveCount = 0;
            for (NotifyBroker broker : mNotifierMap.values()) {
                mApplication.getContentResolver().unregisterContentObserver(broker);
            }
        }
    }

    private static class NotifyBroker extends ContentObserver {
        private final WeakHashMap<DataNotifier, Object> mNotifiers =
                new WeakHashMap<DataNotifier, Object>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            for (DataNotifier notifier : mNotifiers.keySet()) {
                notifier.onChange(selfChange);
            }
        }

        public synchronized void registerNotifier(DataNotifier notifier) {
            mNotifiers.put(notifier, null);
        }
    }
}
