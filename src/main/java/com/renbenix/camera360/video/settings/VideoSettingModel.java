/*
 * Chooses and applies video-recording camera settings through one eagerly built singleton that
 * holds the camera id, a CameraParameters wrapper, the chosen CamcorderProfile, the preview size,
 * zoom state and the snapshot JPEG orientation. Callers set the id with setCameraId, attach the
 * camera with setCamera, and then call updateParameters. updateParameters reads the camera's live
 * parameters, recomputes the profile, preview size and snapshot picture size on a full update,
 * applies zoom or preference-driven settings by flag, and writes the result back.
 * initializeRecorder hands that camera and profile to a MediaRecorder, and releaseRecorder relocks
 * the camera afterward.
 */
package com.renbenix.camera360.video.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaRecorder;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraParameters;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Iterator;
import java.util.List;

/**
 * 常用参数设置的处理类
 * 
 */
public class VideoSettingModel {
	private static final String TAG = VideoSettingModel.class.getSimpleName();

	/**
	 * Recording time limit given to MediaRecorder: 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	public static final int DEFAULT_VIDEO_DURATION = 60 * 60 * 1000;
	private PGCameraPreferences mPreferences;
	/**
	 * Created when the class loads, so the constructor's preference and setting-model lookups run
	 * at that moment.
	 */
	private static VideoSettingModel sVideoSettingModel = new VideoSettingModel();
	private CameraSettingModel cameraSettingModel;
	/**
	 * Stays -1 until setCameraId runs, so the first setCameraId call always persists the id.
	 */
	private int mCameraId = -1;
	/**
	 * Rotation computed for video snapshots; the camera's own rotation parameter is set to 0
	 * alongside it, so callers read this value through getJpegOrientation.
	 */
	private int jpegOrientation = 0;

	private CamcorderProfile mProfile;
	private int mMaxVideoDurationInMs;
	/**
	 * Created once and then mutated in place by getDesiredPreviewSize, so the SizeInfo returned
	 * from getPreviewSize sees later updates.
	 */
	private SizeInfo mPreviewSize;
	// 变焦
	private int zoomMax = 0;
	private int zoomValue = 0;
	private boolean zoomSupported = false;

	/**
	 * Set in setCamera; updateParameters reads from and writes back through it, so setCamera must
	 * come first.
	 */
	private CameraManager.CameraProxy mCameraProxy;
	private CameraParameters mCameraParameters;

	private VideoSettingModel() {
		mPreferences = PGCameraPreferences.get();
		cameraSettingModel = CameraSettingModel.instance();
	}

	/**
	 * Raises a front-camera preview that is far smaller than the display. It applies only when the
	 * display's short side is over 1000 and more than 2.2 times the chosen height. For example, a
	 * target of 1080 and a chosen height of 480 gives 2.25, so it searches again with a loose 0.25
	 * ratio tolerance and keeps the new size only if it is taller. A null input is returned
	 * unchanged.
	 */
	private static Size adaptPreviewSize(Size currentSize, List<Size> sizes, double aspectRatio, int targetHeight) {
		Size previewSize = currentSize;
		if (previewSize != null && targetHeight / (float) currentSize.height > 2.2f && targetHeight > 1000
				&& CameraManager.instance().isFrontCamera()) {
			previewSize = getTolerancePreviewSize(sizes, aspectRatio, 0.25, targetHeight);
			if (previewSize == null || previewSize.height <= currentSize.height) {
				previewSize = currentSize;
			}
		}

		return previewSize;
	}

