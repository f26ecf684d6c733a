/*
 * Wraps a bound local service behind a lazily created singleton: bind() asks the system to bind,
 * the ServiceConnection stores the service and a bound flag in static fields once the connection
 * arrives, and each processing method forwards its arguments to that service. Binding completes
 * asynchronously, so the forwarding methods work only after onServiceConnected has run; before
 * that, the save, preview and effect calls throw a RuntimeException, while canProcessPicture and
 * select return defaults. start() and stop() control the service's started lifetime apart from
 * binding, and unBind leaves the stored service reference in place.
 */
package com.renbenix.camera360.save.processer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.Camera360Lib.log.GLogger;

public class PhotoProcesser {
    private static final String TAG = "PhotoProcesser";

    /**
     * Static, so all callers share one binding state; mService and mBound change only in the
     * connection callbacks, while mBindRequested follows calls to bind and unBind.
     */
    private static PhotoProcessService mService = null;
    private static boolean mBound = false;
    private static boolean mBindRequested = false;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile PhotoProcesser INSTANCE = null;

    private PhotoProcesser() {
    }

    public static PhotoProcesser getInstance() {
        if (INSTANCE == null) {

            synchronized (PhotoProcesser.class) {
                // The second check inside the lock makes two threads that both passed the outer
                // check create only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new PhotoProcesser();
                }
            }
        }

        return INSTANCE;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GLogger.i(TAG, "onServiceConnected");
            // The cast assumes the binder comes from PhotoProcessService in this process; any
            // other binder type would throw ClassCastException here.
            PhotoProcessService.PhotoProcessBinder binder = (PhotoProcessService.PhotoProcessBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            GLogger.i(TAG, "onServiceDisconnected");
            // After a disconnect, the guarded methods below throw or return their defaults until a
            // new connection is delivered.
            mService = null;
            mBound = false;
        }
    };

    public void start(Context context) {
        Intent intent = new Intent(context, PhotoProcessService.class);
        context.startService(intent);
    }

    public void stop() {
        // Does nothing if no connection has delivered a service yet.
        if (mService != null) {
            mService.stop();
        }
    }

    public void bind(Context context) {
        GLogger.i(TAG, "bind" + mBound);
        Intent intent = new Intent(context, PhotoProcessService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Set right after the request, well before onServiceConnected, so it can be true while
        // mBound is still false.
        mBindRequested = true;
    }

    public void unBind(Context context) {
        GLogger.i(TAG, "unBind" + mBound);
        // unbindService throws on a connection that was never bound, so the call is guarded by
        // mBindRequested.
        if (mBindRequested) {
            context.unbindService(mConnection);
            mBindRequested = false;
            // mService stays usable: start() keeps the service alive, and the gallery and the
            // collage save call it without binding.
        }
    }

    public void save(PictureInfo info, byte[] data, Bitmap bitmap, IPictureSaveCallback callback) {
        // The guard checks mBound, not mService, so it relies on the two being set together in the
        // callbacks.
        if (!mBound) {
            throw new RuntimeException("Must call bind function before call insert.");
        }
        mService.save(data, info, bitmap, callback);
    }

    public void makeEffectPicture(PictureInfo info) {
        if (!mBound) {
            throw new RuntimeException("Must call bind function before call insert.");
        }
        mService.makeEffectPicture(info);
    }

    public boolean canProcessPicture() {
        if (!mBound) {
            // When unbound this reports true, so callers proceed as if processing were possible.
            return true;
        }
        return mService.canProcessPicture();
    }

    public void makePreview(PictureInfo info, byte[] data, IPreviewCallback callback, boolean isBigPrview, boolean newThread) {
        if (!mBound) {
            throw new RuntimeException("Must call bind function before call insert.");
        }
        mService.makePreview(info, data, callback, isBigPrview, newThread);
    }

    public void makePreviewNew(PictureInfo info, byte[] data, IPreviewCallback callback, boolean isBigPrview, boolean newThread) {
        if (!mBound) {
            throw new RuntimeException("Must call bind function before call insert.");
        }
        mService.makePreviewNew(info, data, callback, isBigPrview, newThread);
    }

    public void makePreviewAndSave(PictureInfo info, byte[] data, IPictureSaveCallback callback) {
        if (!mBound) {
            throw new RuntimeException("Must call bind function before call insert.");
        }
        mService.makePreviewAndSave(info, data, callback);
    }

    public long select(String filePath) {
        if (!mBound) {
            // -1 when unbound; the helpers in PhotoProcesserUtils treat any result of 0 or below
            // as no matching record.
            return -1;
        }
        return mService.selecte(filePath);
    }

    public static final String PHOTO_PROCESS_SERVICE = "com.camera360.PhotoProcessService";

}
