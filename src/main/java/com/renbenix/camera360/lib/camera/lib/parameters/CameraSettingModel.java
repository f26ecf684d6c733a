/*
 * Keeps a single shared model of the opened camera and turns saved user preferences into Android
 * Camera parameter values. setCamera must run first: it stores the proxy and a CameraParameters
 * wrapper, resets per-camera flags, probes what the device supports and prepares the preference
 * group, and most other methods dereference those parameters. updateParameters then applies chosen
 * groups of settings, selected by flag bits, and pushes the result to the proxy in one call. Zoom
 * index, focus and metering areas and the AE/AWB lock are held here by setters and are written
 * into the parameters only at the next zoom or preference update.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.photoedit.GPULiveEffect;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class CameraSettingModel {
    /**
     * Created once in the static initializer, so instance() never returns null.
     */
    private static CameraSettingModel CAMERA_SETTING_MODEL = null;
    /**
     * JPEG quality on the 0 to 100 scale, applied by updateCameraParametersInitialize.
     */
    private static final int DEFAULT_JPEG_QUALITY = 95;
    public static final String DEFAULT_VALUE_EXPOSURE = "0";
    private static final String TAG = CameraSettingModel.class.getSimpleName();
    /**
     * True when any of sharpness, ISO, white balance or exposure can be adjusted; computed in
     * initializeCapabilities.
     */
    private boolean advanceParametersSupport;
    private boolean aeLockSupported;
    private boolean awbLockSupported;
    /**
     * Starts at -1 so the first setCameraId call with any real id takes the branch that writes
     * preferences.
     */
    private int cameraId;
    private CameraParameters cameraParameters;
    private CameraManager.CameraProxy cameraProxy;
    private boolean continousFocusSupported;
    private boolean focusAreaSupported;
    private List<Camera.Area> focusAreas;
    /**
     * Gates the continuous-picture branch of setFocusMode; initializeCapabilities sets it to false
     * on every setCamera.
     */
    private boolean isContinousFocusSupported;
    /**
     * Rotation in degrees for the saved JPEG; the camera's own rotation parameter is kept at 0 and
     * callers read this value instead.
     */
    private int jpegOrientation;
    private boolean mAeAwbLock;
    private int mExposureValue;
    private String mFocusMode;
    /**
     * Focus modes cached by initializeCapabilities; null until a camera has been set.
     */
    private List<String> mSupportedFocus;
    private boolean meteringAreaSupported;
    private List<Camera.Area> meteringAreas;
    private SizeInfo pictureSize;
    private PGCameraPreferences preferences;
    private SizeInfo previewSize;
    /**
     * Highest valid zoom index, or 0 when zoom is disabled.
     */
    private int zoomMax;
    private boolean zoomSupported;
    /**
     * Index into the device's zoom ratio list, not a ratio itself; valid range is 0 to zoomMax.
     */
    private int zoomValue;

    public static CameraSettingModel instance() {
        return CAMERA_SETTING_MODEL;
    }

    static {
        CAMERA_SETTING_MODEL = new CameraSettingModel();
    }

    private CameraSettingModel() {
        this.cameraParameters = null;
        this.cameraProxy = null;
        this.cameraId = -1;
        this.pictureSize = null;
        this.previewSize = null;
        this.preferences = null;
        this.focusAreaSupported = false;
        this.focusAreas = null;
        this.mFocusMode = null;
        this.meteringAreaSupported = false;
        this.meteringAreas = null;
        this.aeLockSupported = false;
        this.awbLockSupported = false;
        this.mAeAwbLock = false;
        this.continousFocusSupported = false;
        this.zoomSupported = false;
        this.zoomMax = 0;
        this.zoomValue = 0;
        this.mExposureValue = 0;
        this.jpegOrientation = 0;
        this.advanceParametersSupport = false;
        this.isContinousFocusSupported = false;
        this.preferences = PGCameraPreferences.get();
    }

    /**
     * Preferences are switched to the new camera's local scope and the id persisted only when the
     * id changes; the field is updated either way.
     */
    public void setCameraId(int cameraId, Context context) {
        if (this.cameraId != cameraId) {
            this.preferences.setLocal(context, cameraId);
            this.preferences.putInt("key_camera_id", cameraId);
        }
        this.cameraId = cameraId;
    }

    /**
     * Reads the persisted id rather than the field, defaulting to 0, so before any setCameraId it
     * returns 0 while the field still holds -1.
     */
    public int getCameraId() {
        return this.preferences.getInt("key_camera_id", 0);
    }

    /**
     * With the redress preference on, a manual offset is used instead of CameraUtils. Camera 0:
     * (redress + orientation) % 360, e.g. redress 90 and orientation 270 give 0. Other cameras:
     * (270 + redress - orientation) % 360, e.g. redress 0 and orientation 90 give 180. Both paths
     * set the parameter rotation to 0; the redress path returns before the log line.
     */
    public void setJpegOrientation(int orientation) {
        if (this.preferences.getBoolean("key_camera_jpeg_redress_enable", false)) {
            this.cameraParameters.setRotation(0);
            int redress = this.preferences.getInt("key_camera_jpeg_redress_orientation", 0);
            if (this.cameraId == 0) {
                this.jpegOrientation = (redress + orientation) % 360;
                return;
            } else {
                this.jpegOrientation = (270 + (redress - orientation)) % 360;
                return;
            }
        }
        this.jpegOrientation = CameraUtils.getJpegRotation(orientation, this.cameraId);
        GLogger.i("Test", "Set jpeg orientation:" + this.jpegOrientation);
        this.cameraParameters.setRotation(0);
    }

    public int getJpegOrientation() {
        return this.jpegOrientation;
    }

    /**
     * Returns the saved picture size; when none parses, derives a default from the preference's
     * entry values, persists it and returns it, so the fallback runs once per preference store.
     */
    private SizeInfo getSelectedPictureSize() {
        String size = this.preferences.getString("key_camera_picture_size", null);
        SizeInfo sizeInfo = SizeInfo.parseSize(size);
        GLogger.i("Test", "getSelectedPictureSize:" + sizeInfo);
        if (sizeInfo == null) {
            // No saved size yet: pick a default among the offered entries and remember it
            ListPreference picSize = PreferenceGroup.get().findPreference("key_camera_picture_size");
            String[] entryValues = picSize.getEntryValues();
            List<Point> sizes = new LinkedList<>();
            int length = entryValues.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                // Entry values are expected as "WIDTHxHEIGHT", e.g. "4000x3000" becomes
                // Point(4000, 3000); a value without "x" or with non-digits throws.
                String[] xy = entryValues[i].toString().split("x");
                sizes.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                i++;
            }
            Point defaultSize = CameraSettings.getDefaultPictureSize(sizes, this.cameraId);
            GLogger.i("", "set picture defalut size:" + defaultSize.x + "/" + defaultSize.y);
            SizeInfo defaultInfo = new SizeInfo(defaultSize.x, defaultSize.y);
            // Saving the default means later calls take the fast path above.
            this.preferences.putString("key_camera_picture_size", defaultInfo.toString());
            return defaultInfo;
        }
        return sizeInfo;
    }

    /**
     * Requires cameraParameters to be set. Zoom is turned off for the front camera even when the
     * device reports it, and zoomMax is then forced to 0.
     */
    @TargetApi(14)
    private void initializeCapabilities() {
        boolean advanced;
        this.focusAreaSupported = isFocusAreaSupportedInner();
        this.meteringAreaSupported = isMeteringAreaSupportedInner();
        this.aeLockSupported = this.cameraParameters.isAutoExposureLockSupported();
        this.awbLockSupported = this.cameraParameters.isAutoWhiteBalanceLockSupported();
        this.zoomSupported = this.cameraParameters.isZoomSupported() && !CameraManager.instance().isFrontCamera();
        GLogger.i(TAG, "zoomSupported = " + this.zoomSupported + " focusAreaSupported =" + this.focusAreaSupported);
        if (this.zoomSupported) {
            this.zoomMax = this.cameraParameters.getMaxZoom();
        } else {
            this.zoomMax = 0;
        }
        if (isSharpnessSupported() || isSupportISO() || isWhiteBalanceSupported() || isExposureSupported()) {
            advanced = true;
        } else {
            advanced = false;
        }
        this.advanceParametersSupport = advanced;
        List<String> supportedFocus = this.cameraParameters.getSupportedFocusModes();
        // Cleared on each new camera, so setFocusMode does not pick continuous-picture through
        // this flag.
        this.isContinousFocusSupported = false;
        this.mSupportedFocus = supportedFocus;
    }

    /**
     * Called before initializeCapabilities, which overwrites the focus, metering and lock-support
     * flags again; the AE/AWB lock request and exposure value stay reset, so neither carries over
     * from the previous camera.
     */
    private void initializeData() {
        this.previewSize = SizeInfo.parseSize(this.cameraParameters.getPreviewSize());
        this.focusAreaSupported = false;
        this.meteringAreaSupported = false;
        this.aeLockSupported = false;
        this.mAeAwbLock = false;
        this.awbLockSupported = false;
        this.continousFocusSupported = false;
        this.mExposureValue = 0;
    }

    /**
     * Returns the first of auto, 50hz, 60hz that the device lists, in that order, or null when
     * none is listed or the list is null.
     */
    private String getDefaultAntibanding() {
        String[] antibandingModes = {"auto", "50hz", "60hz"};
        List<String> supportedAntibanding = this.cameraParameters.getSupportedAntibanding();
        if (supportedAntibanding != null) {
            for (String str : antibandingModes) {
                if (supportedAntibanding.contains(str)) {
                    return str;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The highest listed preview frame rate is used, e.g. [15, 24, 30] gives 30. Recording hint
     * and video stabilization are turned off for still capture. Antibanding is replaced only when
     * it is not already "auto" and a default exists; since "auto" is tried first, a device listing
     * it is switched to auto.
     */
    private void updateCameraParametersInitialize() {
        List<Integer> frameRates = this.cameraParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            this.cameraParameters.setPreviewFrameRate(max);
        }
        this.cameraParameters.setRecordingHint(false);
        if ("true".equals(this.cameraParameters.get("video-stabilization-supported"))) {
            this.cameraParameters.set("video-stabilization", "false");
        }
        this.cameraParameters.setJpegQuality(DEFAULT_JPEG_QUALITY);
        String defaultAntibanding = getDefaultAntibanding();
        if (!"auto".equals(this.cameraParameters.getAntibanding()) && defaultAntibanding != null) {
            this.cameraParameters.setAntibanding(defaultAntibanding);
        }
    }

    /**
     * Applies the preference-driven settings in this order. setFlashMode may push parameters to
     * the device midway through, before exposure, ISO, white balance and sharpness are set.
     * Sharpness is last and its exception is caught so the caller still reaches the final push.
     */
    private void updateCameraParametersPreference() {
        setFocusAreasIfSupported();
        setMeteringAreasIfSupported();
        setAutoExposureLockIfSupported();
        setAutoWhiteBalanceLockIfSupported();
        setFocusMode();
        setFlashMode();
        setExposure();
        setISO();
        setWhiteBalanced();
        try {
            setSharpness();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * zoomValue is written as an index; it must lie within 0 to zoomMax when zoom is supported.
     */
    private void updateCameraParametersZoom() {
        GLogger.i(TAG, "updateCameraParametersZoom zoomSupported = " + this.zoomSupported + " zoomValue = " + this.zoomValue);
        if (this.zoomSupported) {
            this.cameraParameters.setZoom(this.zoomValue);
        }
    }

    /**
     * Uses the size chosen by CameraSettings' ID-photo filter instead of the saved preference,
     * then picks a preview size of the same aspect ratio. When no size is found the previous
     * preview size is kept, and if that is null it is read back from the parameters without being
     * set.
     */
    public void updatePictureInfoForIdPhoto() {
        GLogger.i(TAG, "updatePictureInfoForIdPhoton cameraParameters" + this.cameraParameters);
        CameraSettings.PicSizeInfo picInfo = CameraSettings.filterPictureSizeForIdPhoto(this.cameraParameters.getSupportedPictureSizes(), this.cameraParameters.getSupportedPreviewSizes());
        Camera.Size size = null;
        if (picInfo != null) {
            size = picInfo.getPicSize();
        }
        SizeInfo picSize = null;
        if (size != null) {
            picSize = new SizeInfo(size.width, size.height);
        }
        if (picSize != null) {
            GLogger.i(TAG, "Camera Parameters Picture Size:" + picSize);
            this.pictureSize = picSize;
            this.cameraParameters.setPictureSize(picSize.width, picSize.height);
            List<Camera.Size> previewSizes = this.cameraParameters.getSupportedPreviewSizes();
            // Aspect ratio as width over height, e.g. 3264x2448 gives about 1.333.
            float ratio = (float) this.pictureSize.getWidth() / this.pictureSize.getHeight();
            this.previewSize = CameraSettings.getOptimalPreviewSize(previewSizes, ratio);
        }
        if (this.previewSize != null) {
            GLogger.i(TAG, "Camera Parameters Preview Size:" + this.previewSize);
            this.cameraParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            return;
        }
        this.previewSize = SizeInfo.parseSize(this.cameraParameters.getPreviewSize());
    }

    /**
     * Applies the saved or default picture size and picks a preview of matching aspect ratio. With
     * rendering on, or a screen under 1,200,000 pixels, only the ratio is used; larger screens
     * also pass 1.2 times the screen pixel count, e.g. 1080x1920 is 2,073,600 pixels and passes
     * 2,488,320.
     */
    public void updateCameraParametersPictureInfo() {
        SizeInfo picSize = getSelectedPictureSize();
        if (picSize != null) {
            GLogger.i(TAG, "Camera Parameters Picture Size:" + picSize);
            this.pictureSize = picSize;
            this.cameraParameters.setPictureSize(picSize.width, picSize.height);
            List<Camera.Size> previewSizes = this.cameraParameters.getSupportedPreviewSizes();
            float ratio = (float) this.pictureSize.getWidth() / this.pictureSize.getHeight();
            if (CameraBusinessSettingModel.instance().isRenderEnable()) {
                this.previewSize = CameraSettings.getOptimalPreviewSize(previewSizes, ratio);
            } else {
                SizeInfo screenSize = UIContants.getDisplaySize();
                int screenSquare = screenSize.getHeight() * screenSize.getWidth();
                if (screenSquare < 1200000) {
                    this.previewSize = CameraSettings.getOptimalPreviewSize(previewSizes, ratio);
                } else {
                    this.previewSize = CameraSettings.getOptimalPreviewSize(previewSizes, ratio, (int) (1.2f * screenSquare));
                }
            }
        }
        // Falls back to whatever preview size the parameters already hold when none was chosen.
        if (this.previewSize != null) {
            GLogger.i(TAG, "Camera Parameters Preview Size:" + this.previewSize);
            this.cameraParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            return;
        }
        this.previewSize = SizeInfo.parseSize(this.cameraParameters.getPreviewSize());
    }

    // flag bits: 1 initialize, 2 zoom, 4 picture info, 8 preferences
    public void updateParameters(int flag) {
        if ((flag & CameraSettings.UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }
        if ((flag & CameraSettings.UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }
        if ((flag & CameraSettings.UPDATE_PARAM_PICTURE_INFO) != 0) {
            updateCameraParametersPictureInfo();
        }
        if ((flag & CameraSettings.UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }
        this.cameraParameters.updateParameters(this.cameraProxy);
    }

    /**
     * On newer APIs, a saved "auto" with continuous focus available becomes continuous-picture.
     * Otherwise the saved mode is used if listed; if not, "auto" is set only when the parameters
     * report no focus mode, else the current mode is left.
     */
    @TargetApi(14)
    private void setFocusMode() {
        List<String> supports = this.cameraParameters.getSupportedFocusModes();
        String focusModeSave = this.preferences.getString("key_camera_focusmode", "auto");
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && "auto".equals(focusModeSave) && this.isContinousFocusSupported) {
            this.cameraParameters.setFocusMode("continuous-picture");
            return;
        }
        GLogger.i(TAG, "focusMode =" + focusModeSave);
        if (isSupported(focusModeSave, supports)) {
            this.cameraParameters.setFocusMode(focusModeSave);
        } else if (this.cameraParameters.getFocusMode() == null) {
            this.cameraParameters.setFocusMode("auto");
        }
    }

    /**
     * Returns the saved preference, which can differ from the mode actually applied, e.g.
     * continuous-picture.
     */
    public String getFocusMode() {
        return this.preferences.getString("key_camera_focusmode", "auto");
    }

    /**
     * True only when the flash preference is "torch" and the device lists torch.
     */
    public boolean isOpenFlashLight() {
        IconListPreference pref = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        if (pref != null) {
            List<String> supportedModes = this.cameraParameters.getSupportedFlashModes();
            String flashMode = pref.getValue();
            if ("torch".equals(flashMode) && isSupported(flashMode, supportedModes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the device is in torch and the new choice is neither off nor torch, torch is switched off
     * and pushed at once through updateParameters(0) before the new mode is set. An unlisted mode
     * leaves the current one in place.
     */
    private void setFlashMode() {
        IconListPreference pref = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        if (pref != null) {
            String flashMode = pref.getValue();
            if ("torch".equals(this.cameraParameters.getFlashMode()) && (!"off".equals(flashMode) && !"torch".equals(flashMode))) {
                this.cameraParameters.setFlashMode("off");
                updateParameters(0);
            }
            List<String> supportedModes = this.cameraParameters.getSupportedFlashModes();
            if (isSupported(flashMode, supportedModes)) {
                this.cameraParameters.setFlashMode(flashMode);
            }
        }
    }

    /**
     * The preference value is applied only on an exact match with a listed white balance mode.
     */
    public void setWhiteBalanced() {
        IconListPreference pref = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_whitebalance");
        if (pref != null) {
            String whiteBalanceMode = pref.getValue();
            List<String> supportedModes = this.cameraParameters.getSupportedWhiteBalance();
            if (isSupported(whiteBalanceMode, supportedModes)) {
                this.cameraParameters.setWhiteBalance(whiteBalanceMode);
            }
        }
    }

    /**
     * The supported array is copied into a list so the exact-match overload is used, unlike ISO,
     * which matches by substring.
     */
    public void setSharpness() throws Exception {
        ListPreference pref = PreferenceGroup.get().findPreference("key_camera_sharpness");
        if (pref != null) {
            String sharpness = pref.getValue();
            String[] supportedSharpness = this.cameraParameters.getSupportedSharpness();
            if (supportedSharpness != null) {
                List<String> supported = new ArrayList<>();
                Collections.addAll(supported, supportedSharpness);
                if (isSupported(sharpness, supported)) {
                    this.cameraParameters.setSharpness(sharpness);
                }
            }
        }
    }

    /**
     * Falls back to the live parameters when no size is stored; returns null when no camera has
     * been set.
     */
    public SizeInfo getPreviewSize() {
        if (this.previewSize == null && this.cameraParameters != null) {
            return SizeInfo.parseSize(this.cameraParameters.getPreviewSize());
        }
        return this.previewSize;
    }

    /**
     * Null until a picture-info update has run.
     */
    public SizeInfo getPictureSize() {
        return this.pictureSize;
    }

    /**
     * An adapter flag forces true; otherwise at least one focus area and the "auto" focus mode are
     * both required.
     */
    private boolean isFocusAreaSupportedInner() {
        return GAdapter.IS_MEIZU_M032 || (this.cameraParameters.getMaxNumFocusAreas() > 0 && isSupported("auto", this.cameraParameters.getSupportedFocusModes()));
    }

    private boolean isMeteringAreaSupportedInner() {
        return this.cameraParameters.getMaxNumMeteringAreas() > 0;
    }

    public boolean isAdvanceParametersSupport() {
        return this.advanceParametersSupport;
    }

    /**
     * False with no camera or a 0..0 compensation range; otherwise needs more than one
     * compensation value, e.g. min -2, max 2, step 1 gives [-2, -1, 0, 1, 2].
     */
    public boolean isExposureSupported() {
        if (this.cameraParameters == null) {
            return false;
        }
        int max = getMaxExposureCompensation();
        int min = getMinExposureCompensation();
        if (max == 0 && min == 0) {
            return false;
        }
        List<?> exposures = getExposureCompensationSupported();
        return isSupported(exposures);
    }

    /**
     * The preference value must parse as an int compensation index, else NumberFormatException is
     * thrown.
     */
    public void setExposure() {
        if (isExposureSupported()) {
            ListPreference expPref = PreferenceGroup.get().findPreference("key_camera_exposure");
            this.cameraParameters.setExposureCompensation(Integer.parseInt(expPref.getValue()));
        }
    }

    public float getExposureCompensationStep() {
        return this.cameraParameters.getExposureCompensationStep();
    }

    public List<Integer> getExposureCompensationSupported() {
        return getArray(getMaxExposureCompensation(), getMinExposureCompensation(), getExposureCompensationStep());
    }

    /**
     * Note max comes before min. Values step from min to max as floats and are cast toward zero,
     * e.g. min -2, max 2, step 0.5 gives [-2, -1, -1, 0, 0, 0, 1, 1, 2]; all-zero input gives an
     * empty list.
     */
    public List<Integer> getArray(int max, int min, float step) {
        List<Integer> range;
        List<Integer> result = new LinkedList<>();
        if (min == 0 && max == 0 && 0.0f == step) {
            range = result;
        } else {
            for (float i = min; i <= max; i += step) {
                result.add(Integer.valueOf((int) i));
            }
            range = result;
        }
        return range;
    }

    public int getCurrExposure() {
        return this.cameraParameters.getExposureCompensation();
    }

    public int getMaxExposureCompensation() {
        return this.cameraParameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return this.cameraParameters.getMinExposureCompensation();
    }

    public String getSharpness() {
        return this.cameraParameters.getSharpness();
    }

    public void setISO() {
        // The default is the localized "auto" entry string. Matching is by substring, so a saved
        // "100" would match a listed "ISO100". setIso failures are caught so the rest of the
        // preference update still runs.
        String currISOIndex = this.preferences.getString("pref_camera_iso_key", PgCameraApplication.getAppContext().getResources().getString(R.string.pref_camera_iso_entry_auto));
        GLogger.i(TAG, "ISO saved in xml = " + currISOIndex);
        String[] isoSupported = this.cameraParameters.getIsoSupported();
        if (isSupported(currISOIndex, isoSupported)) {
            GLogger.i(TAG, "New ISO  = " + currISOIndex);
            try {
                this.cameraParameters.setIso(currISOIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCurrISO() {
        return this.cameraParameters.getIso();
    }

    public List<String> getSupportedWhiteBalance() {
        return this.cameraParameters.getSupportedWhiteBalance();
    }

    public String getPreviewFormatString() {
        return this.cameraParameters.getPreviewFormatString();
    }

    public int getPreviewFormat() {
        return this.cameraParameters.getPreviewFormat();
    }

    public String[] getIsoSupported() {
        return this.cameraParameters.getIsoSupported();
    }

    public String[] getSupportedSharpness() {
        return this.cameraParameters.getSupportedSharpness();
    }

    /**
     * Zoom ratios are hundredths, so index value 250 becomes 2.5f for the renderer; any failure,
     * such as an out-of-range index, resets the renderer to 1.0.
     */
    public void updateRenderZoomParameter() {
        try {
            if (this.zoomSupported) {
                List<Integer> zoomRatios = this.cameraParameters.getZoomRatios();
                GPULiveEffect.setZoom(zoomRatios.get(this.zoomValue).intValue() / 100.0f, this.zoomValue);
            }
        } catch (Exception e) {
            GPULiveEffect.setZoom(1.0f, 0);
        }
    }

    /**
     * Resets the index and the renderer only; the camera's zoom changes at the next zoom update.
     */
    public void resetZoomValue() {
        this.zoomValue = 0;
        GPULiveEffect.setZoom(1.0f, 0);
    }

    /**
     * Maps a pinch to a zoom index: target ratio = spanSum / curSpan times the ratio at zoomValue,
     * then the smallest index whose ratio reaches it, or the last index if none does. E.g. ratios
     * [100, 150, 200, 300], zoomValue 1, spanSum 300, curSpan 200 give 225, so index 3. Returns -1
     * when zoom is unsupported.
     */
    public int zoomScale(int zoomValue, float curSpan, float spanSum) {
        int eventZoom = -1;
        if (this.zoomSupported) {
            List<Integer> zoomRatios = this.cameraParameters.getZoomRatios();
            int newZoomRatio = (int) ((spanSum / curSpan) * zoomRatios.get(zoomValue).intValue());
            int zoomMaxLimit = zoomRatios.size();
            int i = 0;
            while (true) {
                if (i >= zoomMaxLimit) {
                    break;
                } else if (newZoomRatio <= zoomRatios.get(i).intValue()) {
                    eventZoom = i;
                    break;
                } else {
                    i++;
                }
            }
            eventZoom = eventZoom == -1 ? zoomMaxLimit - 1 : eventZoom;
        }
        return eventZoom;
    }

    @TargetApi(14)
    public List<String> getSupportedFocusModes() {
        return this.mSupportedFocus;
    }

    public boolean isWhiteBalanceSupported() {
        return this.cameraParameters != null && this.cameraParameters.isWhiteBalanceSupported();
    }

    public boolean isSupportISO() {
        return this.cameraParameters != null && this.cameraParameters.isIsoSupported();
    }

    public boolean isSharpnessSupported() {
        return this.cameraParameters != null && this.cameraParameters.isSharpnessSupported();
    }

    /**
     * True only with more than one entry, so a single-value list counts as not adjustable.
     */
    public boolean isSupported(List<?> list) {
        return list != null && list.size() > 1;
    }

    /**
     * Exact match; a null list gives false.
     */
    private boolean isSupported(String val, List<String> supported) {
        return supported != null && supported.indexOf(val) >= 0;
    }

    /**
     * Matches by substring, not equality; a null array gives false.
     */
    private static boolean isSupported(String value, String[] supported) {
        if (supported != null) {
            for (int i = 0; i < supported.length; i++) {
                if (supported[i].contains(value)) {
                    value = supported[i];
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean isFocusAreaSupported() {
        return this.focusAreaSupported;
    }

    public void setFocusAreas(List<Camera.Area> focusAreas) {
        this.focusAreas = focusAreas;
    }

    /**
     * Areas stored by setFocusAreas reach the camera only here, during a preference update.
     */
    public void setFocusAreasIfSupported() {
        if (this.focusAreaSupported) {
            this.cameraParameters.setFocusAreas(this.focusAreas);
        }
    }

    public boolean isContinusFocusSupported() {
        return this.isContinousFocusSupported;
    }

    /**
     * Camera id 1, as read from preferences, always reports false.
     */
    public boolean isFocusModeSupported() {
        if (this.cameraParameters == null) {
            return false;
        }
        if (getCameraId() == 1) {
            return false;
        }
        return this.cameraParameters.isFocusModeSupported();
    }

    public boolean isMeteringAreaSupported() {
        return this.meteringAreaSupported;
    }

    public void setMeteringAreas(List<Camera.Area> meteringAreas) {
        this.meteringAreas = meteringAreas;
    }

    /**
     * Areas stored by setMeteringAreas reach the camera only here, during a preference update.
     */
    public void setMeteringAreasIfSupported() {
        if (this.meteringAreaSupported) {
            this.cameraParameters.setMeteringAreas(this.meteringAreas);
        }
    }

    public boolean isZoomSupported() {
        return this.zoomSupported;
    }

    public int getMaxZoom() {
        return this.zoomMax;
    }

    public int getZoom() {
        return this.zoomValue;
    }

    public void setZoom(int zoom) {
        this.zoomValue = zoom;
    }

    /**
     * One flag drives both the exposure and white balance locks, applied at the next preference
     * update.
     */
    public void setAeAwbLockLock(boolean aeAwbLock) {
        this.mAeAwbLock = aeAwbLock;
    }

    private void setAutoExposureLockIfSupported() {
        if (this.aeLockSupported) {
            this.cameraParameters.setAutoExposureLock(this.mAeAwbLock);
        }
    }

    private void setAutoWhiteBalanceLockIfSupported() {
        if (this.awbLockSupported) {
            this.cameraParameters.setAutoWhiteBalanceLock(this.mAeAwbLock);
        }
    }

    /**
     * True when either lock can be applied.
     */
    public boolean lockAeAwbNeeded() {
        return this.aeLockSupported || this.awbLockSupported;
    }

    /**
     * Wraps the proxy in a new CameraParameters and delegates.
     */
    public void setCamera(CameraManager.CameraProxy cameraProxy) {
        setCamera(cameraProxy, new CameraParameters(cameraProxy));
    }

    /**
     * Order matters: fields are stored first because initializeData and initializeCapabilities
     * read them, and the preference group is initialised last from the new parameters. The proxy
     * must not be null, since it is logged first.
     */
    public void setCamera(CameraManager.CameraProxy cameraProxy, CameraParameters cameraParameters) {
        GLogger.i(TAG, "setCamera cameraProxy + " + cameraProxy.getFacing());
        this.cameraProxy = cameraProxy;
        this.cameraParameters = cameraParameters;
        GLogger.i(TAG, "setCamera cameraProxy + " + cameraParameters.getSupportedFocusModes());
        initializeData();
        initializeCapabilities();
        PreferenceGroup.get().init(cameraParameters);
    }

    /**
     * Delegates with the current camera's parameters.
     */
    public boolean changeFlashItem(String key, boolean value) {
        return PreferenceGroup.get().changeFlashItem(key, value, this.cameraParameters);
    }
}