	/**
	 * Requires mProfile to be set, since both branches read its frame size.
	 */
	private void getDesiredPreviewSize() {
		if (mPreviewSize == null) {
			mPreviewSize = new SizeInfo(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
		}

		GLogger.v(TAG, "VideoFrame,w:" + mProfile.videoFrameWidth + " ,h:" + mProfile.videoFrameHeight);

		// The && binds first, so the preview simply equals the recording frame size when a
		// post-Honeycomb device reports no separate video sizes, or on the SM-T210 flag regardless
		// of API level.
		if (ApiHelper.AFTER_HONEYCOMB && mCameraParameters.getSupportedVideoSizes() == null || GAdapter.IS_SAMSUNG_SM_T210) {
			mPreviewSize.setWidth(mProfile.videoFrameWidth);
			mPreviewSize.setHeight(mProfile.videoFrameHeight);
		} else {
			Size size = getOptimalPreviewSize(mCameraParameters.getSupportedPreviewSizes(),
					mCameraParameters.getPreferredPreviewSizeForVideo(), new SizeInfo(mProfile.videoFrameWidth,
							mProfile.videoFrameHeight));

			mPreviewSize.setWidth(size.width);
			mPreviewSize.setHeight(size.height);
		}

		GLogger.v(TAG, "Video preview size is " + mPreviewSize.getWidth() + "x" + mPreviewSize.getHeight());
	}

	/**
	 * Picks a preview size that matches the recording's aspect ratio and sits near the display's
	 * short side. It tries progressively looser ratio tolerances (0.001 with a preference for the
	 * exact recording size, then 0.05, then 0.15), may enlarge the result for the front camera,
	 * and finally ignores the ratio and takes the closest height.
	 */
	private static Size getOptimalPreviewSize(List<Size> sizes, Size preferedSize, SizeInfo videoRecordingInfo) {

		if (preferedSize != null) {
			GLogger.v(TAG, "=======preferredSizeForVideo,w:" + preferedSize.width + " ,h:" + preferedSize.height);
			// When the device's preferred video preview area covers the recording area, entries
			// larger than that area are removed from the passed list itself, so later passes only
			// see sizes up to the preferred area.
			int limitValue = preferedSize.width * preferedSize.height;
			if (limitValue >= videoRecordingInfo.getWidth() * videoRecordingInfo.getHeight()) {
				Iterator<Size> iterator = sizes.iterator();
				while (iterator.hasNext()) {
					Size size = iterator.next();
					GLogger.v(TAG, "before preview size ---w:" + size.width + ",h" + size.height);
					if (size.width * size.height > limitValue) {
						iterator.remove();
					}
				}
			}
		}

		double aspectRatio = (double) videoRecordingInfo.getWidth() / videoRecordingInfo.getHeight();
		if (sizes == null) {
			return null;
		}
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		SizeInfo sizeInfo = UIContants.getDisplaySize();

		// For example, a 1080x1920 display gives a target height of 1080. The recording height is
		// used instead only when the short side is below 480 and also below that height.
		int targetHeight = Math.min(sizeInfo.getHeight(), sizeInfo.getWidth());
		if (targetHeight < 480 && targetHeight < videoRecordingInfo.getHeight()) {
			targetHeight = videoRecordingInfo.getHeight();
		}
		GLogger.v(TAG, "=======preview targetHeight:" + targetHeight);

		optimalSize = getTolerancePreviewSize(sizes, videoRecordingInfo, aspectRatio, 0.001, targetHeight, true);
		// Try to find an size match aspect ratio and size
		if (optimalSize == null) {
			optimalSize = getTolerancePreviewSize(sizes, aspectRatio, 0.05, targetHeight);
		}

		if (optimalSize == null) {
			optimalSize = getTolerancePreviewSize(sizes, aspectRatio, 0.15, targetHeight);
		}

		optimalSize = adaptPreviewSize(optimalSize, sizes, aspectRatio, targetHeight);

		// Cannot find the one match the aspect ratio. This should not happen.
		// Ignore the requirement.
		if (optimalSize == null) {
			GLogger.w(TAG, "No preview size match the aspect ratio,find min diff of height");
			// Strict < keeps the first of equally close heights.
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Picks a snapshot picture size with the recording's aspect ratio whose width is at least a
	 * target width. The target width is the larger of the recording width and the smallest
	 * supported width that exceeds the display's long side. For example, a 1920 display with
	 * widths 1600, 2048 and 2592 gives 2048. It tries tolerances 0.001, 0.05 and 0.15, and then
	 * any ratio.
	 */
	private static Size getOptimalVideoSnapshotPictureSize(List<Size> sizes, SizeInfo videoRecordingInfo) {

		double aspectRatio = (double) videoRecordingInfo.getWidth() / videoRecordingInfo.getHeight();
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetWidth = videoRecordingInfo.getWidth();
		SizeInfo sizeInfo = UIContants.getDisplaySize();
		int maxWidth = Math.max(sizeInfo.getWidth(), sizeInfo.getHeight());

		// Falls back to the display's long side when no supported width exceeds it.
		int tmpDiffWidth = maxWidth;
		double tempMinDiff = minDiff;
		for (Size size : sizes) {
			if (size.width > maxWidth && (size.width - maxWidth) < tempMinDiff) {
				tempMinDiff = size.width - maxWidth;
				tmpDiffWidth = size.width;
			}
		}

		if (targetWidth < tmpDiffWidth) {
			targetWidth = tmpDiffWidth;
		}

		GLogger.v(TAG, "=======snapshot targetWidth:" + targetWidth);

		optimalSize = getTolerancePictureSize(sizes, aspectRatio, 0.001, targetWidth, true);

		// Try to find an size match aspect ratio and size
		if (optimalSize == null) {
			optimalSize = getTolerancePictureSize(sizes, aspectRatio, 0.05, targetWidth);
		}

		if (optimalSize == null) {
			optimalSize = getTolerancePictureSize(sizes, aspectRatio, 0.15, targetWidth);
		}

		// Cannot find the one match the aspect ratio. This should not happen.
		// Ignore the requirement.
		if (optimalSize == null) {
			GLogger.w(TAG, "No Snapshot picture size match the aspect ratio,find max");
			optimalSize = getTolerancePictureSize(sizes, aspectRatio, Double.MAX_VALUE, targetWidth);
		}

		return optimalSize;
	}

	private static Size getTolerancePictureSize(List<Size> sizes, double targetRatio, double ratioTolerance,
			int targetWidth) {
		return getTolerancePictureSize(sizes, targetRatio, ratioTolerance, targetWidth, false);
	}

	/**
	 * Among sizes within the ratio tolerance, prefers the narrowest width at or above targetWidth,
	 * and otherwise the widest one below it. minDiff keeps the signed width difference of the
	 * current best. With target 2048 and widths 1600, 2592 and 3264, 1600 is taken first (-448),
	 * 2592 replaces it because it reaches the target (+544), and 3264 is further away, so 2592
	 * wins.
	 */
	private static Size getTolerancePictureSize(List<Size> sizes, double targetRatio, double ratioTolerance,
			int targetWidth, boolean isPrintSize) {
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (isPrintSize) {
				if (Math.abs(ratio - targetRatio) <= ratioTolerance) {
					GLogger.v(TAG, "pictureSize ---w:" + size.width + ",h" + size.height + "-> this match");
				} else {
					GLogger.v(TAG, "pictureSize ---w:" + size.width + ",h" + size.height);
				}
			}
			if (Math.abs(ratio - targetRatio) > ratioTolerance) {
				continue;
			}
			if (optimalSize == null
					|| (minDiff >= 0 && Math.abs(size.width - targetWidth) < Math.abs(minDiff) && size.width - targetWidth >= 0)
					|| (minDiff < 0 && (size.width - targetWidth >= 0 || Math.abs(size.width - targetWidth) < Math.abs(minDiff)))) {
				optimalSize = size;
				minDiff = size.width - targetWidth;
			}
		}

		// A result narrower than the target is rejected so the caller's next, looser pass can try.
		// The Double.MAX_VALUE pass skips this check and always returns its best when the list is
		// non-empty.
		if (optimalSize != null && optimalSize.width < targetWidth && ratioTolerance != Double.MAX_VALUE) {
			optimalSize = null;
		}
		return optimalSize;
	}

	private static Size getTolerancePreviewSize(List<Size> sizes, double targetRatio, double ratioTolerance,
			int targetHeight) {
		return getTolerancePreviewSize(sizes, null, targetRatio, ratioTolerance, targetHeight, false);
	}

	/**
	 * Returns the size within the ratio tolerance whose height is closest to targetHeight, ties
	 * going to the earlier entry. If the exact recording size is found and the target exceeds its
	 * height by less than 400, that size is returned at once.
	 */
	private static Size getTolerancePreviewSize(List<Size> sizes, SizeInfo videoRecordingInfo, double targetRatio,
			double ratioTolerance, int targetHeight, boolean isPrintSize) {
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (isPrintSize) {
				if (Math.abs(ratio - targetRatio) <= ratioTolerance) {
					GLogger.v(TAG, "Preview size ---w:" + size.width + ",h" + size.height + "-> this match");
				} else {
					GLogger.v(TAG, "Preview size ---w:" + size.width + ",h" + size.height);
				}
			}
			if (Math.abs(ratio - targetRatio) > ratioTolerance) {
				continue;
			}
			if (videoRecordingInfo != null && videoRecordingInfo.getHeight() == size.height && videoRecordingInfo.getWidth() == size.width) {
				// For example, with a 720-high recording and a target of 1080 the gap is 360, so
				// 1280x720 wins immediately. With a target of 1440 the gap is 720, and the
				// closest-height rule continues instead.
				if ((targetHeight - videoRecordingInfo.getHeight()) < 400) {
					optimalSize = size;
					break;
				}
			}
			// Try to find an size match aspect ratio and size
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		return optimalSize;
	}

	/**
	 * Caches zoom support and the maximum zoom index from the current parameters; zoomMax stays 0
	 * when zoom is unsupported.
	 */
	private void initializeCapabilities() {
		zoomSupported = mCameraParameters.isZoomSupported();
		if (zoomSupported) {
			zoomMax = mCameraParameters.getMaxZoom();
		} else {
			zoomMax = 0;
		}
	}

	public static VideoSettingModel instance() {
		return sVideoSettingModel;
	}

	/**
	 * A null supported list counts as unsupported.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		if (supported == null || supported.indexOf(value) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the saved flash preference only when the camera lists it; otherwise the current
	 * flash mode is left as it is.
	 */
	private void setFlashMode() {
		VideoPreferenceGroup group = VideoPreferenceGroup.get();
		IconListPreference flashMode = (IconListPreference) group.findPreference("pref_video_flashmode_key");

		if (flashMode != null) {
			String flashModeStr = flashMode.getValue();
			if (isSupported(flashModeStr, mCameraParameters.getSupportedFlashModes())) {
				mCameraParameters.setFlashMode(flashModeStr);
			}
		}
	}

	@TargetApi(14)
	private void updateCameraParameters() {
		setFlashMode();

		List<String> focusModes = mCameraParameters.getSupportedFocusModes();
		if (isSupported("continuous-video", focusModes)) {
			mCameraParameters.setFocusMode("continuous-video");
		}

		// Runs after the continuous-video setting, so on the two flagged devices
		// continuous-picture overwrites it.
		if (isSupported("continuous-picture", focusModes)
				&& (GAdapter.IS_MI_3 || GAdapter.IS_SAMSUNG_S4)) {
			mCameraParameters.setFocusMode("continuous-picture");
		}

	}

	/**
	 * Must run after mCameraId and mCameraParameters are set, since it queries profiles by camera
	 * id and writes through the parameters.
	 */
	@TargetApi(11)
	private void updateVideoAndPreviewParameters() {

		int preferedQuality = CamcorderProfile.QUALITY_HIGH;
		ListPreference pref = VideoPreferenceGroup.get().findPreference("pref_video_quality_key");
		if (pref != null) {
			preferedQuality = Integer.parseInt(pref.getValue());
		}

		if (ApiHelper.AFTER_HONEYCOMB) {
			// If the saved quality has no profile for this camera, the preference is reset to its
			// first entry and that value is used; without a preference, QUALITY_HIGH is used.
			if (!CamcorderProfile.hasProfile(mCameraId, preferedQuality)) {
				if (pref != null && pref.getEntries().length > 0) {
					pref.setValueByIndex(0);
					preferedQuality = Integer.parseInt(pref.getValue());
				} else {
					preferedQuality = CamcorderProfile.QUALITY_HIGH;
				}
			}
		}

		mMaxVideoDurationInMs = DEFAULT_VIDEO_DURATION;

		GLogger.v(TAG, "Video cameraId:" + mCameraId + ",quality:" + preferedQuality);
		mProfile = CamcorderProfile.get(mCameraId, preferedQuality);
		getDesiredPreviewSize();
		mCameraParameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
		mCameraParameters.setPreviewFrameRate(mProfile.videoFrameRate);

		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
			mCameraParameters.setRecordingHint(true);
		}

		// mPreviewSize is passed as the size info here, so the snapshot aspect ratio follows the
		// chosen preview rather than the raw profile frame.
		Size optimalPictureSize = getOptimalVideoSnapshotPictureSize(mCameraParameters.getSupportedPictureSizes(),
				mPreviewSize);

		// Only writes the picture size when it differs from the current one.
		if (!mCameraParameters.getPictureSize().equals(optimalPictureSize)) {
			mCameraParameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
		}
		GLogger.v(TAG, "Video snapshot size is " + optimalPictureSize.width + "x" + optimalPictureSize.height);

		int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId, CameraProfile.QUALITY_HIGH);
		mCameraParameters.setJpegQuality(jpegQuality);

		if (isVideoSnapshotSupportedSysApi()) {
			if (mPreferences.getBoolean("key_camera_jpeg_redress_enable", false)) {
				int degree = mPreferences.getInt("key_camera_jpeg_redress_orientation", 0);
				// With the saved correction enabled, camera 0 uses the stored degree as is, and
				// any other camera adds 270: for example, 90 becomes (90 + 270) % 360 = 0.
				if (mCameraId == 0) {
					jpegOrientation = degree % 360;
				} else {
					jpegOrientation = (degree + 270) % 360;
				}
			} else {
				jpegOrientation = CameraUtils.getJpegRotation(0, mCameraId);
			}
			
			mCameraParameters.setRotation(0);
		}

		// Stabilization is turned on only when the raw parameter string reports support as "true".
		if ("true".equals(mCameraParameters.get("video-stabilization-supported"))) {
			mCameraParameters.set("video-stabilization", "true");
		}
	}

