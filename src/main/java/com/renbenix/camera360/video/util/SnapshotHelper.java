/*
 * Takes a still from the open camera during recording by one of two routes, chosen on each call
 * from the video settings. Both routes end in deliver, so a result reaches the callback on the
 * activity's UI thread. takeSnapshot does nothing when no camera is open. The camera answers
 * later, so the activity is checked again at delivery time. The preview route converts the raw
 * frame with previewFrameToJpeg, which reads the preview format from the same settings model.
 */
package com.renbenix.camera360.video.util;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.video.settings.VideoSettingModel;

import java.io.ByteArrayOutputStream;

/**
 * A still taken while a video records: the camera's own video snapshot (takePicture) where the
 * device supports it, else the next preview frame as a JPEG. The result goes to the callback on
 * the activity's UI thread.
 */
public class SnapshotHelper {
    private static final String TAG = SnapshotHelper.class.getSimpleName();
    private static final int JPEG_QUALITY = 95;

    public interface SnapshotCallback {
        void onSnapshot(byte[] data, SizeInfo si);
    }

    private final SnapshotCallback mCallback;

    public SnapshotHelper(SnapshotCallback callback) {
        mCallback = callback;
    }

    public void takeSnapshot(final Activity activity) {
        CameraManager.CameraProxy camera = CameraManager.instance().getCamera();
        if (camera == null) {
            return;
        }
        // The route is decided per call, so a settings change takes effect on the next snapshot.
        if (VideoSettingModel.instance().isVideoSnapshotSupportedSysApi()) {
            camera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The reported size is the configured picture size, read from the camera
                    // parameters when the picture arrives.
                    Camera.Size size = camera.getParameters().getPictureSize();
                    deliver(activity, data, new SizeInfo(size.width, size.height));
                }
            });
        } else {
            // Only a single frame is received. A frame in a format other than NV21 or YUY2 gives
            // null, which deliver drops, so the callback is never told.
            camera.setOneShotPreviewCallBack(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    SizeInfo size = VideoSettingModel.instance().getPreviewSize();
                    deliver(activity, previewFrameToJpeg(data, size), size);
                }
            });
        }
    }

    /**
     * A NV21 or YUY2 preview frame compressed to a JPEG; null for other formats.
     */
    private static byte[] previewFrameToJpeg(byte[] frame, SizeInfo size) {
        int format = VideoSettingModel.instance().getPreviewFormat();
        if (frame == null || (format != ImageFormat.NV21 && format != ImageFormat.YUY2)) {
            GLogger.w(TAG, "preview format " + format + " can not be a snapshot");
            return null;
        }
        // Passing null strides lets YuvImage work out the row strides from the width and format.
        YuvImage image = new YuvImage(frame, format, size.getWidth(), size.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The crop rectangle covers the whole frame. A false return from compressToJpeg gives
        // null, which deliver then drops.
        if (!image.compressToJpeg(new Rect(0, 0, size.getWidth(), size.getHeight()), JPEG_QUALITY, out)) {
            return null;
        }
        return out.toByteArray();
    }

    private void deliver(Activity activity, final byte[] data, final SizeInfo size) {
        // mCallback is called below without a null check, so the constructor needs a non-null
        // callback.
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onSnapshot(data, size);
            }
        });
    }
}
