package com.renbenix.camera360.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bitmap of the video screen's thumbnail button: the last stored thumbnail (load) or the first
 * frame of the clip just recorded (createNewThumbnail). Decoding runs on one worker thread, shared
 * by every video screen, in the order asked.
 */
public class ThumbnailHelper {
    private static final String TAG = ThumbnailHelper.class.getSimpleName();

    public interface OnThumbnailCreateCallback {
        /**
         * Gets the clip's first frame on the worker thread and returns the bitmap the button shows.
         */
        Bitmap onThumbnailCreateInAsyncThread(Bitmap bitmap);

        void onThumbnailCreateInUIThread();
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Bitmap mThumbnail;
    /**
     * Counts release calls: a result asked for before the last release is not shown.
     */
    private volatile int mGeneration;

    public ThumbnailHelper(Context context) {
    }

    public Bitmap getThumbnailBitmap() {
        return mThumbnail;
    }

    public void set(Bitmap bitmap) {
        mThumbnail = bitmap;
    }

    /**
     * Reads the newest stored thumbnail from the sandbox; when found it is handed to the screen as
     * an UpdateThumbImageEvent.
     */
    public void load() {
        final int generation = mGeneration;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    long takenTime = SandBoxSql.getInstance().getLastPhotoTakenTime();
                    if (takenTime > 0) {
                        bitmap = BitmapFactory.decodeFile(
                                SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime));
                    }
                } catch (Exception e) {
                    GLogger.e(TAG, "load last thumbnail failed: " + e);
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration) {
                                PGEventBus.getInstance().post(new UpdateThumbImageEvent(loaded));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the first frame of the recorded file, scaled to the given width at most, and passes it
     * to the callback on the worker thread; what the callback returns becomes the thumbnail.
     * onThumbnailCreateInUIThread follows on the main thread, unless the request was made while
     * the screen closes (requestOnCreate) or release came in between: then the next load shows it.
     */
    public void createNewThumbnail(final String videoFilePath, final int width, final Uri videoUri,
                                   final boolean requestOnCreate, final OnThumbnailCreateCallback callback) {
        if (videoFilePath == null) {
            return;
        }
        final int generation = mGeneration;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = createVideoThumbnail(videoFilePath, width);
                if (frame == null) {
                    GLogger.w(TAG, "no first frame for " + videoUri);
                }
                Bitmap thumb = callback.onThumbnailCreateInAsyncThread(frame);
                if (thumb != null) {
                    mThumbnail = thumb;
                }
                if (!requestOnCreate) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration) {
                                callback.onThumbnailCreateInUIThread();
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap createVideoThumbnail(String filePath, int targetWidth) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0);
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime();
            }
        } catch (RuntimeException e) {
            GLogger.e(TAG, "first frame of " + filePath + " failed: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
        if (bitmap != null && targetWidth > 0 && bitmap.getWidth() > targetWidth) {
            int height = Math.round(bitmap.getHeight() * (targetWidth / (float) bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, Math.max(1, height), true);
        }
        return bitmap;
    }

    /**
     * The screen is paused or gone: drops the bitmap and any result still to be shown.
     */
    public void release() {
        mGeneration++;
        mThumbnail = null;
    }
}