	/**
	 * On flagged devices the angle is mirrored as 360 - rotation, so 90 becomes 270 and 0 becomes
	 * 360, which is not wrapped to 0.
	 */
	public int adaptVideoRotation(int rotation) {
		if (GAdapter.needOppositeVideoRotation()) {
			rotation = 360 - rotation;
		}
		return rotation;
	}

	/**
	 * Runs after setProfile in initializeRecorder so it can override the profile's video size with
	 * the preview size.
	 */
	public void adaptVideoSettings(MediaRecorder recorder) {
		if (GAdapter.needVideoSizeEqualPreviewSize()) {
			recorder.setVideoSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
		}
	}

	/**
	 * Reads the persisted id rather than mCameraId, so it can differ before setCameraId has run.
	 */
	public int getCameraId() {
		return mPreferences.getInt("key_camera_id", 0);
	}

	public int getJpegOrientation() {
		return jpegOrientation;
	}

	public int getMaxVideoDurationInMs() {
		return mMaxVideoDurationInMs;
	}

	public int getMaxZoom() {
		return zoomMax;
	}

	public int getPreviewFormat() {
		return mCameraParameters.getPreviewFormat();
	}

	public SizeInfo getPreviewSize() {
		if (mPreviewSize == null && mProfile != null) {
			mPreviewSize = new SizeInfo(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
		}
		return mPreviewSize;
	}

	public CamcorderProfile getVideoProfile() {
		return mProfile;
	}

	public int getZoom() {
		return zoomValue;
	}

	/**
	 * The camera proxy's lockCamera(false) runs before the real Camera is handed to the recorder.
	 * Audio and video sources are set before setProfile, which needs both. Requires a prior full
	 * updateParameters so that mProfile is set.
	 */
	public void initializeRecorder(MediaRecorder mediaRecorder) {
		if (mediaRecorder == null) {
			return;
		}

		CameraManager.instance().getCamera().lockCamera(false);
		mediaRecorder.setCamera(CameraManager.instance().getRealCameraInstance());
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setProfile(mProfile);
		mediaRecorder.setMaxDuration(mMaxVideoDurationInMs);
		adaptVideoSettings(mediaRecorder);
	}

	public boolean isAdvanceParametersSupport() {
		return cameraSettingModel.isSharpnessSupported() || cameraSettingModel.isSupportISO()
				|| cameraSettingModel.isWhiteBalanceSupported() || cameraSettingModel.isExposureSupported();
	}

	/**
	 * True only when the saved flash preference is "torch" and the camera lists torch among its
	 * flash modes.
	 */
	public boolean isOpenFlashLight() {

		boolean flashlightState = false;

		VideoPreferenceGroup group = VideoPreferenceGroup.get();
		IconListPreference flashMode = (IconListPreference) group.findPreference("pref_video_flashmode_key");

		if (flashMode != null) {
			List<String> supportedModes = mCameraParameters.getSupportedFlashModes();
			String flashModeStr = flashMode.getValue();
			if ("torch".equals(flashModeStr)
					&& isSupported(flashModeStr, supportedModes)) {
				flashlightState = true;
			}
		}
		return flashlightState;
	}

	/**
	 * Needs Ice Cream Sandwich or later and neither device exclusion flag. A business adaptation
	 * entry, when present, decides; otherwise the answer is true.
	 */
	public boolean isVideoSnapshotSupported() {

		if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && !GAdapter.IS_UNSUPPORT_SNAPSHOT && !GAdapter.IS_HM) {
			VideoAdapt adapt = VideoBussinessSettingModel.instance().getVideoAdapt();
			if (adapt != null) {
				GLogger.i(TAG, "isVideoSnapshotSupported = " + adapt.isScreenShot());
				return adapt.isScreenShot();
			}
			return true;
		}

		return false;
	}

