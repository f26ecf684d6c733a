/*
 * Keeps one process-wide list of CloudTaskItem entries, one per picture sent to
 * ImageDownloadService, and copies the service's progress into them. downloadImage,
 * reDownloadError and the two cancel methods change the list under the model's lock and then send
 * an Intent to the service. The service answers with state broadcasts, and mStateReceiver applies
 * each one to the item whose request matches. create, destroy, resume and pause share one counter
 * through follow, so the receiver is registered for the first follower and removed when the last
 * one leaves. Every change ends in notifyListeners.
 */
package com.renbenix.album.data.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.image.download.ImageDownloadService;
import com.renbenix.album.data.image.download.Request;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's cloud download tasks: it hands the pictures to ImageDownloadService and follows the
 * service's state broadcasts. A finished picture leaves the list; a failed one stays (state
 * failed) until it is downloaded again or deleted. Listeners hear the count of pictures in the
 * list and of failed ones on each change. The broadcasts are followed while the service lives or
 * a screen that shows the tasks is resumed.
 */
public class ImageDownloadModel {

    /**
     * Called on the thread that made the change: the main thread for broadcasts, since the
     * receiver is registered without a handler, or the caller's thread for the public methods.
     */
    public interface ImageDownloadListener {
        public void onDownloadingCountChanged(int allCount, int failedCount);
    }

    private static ImageDownloadModel sInstance;

