package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

import javax.imageio.ImageIO;

/**
 * The phone's camera under Robolectric: Robolectric's ShadowCamera with a back camera (id 0, with
 * flash) and a front one (id 1), both with a 30-step zoom and ISO, white balance, exposure and
 * sharpness choices, that, as a camera does, answers on the main
 * looper: autoFocus reports that the lens focused, and takePicture with a postview callback (the
 * form the app calls) delivers the shutter and then a real JPEG (with Exif) of the set picture
 * size; it takes pictures while video records (video snapshot). While the
 * preview runs, its preview callback (one-shot, with buffers, or plain) gets an NV21 frame of the
 * preview size 30 times a second, as long as it is set (with buffers: while a buffer is queued).
 * Both show what the lens sees: the picture file that the system property camera.view names
 * (fitted in the middle of the view, white around it), else a grey scene with a lighter band;
 * like a sensor's image, it lies turned back by the camera's orientation.
 */
@Implements(Camera.class)
public class DeviceCameraShadow extends ShadowCamera {

    /** The system property naming the picture that the cameras see. */
    public static final String VIEW = "camera.view";

    private static final long FRAME_MS = 1000 / 30;

    /** The last preview frame made and what it was made of, as the same view gives the same frames. */
    private static String sFrameKey;
    private static byte[] sFrame;

    @RealObject
    private Camera mCamera;

    private Camera.PreviewCallback mPreviewCallback;
    private boolean mOneShot;
    private boolean mWithBuffer;
    private final ArrayDeque<byte[]> mBuffers = new ArrayDeque<byte[]>();
    private boolean mFramePending;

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

    /** Turns the preview on the display; the sensor keeps its orientation (Robolectric's would take this one). */
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        Camera.CameraInfo sensor = new Camera.CameraInfo();
        getCameraInfo(getLastOpenedCameraId(), sensor);
        super.setDisplayOrientation(degrees);
        addCameraInfo(getLastOpenedCameraId(), sensor);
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
            p.set("video-snapshot-supported", "true");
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

    @Implementation
    protected void startPreview() {
        super.startPreview();
        nextFrame();
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        setCallback(cb, false, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        setCallback(cb, true, false);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        setCallback(cb, false, true);
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        mBuffers.add(buffer);
        nextFrame();
    }

    private void setCallback(Camera.PreviewCallback cb, boolean oneShot, boolean withBuffer) {
        mPreviewCallback = cb;
        mOneShot = oneShot;
        mWithBuffer = withBuffer;
        if (cb == null) {
            mBuffers.clear();
        }
        nextFrame();
    }

    /** The next frame comes a frame time from now. */
    private void nextFrame() {
        if (mFramePending) {
            return;
        }
        mFramePending = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mFramePending = false;
                deliverFrame();
            }
        }, FRAME_MS);
    }

    private void deliverFrame() {
        Camera.PreviewCallback cb = mPreviewCallback;
        if (cb == null || !isPreviewing() || isReleased() || (mWithBuffer && mBuffers.isEmpty())) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = frame(size.width, size.height);
        byte[] data;
        if (mWithBuffer) {
            // the frame goes into the queued buffer; one too small for it is dropped, as the platform does
            data = mBuffers.poll();
            if (data.length < frame.length) {
                nextFrame();
                return;
            }
            System.arraycopy(frame, 0, data, 0, frame.length);
        } else {
            data = frame.clone();
            if (mOneShot) {
                mPreviewCallback = null;
            }
        }
        cb.onPreviewFrame(data, mCamera);
        nextFrame();
    }

    /** An NV21 frame of the view of that size (a plane of luma, then V and U for each 2x2 block). */
    private static byte[] frame(int width, int height) {
        String path = System.getProperty(VIEW, "");
        File file = new File(path);
        String key = path + ':' + file.lastModified() + ':' + file.length() + ':' + getLastOpenedCameraId() + ':' + width + 'x' + height;
        if (!key.equals(sFrameKey)) {
            int[] rgb = view(width, height).getRGB(0, 0, width, height, null, 0, width);
            byte[] nv21 = new byte[width * height * 3 / 2];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = rgb[y * width + x];
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((y & 1) == 0 && (x & 1) == 0) {
                        int uv = width * height + (y / 2) * width + x;
                        nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
            sFrameKey = key;
            sFrame = nv21;
        }
        return sFrame;
    }

    /** A JPEG of the view of that size. */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(view(width, height), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // an Exif segment (orientation 1) after the start marker, as a camera's JPEGs carry
        byte[] plain = out.toByteArray();
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0};
        byte[] jpeg = new byte[plain.length + app1.length];
        System.arraycopy(plain, 0, jpeg, 0, 2);
        System.arraycopy(app1, 0, jpeg, 2, app1.length);
        System.arraycopy(plain, 2, jpeg, 2 + app1.length, plain.length - 2);
        return jpeg;
    }

    /**
     * What the open camera's sensor sees, at that size: the picture that camera.view names, upright
     * in the middle of the view and turned back by the camera's orientation (the angle that its
     * image is turned clockwise to stand upright), white around it; without one, a grey scene with
     * a lighter band, so that it is not one flat colour.
     */
    private static BufferedImage view(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        String path = System.getProperty(VIEW, "");
        if (path.isEmpty()) {
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, height / 3, width, height / 3);
        } else {
            BufferedImage picture;
            try {
                picture = ImageIO.read(new File(path));
            } catch (IOException e) {
                throw new IllegalStateException(VIEW + ": " + path, e);
            }
            if (picture == null) {
                throw new IllegalStateException(VIEW + ": " + path + " is no picture");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            getCameraInfo(getLastOpenedCameraId(), info);
            boolean across = info.orientation % 180 != 0;
            int uprightWidth = across ? height : width;
            int uprightHeight = across ? width : height;
            double scale = Math.min((double) uprightWidth / picture.getWidth(), (double) uprightHeight / picture.getHeight());
            int w = (int) Math.round(picture.getWidth() * scale);
            int h = (int) Math.round(picture.getHeight() * scale);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.translate(width / 2.0, height / 2.0);
            g.rotate(-Math.toRadians(info.orientation));
            g.drawImage(picture, -w / 2, -h / 2, w, h, null);
        }
        g.dispose();
        return image;
    }
}
