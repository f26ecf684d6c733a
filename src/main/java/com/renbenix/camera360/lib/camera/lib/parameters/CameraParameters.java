/*
 * Wraps one android.hardware.Camera.Parameters snapshot taken from a CameraProxy and forwards
 * reads and writes to it. On top of that it adds API-level guards and device-specific filters.
 * Setters only change this local object, and nothing reaches the camera until updateParameters
 * hands it back to the proxy. ISO and sharpness support is found by trying the schemes from
 * ShemeFactory in order and caching the first one that yields more than one value. Calls guarded
 * by ApiHelper flags fall back to false, zero, an empty list, null or no action when the flag is
 * false.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.CameraManager.CameraProxy;
import com.renbenix.camera360.lib.camera.sheme.AbsScheme;
import com.renbenix.camera360.lib.camera.sheme.NotSupportScheme;
import com.renbenix.camera360.lib.camera.sheme.ShemeFactory;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CameraParameters {

    private static final String TAG = CameraParameters.class.getSimpleName();

    /**
     * The wrapped parameters, replaced by changeRealParameters and pushed to the camera by
     * updateParameters; every getter and setter below works on this one object.
     */
    private Parameters parameters = null;
    /**
     * These constants hold the platform's own mode strings, so they can be passed straight to
     * setFlashMode and setWhiteBalance and compared with the supported lists.
     */
    public static final String FLASH_MODE_AUTO = "auto";

    public static final String WHITE_BALANCE_AUTO = "auto";
    public static final String WHITE_BALANCE_INCANDESCENT = "incandescent";
    public static final String WHITE_BALANCE_FLUORESCENT = "fluorescent";
    public static final String WHITE_BALANCE_WARM_FLUORESCENT = "warm-fluorescent";
    public static final String WHITE_BALANCE_DAYLIGHT = "daylight";
    public static final String WHITE_BALANCE_CLOUDY_DAYLIGHT = "cloudy-daylight";
    public static final String WHITE_BALANCE_TWILIGHT = "twilight";
    public static final String WHITE_BALANCE_SHADE = "shade";

    /**
     * Null until isIsoSupported first runs; after that it holds the chosen scheme, or a
     * not-supported one, for the life of this object.
     */
    private AbsScheme<String> iso;

    /**
     * Cached the same way as iso, but filled only by isSharpnessSupported or
     * getSupportedSharpness.
     */
    private AbsScheme<String> sharpness;

    /**
     * Reads the parameters once, so later changes made to the camera elsewhere are not seen here
     * unless changeRealParameters is called.
     */
    public CameraParameters(CameraProxy cameraProxy) {
        super();
        this.parameters = cameraProxy.getParameters();
    }

    /*
     * Returns the first scheme that yields more than one value, or a not-supported scheme.
     */
    private AbsScheme<String> tryAnalyse(Camera.Parameters parameters,LinkedList<AbsScheme<String>> schemes){
        // Returned when every scheme throws or yields at most one value, so callers get a scheme
        // they can query and never null.
        AbsScheme<String> sch=new NotSupportScheme<String>();
        for (AbsScheme<String> absScheme : schemes) {
            // Schemes are tried in list order, so the factory's order decides which one wins when
            // several match, and an exception from one scheme only skips it. Example: if the first
            // yields ["auto"] (one value) and the second yields ["auto", "100", "200"], the second
            // is returned.
            try {
                absScheme.analyse(parameters);
                if(absScheme.getValse()!=null&&absScheme.getValse().length>1){
                    return absScheme;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return sch;
    }

    /**
     * The first call runs the analysis and caches it; getSharpness and setSharpness depend on that
     * cache having been filled.
     */
    public boolean isSharpnessSupported() {
        if (sharpness == null) {
            sharpness = tryAnalyse(this.parameters, ShemeFactory.getSharpness());
        }
        return sharpness.isSupport();
    }

    public String getSharpness() {
        // Does not start the analysis, so before isSharpnessSupported or getSupportedSharpness has
        // run this returns null. The value is the scheme's default, not one read back from
        // parameters.
        return sharpness == null || !sharpness.isSupport() ? null : sharpness.getDefValue();
    }

    public String[] getSupportedSharpness() {
        return isSharpnessSupported() ? sharpness.getValse() : null;
    }

    public void setSharpness(String light) throws Exception {
        // Quietly does nothing when sharpness has not been analysed yet or is unsupported;
        // otherwise the value lands only in the local parameters.
        if (sharpness != null && sharpness.isSupport()) {
            sharpness.setParams(parameters, light);
        }
    }

    /**
     * Only the wrapped object is replaced; the iso and sharpness schemes already analysed stay as
     * they are.
     */
    public void changeRealParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public String get(String key) {
        return parameters.get(key);
    }

    public String getAntibanding() {
        return parameters.getAntibanding();
    }

    @TargetApi(14)
    public boolean getAutoExposureLock() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getAutoExposureLock();
        }
        return false;
    }

    @TargetApi(14)
    public boolean getAutoWhiteBalanceLock() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getAutoWhiteBalanceLock();
        }
        return false;
    }

    public String getColorEffect() {
        return parameters.getColorEffect();
    }

    public int getExposureCompensation() {
        return parameters.getExposureCompensation();
    }

    public float getExposureCompensationStep() {
        return parameters.getExposureCompensationStep();
    }

    public String getFlashMode() {
        return parameters.getFlashMode();
    }

    public float getFocalLength() {
        return parameters.getFocalLength();
    }

    @TargetApi(14)
    public List<Camera.Area> getFocusAreas() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getFocusAreas();
        }
        return Collections.emptyList();
    }

    @TargetApi(9)
    public void getFocusDistances(float[] output) {
        // The output array is left untouched when the Gingerbread guard is false, so callers see
        // whatever they stored in it.
        if (ApiHelper.AFTER_GINGERBREAD) {
            parameters.getFocusDistances(output);
        }
    }

    public String getFocusMode() {
        return parameters.getFocusMode();
    }

    public boolean isFocusModeSupported() {
        // Needs at least two modes, so a camera with one fixed mode counts as unsupported; the
        // list checked is the filtered one from getSupportedFocusModes.
        return getSupportedFocusModes() != null && getSupportedFocusModes().size() > 1;
    }

    public float getHorizontalViewAngle() {
        return parameters.getHorizontalViewAngle();
    }

    public int getInt(String key) {
        return parameters.getInt(key);
    }

    public String getIso() {
        // Runs the ISO analysis on first use; the value returned is the scheme's default rather
        // than the current setting.
        return isIsoSupported() ? iso.getDefValue() : null;
    }

    public String[] getIsoSupported() {
        return isIsoSupported() ? iso.getValse() : null;
    }

    public void setIso(String value) throws Exception {
        // The value goes under the key of the ISO scheme that the analysis found.
        if (isIsoSupported()) {
            iso.setParams(parameters, value);
        }
    }

    public int getJpegQuality() {
        return parameters.getJpegQuality();
    }

    public int getJpegThumbnailQuality() {
        return parameters.getJpegThumbnailQuality();
    }

    public Size getJpegThumbnailSize() {
        return parameters.getJpegThumbnailSize();
    }

    public int getMaxExposureCompensation() {
        return parameters.getMaxExposureCompensation();
    }


    @TargetApi(14)
    public int getMaxNumDetectedFaces() {
        // Zero here tells callers that face detection cannot be used when the guard is false; the
        // focus and metering area counts below do the same.
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getMaxNumDetectedFaces();
        }
        return 0;
    }

    @TargetApi(14)
    public int getMaxNumFocusAreas() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getMaxNumFocusAreas();
        }
        return 0;
    }

    @TargetApi(14)
    public int getMaxNumMeteringAreas() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getMaxNumMeteringAreas();
        }
        return 0;
    }

    public int getMaxZoom() {
        return parameters.getMaxZoom();
    }

    @TargetApi(14)
    public List<Camera.Area> getMeteringAreas() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.getMeteringAreas();
        }
        return Collections.emptyList();
    }

    public int getMinExposureCompensation() {
        return parameters.getMinExposureCompensation();
    }

    public int getPictureFormat() {
        return parameters.getPictureFormat();
    }

    public Size getPictureSize() {
        return parameters.getPictureSize();
    }

    @TargetApi(11)
    public Size getPreferredPreviewSizeForVideo() {
        // Below the Honeycomb guard this is null rather than a size, so callers must check before
        // using it.
        return ApiHelper.AFTER_HONEYCOMB ? parameters.getPreferredPreviewSizeForVideo() : null;
    }

    public int getPreviewFormat() {
        return parameters.getPreviewFormat();
    }

    public String getPreviewFormatString() {
        return parameters.get("preview-format");
    }


    @TargetApi(9)
    public void getPreviewFpsRange(int[] range) {
        if (ApiHelper.AFTER_GINGERBREAD) {
            parameters.getPreviewFpsRange(range);
        } else {
            // The array check exists only on this older path. With just a single frame rate
            // available, both ends of the range get it: a rate of 30 gives [30, 30].
            if (range == null || range.length != 2) {
                throw new IllegalArgumentException("range must be an array with two elements.");
            }
            int fps = parameters.getPreviewFrameRate();
            range[1] = fps;
            range[0] = fps;
        }
    }


    public int getPreviewFrameRate() {
        return parameters.getPreviewFrameRate();
    }

    public Size getPreviewSize() {
        return parameters.getPreviewSize();
    }

    public String getSceneMode() {
        return parameters.getSceneMode();
    }

    public List<String> getSupportedAntibanding() {
        return parameters.getSupportedAntibanding();
    }

    public List<String> getSupportedColorEffects() {
        return parameters.getSupportedColorEffects();
    }

    public List<String> getSupportedFlashModes() {
        return parameters.getSupportedFlashModes();
    }

    public List<String> getSupportedFocusModes() {
        List<String> focusModes = parameters.getSupportedFocusModes();
        // On devices flagged GAdapter.IS_MEIZU_M9, macro and infinity are removed from the
        // returned list, so they are never offered there; a null list is passed through unchanged.
        if (GAdapter.IS_MEIZU_M9) {
            if (focusModes != null) {
                focusModes.remove(Parameters.FOCUS_MODE_MACRO);
                focusModes.remove(Parameters.FOCUS_MODE_INFINITY);
            }
        }
        return focusModes;
    }

    public List<Size> getSupportedJpegThumbnailSizes() {
        return parameters.getSupportedJpegThumbnailSizes();
    }

    public List<Integer> getSupportedPictureFormats() {
        return parameters.getSupportedPictureFormats();
    }

    public List<Size> getSupportedPictureSizes() {
        return parameters.getSupportedPictureSizes();
    }

    public List<Integer> getSupportedPreviewFormats() {
        return parameters.getSupportedPreviewFormats();
    }

    @TargetApi(9)
    public List<int[]> getSupportedPreviewFpsRange() {
        if (ApiHelper.AFTER_GINGERBREAD) {
            return parameters.getSupportedPreviewFpsRange();
        }
        // Before Gingerbread each single frame rate becomes a range with equal ends, so rates [15,
        // 30] turn into [[15, 15], [30, 30]]; null from the platform stays null.
        List<Integer> supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
        if (supportedPreviewFrameRates == null) {
            return null;
        }
        List<int[]> templist = new ArrayList<int[]>();
        for (int fps : supportedPreviewFrameRates) {
            int[] range = new int[2];
            range[1] = fps;
            range[0] = fps;
            templist.add(range);
        }
        return templist;
    }


    public List<Integer> getSupportedPreviewFrameRates() {
        return parameters.getSupportedPreviewFrameRates();
    }

    public List<Size> getSupportedPreviewSizes() {
        return parameters.getSupportedPreviewSizes();
    }

    public List<String> getSupportedSceneModes() {
        return parameters.getSupportedSceneModes();
    }

    @TargetApi(11)
    public List<Size> getSupportedVideoSizes() {
        return ApiHelper.AFTER_HONEYCOMB ? parameters.getSupportedVideoSizes() : null;
    }

    public List<String> getSupportedWhiteBalance() {
        return parameters.getSupportedWhiteBalance();
    }

    public float getVerticalViewAngle() {
        return parameters.getVerticalViewAngle();
    }

    @TargetApi(15)
    public boolean getVideoStabilization() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1) {
            return parameters.getVideoStabilization();
        }
        return false;
    }

    public String getWhiteBalance() {
        return parameters.getWhiteBalance();
    }

    public int getZoom() {
        return parameters.getZoom();
    }

    public List<Integer> getZoomRatios() {
        return parameters.getZoomRatios();
    }

    @TargetApi(14)
    public boolean isAutoExposureLockSupported() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.isAutoExposureLockSupported();
        }
        return false;
    }

    @TargetApi(14)
    public boolean isAutoWhiteBalanceLockSupported() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.isAutoWhiteBalanceLockSupported();
        }
        return false;
    }

    public boolean isIsoSupported() {
        // The analysis happens once, on the first call from here, getIso, getIsoSupported or
        // setIso; later calls reuse the cached scheme.
        if (iso == null)
            iso = tryAnalyse(parameters,ShemeFactory.getISO());
        return iso.isSupport();
    }


    public boolean isSmoothZoomSupported() {
        return parameters.isSmoothZoomSupported();
    }

    @TargetApi(14)
    public boolean isVideoSnapshotSupported() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return parameters.isVideoSnapshotSupported();
        }
        return false;
    }


    @TargetApi(15)
    public boolean isVideoStabilizationSupported() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1) {
            return parameters.isVideoStabilizationSupported();
        }
        return false;
    }



    public boolean isWhiteBalanceSupported() {
        List<String> balance = parameters.getSupportedWhiteBalance();
        // As with the ISO and sharpness checks, a single mode does not count as support.
        if (balance != null && balance.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isZoomSupported() {
        boolean support = false;
        // All three must hold: GAdapter.IS_NOT_SUPPORT_ZOOM is off, the platform reports zoom, and
        // the maximum zoom index is above zero.
        if (!GAdapter.IS_NOT_SUPPORT_ZOOM && parameters.isZoomSupported() && parameters.getMaxZoom() > 0) {
            support = true;
        }
        return support;
    }

    public void removeGpsData() {
        parameters.removeGpsData();
    }

    public void set(String key, int value) {
        parameters.set(key, value);
    }

    public void set(String key, String value) {
        parameters.set(key, value);
    }

    public void setAntibanding(String antibanding) {
        parameters.setAntibanding(antibanding);
    }

    @TargetApi(14)
    public void setAutoExposureLock(boolean toggle) {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            parameters.setAutoExposureLock(toggle);
        }
    }

    @TargetApi(14)
    public void setAutoWhiteBalanceLock(boolean toggle) {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            parameters.setAutoWhiteBalanceLock(toggle);
        }
    }

    public void setColorEffect(String value) {
        parameters.setColorEffect(value);
    }

    public void setExposureCompensation(int value) {
        parameters.setExposureCompensation(value);
    }

    public void setFlashMode(String value) {
        parameters.setFlashMode(value);
    }

    @TargetApi(14)
    public void setFocusAreas(List<Camera.Area> focusAreas) {
        // A null list is skipped rather than passed on, so the areas already in parameters stay;
        // setMeteringAreas treats null the same way.
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && focusAreas != null) {
            parameters.setFocusAreas(focusAreas);
        }
    }

    public void setFocusMode(String value) {
        parameters.setFocusMode(value);

    }

    /*
     * altitude unit is meter
     */
    public void setGpsAltitude(double altitude) {
        parameters.setGpsAltitude(altitude);
    }

    /*
     * latitude range [-90,90]
     */
    public void setGpsLatitude(double latitude) {
        parameters.setGpsLatitude(latitude);
    }

    /*
    * longitude range [-180,180]
    */
    public void setGpsLongitude(double longitude) {
        parameters.setGpsLongitude(longitude);
    }

    public void setGpsProcessingMethod(String processing_method) {
        parameters.setGpsProcessingMethod(processing_method);
    }

    public void setGpsTimestamp(long timestamp) {
        parameters.setGpsTimestamp(timestamp);
    }

    public void setJpegQuality(int quality) {
        parameters.setJpegQuality(quality);
    }
    
    /*
     * range [0,100]
     */

    public void setJpegThumbnailQuality(int quality) {
        parameters.setJpegThumbnailQuality(quality);
    }

    public void setJpegThumbnailSize(int width, int height) {
        parameters.setJpegThumbnailSize(width, height);
    }

    @TargetApi(14)
    public void setMeteringAreas(List<Camera.Area> meteringAreas) {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && meteringAreas != null) {
            parameters.setMeteringAreas(meteringAreas);
        }
    }

    public void setPictureFormat(int pixel_format) {
        parameters.setPictureFormat(pixel_format);
    }

    public void setPictureSize(int width, int height) {
        parameters.setPictureSize(width, height);
    }

    public void setPreviewFormat(int pixel_format) {
        parameters.setPreviewFormat(pixel_format);
    }

    @TargetApi(9)
    public void setPreviewFpsRange(int min, int max) {
        if (ApiHelper.AFTER_GINGERBREAD) {
            parameters.setPreviewFpsRange(min, max);
        } else {
            // Only one rate can be set on this path, so the midpoint is used with integer
            // division: min 15 and max 30 give 22.
            parameters.setPreviewFrameRate((min + max) / 2);
        }
    }

    public void setPreviewFrameRate(int fps) {
        parameters.setPreviewFrameRate(fps);
    }

    public void setPreviewSize(int width, int height) {
        parameters.setPreviewSize(width, height);
    }

    @TargetApi(14)
    public void setRecordingHint(boolean hint) {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            parameters.setRecordingHint(hint);
        }
    }

    public void setRotation(int rotation) {
        parameters.setRotation(rotation);
    }

    public void setSceneMode(String value) {
        parameters.setSceneMode(value);
    }


    /*
	 * 设置白平衡值
	 */
    public void setWhiteBalance(String value) {
        parameters.setWhiteBalance(value);
    }

    @TargetApi(15)
    public void setVideoStabilization(boolean toggle) {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH_MR1) {
            parameters.setVideoStabilization(toggle);
        }
    }

    public void setZoom(int value) {
        parameters.setZoom(value);
    }

    public void updateParameters(CameraProxy cameraProxy) {
        GLogger.i("", "updateParameters:" + parameters.getZoom());
        // When GAdapter.IS_UER_START_SMOOTH_ZOOM is set, the camera is sent to the stored zoom
        // index through startSmoothZoom before the full parameters are applied.
        if (GAdapter.IS_UER_START_SMOOTH_ZOOM) {
            cameraProxy.startSmoothZoom(parameters.getZoom());
        }
        // Applies every change made through the setters in one step; until this call the camera
        // keeps its previous settings.
        cameraProxy.setParameters(parameters);
    }
}