    /**
     * Guarded by the model's lock, as every access below is; the receiver and the callers' threads
     * both change it.
     */
    private final ArrayList<CloudTaskItem> mItems = new ArrayList<CloudTaskItem>();
    private final ArrayList<ImageDownloadListener> mListeners = new ArrayList<ImageDownloadListener>();
    /**
     * The application context the receiver is registered on, or null while it is not registered.
     */
    private Context mReceiverContext;
    /**
     * How many of create and resume are not yet matched by destroy or pause.
     */
    private int mFollowers;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The request is the only link from a broadcast to an item, so a broadcast without one
            // is dropped.
            Request request = intent.getParcelableExtra(ImageDownloadService.EXTRA_PICTURE_REQUEST);
            if (request == null) {
                return;
            }
            int state = intent.getIntExtra(ImageDownloadService.INTENT_DOWNLOAD_STATE, -1);
            synchronized (ImageDownloadModel.this) {
                // A request not in the list, for example one already removed by cancelDownload, is
                // ignored, and no listener is told.
                CloudTaskItem item = find(request);
                if (item == null) {
                    return;
                }
                switch (state) {
                    case ImageDownloadService.DownloadState.DOWNLOAD_SUCCESS:
                    case ImageDownloadService.DownloadState.DOWNLOAD_CANCEL:
                        // Success and cancel both take the item out; only an error keeps it, so it
                        // can be retried.
                        mItems.remove(item);
                        break;
                    case ImageDownloadService.DownloadState.DOWNLOAD_ERROR:
                        item.mDownloadingState = CloudTaskItem.STATE_FAILED;
                        break;
                    case ImageDownloadService.DownloadState.DOWNLOAD_PROGRESS:
                        item.mDownloadingState = CloudTaskItem.STATE_DOWNLOADING;
                        item.mDownloaded = intent.getIntExtra(ImageDownloadService.EXTRA_DOWNLOADED, 0);
                        // mTotal stays -1 when the service sends no total; with a total of 0, a
                        // progress figure computed as mDownloaded / mTotal would divide by zero.
                        item.mTotal = intent.getIntExtra(ImageDownloadService.EXTRA_TOTAL, -1);
                        break;
                    default:
                        // An unknown or missing state leaves before notifyListeners, so listeners
                        // hear nothing.
                        return;
                }
            }
            // Called outside the synchronized block, so listeners never run while holding the
            // model's lock.
            notifyListeners();
        }
    };

    public static synchronized ImageDownloadModel instance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadModel();
        }
        return sInstance;
    }

    private CloudTaskItem find(Request request) {
        for (CloudTaskItem item : mItems) {
            // A linear scan that relies on Request.equals to tell whether two requests are the
            // same.
            if (item.mRequest.equals(request)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The service started.
     */
    public void create() {
        // The service itself counts as one follower, so broadcasts are caught even while no screen
        // is resumed.
        follow(ImageDownloadService.instance(), 1);
    }

    /**
     * The service ended: what was still waiting will not come.
     */
    public void destroy() {
        synchronized (this) {
            // Marked failed before the receiver goes away, so the items stay listed and can be
            // downloaded again.
            for (CloudTaskItem item : mItems) {
                item.mDownloadingState = CloudTaskItem.STATE_FAILED;
            }
        }
        follow(null, -1);
        notifyListeners();
    }

    public void resume(Context context) {
        follow(context, 1);
    }

    public void pause(Context context) {
        follow(context, -1);
    }

    /**
     * Registers on the first follower and unregisters when the count returns to zero. For example,
     * create makes the count 1 and registers, resume makes it 2, pause makes it 1, and destroy
     * makes it 0 and unregisters.
     */
    private synchronized void follow(Context context, int delta) {
        if (context != null && mReceiverContext != null
                && context.getApplicationContext() != mReceiverContext) {
            // another application instance: what was followed belonged to the old one, gone
            mReceiverContext = null;
            mFollowers = 0;
            mItems.clear();
        }
        mFollowers += delta;
        // Only a positive step to exactly one follower with a non-null context registers; destroy
        // passes null and can only lower the count.
        if (mFollowers == 1 && delta > 0 && mReceiverContext == null && context != null) {
            mReceiverContext = context.getApplicationContext();
            mReceiverContext.registerReceiver(mStateReceiver,
                    new IntentFilter(ImageDownloadService.INTENT_ACTION_DOWNLOAD_STATE));
        } else if (mFollowers <= 0 && mReceiverContext != null) {
            // Clamped, so an extra pause or destroy cannot leave the count negative.
            mFollowers = 0;
            mReceiverContext.unregisterReceiver(mStateReceiver);
            mReceiverContext = null;
        }
    }

    /**
     * Queues the cloud pictures for download into the camera's save folder.
     */
    public void downloadImage(Context context, List<MediaItem> items) {
        ArrayList<Request> requests = new ArrayList<Request>();
        // Read outside the lock; the folder is the same for every picture in this call.
        String folder = CameraBusinessSettingModel.instance().getPictureSavePath();
        synchronized (this) {
            for (MediaItem mediaItem : items) {
                if (!(mediaItem instanceof CloudMediaItem)) {
                    continue;
                }
                CloudMediaItem item = (CloudMediaItem) mediaItem;
                // Each character of the key outside letters, digits, '_', '.' and '-' becomes '_';
                // key "a/b c" gives "C360_cloud_a_b_c.jpg".
                String name = "C360_cloud_" + item.getKey().replaceAll("[^A-Za-z0-9_.-]", "_") + ".jpg";
                Request request = new Request(item.getImageUrl(), new File(folder, name).getPath());
                // A picture already in the list, waiting or failed, is not queued twice.
                if (find(request) != null) {
                    continue;
                }
                mItems.add(new CloudTaskItem(request, item.getKey()));
                requests.add(request);
            }
        }
        // When nothing new was added, no Intent is sent and listeners are not told.
        if (requests.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImageDownloadService.class);
        intent.setAction(ImageDownloadService.ACTION_DOWNLOAD_PICTURE);
        // One Intent carries every new request of this call.
        intent.putParcelableArrayListExtra(ImageDownloadService.EXTRA_PICTURE_MEDIA_PATH, requests);
        context.startService(intent);
        notifyListeners();
    }

    public void reDownloadError(Context context, CloudTaskItem item) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            // Back to waiting before the service hears of it, so the failed count drops at once.
            item.mDownloadingState = CloudTaskItem.STATE_WAITING;
        }
        send(context, ImageDownloadService.ACTION_RE_DOWNLOAD_ERROR_PICTURE, item.mRequest);
        notifyListeners();
    }

    /**
     * Drops the task: a waiting download is cancelled, a failed one forgotten.
     */
    public void cancelDownload(Context context, CloudTaskItem item) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            // Removed before the Intent is sent; a later broadcast for this request then finds
            // nothing and is ignored.
            mItems.remove(item);
        }
        send(context, ImageDownloadService.ACTION_CANCEL_DOWNLOAD_PICTURE, item.mRequest);
        notifyListeners();
    }

    /**
     * Cancels every download of the picture at this address, wherever it was to be saved.
     */
    public void cancelDownloadByUri(Context context, String uri) {
        synchronized (this) {
            for (Iterator<CloudTaskItem> it = mItems.iterator(); it.hasNext(); ) {
                // Matched on the address alone, so every save path for that picture goes.
                if (it.next().mRequest.uri.equals(uri)) {
                    it.remove();
                }
            }
        }
        send(context, ImageDownloadService.ACTION_CANCEL_DOWNLOAD_PICTURE_BY_URI, new Request(uri, ""));
        notifyListeners();
    }

    private static void send(Context context, String action, Request request) {
        Intent intent = new Intent(context, ImageDownloadService.class);
        intent.setAction(action);
        intent.putExtra(ImageDownloadService.EXTRA_PICTURE_REQUEST, request);
        context.startService(intent);
    }

    public synchronized List<CloudTaskItem> getAllCloudTaskItems() {
        // A copy of the list, so callers can walk it while broadcasts change mItems; the items in
        // it are the same objects and still change.
        return new ArrayList<CloudTaskItem>(mItems);
    }

    public synchronized int getAllImageCount() {
        return mItems.size();
    }

    public synchronized int getDownloadFailImageCount() {
        int count = 0;
        for (CloudTaskItem item : mItems) {
            if (item.mDownloadingState == CloudTaskItem.STATE_FAILED) {
                count++;
            }
        }
        return count;
    }

    public synchronized void addImageDownloadListener(ImageDownloadListener listener) {
        // A listener added twice is called once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeImageDownloadListener(ImageDownloadListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        ArrayList<ImageDownloadListener> listeners;
        int all;
        int failed;
        synchronized (this) {
            // A copy, so a listener may add or remove listeners from inside its callback.
            // getAllImageCount and getDownloadFailImageCount take the same lock again, which Java
            // allows, so both counts come from the same moment.
            listeners = new ArrayList<ImageDownloadListener>(mListeners);
            all = getAllImageCount();
            failed = getDownloadFailImageCount();
        }
        for (ImageDownloadListener listener : listeners) {
            listener.onDownloadingCountChanged(all, failed);
        }
    }
}
