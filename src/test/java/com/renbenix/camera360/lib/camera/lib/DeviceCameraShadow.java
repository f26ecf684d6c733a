package com.renbenix.camera360.lib.camera.lib;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone's camera under Robolectric: Robolectric's ShadowCamera with a back camera (id 0, with
 * flash) and a front one (id 1), both with a 30-step zoom and ISO, white balance, exposure and
 * sharpness choices, that, as a camera does, answers on the main
 * looper: autoFocus reports that the lens focused, and takePicture with a postview callback (the
 * form the app calls) delivers the shutter and then a real JPEG of the set picture size.
 */
@Implements(Camera.class)
public class DeviceCameraShadow extends ShadowCamera {

    @RealObject
    private Camera mCamera;

    @Implementation
    protected static int getNumberOfCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        }
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        getNumberOfCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        addCameraInfo(id, info);
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        if (p.get("zoom-supported") == null) {
            StringBuilder ratios = new StringBuilder("100");
            for (int i = 1; i <= 30; i++) {
                ratios.append(',').append(100 + i * 10);
            }
            p.set("zoom-supported", "true");
            p.set("max-zoom", "30");
            p.set("zoom", "0");
            p.set("zoom-ratios", ratios.toString());
            p.set("iso-values", "auto,100,200,400,800");
            p.set("iso", "auto");
            p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            p.set("whitebalance", "auto");
            p.set("max-exposure-compensation", "2");
            p.set("min-exposure-compensation", "-2");
            p.set("exposure-compensation-step", "1");
            p.set("exposure-compensation", "0");
            p.set("sharpness-max", "6");
            p.set("sharpness-min", "0");
            p.set("sharpness", "3");
            if (getLastOpenedCameraId() == 0) {
                p.set("flash-mode-values", "auto,on,off,torch");
                p.set("flash-mode", "auto");
            }
        }
        return p;
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, mCamera);
                }
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final Camera.Size size = getParameters().getPictureSize();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(jpeg(size.width, size.height), mCamera);
                }
            }
        });
    }

    /** A JPEG of that size: a grey scene with a lighter band, so that it is not one flat colour. */
    static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
