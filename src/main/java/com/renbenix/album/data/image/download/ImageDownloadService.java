/*
 * Runs image downloads as a started Android service: each start intent is handed, with its start
 * id, to a background HandlerThread, where onHandleIntent queues, retries or cancels Request
 * objects on a RequestQueue built on first use. The queue reports back through one shared
 * ImageDownloadListener, which turns each event into a broadcast carrying a DownloadState code and
 * the request. Paths of saved files gather in mNeedScanFiles until no request is current. They are
 * then sent to the media scanner, and a summary toast is posted to the main-thread handler. The
 * service stops itself once a completion leaves nothing current and nothing failed, using the
 * start id of the last handled intent.
 */
package com.renbenix.album.data.image.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renbenix.lib.util.SystemUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.camera360.PgCameraApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class ImageDownloadService extends Service {
    /**
     * Actions accepted in start intents and read by onHandleIntent: the download action takes a
     * Request list under EXTRA_PICTURE_MEDIA_PATH, and the other three take one Request under
     * EXTRA_PICTURE_REQUEST.
     */
    public static final String ACTION_CANCEL_DOWNLOAD_PICTURE = "PictureDownloadService.cancel_download_picture";
    public static final String ACTION_CANCEL_DOWNLOAD_PICTURE_BY_URI = "PictureDownloadService.cancel_download_picture_by_uri";
    public static final String ACTION_DOWNLOAD_PICTURE = "PictureDownloadService.download_picture";
    public static final String ACTION_RE_DOWNLOAD_ERROR_PICTURE = "PictureDownloadService.re_download_error_picture";
    /**
     * Extras of the outgoing progress broadcasts, holding the downloaded and total counts passed
     * through unchanged from onDownloadProgress.
     */
    public static final String EXTRA_DOWNLOADED = "intent.downloaded";
    public static final String EXTRA_PICTURE_MEDIA_PATH = "PictureDownloadService.media_path";
    public static final String EXTRA_PICTURE_REQUEST = "PictureDownloadService.request";
    public static final String EXTRA_TOTAL = "intent.total";
    /**
     * Action of every state broadcast; the INTENT_DOWNLOAD_STATE extra holds one of the
     * DownloadState codes.
     */
    public static final String INTENT_ACTION_DOWNLOAD_STATE = "intent.action.download_state";
    public static final String INTENT_DOWNLOAD_STATE = "intent.download_state";
    /**
     * Broadcast when the queue length changes; KEY_REMAIN_SIZE carries the size reported by
     * RequestQueue.add, while the broadcast sent from performDownload carries no extra.
     */
    public static final String ACTION_DOWNLOAD_REMAIN_CHANGE = "PictureDownloadService.remain_change";
    public static final String KEY_REMAIN_SIZE = "PictureDownloadService.remain_size";

    private static final String TAG = "ImageDownloadService";

    /**
     * Set in onCreate and cleared in onDestroy, so hasInstance tells callers whether a service
     * object currently exists.
     */
    private static ImageDownloadService sInstance;
    private ImageDownloadListener mImageDownloadListener;
    /**
     * Bound to the looper of the thread that constructs the service; toasts are posted through it
     * so they run on that looper rather than on the thread that delivered the download event.
     */
    private Handler mMainThreadHandler;
    private RequestQueue mQueue;
    /**
     * Paths of completed downloads waiting for a media scan; its own monitor guards it because
     * every listener callback that flushes it shares the list.
     */
    private final List<String> mNeedScanFiles;
    private ServiceHandler mServiceHandler;
    /**
     * Start id of the last start intent handled on the ServiceHandler thread.
     */
    private volatile int mLastStartId;

    public ImageDownloadService() {
        mNeedScanFiles = new ArrayList<String>();
        mMainThreadHandler = new Handler();
    }

    /**
     * Builds the listener once and caches it; performDownload calls this inside its class lock, so
     * the queue and all of its dispatchers share one listener.
     */
    private ImageDownloadListener getDownloadListener() {
        if (mImageDownloadListener != null) {
            return mImageDownloadListener;
        }

        mImageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onDownloadCancel(Request request) {
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_CANCEL);
                intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                sendBroadcast(intent);

                // Counted before the lock is taken; zero means the queue holds no current request,
                // which triggers the flush of pending scans.
                int downloadingCount = getDownloadingPicCount();
                synchronized (mNeedScanFiles) {
                    if (downloadingCount <= 0) {
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        for (String file : mNeedScanFiles) {
                            File f = new File(file);
                            if (f.exists()) {
                                intent1.setData(Uri.fromFile(f));
                                sendBroadcast(intent1);
                            }
                        }

                        // Clearing inside the lock keeps a path from being scanned twice when two
                        // callbacks both see a count of zero.
                        mNeedScanFiles.clear();
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toastDownloadDoneTip();
                            }
                        });
                    }
                }
            }

            @Override
            public void onDownloadComplete(Request request) {
                Log.i(TAG, "onDownloadComplete");
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_SUCCESS);
                intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                sendBroadcast(intent);

                // Read before this request's path is added below, so a count of zero flushes this
                // path together with any earlier ones.
                int downloadingCount = getDownloadingPicCount();
                Log.i(TAG, "onDownloadComplete downloadingCount = " + downloadingCount);
                // Stops only when nothing is current and no failure is waiting, because failed
                // requests can still come back through ACTION_RE_DOWNLOAD_ERROR_PICTURE.
                if (downloadingCount <= 0 && getDownloadFailPicCount() <= 0) {
                    Log.i(TAG, "stopSelf()");
                    // Android ignores stopSelf with a start id if a newer start has arrived since,
                    // so a start intent still waiting on the handler keeps the service alive.
                    stopSelf(mLastStartId);
                }
                synchronized (mNeedScanFiles) {
                    // Added even while other requests are running, so the path waits for the flush
                    // done by whichever callback later sees zero; example: with two downloads, a
                    // completion that sees count 1 only stores its path, and one that then sees 0
                    // scans both.
                    mNeedScanFiles.add(request.saveFilePath);
                    if (downloadingCount <= 0) {
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        for (String file : mNeedScanFiles) {
                            File f = new File(file);
                            if (f.exists()) {
                                intent1.setData(Uri.fromFile(f));
                                sendBroadcast(intent1);
                            }
                        }

                        mNeedScanFiles.clear();
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toastDownloadDoneTip();
                            }
                        });
                    }
                }
            }

            // An error adds no path to scan but still flushes paths left by earlier completions
            // once nothing is current; the service is not stopped here.
            @Override
            public void onDownloadError(Request request) {
                PGLog.i(TAG, "onDownloadError");
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_ERROR);
                intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                sendBroadcast(intent);

                int downloadingCount = getDownloadingPicCount();
                synchronized (mNeedScanFiles) {
                    if (downloadingCount <= 0) {
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        for (String file : mNeedScanFiles) {
                            File f = new File(file);
                            if (f.exists()) {
                                intent1.setData(Uri.fromFile(f));
                                sendBroadcast(intent1);
                            }
                        }

                        mNeedScanFiles.clear();
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toastDownloadDoneTip();
                            }
                        });
                    }
                }
            }

            // Progress is forwarded as given, with no counting and no scan handling.
            @Override
            public void onDownloadProgress(Request request, int downloaded, int total) {
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_PROGRESS);
                intent.putExtra(EXTRA_DOWNLOADED, downloaded);
                intent.putExtra(EXTRA_TOTAL, total);
                intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                sendBroadcast(intent);
            }

            // Forwards the queue size passed by RequestQueue.add.
            @Override
            public void onRemainSizeChange(int remainSize) {
                Intent intent = new Intent();
                intent.setAction(ACTION_DOWNLOAD_REMAIN_CHANGE);
                intent.putExtra(KEY_REMAIN_SIZE, remainSize);
                sendBroadcast(intent);
            }
        };
        return mImageDownloadListener;
    }

    public static boolean hasInstance() {
        if (sInstance != null) {
            return true;
        }
        return false;
    }

    public static ImageDownloadService instance() {
        return sInstance;
    }

    /**
     * Runs on the ServiceHandler thread. The queue and its dispatchers are built on first use,
     * with double-checked locking on the class lock, and then the requests are queued and a
     * remain-change broadcast is sent. onDestroy sets the queue to null, so a later service
     * instance builds a fresh one.
     */
    private void performDownload(List<Request> requests) {
        if (mQueue == null) {
            synchronized(ImageDownloadService.class) {
                if (mQueue == null) {
                    mImageDownloadListener = getDownloadListener();
                    mQueue = new RequestQueue(new PGImageDownloader(this), mImageDownloadListener);
                    mQueue.start();
                }
            }
        }

        PGLog.i(TAG, "performDownload size = " + requests.size());
        mQueue.add(requests);
        sendBroadcast(new Intent(ACTION_DOWNLOAD_REMAIN_CHANGE));
    }

    /**
     * Posted to the main-thread handler after a scan flush. Example: 5 images in the model and 7
     * failed requests give errorCount 5; with a network the formatted error tip shows 5, without
     * one the no-network text is shown, and with 0 failures the success text is shown.
     */
    private void toastDownloadDoneTip() {
        Context context = PgCameraApplication.getAppContext();
        if (context == null) {
            return;
        }
        int errorCount = Math.min(ImageDownloadModel.instance().getAllImageCount(),
                getDownloadFailPicCount());
        String toastText = "";
        if (errorCount > 0) {
            if (SystemUtils.hasNet(context)) {
                toastText = String.format(context.getString(R.string.cloud_task_done_with_error_tip),
                        errorCount);
            } else {
                toastText = context.getString(R.string.network_not_with);
            }
        } else {
            toastText = context.getString(R.string.cloud_task_success_tip);
        }
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both counts are 0 until the first download has created the queue.
     */
    public int getDownloadFailPicCount() {
        if (mQueue == null) {
            return 0;
        }
        return mQueue.getFailedRequestCount();
    }

    /**
     * Counts every request the queue still holds as current, in-progress ones included, not only
     * those waiting in the blocking queue.
     */
    public int getDownloadingPicCount() {
        if (mQueue == null) {
            return 0;
        }
        return mQueue.getRemainRequestCount();
    }

    /**
     * Binding is refused by returning null, so the service is used only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PGLog.i(TAG, "onCreate");
        sInstance = this;

        // A single background thread handles start intents one at a time in arrival order, so
        // onHandleIntent never runs concurrently with itself.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceHandler = new ServiceHandler(thread.getLooper());
        // The model's lifetime follows the service: it is created here and destroyed in onDestroy.
        ImageDownloadModel.instance().create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PGLog.i(TAG, "onDestroy");
        sInstance = null;
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        // Quitting the looper drops start intents that have not yet been handled.
        mServiceHandler.getLooper().quit();
        ImageDownloadModel.instance().destroy();
    }

    /**
     * Dispatches one start intent by its action, and an unknown action does nothing. A retry first
     * takes the request off the failed list, so it is not counted as failed while queued again.
     * Both cancel actions do nothing before the first download has created the queue.
     */
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_DOWNLOAD_PICTURE)) {
            List<Request> requests = intent.getParcelableArrayListExtra(EXTRA_PICTURE_MEDIA_PATH);
            PGLog.i(TAG, "onHandleIntent DOWNLOAD_PICTURE size = " + requests.size());
            performDownload(requests);
        } else if (TextUtils.equals(action, ACTION_RE_DOWNLOAD_ERROR_PICTURE)) {
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            if (mQueue != null) {
                mQueue.removeRequestFromFailedList(request);
            }
            List<Request> requests = new ArrayList<Request>(1);
            requests.add(request);
            performDownload(requests);
        } else if (TextUtils.equals(action, ACTION_CANCEL_DOWNLOAD_PICTURE)) {
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            if (mQueue != null) {
                mQueue.cancel(request);
            }
        } else if (TextUtils.equals(action, ACTION_CANCEL_DOWNLOAD_PICTURE_BY_URI)) {
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            if (mQueue != null) {
                mQueue.cancelByRequestUri(request);
            }
        }

    }

    /**
     * Returns at once; the intent itself is handled later on the ServiceHandler thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PGLog.i(TAG, "onStartCommand");
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = intent;
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // With START_NOT_STICKY, Android does not recreate a killed service with a null intent.
        return Service.START_NOT_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            onHandleIntent(intent);
            // The start id is recorded only after the intent has been handled, so stopSelf from a
            // completion uses an id whose work has already been queued.
            mLastStartId = msg.arg1;
        }
    }

    /**
     * Values of the INTENT_DOWNLOAD_STATE extra in state broadcasts.
     */
    public interface DownloadState {
        int DOWNLOAD_CANCEL = 0;
        int DOWNLOAD_SUCCESS = 1;
        int DOWNLOAD_ERROR = 2;
        int DOWNLOAD_PROGRESS = 3;
    }
}
