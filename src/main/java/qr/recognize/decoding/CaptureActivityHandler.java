package qr.recognize.decoding;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;
import com.renbenix.camera360.camera.controller.QRCamera;

import qr.recognize.view.ViewfinderView;

import mineRio.Android.Camera360.R;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 * <p/>
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private final DecodeThread decodeThread;
	private State state;
	private QRCamera mQRCamera;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	/**
	 * State is set to SUCCESS first so that restartPreviewAndDecode moves it to PREVIEW.
	 */
	public CaptureActivityHandler(QRCamera mQRCamera) {
		this.mQRCamera = mQRCamera;
		decodeThread = new DecodeThread(mQRCamera);
		decodeThread.start();
		state = State.SUCCESS;
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			Log.d(TAG, "Got restart preview message");
			restartPreviewAndDecode();
			break;
		// A failed decode is handled exactly like a success: state goes to SUCCESS and
		// handleDecode gets whatever obj carries.
		case R.id.decode_succeeded:
            case R.id.decode_failed:
                Log.d(TAG, "Got decode succeeded message");
                state = State.SUCCESS;
                mQRCamera.handleDecode((Result) message.obj);
                break;
		case R.id.return_scan_result:
			Log.d(TAG, "Got return scan result message");
			mQRCamera.handleDecode((Result) message.obj);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets DONE first so a later restart can't return to PREVIEW. It then waits for the decode
	 * thread's looper to exit. An interrupt ends the wait early. Pending succeeded/failed and scan
	 * result messages are dropped so they don't reach QRCamera after shutdown.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.return_scan_result);
	}

	private void restartPreviewAndDecode() {
		// Only SUCCESS moves to PREVIEW; DONE is left as it is.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
		}
		ViewfinderView view = mQRCamera.getViewfinder();
		if (view != null) {
			view.drawViewfinder();
		}
	}

	public DecodeThread getDecodeThread() {
		return decodeThread;
	}
}
