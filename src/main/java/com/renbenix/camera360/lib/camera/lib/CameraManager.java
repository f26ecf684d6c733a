/*
 * Keeps one process-wide holder for a single open android.hardware.Camera. At class load it reads
 * every camera's CameraInfo and records the lowest-numbered back-facing and front-facing ids.
 * openCamera reuses the open device when the same id is asked for again, reconnecting it and
 * restoring its cached parameters; otherwise it releases the device and opens the requested id,
 * wrapping it in a CameraProxy tagged with its facing. releaseCamera closes at once, or, inside a
 * window started by keep(), posts a message to a main-looper Handler that closes it when the
 * window ends.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.CameraHardwareException;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

/**
 * 摄像机管理者
 */
public class CameraManager {
    /**
     * Created eagerly, so the constructor's camera enumeration runs on the first use of this
     * class, and a failure there surfaces from class initialisation.
     */
    private static CameraManager CAMERA_MANAGER = new CameraManager();
    /**
     * After a successful open, mCameraDevice wraps the same Camera held in mCamera;
     * forceReleaseCamera clears both together.
     */
    private CameraProxy mCameraDevice = null;
    private Camera mCamera = null;

    public static CameraManager instance() {
        return CAMERA_MANAGER;
    }

    /**
     * 当前的摄像机数量
     */
    private int mNumberOfCameras = -1;
    /**
     * Indexed by camera id, from 0 to mNumberOfCameras - 1; filled once in the constructor.
     */
    private Camera.CameraInfo[] mInfos = null;
    /**
     * Read right after opening and written back when openCamera reconnects to the same id; set to
     * null by forceReleaseCamera.
     */
    private Camera.Parameters mCacheParameters;

    public int getCameraCount() {
        return mNumberOfCameras;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return mInfos;
    }


    /**
     * 后置摄像头id 如果没用就是-1
     */
    private int mBackCameraId = -1;
    /**
     * 前置摄像头id 如果没用就是-1
     */
    private int mFrontCameraId = -1;

    /**
     * 获取后置摄像头id
     */
    public int getBackCameraId() {
        return mBackCameraId;
    }

    /**
     * 获取前置摄像头id
     */
    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    /**
     * Id of the camera currently open, or -1 while opening or after an open fails.
     */
    private int mCurCameraId = -1;

    public int getCurCameraId() {
        return mCurCameraId;
    }


    /**
     * 切换摄像头Id
     *
     * @param curCameraId
     * @return 切换后的摄像头设备的id
     */
    public int switchCamera(int curCameraId) {
        // Only maps ids and opens nothing. With back 0 and front 1: switchCamera(0) gives 1 and
        // switchCamera(1) gives 0. With no front camera, switchCamera(0) gives -1.
        if (mBackCameraId == curCameraId) {
            //后置切换为前置
            return mFrontCameraId;
        } else if (mFrontCameraId == curCameraId) {
            //前置切换为后置
            return mBackCameraId;
        }

        // Any id that is neither recorded id, including -1, falls back to the back camera id.
        return mBackCameraId;
    }

