/*
 * Runs on the decode thread's looper. A decode message carries a preview frame, with its width in
 * arg1 and height in arg2. The frame is rotated, cropped to the scan area by QRManager and read by
 * a reused ZXing reader. The result is posted to QRCamera's capture handler, including null when
 * nothing was found.
 */
package qr.recognize.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renbenix.camera360.camera.controller.QRCamera;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Hashtable;

import qr.recognize.camera.PlanarYUVLuminanceSource;
import qr.recognize.camera.QRManager;

import mineRio.Android.Camera360.R;

final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private QRCamera mQRCamera;
    /**
     * Hints are set once here and reused for every frame.
     */
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(QRCamera mQRCamera, Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.mQRCamera = mQRCamera;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                GLogger.i(TAG, "handleMessage message" + message.what);
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Ends this thread's message loop; CaptureActivityHandler.quitSynchronously sends
                // this and then joins the thread.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle, and time how long it took. For efficiency, reuse the same reader objects from one decode to the next.
     *
     * @param data The YUV preview frame.
     * @param width The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        // A null frame posts no result at all.
        if (data == null) {
            return;
        }

        long start = System.currentTimeMillis();
        Result rawResult = null;

        // Rotate the luminance plane by 90 degrees into a new buffer
        byte[] data1 = new byte[data.length];
        // Only the first width*height luminance bytes are rotated; any bytes after them stay zero.
        // Pixel (x,y) lands at row x, column height-1-y, in a buffer height wide. For example,
        // with width 4 and height 3, pixel (0,0) goes to index 3+0-0-1 = 2.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                data1[height + x * height - y - 1] = data[x + y * width];
            }
        }

        PlanarYUVLuminanceSource source = null;
        SizeInfo size = mQRCamera.getDisplayPreviewSize();
        // Width and height are swapped to match the rotated buffer. QRManager.init must already
        // have run, or get() returns null. The crop rect is cached after the first call.
        source = QRManager.get().buildLuminanceSource(data1, height, width, size.getWidth(), size.getHeight());

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        if (bitmap != null) {
            Log.i(TAG, "bitmap=" + bitmap.getWidth() + "/" + bitmap.getHeight() + "data.length = " + data.length + " width = " + height + "height = " + width);
        }
        try {
            // A ReaderException means no code was found and leaves rawResult null.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            // Clears reader state after every attempt, so nothing carries over to the next frame.
            multiFormatReader.reset();
        }

        long end = System.currentTimeMillis();
        GLogger.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult);
        // Sent even when rawResult is null, so QRCamera.handleDecode also gets null for failed
        // frames.
        Message message = Message.obtain(mQRCamera.getCaptureActivityHandler(), R.id.return_scan_result, rawResult);
        message.sendToTarget();
    }
}