	/**
	 * Checks in order: a business adaptation entry decides outright; then fixed device flags; then
	 * the camera parameters' own report. With no parameters yet, the answer is false.
	 */
	public boolean isVideoSnapshotSupportedSysApi() {

		VideoAdapt adapt = VideoBussinessSettingModel.instance().getVideoAdapt();
		if (adapt != null) {
			GLogger.i(TAG, "isVideoSnapshotSupported = " + adapt.isSupportTakePic());
			return adapt.isSupportTakePic();
		}

		/**
		 *  美图前置摄像头不支持快照功能
		 */
		if (GAdapter.IS_MEITU_KISS) {
			if (CameraManager.instance().isFrontCamera()) {
				return false;
			}
		}

		if (GAdapter.IS_SAMSUNG_S3) {
			return false;
		}

		if (GAdapter.IS_HUAWEI_P6) {
			return false;
		}

		if (GAdapter.IS_HM_NOTE) {
			return true;
		}

		if (mCameraParameters != null) {
			return mCameraParameters.isVideoSnapshotSupported();
		}

		return false;
	}

	public boolean isZoomSupported() {
		return zoomSupported;
	}

	/**
	 * Relocks the real Camera after recording; if no camera instance is available, nothing
	 * happens.
	 */
	public void releaseRecorder() {
		Camera camera = CameraManager.instance().getRealCameraInstance();
		if (camera != null) {
			camera.lock();
		}
	}

