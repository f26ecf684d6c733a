/*
 * A single background worker that renders effect photos one at a time from a bounded queue.
 * addImage enqueues under the thread's own monitor and wakes it; run takes requests, calls deal
 * and reports progress through the optional EffectPictureCallback. deal takes the GPU path when
 * the picture asks for GPU and an SDK was obtained: it hands the picture to GPUNormalPhotoMethod
 * and waits for the render. Otherwise it builds a CPU command string, renders with GPhotoJNI to a
 * .tmp file and copies that, with Exif, to the effect path. After finish, the remaining queue is
 * processed before the SDK is released.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import us.renbenix.androidsdk.PGImageSDK;

import mineRio.Android.Camera360.R;
import mineRio.Android.GPhoto.GPhotoJNI;

public class PictureEditQueueThread extends Thread implements GPUImageSdkFactory.SDKReloadResourceListener {

    private static final String TAG = PictureEditQueueThread.class.getSimpleName();
    private ArrayBlockingQueue<SaveRequest> mQueue;
    /**
     * Set by finish and cleared by cancelFinish; run checks it only when the queue is empty, so
     * queued requests still get processed.
     */
    private boolean mStop = false;
    private GPUNormalPhotoMethod editor = null;
    private PGImageSDK sdk;
    private GPhotoJNI mGPhotoJNI = null;
    private EffectPictureCallback mCallback = null;
    /**
     * volatile because reloadResources sets it from another thread without the monitor; deal
     * consumes it before the next GPU render.
     */
    private volatile boolean needReloadSources = false;

    public PictureEditQueueThread() {
        sdk = null;
        editor = null;
        mGPhotoJNI = null;
        mCallback = null;
        needReloadSources = false;
        setPriority(Thread.MAX_PRIORITY);
        GLogger.i(TAG, "Create new queue!");
        setName("GPU Normal Photo Edit Queue Thread");
        // Capacity 100 matches the size check in addImage, so add never hits a full queue.
        mQueue = new ArrayBlockingQueue<SaveRequest>(100);
        sdk = GPUImageSdkFactory.getPGImageSDK();
        if (sdk != null) {
            // Registration lets the factory call reloadResources; run undoes it on shutdown.
            GPUImageSdkFactory.registerSDK(this);
        }
        editor = new GPUNormalPhotoMethod();
        mGPhotoJNI = new GPhotoJNI();
    }

    public static float adjustFontSize(int w, int h) {
        // The int square root is divided by 40 in integer arithmetic: 4000x3000 gives 3464/40 =
        // 86. The minimum is 18, so 640x480 (554/40 = 13) gives 18.
        float size = (int) Math.sqrt(w * h) / 40;
        if (size < 18)
            return 18;
        return size;
    }

    private void deal(PictureInfo info, byte[] data, EffectCallback callback) {
        if (info == null) {
            return;
        }

        // Picture type 2 with attached sound info: keep a copy of the original as the effect file
        if (info.getPictureType() == PictureInfo.PIC_TYPE_SOUND && SoundSandBoxInfo.json2SoundInfo(info
                .getSoundInfo()) != null) {
            try {
                // A failed copy is only printed and processing continues.
                FileUtils.copySingleFile(info.getOrgPath(), info.getEffectPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean gpu = info.isMakeGPU();
        GLogger.i(TAG, "Deal picture, is GPU : " + gpu);

        // Without an SDK the CPU path is used even when GPU was requested.
        if (gpu && sdk != null) {
            editor.setPicture(info, data, callback);
            // A pending reload is applied on this thread just before rendering, since the SDK is
            // used from here.
            if (needReloadSources) {
                GPUImageSdkFactory.reloadResource(sdk);
                needReloadSources = false;
            }
            // Blocks until the render finishes; on this path the callback is passed to editor
            // rather than called here.
            sdk.renderActionWithWait(editor);
        } else {
            if (callback != null) {
                callback.effectStart(info);
            }

            Effect effect = EffectModel.getInstance().getEffectByKey(info.getEffectAlias());

            String cpuCmd;
            // A missing effect gives "effect=none", and an effect without a CPU command gives
            // "Normal".
            if (effect == null) {
                cpuCmd = "effect=none";
            }else{
                cpuCmd = effect.getCpuCmd();
            }

            if (cpuCmd == null) {
                cpuCmd = "Normal";
            }

            StringBuilder sb = new StringBuilder();
            boolean startWithEffect = cpuCmd.startsWith("effect=");

            // Guarantees the "effect=" prefix: "Normal" becomes "effect=Normal", while
            // "effect=none" is kept as is.
            if (!startWithEffect) {
                sb.append("effect=");
                sb.append(cpuCmd);
            } else {
                sb.append(cpuCmd);
            }

            // 添加效果子参数
            EffectAppend effectAppendix = info.getEffectAppendix();

            // A non-null appendix parameter is joined after ";".
            if (effectAppendix != null
                    && effectAppendix.getEffectAppendParam(false, info.getRotation(), effect) != null) {
                sb.append(";");
                sb.append(effectAppendix.getEffectAppendParam(false, info.getRotation(), effect));
            }

            int orientation = info.getRotation();

            // For this picture type with isFromCamera360 true, the renderer receives orientation 0
            // instead of the rotation.
            if (info.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && info.isFromCamera360()) {
                orientation = 0;
            }
            String cmd = sb.toString();
            if (info.getAddTimerWaterMark()) {
                // 添加时间戳水印
                Date date = new Date(info.getTakenTime());
                // The taken time is formatted with the app's time_marker pattern in the English
                // locale, at a size from adjustFontSize.
                Bitmap bit = BitmapUtils.makeTextBitmap(new SimpleDateFormat(PgCameraApplication.getAppContext().getResources().getString(R.string.time_marker), Locale.ENGLISH).format(date), adjustFontSize(info.getPicSize().getWidth(), info.getPicSize().getHeight()));
                mGPhotoJNI.SetDateBitmap(bit, 1);
                GLogger.e(TAG, "Already set the time water for picture");
            } else {
                // Set on every request because one GPhotoJNI instance serves all requests.
                mGPhotoJNI.SetDateBitmap(null, 1);
            }
            GLogger.i(TAG, "CPU make effect photo:" + cmd + "/" + info.getEffectPath());
            mGPhotoJNI.setPhotoPanoQuality();
            // Renders to a sibling .tmp file; the Exif step then writes the final effect path, and
            // the finally block deletes the .tmp.
            String socFile = info.getEffectPath() + ".tmp";
            boolean success = mGPhotoJNI.MakeEffectImageEX(info.getOrgPath(), socFile, cmd, null, 0, orientation);
            GLogger.i(TAG, "MakeEffectImageEX");
            // Same steps as PGGPUUtils.writeExifInfo, inlined here, except that any Exception, not
            // only IOException, triggers the fallback copy.
            if (info.getExifData() == null) {
                if (data != null) {
                    info.setExifData(Exif.getExifData(data));
                } else {
                    info.setExifData(Exif.getExifData(info.getOrgPath()));
                }
            }
            GLogger.i(TAG, "setExifData");
            byte[] result = Exif.getDefaultPGExifData(info, 0);
            try {
                Exif.exifToJpegFile(socFile, info.getEffectPath(), result);
            } catch (Exception e) {
                GLogger.e(TAG, e);
                try {
                    FileUtils.copySingleFile(socFile, info.getEffectPath());
                } catch (IOException ignored) {
                    success = false;
                }
            } finally {

                File socFiles = new File(socFile);
                if (socFiles.exists()) {
                    socFiles.delete();
                }
            }
            GLogger.i(TAG, "exifToJpegFile");

            // success is false if the render fails or no effect file could be written.
            if (callback != null) {
                callback.effectMaked(info, success);
            }

        }
    }

    /**
     * The adjusted PictureInfo replaces the argument. Requests beyond 100 pending are dropped, and
     * their callback is never called.
     */
    public void addImage(PictureInfo pictureInfo, byte[] data, EffectCallback callback) {
        if (pictureInfo == null) {
            return;
        }
        pictureInfo = PictureInfo.adjustPictureInfo(pictureInfo);
        GLogger.i(TAG, "Add Image!");
        SaveRequest request = new SaveRequest();
        request.data = data;
        request.callback = callback;
        request.pictureInfo = pictureInfo;

        // The check and add share the monitor with run, so the capacity test cannot race another
        // addImage.
        synchronized (this) {
            if (mQueue.size() >= 100) {
                return;
            }

            mQueue.add(request);
            // Wakes run if it is waiting on an empty queue.
            notifyAll();
        }
    }

    /**
     * Has effect only if run has not yet seen an empty queue with mStop set.
     */
    public void cancelFinish() {
        synchronized (this) {
            mStop = false;
        }
    }

    /**
     * The thread is not interrupted; it finishes the queued requests, calls makeAllEffectFinish
     * and exits.
     */
    public void finish() {
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
    }

    public int getCount() {
        synchronized (this) {
            return mQueue.size();
        }
    }

    @Override
    public void reloadResources() {
        needReloadSources = true;
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest request = null;

            synchronized (this) {
                // take does not block here, because the queue is non-empty and adds need this same
                // monitor.
                if (!mQueue.isEmpty()) {
                    try {
                        request = mQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    notifyAll();

                    if (!mStop) {
                        try {
                            // wait releases the monitor until addImage or finish notifies;
                            // continue then checks again.
                            this.wait();
                        } catch (InterruptedException e) {

                        }

                        continue;
                    } else {
                        if (mCallback != null) {
                            mCallback.makeAllEffectFinish();
                        }

                        break;
                    }
                }
            }

            // Runs outside the lock, so addImage can enqueue during long renders.
            deal(request.pictureInfo, request.data, request.callback);

            synchronized (this) {
                if (mCallback != null) {
                    mCallback.makeEffectFinish(request.pictureInfo);
                }
                notifyAll();
            }
        }


        // Reached only after the stop branch, where the queue was already empty. The SDK is
        // unregistered before it is destroyed, so no reload reaches a destroyed SDK.
        mQueue.clear();
        if (sdk != null) {
            GLogger.i(TAG, "Destroy sdk!");
            GPUImageSdkFactory.unregisterSDK(this);
            sdk.destroySDK();
            sdk = null;
        }
        editor = null;
    }

    public void setEditCallback(EffectPictureCallback callback) {
        synchronized (this) {
            mCallback = callback;
        }
    }

    private static class SaveRequest {
        private PictureInfo pictureInfo;
        private byte[] data;
        private EffectCallback callback;
    }

    /**
     * makeEffectFinish follows each request regardless of success; makeAllEffectFinish is called
     * once, when stopping with an empty queue.
     */
    public interface EffectPictureCallback {
        public void makeEffectFinish(PictureInfo pictureInfo);

        public void makeAllEffectFinish();
    }


}
