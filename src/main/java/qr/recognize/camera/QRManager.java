package qr.recognize.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

/**
 * Computes the QR scan area on screen and in preview frame coordinates, and builds
 * luminance sources from preview frames for decoding.
 * <p/>
 */
public final class QRManager {
    private static final String TAG = QRManager.class.getSimpleName();

    static final int SDK_INT;
    static {
        // Build.VERSION.SDK is a string. A value that won't parse is treated as a very new
        // platform (10000) rather than failing class loading.
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            // Just to be safe
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

    private final boolean useOneShotPreviewCallback;

    private Point screenResolution;
    /**
     * The rectangle to draw on screen in window coordinates.
     */
    private Rect framingRect;
    /**
     * The rectangle to scan in preview surface frame coordinates.
     */
    private Rect framingRectInPreview;

    private static QRManager cameraManager;

    private QRManager(Context context) {
        this.useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // The screen size is captured once, at construction. Both cached rects are derived from
        // it, so a later change in display size doesn't reach them.
        screenResolution = new Point(display.getWidth(), display.getHeight());
    }

    /**
     * Returns null until init has been called.
     */
    public static QRManager get() {
        return cameraManager;
    }

    /**
     * Only the first call builds the instance; contexts passed to later calls are ignored.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new QRManager(context);
        }
    }

    /**
     * A factory method to build the appropriate LuminanceSource object based on the current preview format.
     *
     * @param data The raw image data
     * @param width The width of the image
     * @param height The height of the image
     * @param previewWidth The width of the displayed preview
     * @param previewHeight The height of the displayed preview
     * @return A PlanarYUVLuminanceSource instance
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height,int previewWidth,int previewHeight) {
        //取得对应屏幕的QR识别区域图框整个取扫描框大小
        Rect rect = getFramingRectInPreview(previewWidth , previewHeight);
        // The format is read from the camera settings on every call. NV16, NV21 and "yuv420p" all
        // build the same source from the same rect; any other format throws
        // IllegalArgumentException.
        int previewFormat = CameraSettingModel.instance().getPreviewFormat();
        String previewFormatString = CameraSettingModel.instance().getPreviewFormatString();
        switch (previewFormat) {
            // This is the standard Android format which all devices are required to support.
            // In theory, it's the only one we should ever care about.
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                GLogger.i(TAG,"data.length = " + data.length
                        + " widht = " + width
                        + " height = " + height
                        + " rect.left = " + rect.left
                        + " rect.top = " + rect.top
                        + "rect.getwidht = " + rect.width()
                        + " rect.height = " + rect.height());
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height());

            default:
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
                throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
        }
    }

    /**
     * Drops both cached rects so the next call recomputes them. getFramingRectInPreview ignores
     * its arguments once a rect is cached, so call this when the preview size changes.
     */
    public void clearResource() {
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the
     * barcode. This target helps with alignment as well as forces the user to hold the device
     * far enough away to ensure the image will be in focus.
     *
     * @return the rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // A fixed 200dp square centred on the screen. If dpToPixel(200) gives 600 on a
            // 1080x1920 screen, left = (1080-600)/2 = 240 and top = (1920-600)/2 = 660, giving
            // (240,660,840,1260).
            int width = Util.dpToPixel(200);
            int height = Util.dpToPixel(200);

            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

            Log.d(TAG, "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }

    /**
     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
     * not UI / screen.
     *
     * @return {@link Rect} expressing barcode scan area in terms of the preview size
     */
    public Rect getFramingRectInPreview(int previewWidth,int previewHeight) {
        // Cached after the first call; later previewWidth and previewHeight values have no effect
        // until clearResource.
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            SizeInfo cameraResolution = CameraSettingModel.instance().getPreviewSize();

              GLogger.i(TAG,"rect = " + rect.toString());
                GLogger.i(TAG,"cameraResolution.getWidth " + cameraResolution.getWidth());
                GLogger.i(TAG,"cameraResolution.getHeight " + cameraResolution.getHeight());
                GLogger.i(TAG,"displayPreviewWidth " + previewWidth + " displayPreviewHeight -= " + previewHeight);
                GLogger.i(TAG,"screenResolution.x " +screenResolution.x + " screenResolution.y -= " + screenResolution.y);


            // Assumes the displayed preview is centred on the screen; each offset is the margin on
            // one side.
            int offsetX = (screenResolution.x - previewWidth) / 2;
            int offsetY = (screenResolution.y - previewHeight) / 2;


            float widthFactory = (float) cameraResolution.getHeight() / previewWidth;
            //坐标系旋转了才能这么写
            rect.left = (int)((rect.left - offsetX) * ((float) cameraResolution.getHeight() / previewWidth));
            rect.right = (int)((rect.right - offsetX) * ((float)cameraResolution.getHeight() / previewWidth));
            rect.top = (int)((rect.top - offsetY) * ((float)cameraResolution.getWidth() / previewHeight));
            rect.bottom = (int)((rect.bottom - offsetY) * ((float)cameraResolution.getWidth() / previewHeight));
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

}