	public void resetZoomValue() {
		zoomValue = 0;
	}

	/**
	 * Builds a fresh parameter wrapper for the proxy, recomputes zoom capabilities, and
	 * initialises the video preference group with the current mCameraId. This means setCameraId
	 * should run first.
	 */
	public void setCamera(CameraManager.CameraProxy cameraProxy) {
		GLogger.i(TAG, "setCamera cameraProxy + " + cameraProxy.getFacing());
		this.mCameraProxy = cameraProxy;
		mCameraParameters = new CameraParameters(cameraProxy);
		initializeCapabilities();
		VideoPreferenceGroup.get().init(mCameraParameters, mCameraId);

		cameraSettingModel.setCamera(cameraProxy, mCameraParameters);
	}

	/**
	 * Persists the id and its local preferences only when it changes, but always forwards it to
	 * the shared camera setting model.
	 */
	public void setCameraId(int cameraId, Context context) {
		if (mCameraId != cameraId) {
			mPreferences.setLocal(context, cameraId);
			mPreferences.putInt("key_camera_id", cameraId);
		}

		mCameraId = cameraId;
		cameraSettingModel.setCameraId(mCameraId, context);
	}

	public void setZoom(int value) {
		zoomValue = value;
	}

	public void updateParameters() {
		updateParameters(CameraSettings.UPDATE_PARAM_ALL);
	}

