package qr.recognize.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.renbenix.camera360.camera.controller.QRCamera;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames: a looper whose DecodeHandler takes R.id.decode messages
 * and answers the QR camera with R.id.return_scan_result.
 */
public final class DecodeThread extends Thread {

    private final QRCamera mQRCamera;
    private final Hashtable<DecodeHintType, Object> mHints;
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(QRCamera qrCamera) {
        mQRCamera = qrCamera;
        mHints = new Hashtable<DecodeHintType, Object>(2);
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /** The decode handler; waits until the thread's looper is running. */
    public Handler getHandler() {
        try {
            mHandlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mQRCamera, mHints);
        mHandlerInitLatch.countDown();
        Looper.loop();
    }
}
