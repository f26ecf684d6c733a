/*
 * Coordinates camera autofocus by turning public entry points (touch, shutter half-press and
 * release, snap requests, autofocus results) into messages for a FocusStateMachine that runs on
 * the main looper and calls back into the protected hooks such as autoFocus, cancelAutoFocus,
 * setFocusArea and the showFocusView methods. A FocusDistanceChecker is registered through
 * MainHandler after a delay; it reports device movement, and the listener asks the state machine
 * for a sensor-driven refocus when the state and elapsed time allow it. Touch points are mapped
 * from view coordinates into driver area coordinates through a matrix rebuilt by setPreview. The
 * resulting focus and metering areas are pushed to the shared CameraSettingModel. setPreview and
 * loadCameraParamAfterStartPreview need to run before touch focus, so that the preview size,
 * matrix and support flags reflect the open camera.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.focus.FocusDistanceChecker;
import com.renbenix.camera360.camera.focus.IAutoFocusCallBack;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {

    private static final String TAG = "FocusManager";
    protected static final int FOCUSING_TIMEOUT = 5000;
    /**
     * Milliseconds. Used both as the delay before the distance checker is registered after preview
     * start and as the minimum wait after a failed focus before a sensor refocus.
     */
    protected static final int FIRST_AUTO_FOCUS_DELAY = 2000;
    protected static final int CONTINUOUS_SNAP_MAX_INTERVAL = 1000;
    /**
     * getState returns these names, and the initial state passed to the machine is STATE_IDLE; all
     * comparisons use equals, so the strings must match the machine's state names exactly.
     */
    public static final String STATE_IDLE = "STATE_IDLE";
    public static final String STATE_FOCUSING = "STATE_FOCUSING";
    public static final String STATE_FAIL = "STATE_FAIL";
    public static final String STATE_SUCCESS = "STATE_SUCCESS";
    public static final String STATE_FOCUSING_SNAP_ON_FINISH = "STATE_FOCUSING_SNAP_ON_FINISH";
    /**
     * Current and previous timestamps in milliseconds. setCaptureTime and setFocusFinishTime shift
     * the current value into the "last" field before storing the new one.
     */
    private long mCaptureTime = 0;
    private long mLastCaptureTime = 0;
    private long mFocusFinishTime = 0;
    private long mLastFocusFinishTime = 0;
    /**
     * Assumed true until loadCameraParamAfterStartPreview checks whether the camera lists auto
     * focus mode.
     */
    private boolean mIsFocusSupported = true;
    private boolean mIsShutterDownFocus; // 标记是否是长按的自动对焦，true:是长按的 ;false:不是长按
    private IAutoFocusCallBack mAutoFocusCallBack;// 自动对焦接口
    private boolean mMeteringAreaSupported; // 测光区域设置是否支持
    private List<Camera.Area> mMeteringArea;// 测光区域
    private boolean mFocusAreaSupported;// 聚焦区域设置是否支持
    private String mFocusMode; // 聚焦模式
    private List<Camera.Area> mFocusArea; // 聚焦区域
    private int mPreviewWidth;// 预览的宽度
    private int mPreviewHeight;// 预览的高度
    private Handler mHandler;
    private FocusDistanceChecker mFocusDistanceChecker;
    /**
     * Chooses between the 1600 ms and FIRST_AUTO_FOCUS_DELAY waits in onDistanceChanged. It is
     * written by onAutoFocus, setFocusSuccess and resetSensorValue.
     */
    private boolean mLastFocusSuccess = true;
    private FocusStateMachine mFocusStateMachine;
    private boolean mCloseSensor; // 是否关闭检测对焦
    private boolean mFocusSuccess = true;
    /**
     * Starts true, so preCheck rejects movement triggers until setPreviewPause(false) is called.
     */
    private boolean mIsPreviewPause = true;
    private boolean mIsCameraRelease = false;// 相机是否释放
    /**
     * Codes for MainHandler; the state machine gets FocusStateMachine's own codes.
     */
    private static final int MSG_START_DISTANCE_CHECKER = 4;
    private static final int MSG_CAPTURE = 5;
    private static final int MSG_HIDE_TOUCH_INDICATOR = 6;

    /**
     * preCheck returns false while sensor focus is closed, preview is paused, the camera is
     * released, or the mode is infinity or macro. onDistanceChanged decides whether the movement
     * warrants a sensor focus request.
     */
    private FocusDistanceChecker.DistanceCheckerListener mDistanceListener = new FocusDistanceChecker.DistanceCheckerListener() {

        @Override
        public void onDistanceChanged() {
            String state = mFocusStateMachine.getState();
            // 除了聚焦中状态,其他状态下，如果对焦点距离变化超过阀值都要重新聚焦
            GLogger.i(TAG, "onDistanceChanged : send message to state machine. state = " + state);
            // A focus already in progress, including one that will snap when it finishes, is never
            // restarted by movement.
            if (STATE_FOCUSING.equals(state) || STATE_FOCUSING_SNAP_ON_FINISH.equals(state)) {
                return; //手动以及sensor触发不允许重复聚焦
            } else {
                float minPeriod;
                // Time since the last autofocus result. Example: the last focus succeeded at 10000
                // ms and movement arrives at 11000 ms, so the period is 1000, below 1600, and the
                // event is ignored; at 11700 ms it proceeds. After a failure the wait is 2000 ms
                // instead.
                float period = System.currentTimeMillis() - mFocusFinishTime;
                if (mLastFocusSuccess) {
                    minPeriod = 1600;
                } else {
                    minPeriod = FIRST_AUTO_FOCUS_DELAY;
                }
                if (period < minPeriod) {
                    return;
                }
                // While the shutter is held down, movement must not start a new focus over the
                // half-press focus.
                if (mIsShutterDownFocus) {
                    return;
                }
            }
            // Goes through sendMsgToStateMachine, so arg1 is 1.
            sendMsgToStateMachine(FocusStateMachine.MSG_START_SENSOR_FOCUS);
        }

        @Override
        public boolean preCheck() {
            if (mCloseSensor || mIsPreviewPause || mIsCameraRelease)
                return false;
            String mode = getFocusMode();
            if ((Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO
                .equals(mode))) {
                return false;
            }
            return true;
        }
    };

    private Matrix mMatrix = new Matrix();

    /**
     * The state machine is started on the context's main looper. MainHandler uses the default
     * Handler constructor, which binds to the calling thread's looper, so this constructor must
     * run on a thread that has a Looper.
     */
    public FocusManager(Context context) {
        mFocusStateMachine = new FocusStateMachine("FocusStateMachine", STATE_IDLE, this, context.getMainLooper());
        mFocusStateMachine.start();
        mHandler = new MainHandler();
        mFocusDistanceChecker = new FocusDistanceChecker(context, mDistanceListener);
    }

    @TargetApi(VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeFocusAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth, int previewHeight) {
        // Built lazily as a single area with weight 1. Later taps rewrite its rect in place, and
        // resetTouchFocus sets the list back to null.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight,
            mFocusArea.get(0).rect);

    }

    @TargetApi(VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeMeteringAreas(int focusWidth, int focusHeight, int x, int y, int previewWidth, int previewHeight) {

        // Same scheme as the focus area, but calculateTapArea is given a multiple of 1.5, so the
        // metering rect is 1.5 times the focus size.
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList<>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight, mMeteringArea.get(0).rect);
    }

    /**
     * A null list of supported values yields false.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    private void sendMsgToStateMachine(int what) {
        GLogger.i(TAG, "send msg to state machine : " + what);
        Message message = new Message();
        message.what = what;
        // Every message sent this way carries arg1 = 1; touch messages use arg1 for the x
        // coordinate instead.
        message.arg1 = 1;
        mFocusStateMachine.sendMessage(message);
    }

    /**
     * Called by the state machine. Issues the focus request through the callback and then
     * refreshes the distance checker's stored sensor values.
     */
    protected void autoFocus() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.autoFocus();
        }
        if (mFocusDistanceChecker != null) {
            mFocusDistanceChecker.updateLastSensorValues();
        }
    }

    /**
     * Centres an area of the scaled size on the tap, clamps it inside the preview, and maps it
     * through mMatrix into driver coordinates. Example: focus size 100x100 with multiple 1.5 gives
     * 150x150; a tap at (30,500) on a 1080x1920 preview gives left = clamp(-45, 0, 930) = 0 and
     * top = clamp(425, 0, 1770) = 425, so the view rect is (0,425,150,575) before mapping.
     */
    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, int x, int y, int previewWidth,
        int previewHeight, Rect rect) {
        int areaWidth = (int) (areaMultiple * focusWidth);
        int areaHeight = (int) (areaMultiple * focusHeight);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        // mMatrix stays the identity until setPreview has built it, so calls made before then
        // leave view coordinates unmapped.
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    protected void cancelAutoFocus() {
        GLogger.v(TAG, "Cancel autofocus.");
        // Clears the stored areas and the focus indicator before telling the callback to cancel.
        resetTouchFocus();
        if (mAutoFocusCallBack != null)
            mAutoFocusCallBack.cancelAutoFocus();
    }

    public void capture() {
        if (mAutoFocusCallBack != null)
            mAutoFocusCallBack.capture();
        // The capture time is recorded after the callback returns, and the previous capture time
        // is shifted into mLastCaptureTime.
        setCaptureTime(System.currentTimeMillis());
    }

    public void closeSensorFocus(boolean close) {
        mCloseSensor = close;
        GLogger.i(TAG, "closeSensorFocus : " + mCloseSensor);
    }

    public void doCapture() {
        // A snap is already queued to fire when focusing ends, so a second one is dropped.
        // Otherwise the shutter-down flag is cleared so sensor refocus can resume.
        if (mFocusStateMachine.getState().equals(STATE_FOCUSING_SNAP_ON_FINISH))
            return;
        mIsShutterDownFocus = false;
        mFocusStateMachine.sendMessage(FocusStateMachine.MSG_SNAP);
    }

    protected IAutoFocusCallBack getAutoFocusCallBack() {
        return mAutoFocusCallBack;
    }

    public long getCaptureTime() {
        return mCaptureTime;
    }

    public long getFocusFinishTime() {
        return mFocusFinishTime;
    }

    /**
     * Reads the mode from the shared CameraSettingModel; mFocusMode, set by setFocusMode, is not
     * consulted.
     */
    protected String getFocusMode() {
        CameraSettingModel settingModel = CameraSettingModel.instance();
        return settingModel.getFocusMode();
    }

    public long getLastCaptureTime() {
        return mLastCaptureTime;
    }

    public long getLastFocusFinishTime() {
        return mLastFocusFinishTime;
    }

    public String getState() {
        return mFocusStateMachine.getState();
    }

    public boolean isFocusSuccess() {
        return mFocusSuccess;
    }

    public boolean isLastFocusSuccess() {
        return mLastFocusSuccess;
    }

    protected boolean isShutterDownFocus() {
        return mIsShutterDownFocus;
    }

    public boolean isTouchSnap() {
        return CameraBusinessSettingModel.instance().getTouchScreenTakePic();
    }

    public void loadCameraParamAfterStartPreview() {
        CameraSettingModel settingModel = CameraSettingModel.instance();
        // Focus counts as supported only if "auto" is in the supported list; a null list gives
        // false.
        mIsFocusSupported = isSupported(Camera.Parameters.FOCUS_MODE_AUTO, settingModel.getSupportedFocusModes());
        mFocusAreaSupported = settingModel.isFocusAreaSupported();
        mMeteringAreaSupported = settingModel.isMeteringAreaSupported();
        GLogger.i(TAG, "mIsFocusSupported = " + mIsFocusSupported + " mFocusAreaSupported  = " + mFocusAreaSupported
            + "mMeteringAreaSupported = " + mMeteringAreaSupported + "settingModel.getSupportedFocusModes() = "
            + settingModel.getSupportedFocusModes());

    }

    protected boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        GLogger.i(TAG, "focusMode = " + focusMode);
        // Returns false for infinity, fixed and EDOF modes and true for any other mode.
        return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode
            .equals(Camera.Parameters.FOCUS_MODE_FIXED) || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
    }

    protected boolean needFocus() {
        // No focus is needed when auto mode is unsupported, a focus is running, the mode needs no
        // autofocus call, or the front camera is open.
        if (!mIsFocusSupported || STATE_FOCUSING.equals(mFocusStateMachine.getState()) || !needAutoFocusCall()) {
            return false;
        } else {
            CameraManager.CameraProxy camera = CameraManager.instance().getCamera();
            if (camera != null && camera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return false;
            }
        }
        return true;
    }

    public void onAutoFocus(boolean isSuccess) {
        GLogger.i(TAG, "onAutoFocus is success = " + isSuccess);
        mLastFocusSuccess = isSuccess;
        // The finish time is set directly rather than through setFocusFinishTime, so
        // mLastFocusFinishTime is left unchanged here.
        mFocusFinishTime = System.currentTimeMillis();
        if (isSuccess) {
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_FOCUS_SUCCESS);
        } else {
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_FOCUS_FAIL);
        }
    }

    public void onShutterDown() {
        // Set before needFocus is checked, so sensor refocus stays blocked even when no half-press
        // focus starts. The flag is cleared by onShutterUp, onTouch or doCapture.
        mIsShutterDownFocus = true;
        if (!needFocus()) {
            return;
        }
        mFocusStateMachine.sendMessage(FocusStateMachine.MSG_HALF_PRESS_DOWN);
    }

    public void onShutterUp() {
        Log.i(TAG, "onShutterUp MSG_CANCEL_FOCUS");
        CameraManager.CameraProxy camera = CameraManager.instance().getCamera();
        // For the front camera needFocus always returns false, so no half-press message was sent
        // and none is cancelled; only the flag is cleared.
        if (camera != null && camera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mIsShutterDownFocus = false;
            return;
        }
        mIsShutterDownFocus = false;
        mFocusStateMachine.sendMessage(FocusStateMachine.MSG_HALF_PRESS_UP);
    }

    public boolean onTouch(MotionEvent event, boolean isTouchSnap) {
        GLogger.i(TAG, "onTouch");
        mIsShutterDownFocus = false;
        GLogger.i(TAG, "mFocusAreaSupported =" + mFocusAreaSupported + " mFocusArea = " + mFocusArea);
        // A touch is forwarded with rounded coordinates only when focus areas are supported or
        // already built and touch snap is requested. Every other case goes to the unsupported-area
        // message. The event is always reported as consumed.
        if ((mFocusAreaSupported || mFocusArea != null) && isTouchSnap) {
            Message message = new Message();
            message.what = FocusStateMachine.MSG_TOUCH;
            message.arg1 = Math.round(event.getX());
            message.arg2 = Math.round(event.getY());
            mFocusStateMachine.sendMessage(message);
        } else {
            mFocusStateMachine.sendMessage(FocusStateMachine.MSG_NOT_SUPPORT_FOCUS_AREA_TOUCH);
        }
        return true;
    }

    public void resetSensorValue() {
        // Marking the last focus as failed makes the next sensor refocus wait
        // FIRST_AUTO_FOCUS_DELAY instead of 1600 ms.
        mLastFocusSuccess = false;
        if (mFocusDistanceChecker != null) {
            // 重置聚焦检测
            mFocusDistanceChecker.reset();
        }
    }

    public void resetTouchFocus() {
        if (mAutoFocusCallBack != null) {
            mAutoFocusCallBack.onResetFocusArea();
            mAutoFocusCallBack.clear();
        }
        mFocusArea = null;
        mMeteringArea = null;
    }

    public void setCameraRelease(boolean isReleaseCamera) {
        GLogger.i(TAG, "setCameraRelease isReleaseCamera" + isReleaseCamera);
        mIsCameraRelease = isReleaseCamera;
        // Queued state machine messages are dropped on release so that none of them drives focus
        // on a released camera.
        if (isReleaseCamera && mFocusStateMachine != null) {
            mFocusStateMachine.removeAllPendingMessage();
        }

    }

    protected void setCaptureTime(long time) {
        mLastCaptureTime = mCaptureTime;
        mCaptureTime = time;
    }

    /**
     * Nothing happens without a callback. Otherwise the focus size comes from the callback, areas
     * are built only for the supported kinds, the indicator is placed, and the areas are pushed to
     * the camera settings.
     */
    protected void setFocusArea(int x, int y) {
        if (mAutoFocusCallBack == null)
            return;
        Point focusSize = mAutoFocusCallBack.getFocusSize();
        int focusWidth = focusSize.x;
        int focusHeight = focusSize.y;
        // Initialize variables.
        if (mFocusAreaSupported)
            initializeFocusAreas(focusWidth, focusHeight, x, y, mPreviewWidth, mPreviewHeight);
        if (mMeteringAreaSupported)
            initializeMeteringAreas(focusWidth, focusHeight, x, y, mPreviewWidth, mPreviewHeight);
        GLogger.i("test", "x = " + x + "Y =  " + y);
        mAutoFocusCallBack.onSetFocusArea(x, y, mPreviewWidth, mPreviewHeight);
        updateFocusParameters();
    }

    public void setFocusCallBack(IAutoFocusCallBack cb) {
        mAutoFocusCallBack = cb;
    }

    public void setFocusFinishTime(long time) {
        mLastFocusFinishTime = mFocusFinishTime;
        mFocusFinishTime = time;
    }

    public void setFocusMode(String focusMode) {
        mFocusMode = focusMode;
    }

    public void setFocusSuccess(boolean succeed) {
        mLastFocusSuccess = mFocusSuccess;
        mFocusSuccess = succeed;
    }

    public void setPreview(int previewWidth, int previewHeight) {
        // The matrix is rebuilt only when the preview size changes.
        if (mPreviewWidth == previewWidth && mPreviewHeight == previewHeight) {
            return;
        }
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;

        Matrix matrix = new Matrix();
        Point previewSize = new Point(previewWidth, previewHeight);
        // Build the driver-to-view matrix, then invert it for view-to-driver mapping.
        int displayOrientation = 90;
        boolean mirror = false;
        Util.prepareMatrix(matrix, mirror, displayOrientation, previewSize.x, previewSize.y);
        // The inverse maps view coordinates into driver coordinates and is written straight into
        // mMatrix, which calculateTapArea uses.
        matrix.invert(mMatrix);

    }

    public void setPreviewPause(boolean pause) {
        mIsPreviewPause = pause;

    }

    protected void setShutterDownFocus(boolean isDown) {
        mIsShutterDownFocus = isDown;

    }

    protected void showFocusViewFail(boolean stayVisible) {
        if (mAutoFocusCallBack != null)
            mAutoFocusCallBack.showFail(stayVisible);
    }

    protected void showFocusViewStart() {
        if (mAutoFocusCallBack != null)
            mAutoFocusCallBack.showStart();
    }

    protected void showFocusViewSuccess(boolean stayVisible) {
        if (mAutoFocusCallBack != null)
            mAutoFocusCallBack.showSuccess(stayVisible);
    }

    public void startFirstFocusAfterStartPreview() {
        GLogger.i(TAG, "start sensor mIsFocusSupported =" + mIsFocusSupported);
        if (!mIsFocusSupported) {
            return;
        }
        CameraManager.CameraProxy cameraProxy = CameraManager.instance().getCamera();
        if (cameraProxy != null) {
            GLogger.i(TAG, "cameraProxy.getFacing() = " + cameraProxy.getFacing());
            // 前置摄像头不启动首次聚焦
            if (cameraProxy.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                GLogger.i(TAG, "mFocusDistanceChecker.unRegister()");
                mFocusDistanceChecker.unRegister();
                return;
            }
        }
        // Any pending registration is removed first, so repeated preview starts schedule only one
        // registration, 2000 ms after the latest call.
        if (mHandler.hasMessages(MSG_START_DISTANCE_CHECKER)) {
            mHandler.removeMessages(MSG_START_DISTANCE_CHECKER);
        }
        mHandler.sendEmptyMessageDelayed(MSG_START_DISTANCE_CHECKER, FIRST_AUTO_FOCUS_DELAY);
        mLastFocusFinishTime = System.currentTimeMillis();
    }

    public void stopSensor() {
        if (mHandler.hasMessages(MSG_START_DISTANCE_CHECKER)) {
            mHandler.removeMessages(MSG_START_DISTANCE_CHECKER);
        }
        // Cancels any scheduled registration and then unregisters the checker.
        mFocusDistanceChecker.unRegister();
    }

    public void updateFocusParameters() {
        CameraSettingModel settingModel = CameraSettingModel.instance();
        // Areas are written only when supported and built; updateParameters is called in every
        // case, so the other preference settings are applied even without areas.
        if (mFocusAreaSupported && mFocusArea != null) {
            settingModel.setFocusAreas(mFocusArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setFocusAreas unsupported.");
        }
        if (mMeteringAreaSupported && mMeteringArea != null) {
            GLogger.d(TAG, "upDateFocusParameters  :  meter area " + mMeteringArea);
            settingModel.setMeteringAreas(mMeteringArea);
        } else {
            GLogger.d(TAG, "updateFocusParameters : setMeteringAreas unsupported.");
        }
        settingModel.updateParameters(CameraSettings.UPDATE_PARAM_PREFERENCE);
    }

    /**
     * Handles the delayed distance-checker registration along with capture and indicator-clear
     * codes, and logs any other code as invalid.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DISTANCE_CHECKER:
                    GLogger.i(TAG, "start sensor now");
                    if (mFocusDistanceChecker != null) {
                        mFocusDistanceChecker.register();
                    }
                    break;

                case MSG_CAPTURE:
                    capture();
                    break;

                case MSG_HIDE_TOUCH_INDICATOR:
                    if (mAutoFocusCallBack != null) {
                        mAutoFocusCallBack.clear();
                    }
                    break;

                default:
                    GLogger.w(TAG, "Invalid message:" + msg.what);
                    break;
            }
        }
    }
    
}