	/**
	 * Refreshes the wrapper from the camera's live parameters before changing anything, and pushes
	 * all changes back in one call at the end. The zoom and preference steps use bit masks, so
	 * they also run on a full update whenever that value has their bits set.
	 */
	public void updateParameters(int flags) {
		mCameraParameters.changeRealParameters(mCameraProxy.getParameters());

		// -1 requests a full update
		if (CameraSettings.UPDATE_PARAM_ALL == flags) {
			cameraSettingModel.updateCameraParametersPictureInfo();
			updateVideoAndPreviewParameters();
		}

		if ((flags & CameraSettings.UPDATE_PARAM_ZOOM) != 0) {
			updateZoomParameters();
		}

		if ((flags & CameraSettings.UPDATE_PARAM_PREFERENCE) != 0) {
			cameraSettingModel.setISO();
			cameraSettingModel.setExposure();
			cameraSettingModel.setWhiteBalanced();
			cameraSettingModel.setFocusAreasIfSupported();
			cameraSettingModel.setMeteringAreasIfSupported();
			// A failure in sharpness is printed and swallowed so the remaining preference settings
			// and the final write still happen.
			try {
				cameraSettingModel.setSharpness();
			} catch (Exception e) {
				e.printStackTrace();
			}

			updateCameraParameters();

		}

		mCameraParameters.updateParameters(mCameraProxy);
	}

