/*
 * Turns Path values into media objects, and passes delete and cancel requests on to them. A path
 * that already holds an object gives that object back; otherwise a new one is built from the
 * path's type code. It also relays content-resolver change events. Each Uri gets one registered
 * observer, which calls onChange on every notifier registered for that Uri. A last query reads one
 * time column from the photo content URI into a long array.
 */
package com.renbenix.camera360.gallery.data;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.WeakHashMap;

public class DataManager {
    private static final String TAG = "DataManager";

    public static final int MEDIA_TYPE_ALBUM_SET = 1001;
    public static final int MEDIA_TYPE_C360_ALBUM = 1002;
    public static final int MEDIA_TYPE_SYSTEM_ALBUM = 1003;
    public static final int MEDIA_TYPE_C360_IMAGE = 1004;
    public static final int MEDIA_TYPE_SYSTEM_IMAGE = 1005;
    
    public static final String MEDIA_TYPE = "media-type";
    public static final String MEDIA_NAME = "media-name";
    
    public static final String MEDIA_PATH_ID = "media-path-id";
    public static final String MEDIA_PATH_ID_C360 = "path-c360";
    public static final String MEDIA_PATH_ID_SET = "path-set";
    
    public static final Object LOCK = new Object();
    
    private PgCameraApplication mApplication = null;
    
    private final Handler mDefaultMainHandler;
    
    /**
     * Maps each observed Uri to the one broker registered with the content resolver for it. Access
     * is guarded by synchronizing on the map itself.
     */
    private HashMap<Uri, NotifyBroker> mNotifierMap = 
            new HashMap<Uri, NotifyBroker>();
    
    public DataManager(PgCameraApplication application) {
        mApplication = application;
        // Brokers built later are given this handler, so their change callbacks run on the
        // application's main looper.
        mDefaultMainHandler = new Handler(mApplication.getMainLooper());
    }
    
    /**
     * Picks the concrete class from the path's type code, and an unknown code gives null. Only the
     * system album type uses the name argument.
     */
    private MediaObject createMediaObject(Path path, String name) {
        switch (path.getType()) {
            case MEDIA_TYPE_ALBUM_SET:
                return new AlbumSet(mApplication, path);
            case MEDIA_TYPE_C360_ALBUM:
                return new C360Album(mApplication, path);
            case MEDIA_TYPE_SYSTEM_ALBUM:
                return new Album(mApplication, path, name);
            case MEDIA_TYPE_C360_IMAGE:
                return new C360Image(mApplication, path);
            case MEDIA_TYPE_SYSTEM_IMAGE:
                return new Image(mApplication, path);
        }
        return null;
    }
    
    /**
     * Gives back the object already attached to the path if there is one. Otherwise it builds a
     * new object, which this method does not store back on the path.
     */
    public MediaObject getMediaObject(Path pathId, String name) {
        MediaObject record = pathId.getObject();
        if (record != null) {
            return record;
        }
        return createMediaObject(pathId, name);
    }

    public MediaSet getMediaSet(Path pathId, String name) {
        return (MediaSet) getMediaObject(pathId, name);
    }

    /**
     * An empty array does nothing. The listener is attached even when the object is not a
     * MediaSet, and in that case nothing is deleted.
     */
    public void deleteBatch(Path[] paths, Path albumPath, MediaObject.SyncListener listener, boolean isFromUser) {
        PGLog.i(TAG, "deleteBatch albumPath : " + albumPath + " size:" + paths.length + ", is fromUser = " + isFromUser);
        if (paths.length > 0) {
            MediaObject mediaObject = getMediaObject(albumPath, "");
            mediaObject.setSyncListener(listener);
            if (mediaObject instanceof MediaSet) {
                ((MediaSet)mediaObject).deleteBatch(paths, isFromUser);
            }
        }
    }

    /**
     * Deletes the object named by the path itself, looked up with an empty name.
     */
    public void deleteSingle(Path albumPath, boolean isFromUser) {
        MediaObject mediaObject = getMediaObject(albumPath, "");
        mediaObject.delete(isFromUser);
    }

    public void cancelDelete(Path albumPath) {
        GLogger.v(TAG, "cancelDelete albumPath : " + albumPath);
        MediaObject mediaObject = getMediaObject(albumPath, "");
        mediaObject.cancelDelete();
    }

    /**
     * The map lock covers only lookup and creation, so concurrent callers for the same Uri share
     * one broker.
     */
    public void registerChangeNotifier(Uri uri, ChangeNotifier notifierForContext) {
        NotifyBroker broker = null;
        synchronized(mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                // Passing true also fires the observer for changes to descendant Uris.
                mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                mNotifierMap.put(uri, broker);
            }
        }
        // Adding the notifier happens outside the map lock, under the broker's own lock.
        broker.registerNotifier(notifierForContext);
    }

    /**
     * A content observer shared by every notifier registered for one Uri.
     */
    private static class NotifyBroker extends ContentObserver {

        /**
         * Weak keys let a notifier drop out of the set once nothing else holds it strongly. The
         * values are unused.
         */
        private WeakHashMap<ChangeNotifier, Object> mNotifiers =
                new WeakHashMap<ChangeNotifier, Object>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Locking on this stops registerNotifier from changing the map while it is being
            // iterated.
            synchronized (this) {
                for (ChangeNotifier notifier : mNotifiers.keySet()) {
                    notifier.onChange(selfChange);
                }
            }
        }

		public void registerNotifier(ChangeNotifier notifier) {
            synchronized (this) {
                mNotifiers.put(notifier, null);
            }
		}
	}

    /**
     * Negating the comparison puts the newest first: an item at 2000 ms sorts before one at 1000
     * ms.
     */
    private static class DateTakenComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // Note that we reverse the order.
            return -Utils.compare(item1.getDateInMs(), item2.getDateInMs());
        }
    }

    /**
     * Gives the tokenMillis value of every photo row, in the provider's default order because no
     * sort order is passed.
     */
    public long[] getC360PhotoTimes() {
        long[] times;
        Cursor cursor = mApplication.getContentResolver().query(
                C360Photo.CONTENT_URI,
                new String[] { "tokenMillis" },
                null, null, null);
        // A null cursor gives an empty array, never null.
        if (cursor == null) return new long[0];
        // The array is sized from the row count before the rows are read, then filled in cursor
        // order. The finally block closes the cursor even if reading throws.
        times = new long[cursor.getCount()];
        try {
            for (int i = 0; cursor.moveToNext(); i++) {
                times[i] = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return times;
    }
}
