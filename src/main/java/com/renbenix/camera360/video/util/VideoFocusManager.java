package com.renbenix.camera360.video.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.os.Handler;
import android.view.MotionEvent;

import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VideoFocusManager {
	public static final String TAG = VideoFocusManager.class.getSimpleName();
	private boolean mIsFocusSupported;
	private boolean mFocusAreaSupported;
	private boolean mMeteringAreaSupported;
	private List<Area> mFocusArea; // focus area in driver format
	private List<Area> mMeteringArea;

	private int mState = STATE_IDLE;
	private static final int STATE_IDLE = 0; // Focus is not active.
	private static final int STATE_FOCUSING = 1; // Focus is in progress.
	private static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
	private static final int STATE_FAIL = 4; // Focus finishes and fails.

	private Listener mListener;

	// preview width/height
	private int mPreviewWidth;
	private int mPreviewHeight;
	private Matrix mMatrix;
	protected static final int FOCUSING_TIMEOUT = 5000; // 5 seconds
	private Handler mHandler;

	/**
	 * Handler() binds to the constructing thread's Looper, so this must be built on a thread that
	 * has one, or the constructor throws. Focus stays marked supported until
	 * initializeFocusParameters checks the mode list.
	 */
	public VideoFocusManager(final Context context) {
		mIsFocusSupported = true;
		mMatrix = new Matrix();
		mHandler = new Handler();
	}

	/**
	 * A null supported list counts as unsupported rather than failing.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		return supported != null && supported.indexOf(value) >= 0;
	}

	/**
	 * Must run before any tap. It stores the listener and preview size, and the flags read here
	 * decide which areas setFocusArea computes.
	 */
	public void initializeFocusParameters(final Listener listener,
			int previewWidth, int previewHeight) {
		mListener = listener;
		mPreviewWidth = previewWidth;
		mPreviewHeight = previewHeight;
		CameraSettingModel settingModel = CameraSettingModel.instance();
		String mFocusMode = "auto";
		mIsFocusSupported = isSupported(mFocusMode,
				settingModel.getSupportedFocusModes());
		mFocusAreaSupported = settingModel.isFocusAreaSupported();
		mMeteringAreaSupported = settingModel.isMeteringAreaSupported();

		GLogger.i(TAG, "mPreviewWidth = " + mPreviewWidth
				+ "mPreviewHeight = " + mPreviewHeight);

		GLogger.i(
				TAG,
				"mIsFocusSupported = " + mIsFocusSupported
						+ " mFocusAreaSupported  = " + mFocusAreaSupported
						+ "mMeteringAreaSupported = " + mMeteringAreaSupported
						+ "settingModel.getSupportedFocusModes() = "
						+ settingModel.getSupportedFocusModes());

		// The matrix is rebuilt on every call, so a new preview size takes effect. mMatrix keeps
		// only the inverse that calculateTapArea uses.
		Matrix matrix = new Matrix();
		Util.prepareMatrix(matrix, false, 90, mPreviewWidth, mPreviewHeight);
		// In face detection, the matrix converts the driver coordinates to UI
		// coordinates. In tap focus, the inverted matrix converts the UI
		// coordinates to driver coordinates.
		matrix.invert(mMatrix);
	}

	public void release() {
		if (!isFoucsEnabled()) {
			return;
		}
		cancelAutoFocus();
	}

	/**
	 * 
	 * @param focusWidth
	 *            the actual (unscaled) width of the tap area in preview frame
	 * @param focusHeight
	 *            the actual (unscaled) heght of the tap area in preview frame
	 * @param areaMultiple
	 *            the ratio between the total tap area and the actual tap area
	 * @param x
	 *            the x coordinate of the center of the tap location
	 * @param y
	 *            the y coordinate of the center of the tap location
	 * @param previewWidth
	 * @param previewHeight
	 * @param resultRect
	 *            the (focus or metering) area computed in driver coordinate
	 */
	private void calculateTapArea(int focusWidth, int focusHeight,
			float areaMultiple, int x, int y, int previewWidth,
			int previewHeight, Rect resultRect) {
		// Example: a 100x100 focus size with multiple 1.5 gives a 150x150 area. A tap at (20, 300)
		// on a 720x1280 preview gives left = clamp(-55, 0, 570) = 0 and top = clamp(225, 0, 1130)
		// = 225. The result is UI rect (0, 225, 150, 375) before mapping.
		int areaWidth = (int) (focusWidth * areaMultiple);
		int areaHeight = (int) (focusHeight * areaMultiple);
		// Bounding left and top between 0 and preview size minus area size keeps the full area
		// inside the preview near the edges, without shrinking it.
		int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
		int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
		RectF rect = new RectF(left, top, left + areaWidth, top + areaHeight);
		mMatrix.mapRect(rect);
		Util.rectFToRect(rect, resultRect);
	}

	/**
	 * Only a FOCUSING state moves to SUCCESS or FAIL. The pending timeout is removed first, so a
	 * late result still stops the timer.
	 */
	public void onAutoFocus(boolean focused) {
		if (!isFoucsEnabled()) {
			return;
		}

		GLogger.i(TAG, "onAutoFocus:" + focused);

		mHandler.removeCallbacks(mFocusTimeoutRunnable);
		if (mState == STATE_FOCUSING) {
			if (focused) {
				mState = STATE_SUCCESS;
			} else {
				mState = STATE_FAIL;
			}
			mListener.cancelAutoFocus();
		}
	}

    public boolean isFoucsEnabled() {
        return false;
    }
	/**
	 * Without a listener nothing is computed or pushed. The area size comes from the listener, and
	 * the tap point is given in preview (UI) coordinates.
	 */
	private void setFocusArea(int x, int y) {
		if (mListener == null) {
			return;
		}
		Point size = mListener.getFocusSize();
		int focusWidth = size.x;
		int focusHeight = size.y;
		GLogger.i(TAG, "focusWidth=" + focusWidth + "focusHeight" + focusHeight
				+ "mPreviewWidth=" + mPreviewWidth + "mPreviewHeight="
				+ mPreviewHeight + " x / " + x + "/ y = " + y);
		Point previewSize = new Point(mPreviewWidth, mPreviewHeight);
		int previewWidth = previewSize.x;
		int previewHeight = previewSize.y;

		if (mFocusAreaSupported) {
			initializeFocusAreas(focusWidth, focusHeight, x, y, previewWidth,
					previewHeight);
		}
		if (mMeteringAreaSupported) {
			initializeMeteringAreas(focusWidth, focusHeight, x, y,
					previewWidth, previewHeight);
		}
		GLogger.i("test", "x = " + x+"Y =  "+y);
		mListener.onSetFocusArea(x, y, previewWidth, previewHeight);

		updateFocusParameters();
	}

	/**
	 * Each area is pushed only when it is supported and has been computed at least once.
	 * updateParameters runs either way.
	 */
	private void updateFocusParameters() {
		if (mFocusAreaSupported && mFocusArea != null) {
			CameraSettingModel.instance().setFocusAreas(mFocusArea);
		} else {
			GLogger.d(TAG,
					"updateFocusParameters : setFocusAreas unsupported.");
		}

		if (mMeteringAreaSupported && mMeteringArea != null) {
			GLogger.d(TAG, "upDateFocusParameters  :  meter area "
					+ mMeteringArea);
			CameraSettingModel.instance().setMeteringAreas(mMeteringArea);
		} else {
			GLogger.d(TAG,
					"updateFocusParameters : setMeteringAreas unsupported.");
		}
		VideoSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_PREFERENCE);
	}

	/**
	 * State becomes FOCUSING only after the listener is asked, and it stays so until onAutoFocus,
	 * the timeout or cancelAutoFocus.
	 */
	private void autoFocus() {
		GLogger.d(TAG, "Start autofocus.");
		mListener.autoFocus();
		mState = STATE_FOCUSING;
	}

	/**
	 * This is the only path back to IDLE. It also drops any pending timeout so a stale one cannot
	 * cancel a later focus.
	 */
	private void cancelAutoFocus() {
		GLogger.d(TAG, "cancel autofocus.");
		mListener.cancelAutoFocus();
		mHandler.removeCallbacks(mFocusTimeoutRunnable);
		mState = STATE_IDLE;
	}

	/**
	 * Camera.Area exists from API level 14. The list is made once with a single weight-1 area, and
	 * its rect is overwritten in place on every tap.
	 */
	@TargetApi(14)
	private void initializeFocusAreas(int focusWidth, int focusHeight, int x,
			int y, int previewWidth, int previewHeight) {
		if (mFocusArea == null) {
			mFocusArea = new ArrayList<Area>();
			mFocusArea.add(new Area(new Rect(), 1));
		}

		// Convert the coordinates to driver format.
		calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth,
				previewHeight, mFocusArea.get(0).rect);
	}

	/**
	 * Same single reused area as focus. The 1.5 multiple makes a 100x100 focus size meter over
	 * 150x150.
	 */
	@TargetApi(14)
	private void initializeMeteringAreas(int focusWidth, int focusHeight,
			int x, int y, int previewWidth, int previewHeight) {
		if (mMeteringArea == null) {
			mMeteringArea = new ArrayList<Area>();
			mMeteringArea.add(new Area(new Rect(), 1));
		}

		// Convert the coordinates to driver format.
		// AE area is bigger because exposure is sensitive and
		// easy to over- or underexposure if area is too small.
		calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth,
				previewHeight, mMeteringArea.get(0).rect);
	}

	/**
	 * 
	 * @param event
	 * @return focus supported and the touch in preview or not
	 */
	public boolean onTouch(MotionEvent event) {
		if (!isFoucsEnabled()) {
			return false;
		}
		// A tap during focusing is refused and returns false, so a running focus is never
		// restarted.
		if (mState == STATE_FOCUSING) { // 如果正在连续自动对焦不需要点按自动对焦
			GLogger.i(TAG, "onTouch STATE_FOCUSING");
			return false;
		}
		GLogger.i(TAG, "onTouch can");

		// Areas are pushed before autoFocus so the focus run uses the new tap point.
		setFocusArea(Math.round(event.getX()), Math.round(event.getY()));
		autoFocus();

		// Removing before posting keeps at most one timeout pending across repeated taps.
		mHandler.removeCallbacks(mFocusTimeoutRunnable);
		mHandler.postDelayed(mFocusTimeoutRunnable, FOCUSING_TIMEOUT);

		return true;
	}

	/**
	 * If no result arrives within FOCUSING_TIMEOUT, focus is cancelled and state returns to IDLE
	 * so taps are accepted again.
	 */
	private final Runnable mFocusTimeoutRunnable = new Runnable() {
		public void run() {
			GLogger.e(TAG, "Focusing timeout.");
			VideoFocusManager.this.cancelAutoFocus();
		}
	};

	public boolean isFocusing() {
		return mState == STATE_FOCUSING;
	}

	public interface Listener {
		void autoFocus();

		void cancelAutoFocus();

		Point getFocusSize();

		void onSetFocusArea(int x, int y, int previewWidth, int previewHeight);
	}

}