	/**
	 * The stored zoom index is applied only when zoom is supported.
	 */
	private void updateZoomParameters() {
		if (isZoomSupported()) {
			mCameraParameters.setZoom(zoomValue);
		}
	}

	/**
	 * 计算需要调整到的具体的zoom 传入参数本次的手势的缩放的scale,结果返回一个zoom档位
	 * 
	 * @param eachzoom 当前zoom档位
	 * @param lastScale 上一次的缩放
	 * @param scale 本次的缩放
	 * @return zoom档位, 不支持zoom时返回-1
	 */
	public int zoomScale(final int eachzoom, float lastScale, float scale) {

		if (!zoomSupported) {
			return -1;
		}

		// Scales the current zoom ratio by scale / lastScale and returns the first index whose
		// ratio reaches it, or the last index if none does. For example, with ratios 100, 110, 120
		// and 130, eachzoom 1 and a scale change of 1.05, 110 * 1.05 = 115.5 truncates to 115,
		// which gives index 2. eachzoom must be a valid index into the list.
		List<Integer> ratios = mCameraParameters.getZoomRatios();
		final float toScale = scale;
		int adjustZoom = (int) (ratios.get(eachzoom) * (toScale / lastScale));
		// Local count of ratios that shadows the zoomMax field; it serves only as the loop bound
		// and fallback index.
		int zoomMax = ratios.size();
		int lastZoom = -1;
		for (int j = 0; j < zoomMax; j++) {
			if (adjustZoom <= ratios.get(j)) {
				lastZoom = j;
				break;
			}
		}
		if (lastZoom == -1) {
			lastZoom = zoomMax - 1;
		}
		return lastZoom;
	}
}