    /**
     * 是否是前置摄像头(id)
     */
    public boolean isFrontCamera(int cameraId) {
        // Ids outside the info array, including the -1 "none" value, count as not front-facing.
        if (cameraId < 0 || cameraId > mInfos.length - 1) {
            return false;
        }

        Camera.CameraInfo info = mInfos[cameraId];
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 是否是前置摄像头
     */
    public boolean isFrontCamera() {
        return isFrontCamera(mCurCameraId);
    }

    private CameraManager() {
        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfos = new Camera.CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mInfos.length; i++) {
            mInfos[i] = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, mInfos[i]);
            } catch (Exception e) {
                // A failure reading any one camera's info aborts construction; the message carries
                // the camera count and the failing id.
                throw new RuntimeException("Camera Number:" + mNumberOfCameras + "/Camera id:" + i);
            }
        }

        //为后置摄像头Id和前置摄像头id赋值
        for (int i = 0; i < mNumberOfCameras; i++) {
            // The == -1 guards keep the first match of each facing. For example, facings [back,
            // front, back] give back id 0 and front id 1.
            if (mBackCameraId == -1 && mInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Log.i("CameraManager", "Set back camera id:" + i);
                mBackCameraId = i;
            } else if (mFrontCameraId == -1 && mInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.i("CameraManager", "Set front camera id:" + i);
                mFrontCameraId = i;
            }
        }
    }

    private static final int RELEASE_CAMERA = 0x1;
    /**
     * Wall-clock time in milliseconds before which releaseCamera defers closing; 0 means close at
     * once.
     */
    private long mKeepBeforeTime = 0;
    /**
     * Bound to the main looper, so a deferred release always runs on the main thread, whichever
     * thread called releaseCamera.
     */
    private final Handler mHandler = new MyHandler(Looper.getMainLooper());

    private class MyHandler extends Handler {
        MyHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case RELEASE_CAMERA:
                    forceReleaseCamera();
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public CameraProxy openCamera(int cameraId) throws CameraHardwareException {
        // Cancels the keep window and any scheduled close, so a pending release cannot close the
        // device this call returns.
        mKeepBeforeTime = 0;
        mHandler.removeMessages(RELEASE_CAMERA);
        // Asking for a different id closes the current device first; asking for the same id keeps
        // it.
        if (mCameraDevice != null && mCurCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCurCameraId = -1;
        }
        // The same device is still open: it is reconnected and the cached parameters are
        // re-applied. On IOException, forceReleaseCamera nulls mCameraDevice, so the next block
        // opens a fresh camera.
        if (mCameraDevice != null) {
            try {
                mCamera.reconnect();
                mCamera.setParameters(mCacheParameters);
            } catch (IOException e) {
                forceReleaseCamera();
            }
        }
        if (mCameraDevice == null) {
            mCurCameraId = -1;
            try {
                // Without id-based open, the default camera is opened whatever cameraId is.
                if (ApiHelper.AFTER_GINGERBREAD) {
                    mCamera = Camera.open(cameraId);
                } else {
                    mCamera = Camera.open();
                }

                // A null camera is turned into a RuntimeException, so it takes the same cleanup
                // path as an open failure.
                if (mCamera == null) {
                    throw new RuntimeException("Camera is NULL, Camera ID is " + cameraId);
                }

                 mCacheParameters = mCamera.getParameters();
                mCurCameraId = cameraId;

            } catch (RuntimeException e) {
                // Any runtime failure in open or getParameters releases whatever mCamera holds and
                // rethrows it as CameraHardwareException, leaving mCurCameraId at -1.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                throw new CameraHardwareException(e);
            }
            mCameraDevice = new CameraProxy(mCamera);
            // Facing is set only when the id matches a recorded back or front id; otherwise it
            // stays at the int default 0.
            if (mBackCameraId == cameraId) {
                mCameraDevice.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            if (mFrontCameraId == cameraId) {
                mCameraDevice.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }

        return mCameraDevice;
    }

    /**
     * 延长关闭相机的时间
     */
    public void keep() {
        // Starts a 3000 ms window. For example, keep() at t=10000 followed by releaseCamera() at
        // t=11000 schedules the close 2000 ms later.
        mKeepBeforeTime = System.currentTimeMillis() + 3000;
    }

    /**
     * Closes immediately, clearing the keep window and any pending delayed close. It does nothing
     * to the device if none is open.
     */
    public void forceReleaseCamera() {
        mKeepBeforeTime = 0;
        mHandler.removeMessages(RELEASE_CAMERA);
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCacheParameters = null;
            mCameraDevice = null;
            mCamera = null;
        }
    }

    public void releaseCamera() {
        final long now = System.currentTimeMillis();
        if (now < mKeepBeforeTime) {
            // Defers the close until the keep window ends; a later openCamera removes this
            // message.
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
        } else {
            forceReleaseCamera();
        }
    }

    /**
     * 获取相机代理
     */
    public CameraProxy getCamera() {
        return mCameraDevice;
    }

    /**
     * The raw Camera wrapped by the proxy, for calls the proxy does not expose.
     */
    public Camera getRealCameraInstance() {
        return mCamera;
    }

    public static enum CameraState {
        CAMERA_STOPPED, PREVIEW_STOPPED, IDLE,
        SNAP_IN_PROGRESS
    }

    /**
     * A thin wrapper over one Camera. Some calls check for null first; others call straight
     * through. Only the enclosing CameraManager can close it, because release is private.
     */
    public static class CameraProxy {
        private Camera mCamera = null;
        /**
         * Set by openCamera from the recorded back and front ids.
         */
        private int facing;

        public void setFacing(int facing) {
            this.facing = facing;
        }

        public int getFacing() {
            return facing;
        }

        public CameraProxy(Camera realCamera) {
            mCamera = realCamera;
        }

        private void release() {
            if (mCamera != null) {
                mCamera.release();
            }
        }

        /**
         * Camera.unlock lets another process, such as MediaRecorder, use the camera; lock takes it
         * back.
         */
        public void lockCamera(boolean isLock) {
            GLogger.i("CameraManager", "lockCamera isLock " + isLock + "mCamera=" + mCamera);
            if (mCamera != null) {
                if (isLock) {
                    mCamera.lock();
                } else {
                    mCamera.unlock();
                }
            }
        }

        public void startSmoothZoom(int value) {
            mCamera.startSmoothZoom(value);
        }

        public void startPreview() {
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }

        public void stopPreview() {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

        /**
         * Only the next preview frame is delivered to cb; after that the callback is cleared.
         */
        public void setOneShotPreviewCallBack(final Camera.PreviewCallback cb) {
            GLogger.i("CameraManager", "setPreviewCallBack");
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(cb);
            }
        }

        public void setPreviewCallBack(final Camera.PreviewCallback cb) {
            GLogger.i("CameraManager", "setPreviewCallBack");
            if (mCamera != null) {
                mCamera.setPreviewCallback(cb);
            }
        }

        /**
         * Frames are delivered only into buffers queued through addCallbackBuffer.
         */
        public void setPreviewCallbackWithBuffer(final Camera.PreviewCallback cb) {
            if (mCamera != null) {
                mCamera.setPreviewCallbackWithBuffer(cb);
            }
        }

        public void addCallbackBuffer(final byte[] bytes) {
            if (mCamera != null) {
                mCamera.addCallbackBuffer(bytes);
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setPreviewTexture(SurfaceTexture texture) throws IOException {
            mCamera.setPreviewTexture(texture);
        }

        public void setPreviewDisplay(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(final Camera.Parameters parameters) {
            mCamera.setParameters(parameters);
        }

        public void setDisplayOrientation(int displayOri) {
            // On this device flag, any requested orientation is replaced by 180.
            if (GAdapter.IS_MEIZU_M9) {
                displayOri = 180;
            }
            mCamera.setDisplayOrientation(displayOri);
        }

        public void autoFocus(Camera.AutoFocusCallback cb) {
            if (mCamera != null) {
                mCamera.autoFocus(cb);
            }
        }

        public void cancelAutoFocus() {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
            }
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Clears the repeating preview callback before capture, so preview frames stop
            // reaching it during the shot.
            mCamera.setPreviewCallback(null);
            mCamera.takePicture(shutter, raw, postview, jpeg);
        }

    }

}
