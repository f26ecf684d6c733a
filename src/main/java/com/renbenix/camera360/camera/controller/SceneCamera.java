/*
 * Runs the scene shooting mode: when live rendering is off, camera preview frames go to a
 * background thread that builds scene-composited pixels and posts them to a main-thread Handler,
 * which draws them on the scene view. When rendering is on, no thread runs, and scene changes are
 * saved to the settings and applied as an effect on the live preview model instead. onStart and
 * onResume start the thread. onPreviewFrame hands frames to it through setData. onPause and onStop
 * set mStop, wake the thread so it exits, and clear the field. The lifecycle methods and the
 * thread share mStop, the volatile thread reference and a frame queue that holds at most one
 * frame.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.HideSceneSelectEvent;
import com.renbenix.camera360.camera.event.ShowSceneSelectEvent;
import com.renbenix.camera360.camera.model.AbsLivePreviewModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SceneCameraModel;
import com.renbenix.camera360.camera.view.CameraSceneView;
import com.renbenix.camera360.lib.camera.lib.CameraManager.CameraState;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.scenetemplate.SceneTemplate;
import com.renbenix.camera360.scenetemplate.SceneTemplateInstall;
import com.renbenix.camera360.scenetemplate.SceneTemplateUtil;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import mineRio.Android.Camera360.R;

public class SceneCamera extends ModeCameraController {

    /**
     * Message code for a finished frame: arg1 and arg2 carry width and height, and obj carries the
     * int[] pixels.
     */
    private static final int MSG_SHOW_SCENE_FRAME = 11;
    private static final String TAG = SceneCamera.class.getName();
    private CameraSceneView mCameraSceneView;
    private PGCameraFragment mPgCameraFragment = null;
    private SceneCameraModel mSceneCameraModel;
    /**
     * Volatile because the run loop reads it to notice that it has been replaced
     * (mScenePreviewThread != this), while the lifecycle methods write it.
     */
    private volatile HandleScenePreviewThread mScenePreviewThread;
    /**
     * Set true on pause or stop and false whenever a new preview thread starts; the run loop, the
     * frame listener and the Handler all check it.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so frames are drawn there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SHOW_SCENE_FRAME:
                    // Drops messages posted after stop: removeMessages only clears those pending
                    // at that moment, and the listener may still post afterwards.
                    if (!mStop.get()) {
                        mCameraSceneView.setPreviewSize(msg.arg1, msg.arg2);
                        mCameraSceneView.setPreviewData((int[]) msg.obj);
                        mCameraSceneView.invalidate();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public SceneCamera(ModeCameraModel modelCamera) {
        super(modelCamera);
        // The model must be a SceneCameraModel, or this cast throws ClassCastException.
        mSceneCameraModel = (SceneCameraModel) modelCamera;
    }

    /**
     * Installs the default scene templates when fewer than three of them are present
     * in the local template directory.
     *
     * @param context,used to show the progress dialog while installing
     * @param callback,called when the installation task has finished
     * @return true if the installation was started
     */
    public static boolean initDefaultScene(final Context context, final ISceneInitCallback callback) {
        // Counts files in the template directory whose names contain the default template id.
        int defalutSceneCount = 0;
        final File file = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH);
        if (!file.exists()) {
            // A missing directory is created and the count stays 0, so the installation proceeds.
            file.mkdir();
        } else {
            String[] filter = file.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {

                    return filename.contains("20121218145945");
                }
            });
            defalutSceneCount = filter.length;
        }

        // With three or more matching files the defaults count as installed: no dialog or task is
        // created, so the callback is never invoked and false is returned.
        if (defalutSceneCount >= 3) {
            return false;
        }

        final BSProgressDialog progressDialog = BSDialogUtils.showProgressDialog(context, R.string.mode_picker_init_scene, true, 0);
        final AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                SceneTemplateInstall.installDefSceneTemplate();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                progressDialog.dismiss();
                callback.onSceneInitFinish();
            }
        };

        // Cancelling the progress dialog cancels the install task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });

        // Each call gets its own single-thread executor; shutdown after submission still lets the
        // queued task run, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor);
        executor.shutdown();
        return true;
    }

    /**
     * In the idle state hides the composition lines and resets the zoom.
     */
    private void updateSceneCameraUI() {
        CameraState state = mSceneCameraModel.getCameraBase().getCameraState();
        GLogger.i(TAG, "updateSceneCameraUI state =" + state);
        // Composition lines and the zoom reset apply only when the camera is idle.
        if (state.equals(CameraState.IDLE)) {
            if(mHolder.mCompositionView!=null){
            	mHolder.mCompositionView.setVisibility(View.GONE);
            }
            updateZoomValue();
        }
    }

    /**
     * just used to reset the zoomvalue(seekbar and textvalue) and apply it to the camera.
     */
    private void updateZoomValue() {
        CameraSettingModel.instance().resetZoomValue();
        mHolder.mZoomAndAdvanceControlBar.getZoomControlBarView().setZoomIndex(0);
        mPgCameraFragment.setCameraParametersWhenIdle(2);
    }

    @Override
    public void onModeFunctionClick() {
        PGEventBus.getInstance().post(new ShowSceneSelectEvent(false));
    }

    @Override
    public void onPause() {
        // In render mode this returns before any cleanup, including super.onPause().
        boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (renderEnable) {
            return;
        }

        // Lock on the controller, the same lock onResume takes with SceneCamera.this.
        synchronized (this) {
            GLogger.i(TAG, "onReleaseCamera mScenePreviewThread" + mScenePreviewThread);
            if (null != mScenePreviewThread) {
                // Pending frames are cleared, the flag is set, and the thread is woken so its loop
                // sees mStop and exits. Clearing the field makes the next start create a fresh
                // thread.
                this.mHandler.removeMessages(MSG_SHOW_SCENE_FRAME);
                mStop.set(true);
                mScenePreviewThread.clearThreadResource();
                mScenePreviewThread = null;
            }
        }

        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera, boolean fool) {
        // Frames arriving after onStop, when the model is null, or after the camera has stopped
        // are ignored.
        if (mSceneCameraModel == null || null == mSceneCameraModel.getCameraBase()
                || mSceneCameraModel.getCameraBase().getCameraState() == CameraState.CAMERA_STOPPED) {
            return;
        }

        // fool true sends the frame down the base-class path; otherwise it is queued for the scene
        // thread, if one exists.
        if (fool) {
            super.onPreviewFrame(data, camera, fool);
        } else {
            if (mScenePreviewThread != null) {
                mScenePreviewThread.setData(data, camera);
            }
        }

    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume");
        super.onResume();

        // When initDefaultScene starts an installation, the thread is started from the callback
        // after installation instead of below.
        boolean needInit = initDefaultScene(mCameraSceneView.getContext(), new ISceneInitCallback() {
            @Override
            public void onSceneInitFinish() {
                synchronized (this) {
                    // After installation, the default template image, its parameters and the child
                    // id "default" become the current scene.
                    mSceneCameraModel.setScenePath(SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator + "20121218145945.png");
                    mSceneCameraModel.setSceneParam("type=0;cutscale=512:371;cutdirect=5;pos=126,40,634,40,634,409,125,409;effect=sketch_class,4;rotate=1");
                    mSceneCameraModel.setSceneTemplateChildId("default");

                    boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
                    if (renderEnable) {
                        return;
                    }

                    if (mScenePreviewThread == null) {
                        // Camera id 1 is treated as the front camera when adjusting scene
                        // parameters.
                        boolean frontCamera = CameraSettingModel.instance().getCameraId() == 1;
                        String s = mSceneCameraModel.getSceneParam();
                        mSceneCameraModel.resetSceneParam(frontCamera, s);
                        mScenePreviewThread = new HandleScenePreviewThread();
                        mScenePreviewThread.setName("ScenePreviewThread");
                        mScenePreviewThread.start();
                        mStop.set(false);
                    }
                }
            }
        });

        // The installation callback will start the thread, so nothing more is done here.
        if (needInit) {
            return;
        }
        synchronized (SceneCamera.this) {
            boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
            if (renderEnable) {
                return;
            }

            // A thread already running is kept; otherwise a new one starts with mStop cleared.
            if (mScenePreviewThread == null) {
                mStop.set(false);
                mScenePreviewThread = new HandleScenePreviewThread();
                mScenePreviewThread.setName("ScenePreviewThread");
                mScenePreviewThread.start();
            }
        }
    }

    @Override
    public void onSceneTypeChange(SceneTemplate sceneTemplate) {
        // Without rendering, the model updates the scene from the template's child id and its png
        // and xml files.
        boolean rendEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (!rendEnable) {
            mSceneCameraModel.updateScene(sceneTemplate.getChildId(), sceneTemplate.getScenePngFile(), sceneTemplate.getSceneXmlFile());
            return;
        }

        String sceneTmplPath = sceneTemplate.getScenePngFile();
        String sceneParam = mSceneCameraModel.parseSceneParam(sceneTemplate.getSceneXmlFile());

        CameraBusinessSettingModel.instance().setLastSceneTemplatePath(sceneTmplPath);
        CameraBusinessSettingModel.instance().setLastSceneTemplateParam(sceneParam);
        // A null child id is saved as "0".
        CameraBusinessSettingModel.instance().setLastSceneTamplateId(sceneTemplate.getChildId() != null ? sceneTemplate.getChildId() : "0");

        // The preview model must be an AbsLivePreviewModel in render mode; the template image and
        // parsed parameters are applied to it as the effect.
        AbsLivePreviewModel previewModel = (AbsLivePreviewModel) mSceneCameraModel.getCameraBase().getPreviewModel();
        previewModel.setEffect(sceneTmplPath, sceneParam);
        mSceneCameraModel.setSceneParam(sceneParam);
        mSceneCameraModel.setScenePath(sceneTmplPath);
        mSceneCameraModel.setSceneTemplateChildId(sceneTemplate.getChildId());
    }

    @Override
    public void onShutter() {
        PGEventBus.getInstance().post(new HideSceneSelectEvent());
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment pgCameraFragment) {
        GLogger.i(TAG, "onStart");
        mHolder = holder;
        mPgCameraFragment = pgCameraFragment;

        // The scene view is visible only when rendering is off, since only then does the thread
        // feed it frames.
        mCameraSceneView = (CameraSceneView) this.mHolder.root.findViewById(R.id.camera_scene_view);
        boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (!renderEnable) {
            mCameraSceneView.setVisibility(View.VISIBLE);
        }
        if (!renderEnable && mScenePreviewThread == null) {
            mScenePreviewThread = new HandleScenePreviewThread();
            mScenePreviewThread.setName("ScenePreviewThread");
            mScenePreviewThread.start();
            mStop.set(false);
        }

        if (!renderEnable) {
            boolean frontCamera = CameraSettingModel.instance().getCameraId() == 1;
            String s = mSceneCameraModel.getSceneParam();
            mSceneCameraModel.resetSceneParam(frontCamera, s);
        }

        mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_scene_select);
        updateSceneCameraUI();
    }

    @Override
    public void onStartPreview() {
        GLogger.i(TAG, "onStartPreview");
        super.onStartPreview();

        // 1.3333334 is 4/3, which sets a 4:3 preview scale.
        mHolder.cameraLayout.setPreviewScale(1.3333334F);
        updateSceneCameraUI();
    }

    @Override
    public void onStop() {
        GLogger.i(TAG, "onStop");
        // Later frames are ignored through the null-model check in onPreviewFrame.
        mPgCameraFragment = null;
        PGEventBus.getInstance().post(new HideSceneSelectEvent());
        CameraBusinessSettingModel mInstance = CameraBusinessSettingModel.instance();
        boolean renderEnable = mInstance.isRenderEnable();
        if (!renderEnable) {
            // Same teardown order as onPause: clear pending messages, set stop, wake the thread,
            // drop the reference.
            if (mScenePreviewThread != null) {
                this.mHandler.removeMessages(MSG_SHOW_SCENE_FRAME);
                mStop.set(true);
                mScenePreviewThread.clearThreadResource();
                mScenePreviewThread = null;
            }
        }

        mCameraSceneView.setVisibility(View.GONE);

        mSceneCameraModel = null;
        mCameraSceneView = null;
        // Composition lines hidden in scene mode reappear if the user setting enables them.
        if(mInstance.getCompositionLineState()){
        	if(mHolder.mCompositionView!=null){
        		mHolder.mCompositionView.setVisibility(View.VISIBLE);
        	}
        }
        super.onStop();
    }

    @Override
    public void onSwitchCamera(boolean front) {
        // Parameters are refreshed for the new camera facing before the render check, so this
        // happens in both modes.
        mSceneCameraModel.refreshSceneParam(front);
        boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (renderEnable) {
            return;
        }

        if (mScenePreviewThread == null) {
            mScenePreviewThread = new HandleScenePreviewThread();
            mScenePreviewThread.setName("ScenePreviewThread");
            mScenePreviewThread.start();

            mStop.set(false);
        }
    }

    @Override
    public void preStartPreview() {
        super.preStartPreview();
        // The last saved parameters are restored; in non-render mode they are then adjusted for
        // the current camera facing.
        mSceneCameraModel.setSceneParam(CameraBusinessSettingModel.instance().getLastSceneTemplateParam());
        boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (!renderEnable) {
            boolean frontCamera = CameraSettingModel.instance().getCameraId() == 1;
            String s = mSceneCameraModel.getSceneParam();
            mSceneCameraModel.resetSceneParam(frontCamera, s);
            mCameraSceneView.setVisibility(View.VISIBLE);
        } else {
            mCameraSceneView.setVisibility(View.GONE);
        }

        // The saved template path and child id are restored in both modes.
        mSceneCameraModel.setScenePath(CameraBusinessSettingModel.instance().getLastSceneTemplatePath());
        mSceneCameraModel.setSceneTemplateChildId(CameraBusinessSettingModel.instance().getLastSceneTemplateId());
    }

    /**
     * Called by initDefaultScene after the install task's onPostExecute.
     */
    public interface ISceneInitCallback {
        public void onSceneInitFinish();
    }

    /**
     * Holds one preview buffer with the scene preview size read when it was queued.
     */
    static class SceneFrame {
        protected byte[] data;
        protected int height;
        protected int width;
    }

    private class HandleScenePreviewThread extends Thread {

        private Camera mCamera;
        /**
         * Holds at most one frame, because setData clears the queue before adding, so the newest
         * frame always wins.
         */
        private BlockingQueue<SceneFrame> mPictureDataQueue = new LinkedBlockingQueue<SceneFrame>();

        public HandleScenePreviewThread() {
            this.setPriority(Thread.MAX_PRIORITY);
        }

        /**
         * This only wakes the thread; the caller must first set mStop or replace
         * mScenePreviewThread, or the loop simply waits again.
         */
        public void clearThreadResource() {
            GLogger.i(TAG, "clearThreadResource");
            synchronized (this) {
                notifyAll();
            }
        }

        public void run() {
            while (true) {
                synchronized (this) {
                    try {
                        // The thread exits when stopped or replaced by a newer thread, clearing
                        // its queue and camera reference.
                        if (mStop.get() || mScenePreviewThread != this) {
                            GLogger.i(TAG, "stop scene thread");
                            mPictureDataQueue.clear();

                            mPictureDataQueue = null;
                            mCamera = null;
                            return;
                        }

                        // Waits only when the queue is empty. wait() releases this monitor so
                        // setData can enter; any exception, including an interrupt, is swallowed
                        // and the loop re-checks.
                        if (mPictureDataQueue.size() == 0) {
                            wait();
                        }
                    } catch (Exception e) {
                    }

                    // After a stop, continue returns to the top, where the exit branch runs.
                    if (mStop.get()) {
                        GLogger.i(TAG, "will stop the scene thread");
                        continue;
                    }

                    SceneFrame frame = mPictureDataQueue.poll();
                    if (null != frame) {
                        // makeSceneFrame is called while this monitor is held, so setData from the
                        // preview callback blocks until the call returns.
                        mSceneCameraModel.makeSceneFrame(frame.data, frame.width, frame.height, mCamera, new SceneCameraModel.OnScenePreviewFrameMakedListener() {
                            @Override
                            public void onScenePreviewMaked(int[] previewData, int previewWidth, int previewHeight) {
                                // Stop is checked again because it may have been set while the
                                // frame was being processed.
                                if (mStop.get()) {
                                    return;
                                }

                                Message msg = new Message();
                                msg.obj = previewData;
                                msg.arg1 = previewWidth;
                                msg.arg2 = previewHeight;
                                msg.what = MSG_SHOW_SCENE_FRAME;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                }
            }
        }

        public void setData(byte[] data, Camera camera) {
            synchronized (this) {
                // Any older frame not yet processed is discarded.
                mPictureDataQueue.clear();

                SceneFrame frame = new SceneFrame();
                frame.width = mSceneCameraModel.getScenePreviewWidth();
                frame.height = mSceneCameraModel.getScenePreviewHeight();
                // With a zero width or height, the frame is logged and not queued. Because the
                // queue was already cleared, nothing is processed until the model reports a size;
                // for example, width 0 and height 480 leave the queue empty and wake no one.
                if (frame.width == 0 || frame.height == 0) {
                    GLogger.e(TAG, "frame.width:" + frame.width + "/frame.height = "
                            + frame.height);
                    return;
                }
                frame.data = data;
                mPictureDataQueue.add(frame);

                // When stopped, the frame stays queued but the thread is not woken; the run loop
                // clears the queue when it exits.
                if (!mStop.get()) {
                    mCamera = camera;
                    notifyAll();
                }
            }
        }

    }
}
