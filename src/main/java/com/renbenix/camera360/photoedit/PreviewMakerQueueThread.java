/*
 * Runs one background worker that renders effect and scene previews, one request at a time.
 * makePreview normalises a PictureInfo on the caller's thread and queues it with the preview bytes
 * and the callback. run takes requests in order, and deal picks a GPU path through a PGImageSDK or
 * a CPU path, dropping the other path's objects when the choice changes. finish makes the worker
 * stop once the queue drains, notify IPreviewMaker and release the SDK, while reloadResources
 * flags the SDK to reload before its next GPU render.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.logic.EasyContextRecognizer;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.androidsdk.PGImageSDK;

public class PreviewMakerQueueThread extends Thread implements GPUImageSdkFactory.SDKReloadResourceListener {
    private static final String TAG = PreviewMakerQueueThread.class.getSimpleName();
    private GPUNormalPreviewMethod gpuNormalPreviewMethod = null;
    private GPUScenePreviewMethod gpuScenePreviewMethod = null;
    private CPUPreviewMethod cpuPreviewMethod = null;

    private IPreviewMaker mListener;
    /**
     * Set by finish and cleared by cancelFinish from caller threads, and read by the worker loop,
     * so it is atomic.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);
    /**
     * Engine used for the previous request; comparing it with the current one detects a switch
     * between GPU and CPU.
     */
    private boolean lastMakeByGPU = false;
    private PGImageSDK sdk = null;
    /**
     * Picture type of the previous request, used to reset the scene method when a scene follows
     * another type.
     */
    private int lastMakeType = -1;
    /**
     * Written by reloadResources on another thread and cleared by the worker, hence volatile.
     */
    private volatile boolean needReloadSources = false;


    public PreviewMakerQueueThread() {
        super();
        setPriority(Thread.MAX_PRIORITY);
        setName("Preview Maker Queue Thread");
        // The queue must exist before start() because run reads it at once; once it holds 100
        // requests, makePreview blocks.
        this.mQueue = new ArrayBlockingQueue<SaveRequest>(100);
        start();
    }

    private void deal(SaveRequest req) {
        if (null == req) {
            return;
        }
        PictureInfo info = req.info;
        IPreviewCallback callback = req.callback;
        if (info == null || callback == null) {
            return;
        }
        byte[] previewData = req.data;
        boolean reuseDisplayData = req.reuseData;
        boolean needOrgPreview = req.needOrgPreview;
        // For easy-camera pictures, the effect is chosen from the preview bytes and overrides
        // whatever adjustPictureInfo resolved.
        if (PictureInfo.PIC_TYPE_EASY_CAMERA == info.getPictureType()) {
            String effectAlias = EasyContextRecognizer.getEasyEffectAlias(previewData);
            Effect effect = EffectModel.getInstance().getEffectByKey(effectAlias);
            info.setEffectAlias(effectAlias);
            info.setEffect(effect);
            GLogger.e("EasyContextRecognizer", "识别结果 " + info.getEffectAlias());
        }
        boolean currMakeByGPU = info.isMakeGPU();
        // Leaving GPU destroys the SDK and the GPU methods, and forces fresh display data because
        // the old action is gone.
        if (lastMakeByGPU && !currMakeByGPU) { // from GPU to CPU
            if (sdk != null) {
                GPUImageSdkFactory.unregisterSDK(this);
                sdk.destroySDK();
                sdk = null;
            }
            gpuNormalPreviewMethod = null;
            gpuScenePreviewMethod = null;
            reuseDisplayData = false;
        }
        if (!lastMakeByGPU && currMakeByGPU) { // from CPU to GPU
            cpuPreviewMethod = null;
            reuseDisplayData = false;
        }

        if (currMakeByGPU) { // GPU
            if (sdk == null) {
                // If the SDK cannot be created, this request falls back to CPU; lastMakeByGPU then
                // records false, so the next GPU request calls initSDK again.
                currMakeByGPU = initSDK();
                reuseDisplayData = false;// changed mode, need create new action, so displayData need refreshed
            }
        }
        if (!currMakeByGPU) { // CPU
            if (cpuPreviewMethod == null) {
                cpuPreviewMethod = new CPUPreviewMethod();
                reuseDisplayData = false;// changed mode, need create new action, so displayData need refreshed
            }
        }
        int pictureType = info.getPictureType();
        if (currMakeByGPU) {
            // Apply a pending reload here, on the worker thread that renders with this sdk.
            if (needReloadSources) {
                GPUImageSdkFactory.reloadResource(sdk);
                needReloadSources = false;
            }
            if (info.renderAsEffect()) {
                gpuNormalPreviewMethod.setPreview(info, previewData, callback, reuseDisplayData, needOrgPreview);
                sdk.renderActionWithWait(gpuNormalPreviewMethod);
            } else if (pictureType == PictureInfo.PIC_TYPE_SCENE) {
                // Reset only when switching into scene mode, so consecutive scene previews keep
                // the method's state.
                if (lastMakeType != PictureInfo.PIC_TYPE_SCENE && pictureType == PictureInfo.PIC_TYPE_SCENE) {
                    gpuScenePreviewMethod.resetRenderMethod();
                }
                gpuScenePreviewMethod.setPreview(info, previewData, callback);
                sdk.renderActionWithWait(gpuScenePreviewMethod);
            }
        } else { // CPU
            if (info.renderAsEffect()) {
                cpuPreviewMethod.makePreview(info, previewData, callback, needOrgPreview);
            } else {
                // On CPU every non-effect type goes to makeScenePreview, while on GPU only
                // PIC_TYPE_SCENE is rendered among them.
                cpuPreviewMethod.makeScenePreview(info, previewData, callback);
            }
        }
        // Recorded even when the GPU path rendered nothing, for example for a puzzle type.
        lastMakeType = info.getPictureType();
        lastMakeByGPU = currMakeByGPU;
    }

    private boolean initSDK() {
        if (PgCameraApplication.getAppContext() == null) {
            GLogger.e(TAG, "初始化PGImageSDK失败,appContextRef.get() return null");
            return false;
        } else {
            // The GPU methods are created before the SDK is fetched; if getPGImageSDK returns null
            // they are kept, and false sends the request to CPU.
            gpuNormalPreviewMethod = new GPUNormalPreviewMethod();
            gpuScenePreviewMethod = new GPUScenePreviewMethod();
            sdk = GPUImageSdkFactory.getPGImageSDK();
            if (sdk != null) {
                GPUImageSdkFactory.registerSDK(this);
                return true;
            } else {
                return false;
            }
        }
    }

    public void cancelFinish() {
        GLogger.i("makePreview", "Cancel finish preview thread! Queue size:" + mQueue.size());
        // Only takes effect while run is still looping; once run has returned, the thread cannot
        // be started again.
        mStop.set(false);
    }

    public void finish() {
        mStop.set(true);
        // The empty request wakes a worker that is blocked in take(), and deal skips it because
        // info is null; offer does not block, so a full queue only logs and the worker still stops
        // after draining.
        SaveRequest saveRequest = new SaveRequest();
        GLogger.i("makePreview", "Finish preview thread! Queue size:" + mQueue.size());
        if (!mQueue.offer(saveRequest)) { // put in queue
            GLogger.e(TAG, "Add preview request failed!");
        }
    }

    public int getCount() {
        return mQueue.size();
    }

    public void makePreview(PictureInfo info, byte[] previewData, IPreviewCallback callback, boolean reuseDisplayData, boolean needOrgPreview) {
        if (info == null) {
            return;
        } else {
            // 适配
            info = PictureInfo.adjustPictureInfo(info);
        }

        // adjustPictureInfo has already changed info in place on the caller's thread, and the
        // worker now shares that same object.
        SaveRequest saveRequest = new SaveRequest();
        saveRequest.info = info;
        saveRequest.data = previewData;
        saveRequest.callback = callback;
        saveRequest.reuseData = reuseDisplayData;
        saveRequest.needOrgPreview = needOrgPreview;
        try {
            // Blocks while 100 requests are waiting; if interrupted, the request is dropped after
            // logging.
            mQueue.put(saveRequest); // put in queue
        } catch (InterruptedException e) {
            GLogger.e(TAG, e);
        }
    }

    public void setListener(IPreviewMaker listener) {
        mListener = listener;
    }

    @Override
    public void reloadResources() {
        needReloadSources = true;
    }

    private static class SaveRequest {
        private PictureInfo info = null;
        private byte[] data = null;
        private IPreviewCallback callback = null;
        private boolean reuseData = false;
        private boolean needOrgPreview = false;
    }

    private ArrayBlockingQueue<SaveRequest> mQueue = null;

    @Override
    public void run() {
        // Continues until stop is set and the queue is empty, so requests queued before finish are
        // still rendered.
        while (!mStop.get() || mQueue.size() > 0) {
            try {
                GLogger.i("makePreview", "Start deal preview picture! Queue size:" + mQueue.size());
                deal(mQueue.take());
                GLogger.i("makePreview", "End deal preview picture!");
                // Checked after each request, so the listener fires right after the last queued
                // request is dealt with.
                if (mStop.get() && mQueue.size() == 0) {
                    GLogger.i("makePreview", "Stop preview! Queue size:" + mQueue.size());
                    if (mListener != null) {
                        mListener.onAllPreviewMaked();
                    }
                    break;
                }
            } catch (final InterruptedException ex) {
                // An interrupt is logged and the loop goes back to take, so interrupting alone
                // does not end the worker.
                GLogger.e(TAG, ex);
            }
        }

        // Drop any leftover requests, then tear down the SDK on this same thread.
        mQueue.clear();
        // release GL context
        if (sdk != null) {
            GPUImageSdkFactory.unregisterSDK(this);
            sdk.destroySDK();
            sdk = null;
        }
        gpuNormalPreviewMethod = null;
        gpuScenePreviewMethod = null;
    }

    public interface IPreviewMaker {
        public void onAllPreviewMaked();
    }
}
