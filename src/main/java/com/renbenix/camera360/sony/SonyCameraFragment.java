/*
 * Drives a Sony camera over Wi-Fi from an Android fragment: it opens a SonyCamera connection to
 * the current ServerDevice, draws liveview frames onto a surface, and turns taps, buttons and
 * volume keys into focus, zoom and shutter calls. Camera and liveview callbacks can arrive on
 * threads other than the UI thread, so view changes go through runInUiThread or the MainHandler. A
 * picture-status field (idle, getting data, showing preview) decides when preview events are
 * posted on PGEventBus. Wi-Fi loss is handled through SonyWifiDetectMode, a connect progress
 * dialog, a timeout message and a retry dialog. onResume opens or reconnects the camera, and
 * onPause closes it and restores the saved Wi-Fi state.
 */
package com.renbenix.camera360.sony;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel.SoundKeyMode;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.SonyFNumberEvent;
import com.renbenix.camera360.camera.event.SonyFNumberSettingHideEvent;
import com.renbenix.camera360.camera.event.SonyFNumberSettingHideEventAlias;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.camera.view.ShutterDrawable;
import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.camera360.camera.view.TimerCameraView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.event.TurnOnOffTimerEvent;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.view.TopMenuItemSwitcher;
import com.renbenix.camera360.lib.camera.view.TopMenuItemTextSwitch;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.sony.model.ServerDevice;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.camera360.sony.model.SonyCamera;
import com.renbenix.camera360.sony.model.SonyCameraEventObserver;
import com.renbenix.camera360.sony.model.SonyCameraTimer;
import com.renbenix.camera360.sony.model.SonyFocusViewUIManager;
import com.renbenix.camera360.sony.model.SonyLiveview;
import com.renbenix.camera360.sony.view.LineProgressBar;
import com.renbenix.camera360.sony.view.SonyCameraBottomMenuView;
import com.renbenix.camera360.sony.view.SonyLiveViewSurfaceView;
import com.renbenix.camera360.sony.view.SonyTapCaptureView;
import com.renbenix.camera360.sony.view.SonyTopMenuView;
import com.renbenix.camera360.sony.wifi.SonyWifiDetectMode;
import com.renbenix.camera360.sony.wifi.SonyWifiScan;
import com.renbenix.camera360.sony.wifi.WifiSaveInstance;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.UtilStorage;
import com.renbenix.lib.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraActivity;
import mineRio.Android.Camera360.activity.CameraMainActivity;

/**
 * The fragment implements every menu, bottom bar, gesture, camera-event, surface, liveview and
 * size-change callback itself. A single instance is therefore registered as the listener on each
 * of those views and models in onCreate and onCreateView.
 */
public class SonyCameraFragment extends BaseFragment implements View.OnClickListener
        , SonyTopMenuView.ICameraMenuBarView
        , SonyCameraBottomMenuView.ICameraBottomMenuView
        , TapCaptureView.OnCustomGestureListener, SonyCameraEventObserver.ChangeListener
        , SurfaceHolder.Callback, SonyLiveview.LiveviewCallback, SonyLiveViewSurfaceView.OnLiveViewSizeChangedListener {
    private static final String TAG = SonyCameraFragment.class.getSimpleName();
    /**
     * Milliseconds the zoom bar stays visible after its last reset. resetZoomBarVisible posts the
     * hide message with this delay, so each zoom change or tap restarts the full 3000 ms count.
     */
    public static final int HIDE_DELAY_ZOOM_VIEW_MILL = 3000;

    /**
     * Created with the no-argument Handler constructor in onCreate, so it runs on the looper of
     * the thread that calls onCreate. Dialog, zoom bar and timer-indicator changes requested from
     * other code paths are queued through it.
     */
    private MainHandler mHandler;

    private ViewHolder mViewHolder;
    private SonyFocusViewUIManager mFocusViewUIManager;//焦点管理
    private SonyCameraEventObserver mEventObserver;//事件监听器
    /**
     * Watches the camera's Wi-Fi. The listener set in onCreate reports retry success or failure.
     * Its status also decides whether open and liveview failures may show the retry dialog: they
     * may not while the status is STATUS_RETRY.
     */
    private SonyWifiDetectMode mWifiDectedModel;
    /**
     * Connection to the camera, built in onCreate from ServerDeviceInstance. The event observer
     * and the liveview are both taken from it.
     */
    private SonyCamera mSonyCamera;
    /** 定时拍照控制器 */
    private SonyCameraTimer mSonyTimerControl;

    /**
     * Message codes are offsets from MESSAGE_BASE and must stay distinct, because MainHandler
     * switches on them and removeMessages and hasMessages select messages by these codes.
     */
    private static final int MESSAGE_BASE = 0;
    private static final int RESTORE_TIME_INDICATOR_MSG = MESSAGE_BASE + 100;
    private static final int MESSAGE_ZOOM_CONTROL_HIDE = MESSAGE_BASE + 105;
    private static final int MESSAGE_ZOOM_CONTROL_SHOW = MESSAGE_BASE + 106;
    /**
     * Draws the liveview frames and reports the visible frame rectangle that setTouchAFPosition
     * maps touches into.
     */
    private SonyLiveViewSurfaceView mLiveViewSurface;

    /**
     * Screen size in pixels from the default display, captured once in onCreate. It is passed to
     * the tap view together with the visible liveview size.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Progress dialog shown while Wi-Fi reconnects. showConnectDialog creates it and reuses it
     * only while it is still showing.
     */
    private BSProgressDialog mOpenWifiDialog;
    /**
     * Dialog offering a rescan. While it shows, the Wi-Fi detector is told to ignore detection
     * events. The submit listener sets this field to null so that the next call builds a new
     * dialog.
     */
    private BSAlertDialog mRetryDialog;
    /**
     * Request code for the guide activity, which is started from the retry dialog's submit
     * listener.
     */
    private static final int REQUEST_CODE_SONY_GUIDE = 1000;

    /**
     * Passed to the guide activity as the savewifi extra. The submit listener sets it to false
     * immediately before it puts it into the intent.
     */
    private boolean mDisconnectWifi = true;
    private static final int MESSAGE_WIFI_CONNECT = MESSAGE_BASE + 101;
    private static final int MESSAGE_DISMISS_WIFI_CONNECT = MESSAGE_BASE + 102;
    /**
     * Posted CONNECT_TIME_OUT after a reconnect starts. It is removed on detector success or
     * failure, on a successful camera open, and on pause, so it only fires when none of those
     * happened first.
     */
    private static final int MESSAGE_WIFI_CONNECT_TIMEOUT = MESSAGE_BASE + 103;
    /**
     * Its handler checks whether a home app is in front and, if so, restores the saved Wi-Fi
     * state.
     */
    private static final int MESSAGE_PRESS_HOME = MESSAGE_BASE + 104;

    private static final int MESSAGE_SHOW_RETRY_DIALOG = MESSAGE_BASE + 98;
    private static final int MESSAGE_DISMISS_RETRY_DIALOG = MESSAGE_BASE + 99;

    /**
     * Capture states. IDLE accepts a new capture. GET_DATA means the camera reported capturing and
     * the image is awaited. SHOW_PREVIEW means the image was handed to the preview.
     * onCameraStatusChanged starts a capture flow only from IDLE.
     */
    private static final int PICTURE_STATUS_IDLE = 0;
    private static final int PICTURE_STATUS_GET_DATA = PICTURE_STATUS_IDLE + 1;
    private static final int PICTURE_STATUS_SHOW_PREVIEW = PICTURE_STATUS_IDLE + 2;

    /**
     * Created on the first volume-key press in NONE mode and kept for later presses.
     */
    private SoundManager mSoundManager;
    /**
     * Advanced by onCameraStatusChanged and onSonyPictureTaken. It is reset to IDLE on capture
     * failure or when a HidePicturePreviewEvent tagged with this activity arrives.
     */
    private int mPictureStatus = PICTURE_STATUS_IDLE;

    /**
     * 20 * 1000 = 20000 ms, used as the delay of MESSAGE_WIFI_CONNECT_TIMEOUT in reconnectWifi.
     */
    private static final long CONNECT_TIME_OUT = 20 * 1000;

    /**
     * True once a volume key in ZOOM mode has passed the long-press threshold. Key-up then sends
     * stop instead of a single step, and clears the flag.
     */
    private boolean mKeyVolumeLongPress = false;
    /**
     * Cleared on each resume and set whenever picture data arrives. The value is passed with
     * EnterGalleryEvent.
     */
    private boolean mHasBeenTakePic = false;

    /**
     * Debounces SHOT-mode volume presses. Each first press removes any pending run and reposts it
     * 200 ms later, so several quick presses lead to one action.
     */
    Handler mVolumePressDelayHandler = new Handler();
    /**
     * While the Sony timer is on and counting, a press cancels the countdown and resets the
     * indicator. Otherwise it acts as a shutter click, which in turn either starts the timer or
     * shoots at once.
     */
    Runnable mVolumePressDelayRunnable = new Runnable() {
        @Override
        public void run() {

            if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState() && null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
                mSonyTimerControl.stopTimer();
                mViewHolder.mTimerCameraView.reset();

            } else {
                onShutterBtnClick();
            }
        }
    };

    /**
     * Builds the holder from the inflated root. Every lookup in ViewHolder assumes the
     * layout_sony_camera view ids.
     */
    public ViewHolder createViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    /**
     * 初始化控件焦点以及在线控制
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned root.
        View rootView = View.inflate(getActivity(), R.layout.layout_sony_camera, null);

        //初始化LiveViewSurface Surface 回调函数
        mLiveViewSurface = (SonyLiveViewSurfaceView) rootView.findViewById(R.id.surfaceview_liveview);
        // The fragment receives the surface callbacks. surfaceDestroyed closes the camera
        // connection.
        mLiveViewSurface.getHolder().addCallback(this);
        // Size changes arrive in onSonyLiveViewSizeChanged, which sizes the tap view to the
        // visible liveview area.
        mLiveViewSurface.setOnLiveViewSizeChangedListener(this);

        mViewHolder = createViewHolder(rootView);

        // Top menu actions such as focus mode, post-view size, timer, touch shot, store and cloud
        // come back to this fragment.
        mViewHolder.mTopMenuView.setController(this);
        // 底部控件初始化
        mViewHolder.mCameraBottomMenuView.setListener(this);
        // 手势控件
        mViewHolder.mTapCaptureTipHolderView.setOnCustomGentureListener(this);

        // The zoom button listeners read mViewHolder, so this call must come after the holder is
        // created.
        prepareZoomInOrOutEvent();

        //光圈ui设置
        mViewHolder.mFNumberBtn.setEnabled(false);

        // The aperture button starts out disabled. onFNumberChanged enables it only when the
        // camera reports supported values and a current value. A click hides the zoom and bottom
        // bars and posts SonyFNumberEvent. SonyFNumberSettingHideEventAlias brings the bars back.
        mViewHolder.mFNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                // Re-enabled after 500 ms, so a quick double tap posts one SonyFNumberEvent
                // instead of two.
                ViewUtils.setDelayedClickable(v, true, 500);
                hideZoomBar();
                hideBottomBar();
                SonyFNumberEvent sonyFNumberEvent = new SonyFNumberEvent();
                PGEventBus.getInstance().post(sonyFNumberEvent);
            }
        });

        // Both methods read the saved settings, so the timer indicator, the shutter icon and the
        // touch-shot switch match the stored state before the first display.
        updateTimerUI();
        updateTopMenuBar();

        // onCreate runs before onCreateView and creates mFocusViewUIManager, so the manager exists
        // here.
        mFocusViewUIManager.initFocusView(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the SonyFlagsUtil flag when it is set.
        if (SonyFlagsUtil.getSonyFlag()) {
            SonyFlagsUtil.setSonyFlag(false);
        }

        // The fragment cannot work without a selected device. A missing one fails at once with
        // IllegalArgumentException instead of causing a null dereference later.
        ServerDevice currentServerDevice = ServerDeviceInstance.getServerDevice();
        if (currentServerDevice == null) {
            throw new IllegalArgumentException("Empty server device");
        }

        mSonyCamera = new SonyCamera(getActivity(), currentServerDevice);
        mSonyCamera.setEventChangeListener(this);

        // The observer belongs to the camera. Its shoot mode, camera status, zoom position and
        // liveview status are read throughout the fragment.
        mEventObserver = mSonyCamera.getEventObserver();

        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        // Registers the onEvent methods. onDestroy unregisters them.
        PGEventBus.getInstance().register(this);
        mHandler = new MainHandler();

        mFocusViewUIManager = new SonyFocusViewUIManager();

        // The detector first receives a null scanner. It is then given one built on the Wi-Fi
        // service and the main looper.
        mWifiDectedModel = new SonyWifiDetectMode();
        mWifiDectedModel.setContext(getActivity().getApplicationContext());
        mWifiDectedModel.setWifiScanner(null);

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        mWifiDectedModel.setWifiScanner(new SonyWifiScan(wifiManager, getActivity().getMainLooper()));
        // shouldNotDectedEvent returns true while the retry dialog shows, so detection events are
        // ignored while the user is being asked to rescan.
        mWifiDectedModel.setDectedListener(new SonyWifiDetectMode.WifiDetectedListener() {
            @Override
            public boolean shouldNotDectedEvent() {
                return mRetryDialog != null && mRetryDialog.isShowing();
            }

            @Override
            public void wifiRetryConnectFail() {
                // Failure path: the result is known, so the timeout is removed. The progress
                // dialog is closed and the retry dialog opened, both through mHandler messages.
                mHandler.removeMessages(MESSAGE_WIFI_CONNECT_TIMEOUT);
                mHandler.sendEmptyMessage(MESSAGE_DISMISS_WIFI_CONNECT);
                mHandler.sendEmptyMessage(MESSAGE_SHOW_RETRY_DIALOG);
            }

            @Override
            public void wifiRetryConnectSuccess() {
                // Success path: the same cleanup runs, then the camera connection is opened again.
                // onSonyCameraOpen reports when the camera is ready.
                mHandler.removeMessages(MESSAGE_WIFI_CONNECT_TIMEOUT);
                mHandler.sendEmptyMessage(MESSAGE_DISMISS_WIFI_CONNECT);
                mHandler.sendEmptyMessage(MESSAGE_DISMISS_RETRY_DIALOG);
                mSonyCamera.openConnection();
            }
        });
        // Restores the detector state that onSaveInstanceState stored.
        mWifiDectedModel.create(savedInstanceState);
        // False here makes the first onResume open the connection directly instead of going
        // through reconnectWifi.
        mIsPausing = false;
    }

    @Override
    public void onMenuBarActivated(boolean isActivated) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // A tap is handled by the first case that matches, in this order. It is ignored while
        // paused. Otherwise it closes an open aperture panel, closes an open top pop menu, or
        // cancels a running timer. Failing all those, it shows the zoom bar and then either
        // focuses in AF-S or shoots when touch shot is on. True marks the tap as consumed.
        if (mIsPausing) {
            return true;
        }

        // hideFNumberFragment reports whether a subscriber set the interrupt flag on the hide
        // event. If one did, the tap only closed that panel.
        if (hideFNumberFragment()) {
           return true;
        }

        if (mViewHolder.mTopMenuView.isShownPopMenu()) {
            mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
            return true;
        }

        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        if (model.getSonyTimerSwitchState()) {
            if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
                stopTimerTakePic();
                return true;
            }
        }

        resetZoomBarVisible();

        // Focus mode is read from the shared SonyCameraParameters store.
        String focusMode = SonyCameraParameters.getInstance().get("focus-mode");

        // In AF-S the tap sets the focus point. A touch-shot capture then comes from onFocusResult
        // once focusing finishes, not from here.
        if ("AF-S".equals(focusMode)) {

            setTouchAFPosition(e);
            return true;
        }

        // Reached only outside AF-S, so touch shot then fires the shutter directly, without
        // focusing first.
        if (model.getTouchScreenTakePic()) {
            onShutterBtnClick();
            return true;
        }

        return false;
    }

    /**
     * AF 操作使用 AF-S 模式
     * @param event
     */
    private void setTouchAFPosition(MotionEvent event) {

        // Touches outside the drawn liveview rectangle are ignored. The percentages below are
        // therefore always between 0 and 100.
        Rect frame = mLiveViewSurface.getLiveviewFrame();
        float touchPositionX = event.getX();
        float touchPositionY = event.getY();
        if (!frame.contains((int) touchPositionX, (int) touchPositionY)) {
            return;
        }

        // Converts the touch to a percentage of the frame. With frame.left 0, width 1000 and a
        // touch at x 250, x becomes 250 / 1000 * 100 = 25.0. y is computed the same way from top
        // and height.
        float x = ((touchPositionX - frame.left) / frame.width()) * 100.0f;
        float y = ((touchPositionY - frame.top) / frame.height()) * 100.0f;

        //焦点框渲染
        mFocusViewUIManager.setFocusArea(
                (int) touchPositionX, (int) touchPositionY, frame.width(), frame.height());

        // The focus box is drawn at the raw touch point before the request is sent. onFocusResult
        // later switches it to success or failure.
        mFocusViewUIManager.showFocusStart(getActivity());

        mSonyCamera.setTouchAFPosition(x, y);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTopMenuClick() {

    }

    @Override
    public void onModeFunctionClick() {

    }

    @Override
    public void onGalleryEnterClick() {
        // Entering the gallery needs storage and the sandbox database. Zero available bytes at the
        // save path, or a missing database file, shows a toast and returns before
        // EnterGalleryEvent is posted.
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        long availableLen = UtilStorage.getInstance().getAvailableStorage(path);
        if (availableLen == 0) {
            new RotateTextToast(getActivity(), R.string.push_path_error, 0).show();
            return;
        }

        boolean dbExisted = new File(SandBoxConstants.SAND_BOX_DB_PATH).exists();
        if (!dbExisted) {
            new RotateTextToast(getActivity(), R.string.album_db_error, 0).show();
            return;
        }
        PGEventBus.getInstance().post(new EnterGalleryEvent(mHasBeenTakePic));
    }

    @Override
    public void onShutterBtnLongClick() {
    }

    @Override
    public void onShutterBtnMoving() {
    }

    @Override
    public void onShutterBtnClick() {

        // Makes the transparent full-screen frame visible so that it takes the touches meant for
        // the views beneath it. releaseTouchEvent hides it again, either from
        // onSonyPicturePostTaken or when the frame itself is tapped.
        mViewHolder.holdTouchEvent();
        if (mViewHolder.mTopMenuView.isMenuBarActivated()) {
            mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        }

        // Only the "still" shoot mode takes pictures. A null, empty or different mode returns
        // here.
        String cameraStatus = mEventObserver.getShootMode();
        if (TextUtils.isEmpty(cameraStatus) || !cameraStatus.equals("still")) {
            return;
        }

        // Without the timer, the camera shoots and a preview event with null data is posted at
        // once. onSonyPictureTaken posts the one with the image later. With the timer, any running
        // countdown is stopped and a fresh one started.
        if (!CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
            mSonyCamera.takePicture();
            showPicturePreview(null, null);
        } else {
            checkTimerAndStop();
            startTimerTakePicture();
        }
    }

    @Override
    public void onCameraTimerSwitch(boolean isOn) {
        // Only persists the switch. The UI follows through TurnOnOffTimerEvent and updateTimerUI.
        CameraBusinessSettingModel.instance().setSonyTimerSwitchState(isOn);
    }

    @Override
    public void onCameraStoreClick() {
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        CameraStoreActiviry.startMe(getActivity());
    }

    @Override
    public void onCloudHomeClick() {
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        CameraActivity.launch(getActivity());
    }

    @Override
    public void onPreviewFunClick() {

    }

    @Override
    public void onTouchAFPositionSetChanged(boolean currentSet) {
        GLogger.i(TAG, "onTouchAFPositionSetChanged currentSet:" + currentSet);
    }

    @Override
    public void onFocusModeChanged(final String currentFocusMode) {
        // Observer callbacks can arrive off the UI thread, so the view update is posted to the
        // activity.
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                mViewHolder.mTopMenuView.updateFocusModeView(currentFocusMode);
            }
        });
    }

    @Override
    public void onFNumberChanged(String currentFNumber) {
        GLogger.i(TAG, "onFNumberChanged fNumber:" + currentFNumber);

        // The incoming value is only logged. The button depends on the stored supported list and
        // current value: it is disabled when the list is null or empty or when no current aperture
        // is stored.
        SonyCameraParameters cameraParameters = SonyCameraParameters.getInstance();
        List<String> supportFNumber = cameraParameters.getSuppportFNumber("fnumber-values");
        String currentF = cameraParameters.get("fnumber");

        if (null == supportFNumber || supportFNumber.size() <= 0 || null == currentF) {
            mViewHolder.mFNumberBtn.setEnabled(false);
            return;
        }

        mViewHolder.mFNumberBtn.setEnabled(true);
    }

    @Override
    public void onFocusResult(final boolean result) {
        GLogger.i(TAG, "onTouchAFPositionSetChanged result:" + result);
        // With touch shot on, a focus result of either kind fires the shutter. In AF-S mode a tap
        // therefore focuses and then shoots.
        runInUiThread(new Runnable() {
            @Override
            public void run() {

                if (result) {
                    mFocusViewUIManager.showFocusSuccess(true);
                } else {
                    mFocusViewUIManager.showFocusFail(true);
                }

                if (CameraBusinessSettingModel.instance().getTouchScreenTakePic()) {
                    onShutterBtnClick();
                }
            }
        });
    }

    @Override
    public void onApiListModified(List<String> apiList) {
        // Rebuilds the available API set while holding the set's own lock. After the rebuild it
        // starts the liveview if the observer reports it stopped and startLiveview is listed. It
        // then shows or hides the zoom buttons depending on whether actZoom is listed.
        Set<String> apiSet = mSonyCamera.getAvailableApiSet();

        synchronized (apiSet) {
            apiSet.clear();
            for (String api : apiList) {
                mSonyCamera.addApi(api);
            }

            if (!mEventObserver.getLiveviewStatus()) {
                if (mSonyCamera.isApiAvailable("startLiveview")) {
                    SonyLiveview liveview = mSonyCamera.getLiveview();
                    if (null != liveview) {
                        // isStarted keeps a running liveview from being started a second time.
                        if (!liveview.isStarted()) {
                            liveview.startLiveview();
                        }
                    }
                }
            }

            if (mSonyCamera.isApiAvailable("actZoom")) {
                prepareActZoomButtons(true);
            } else {
                prepareActZoomButtons(false);
            }
        }
    }

    @Override
    public void onPostViewSizeChanged(String currentSize) {
        refreshUi();
    }

    @Override
    public void onShootModeChange(String shootMode) {

    }

    @Override
    public void onShootModeChanged(String currentShootMode) {
        refreshUi();
    }

    @Override
    public void onCameraStatusChanged(String status) {

        // StillCapturing starts the capture flow only from IDLE: the state moves to GET_DATA and
        // an empty preview is posted. Further StillCapturing reports are ignored until failure or
        // a hide event resets the state to IDLE.
        if (status.equals("StillCapturing")) {
            if (mPictureStatus != PICTURE_STATUS_IDLE) {
                return;
            }

            mPictureStatus = PICTURE_STATUS_GET_DATA;
            showPicturePreview(null, null);
        }

        // Every status change, capturing or not, re-checks the shutter button through refreshUi.
        refreshUi();
    }

    @Override
    public void onLiveViewOrientationChanged(int orientationDegree) {

    }

    @Override
    public void onZoomPositionChanged(int currentZoomPosition) {
        // Zoom runs from 0 to 100. At 0 only zoom-in stays enabled, at 100 only zoom-out, and in
        // between both. For example, 40 enables both buttons and sets the bar to 40.
        if (currentZoomPosition == 0) {
            mViewHolder.mZoomIn.setEnabled(true);
            mViewHolder.mZoomOut.setEnabled(false);
        } else if (currentZoomPosition == 100) {
            mViewHolder.mZoomIn.setEnabled(false);
            mViewHolder.mZoomOut.setEnabled(true);
        } else {
            mViewHolder.mZoomIn.setEnabled(true);
            mViewHolder.mZoomOut.setEnabled(true);
        }

        mViewHolder.mZoomBar.setProgress(currentZoomPosition);

        // Each zoom change also shows the bar and restarts its hide delay.
        resetZoomBarVisible();
    }

    /**
     * 显示底部操作条
     */
    public void showBottomBar() {
        mViewHolder.mCameraBottomMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏底部操作条
     */
    public void hideBottomBar() {
        mViewHolder.mCameraBottomMenuView.setVisibility(View.INVISIBLE);
    }


    /**
     * 显示缩小滑动条
     */
    public void resetZoomBarVisible() {

        // The pending hide is removed first, so each reset extends visibility. A reset at 0 ms and
        // another at 2000 ms hide the bar at 5000 ms, not at 3000 ms.
        mHandler.removeMessages(MESSAGE_ZOOM_CONTROL_HIDE);
        mHandler.sendEmptyMessage(MESSAGE_ZOOM_CONTROL_SHOW);
        mHandler.sendEmptyMessageDelayed(MESSAGE_ZOOM_CONTROL_HIDE, HIDE_DELAY_ZOOM_VIEW_MILL);
    }

    /**
     * 隐藏缩小滑动条
     */
    public void hideZoomBar() {
        // Hides the bar directly, without a fade. Pending show messages are dropped so that a
        // queued show cannot bring the bar back.
        mHandler.removeMessages(MESSAGE_ZOOM_CONTROL_SHOW);
        mViewHolder.mZoomControlBarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTopBarFocusModeChanged(String oldMode, String currentMode) {
        GLogger.i(TAG, "oldFocusMode:" + oldMode + ",newFocusMode:" + currentMode);
        setFocusMode(oldMode, currentMode);
    }

    @Override
    public void onTouchShotSwitch(boolean isOn) {
        // Persists the choice and updates the tap view. onResume reads the same setting back.
        CameraBusinessSettingModel.instance().setTouchScreenTakePicState(isOn);
        mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(isOn);
    }

    @Override
    public void onTopBarPostViewSizeChanged(String oldPostSize, String currentPostSize) {
        setPostViewSize(oldPostSize, currentPostSize);
    }

    @Override
    public void onSonyTakePictureFail() {
        // Returns to IDLE so that the next StillCapturing can start a new capture, and hides any
        // preview already posted.
        mPictureStatus = PICTURE_STATUS_IDLE;
        hidePicturePreview();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {

    }

    @Override
    public void updatePreviewScale(float scale) {
    }

    /**
     * Each case handles a message code posted elsewhere in the fragment. All of them touch views,
     * so they rely on this handler running on the UI looper.
     */
    class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            GLogger.i(TAG, "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case RESTORE_TIME_INDICATOR_MSG:
                    // Restores the countdown indicator after a timed capture.
                    // onSonyPicturePostTaken posts this message with a 10 ms delay.
                    mViewHolder.mTimerCameraView.show();
                    mViewHolder.mTimerCameraView.reset();
                    break;
                case MESSAGE_ZOOM_CONTROL_HIDE:
                    ViewUtils.fadeOutWithInvisiable(mViewHolder.mZoomControlBarView);
                    break;
                case MESSAGE_ZOOM_CONTROL_SHOW:
                    ViewUtils.fadeIn(mViewHolder.mZoomControlBarView);
                    break;
                case MESSAGE_SHOW_RETRY_DIALOG:
                    SonyCameraFragment.this.showMessageForRetryDialog();
                    break;
                case MESSAGE_DISMISS_RETRY_DIALOG:
                    SonyCameraFragment.this.dismissRetryDialog();
                    break;
                case MESSAGE_WIFI_CONNECT:
                    SonyCameraFragment.this.showConnectDialog();
                    break;
                case MESSAGE_DISMISS_WIFI_CONNECT:
                    SonyCameraFragment.this.dismissConnectDialog();
                    break;
                case MESSAGE_WIFI_CONNECT_TIMEOUT:
                    // Timeout: sets the detector status to STATUS_DETECTED, then swaps the
                    // progress dialog for the retry dialog.
                    mWifiDectedModel.setDectedStatus(SonyWifiDetectMode.STATUS_DETECTED);
                    SonyCameraFragment.this.dismissConnectDialog();
                    SonyCameraFragment.this.showMessageForRetryDialog();
                    break;
                case MESSAGE_PRESS_HOME:
                    // Restores Wi-Fi only when the top activity of the most recent task belongs to
                    // a home app.
                    if (isHome()) {
                        GLogger.i("test", "点击home退出了程序");

                        WifiManager mWifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                        WifiSaveInstance.getInstance().recoverWifiState(mWifiManager,false);
                    }
                    break;
            }
        }
    }


    /**
     * Holds the views found in the layout. It also holds the full-screen frame used to block
     * touches during a capture and to flash.
     */
    class ViewHolder {

        View root;
        //照相机顶部菜单栏
        SonyTopMenuView mTopMenuView;
        //照相机底部拍照栏
        SonyCameraBottomMenuView mCameraBottomMenuView;

        LinearLayout mZoomControlBarView;
        LineProgressBar mZoomBar;
        ImageView mZoomIn;
        ImageView mZoomOut;
        ImageView mFNumberBtn;


        //拍照时间控件
        TimerCameraView mTimerCameraView;
        //手势交互提示视图
        SonyTapCaptureView mTapCaptureTipHolderView;

        public ViewHolder(View root) {

            this.root = root;
            mTopMenuView = (SonyTopMenuView) root.findViewById(R.id.id_sony_camera_top_menu_bar);
            // 底部操作条
            mCameraBottomMenuView = (SonyCameraBottomMenuView) root.findViewById(R.id.layout_camera_bottom_bar);
            // 手势交互视图
            mTapCaptureTipHolderView = (SonyTapCaptureView) root.findViewById(R.id.sony_tap_capture_tip_holder_view);
            //定时拍摄视图
            mTimerCameraView = (TimerCameraView) root.findViewById(R.id.timer_rotate_view);
            //缩放条视图
            mZoomControlBarView = (LinearLayout) root.findViewById(R.id.layout_zoom_bar);

            // These four views are looked up inside the zoom bar layout, so hiding the bar hides
            // the aperture button too.
            mZoomIn = (ImageView) mZoomControlBarView.findViewById(R.id.sony_button_zoom_in);
            mZoomOut = (ImageView) mZoomControlBarView.findViewById(R.id.sony_button_zoom_out);
            mZoomBar = (LineProgressBar) mZoomControlBarView.findViewById(R.id.sony_button_zoom_bar);
            mFNumberBtn = (ImageView) mZoomControlBarView.findViewById(R.id.sony_fnumber_btn);

            // A tap on the frame cancels a running Sony timer and then always releases the frame,
            // so the user can get out of a blocked capture.
            takePicAminFrame = root.findViewById(R.id.sony_take_pic_anim_frame);
            takePicAminFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 定时拍照时取消定时拍照任务
                     */
                    if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
                        if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
                            stopTimerTakePic();
                        }
                    }
                    releaseTouchEvent();
                }
            });


        }

        /**
         * Declared after the constructor but assigned inside it. Null only until the constructor
         * runs.
         */
        View takePicAminFrame = null;
        public void holdTouchEvent() {
            // The background is fully transparent. Once visible, the frame cannot be seen but
            // still receives the taps meant for the views below it.
            takePicAminFrame.setBackgroundColor(0x00ffffff);
            takePicAminFrame.setVisibility(View.VISIBLE);
        }

        public void releaseTouchEvent() {
            takePicAminFrame.setBackgroundColor(0x00ffffff);
            takePicAminFrame.setVisibility(View.INVISIBLE);
            // Resets the shutter icon to match the timer setting. With the timer on, the icon
            // shows the saved limit.
            if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
                mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                        new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, CameraBusinessSettingModel.instance().getSonyTimerShotLimit())
                );
            } else {
                mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                        new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA)
                );
            }
        }

        /**
         * Flashes the frame. A semi-transparent dark background fades in over 200 ms, and when the
         * animation ends the background becomes transparent while the frame stays visible.
         */
        public void startAnim() {
            if (takePicAminFrame.getVisibility() != View.VISIBLE) {
                takePicAminFrame.setVisibility(View.VISIBLE);
            }
            takePicAminFrame.setBackgroundColor(0xa0000000);
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    takePicAminFrame.setBackgroundColor(0x00ffffff);
                }
            });
            takePicAminFrame.startAnimation(anim);

        }

        private void hideOperationView(boolean isAnimation) {

        }

        private void showOperationView(boolean isAnimation) {

        }
    }

    /**
     * Drops the task when the fragment has no activity or the task is null. Otherwise
     * Activity.runOnUiThread runs it immediately when already on the UI thread, or posts it.
     */
    private void runInUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if(null != activity && null != runnable) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onStillSizeChanged(String stillSize, boolean currentSet) {

        // Acts only when the camera marks the size as currently set. A size found in the supported
        // list is stored, the UI refreshed, and the supported sizes requested again. Any other
        // size switches the post-view size to the first size in the config list.
        if (currentSet) {

            boolean sizeListValue = mSonyCamera.checkStillSizeHaveInList(stillSize);

            if (sizeListValue) {
                SonyCameraParameters.getInstance().set("still-size", stillSize);
                refreshUi();
                mSonyCamera.getSupportedStillSize();
            } else {
                String firstStillSize = mSonyCamera.getTheConfigListFirstStillSize();
                setPostViewSize(stillSize, firstStillSize);
            }
        }
    }

    public void onEvent(HidePicturePreviewEvent event) {
        // Events carry the class name of the activity that posted them. Only those from this
        // fragment's activity reset the state to IDLE, so preview events from other screens do not
        // change capture here.
        if (!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + event.getFromTag());
            return;
        }
        mPictureStatus = PICTURE_STATUS_IDLE;
    }

    private boolean hideFNumberFragment() {
        // Posts the hide event and returns its interrupt flag as it stands after the post returns.
        // The tap handler uses it to decide whether the tap was spent closing a panel.
        SonyFNumberSettingHideEvent hideEvent = new SonyFNumberSettingHideEvent();
        PGEventBus.getInstance().post(hideEvent);
        return hideEvent.interrupt;
    }

    public void onEvent(SonyFNumberSettingHideEventAlias event) {
        // Undoes what the aperture button click hid: the bottom bar comes back and the zoom bar
        // shows with a fresh hide delay.
        showBottomBar();
        resetZoomBarVisible();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the detector state for the onCreate after a recreation.
        mWifiDectedModel.saveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Resets the flag sent to the gallery, so it only covers shots taken since this resume.
        mHasBeenTakePic = false;
        mWifiDectedModel.resume();
        // After a pause the connection has been closed, so resume goes through the Wi-Fi reconnect
        // with its progress dialog and timeout. The first resume opens the connection directly.
        if (mIsPausing) {
            reconnectWifi();
        } else {
            mSonyCamera.openConnection();
        }

        super.onResume();

        // 根据事件滑动手势的开关选择是否显示滑动手势提示框.
        boolean isTouch = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
        mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(isTouch);

        // Decodes the last thumbnail off the UI thread. onPostExecute sets it on the bottom bar.
        new LoadThumbnailTask().execute();

        // Registered again because onPause cleared the listener.
        mEventObserver.setEventChangeListener(this);

        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).registerOrientationEvent(this);
        }

        // Paired with unBind in onPause, so the photo processor is bound only while the fragment
        // is resumed.
        PhotoProcesser.getInstance().bind(getActivity());
        PhotoProcesser.getInstance().start(getActivity());

        Log.d(TAG, "onResume() completed.");
    }

    @Override
    public void onPause() {
        // Pauses detection first, so its callbacks do not start retry or reconnect work while the
        // fragment is leaving the screen.
        mWifiDectedModel.pause();
        // The observer may still answer after the connection closes; onResume sets the listener again.
        mEventObserver.clearEventChangeListener();
        /**
         * 定时拍照暂停定时
         */
        if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
            // Stops a running countdown so it cannot fire a capture after the connection closes.
            checkTimerAndStop();
        }

        // Drops pending retry, connect and timeout messages so that none of them opens a dialog
        // after the fragment has left the screen.
        removeSomeMessage();
        hidePicturePreview();
        dismissAllDialog();

        // Closed after the listener is cleared and the dialogs are dismissed. onResume reopens it
        // through reconnectWifi, because mIsPausing is then true.
        mSonyCamera.closeConnection();

        Log.d(TAG, "onPause() completed.");
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).unRegisterOrientationEvent(this);
        }

        PhotoProcesser.getInstance().unBind(getActivity());
        super.onPause();

        /**
         * 恢复wifi状态
         */
        new Thread(){
            // Restores the saved Wi-Fi state on a new thread, so the Wi-Fi service calls do not
            // run inside onPause on the UI thread.
            @Override
            public void run() {
                WifiManager mWifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                WifiSaveInstance.getInstance().recoverWifiState(mWifiManager,false);
            }
        }.start();
    }

    private void checkTimerAndStop() {
        // Stops only a running timer and resets the indicator. Unlike stopTimerTakePic, it leaves
        // the indicator alone when nothing is running.
        if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
            mSonyTimerControl.stopTimer();
            mViewHolder.mTimerCameraView.reset();
        }
    }

    public void onEvent(TurnOnOffTimerEvent event) {
        GLogger.i(TAG, "onEvent TurnOnOffTimerEvent");
        updateTimerUI();
    }

    public void onEvent(UpdateThumbImageEvent event) {

        // A bitmap carried in the event takes priority. Otherwise the thumbnail is decoded from
        // the sandbox using the last photo time, and an id of 0 or less sets a null thumbnail. Any
        // exception is printed and leaves the thumbnail as it was.
        if (event.getBitmap() != null) {

            mViewHolder.mCameraBottomMenuView.setThumbNail(event.getBitmap(), true);
            return;
        }

        long sandBoxId = 0;
        try {
            sandBoxId = SandBoxSql.getInstance().getLastPhotoTakenTime();
            Bitmap bitmap = null;
            if (sandBoxId > 0) {
                bitmap = BitmapFactory.decodeFile(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, sandBoxId));
                mViewHolder.mCameraBottomMenuView.setThumbNail(bitmap);
                return;
            }
            mViewHolder.mCameraBottomMenuView.setThumbNail(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimerTakePicture() {
        //定时拍摄倒计时
        mViewHolder.mTimerCameraView.show();

        // Each countdown gets a new timer. Its count comes from the indicator, which updateTimerUI
        // set from the saved limit.
        mSonyTimerControl = new SonyCameraTimer();
        mSonyTimerControl.setTimerCount(mViewHolder.mTimerCameraView.getCountDownLimit());
        mSonyTimerControl.setTimerListener(new SonyCameraTimer.CameraTimerListener() {
            @Override
            public void onTimerStart() {
                // During the countdown the shutter shows the plain camera icon.
                mViewHolder.hideOperationView(true);
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                        new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA)
                );
            }

            @Override
            public void onTimerDecrement(int remainning) {
                mViewHolder.mTimerCameraView.doTimerDecrement();
            }

            @Override
            public void onTimerStop() {
                // When stopped early, the shutter shows the timer icon with the saved limit again.
                mViewHolder.showOperationView(true);
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                        new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, CameraBusinessSettingModel.instance().getSonyTimerShotLimit())
                );
            }

            @Override
            public void onTimerFinished() {
                // At zero the camera shoots. The indicator is restored later through
                // RESTORE_TIME_INDICATOR_MSG from onSonyPicturePostTaken.
                mSonyCamera.takePicture();
                mViewHolder.showOperationView(true);
            }
        });
        mSonyTimerControl.startTimer();
    }

    private void stopTimerTakePic() {
        if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
            mSonyTimerControl.stopTimer();
        }
        // Resets the indicator even when no timer was running.
        mViewHolder.mTimerCameraView.reset();
    }


    private void updateTopMenuBar() {
        // 定时拍照按钮状态设置
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        TopMenuItemSwitcher touchShotItem = mViewHolder.mTopMenuView.getTouchShotItem();
        // The switch is set only when the setting is on. When it is off, the switch keeps whatever
        // state the view already has.
        if(model.getTouchScreenTakePic()){
            touchShotItem.setChecked(true);
        }

        // The saved timer index selects the entry shown in the top menu.
        int curTimerIndex = model.getSonyTimerIndex();
        mViewHolder.mTopMenuView.updateTimerCamera(curTimerIndex);
    }



    /**
     * Reads the last photo's sandbox id and decodes its thumbnail in the background. A
     * non-positive id, or any exception, yields null, and onPostExecute passes that null to
     * setThumbNail.
     */
    class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                long sandBoxId = SandBoxSql.getInstance().getLastPhotoTakenTime();
                if (sandBoxId > 0) {
                    return BitmapFactory.decodeFile(SandBoxModel.getSandBoxPath(
                            SandBoxConstants.SandBoxPictureType.thumb, sandBoxId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mViewHolder.mCameraBottomMenuView.setThumbNail(bitmap);
        }
    }

    /**
     * 根据状态更新定时拍照显示
     */
    private void updateTimerUI() {
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        boolean enable = model.getSonyTimerSwitchState();
        int timeShotLimit = model.getSonyTimerShotLimit();

        // Registration on the bus happens in onCreate, before onCreateView builds the holder. A
        // TurnOnOffTimerEvent arriving in that window returns here.
        if (null == mViewHolder) {
            return;
        }

        // The timer UI needs the switch on and a positive limit. With the switch on but a limit of
        // 0, the plain shutter is shown and the indicator hidden.
        if (enable && timeShotLimit > 0) {
            //定时拍摄倒计时
            mViewHolder.mTimerCameraView.show();
            mViewHolder.mTimerCameraView.setCountDownLimit(timeShotLimit);
            mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                    new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, timeShotLimit)
            );
        } else {
            mViewHolder.mTimerCameraView.hide();
            mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(
                    new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA)
            );
        }
    }

    @Override
    public void notifyTakePictureOrientationRest() {

    }

    /**
     * Back first cancels a running timer, then closes an open top menu, and otherwise returns
     * false so the caller handles it. Volume keys are always consumed and routed by the saved
     * SoundKeyMode.
     */
    public boolean handleKeyBack(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
                    if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
                        stopTimerTakePic();
                        return true;
                    }
                }
                // 设置面板退出
                if (mViewHolder.mTopMenuView.isMenuBarActivated()) {
                    mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {

                // The saved mode string must equal a SoundKeyMode constant name, because
                // Enum.valueOf throws IllegalArgumentException for any other string.
                Enum<SoundKeyMode> mode = Enum.valueOf(SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                int repeatCount = event.getRepeatCount();
                boolean zoomIn = (KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode());
                soundKeyAction(mode, zoomIn, repeatCount);
                return true;
            }
        }

        return false;
    }

    /**
     * SHOT debounces only the first press into the shutter runnable and ignores repeats. ZOOM
     * zooms one step on every call, repeats included. NONE raises the device volume for volume up
     * and lowers it for volume down.
     */
    protected void soundKeyAction(Enum<SoundKeyMode> mode, boolean zoomIn, int repeatCount) {
        if (SoundKeyMode.SHOT == mode && repeatCount == 0) {
            mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
            mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, 200);
        } else if (SoundKeyMode.ZOOM == mode) {
            soundKeyZoom(zoomIn);
        } else if (SoundKeyMode.NONE == mode) {
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(zoomIn);
        }
    }
    protected void soundKeyZoom(boolean zoomIn) {
        // Steps only within 0 to 100: zoom-in is skipped at 100 and zoom-out at 0, so a held key
        // at the limit sends nothing.
        int zoomPosition = mEventObserver.getZoomPosition();

        if (zoomIn) {
            if (zoomPosition < 100) {
                actZoom("in", "1shot");
            }
        } else {
            if (zoomPosition > 0) {
                actZoom("out", "1shot");
            }
        }
    }

    /**
     * Works together with the up and long-press handlers. In ZOOM mode, down starts tracking, a
     * long press starts continuous zoom, and up either stops it or, after a short press, zooms one
     * step.
     */
    public boolean handleKeyEventDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
                    if (null != mSonyTimerControl && mSonyTimerControl.isTimerRunning()) {
                        stopTimerTakePic();
                        return true;
                    }
                }
                // 有设置面板时，先退出
                if (mViewHolder.mTopMenuView.isMenuBarActivated()) {
                    mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:

                Enum<SoundKeyMode> mode = Enum.valueOf(SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                int repeatCount = event.getRepeatCount();
                boolean zoomIn = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? true : false;

                soundKeyDown(mode, zoomIn, repeatCount, event);

                return true;
        }
        return false;
    }

    private void soundKeyDown(Enum<SoundKeyMode> mode, boolean zoomIn, int repeatCount, KeyEvent event) {

        // Repeated down events are ignored in SHOT and ZOOM modes. In NONE mode every repeat
        // changes the volume again.
        if (SoundKeyMode.SHOT == mode && repeatCount == 0) {
            mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
            mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, 200);
        } else if (SoundKeyMode.ZOOM == mode) {
            // The first down clears the long-press flag and calls startTracking. Android needs
            // startTracking before it reports a long press for this key.
            if (repeatCount == 0) {
                mKeyVolumeLongPress = false;
                event.startTracking();
            }
        } else if (SoundKeyMode.NONE == mode) {
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(zoomIn);
        }
    }

    public boolean handleKeyEventUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:

                Enum<SoundKeyMode> mode = Enum.valueOf(SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                // Fixed at 0, so in ZOOM mode soundKeyUp always acts on release.
                int repeatCount = 0;
                boolean zoomIn = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? true : false;

                soundKeyUp(mode, zoomIn, repeatCount);
                return true;
        }
        return false;
    }

    private void soundKeyUp(Enum<SoundKeyMode> mode, boolean zoomIn, int repeatCount) {

        if (SoundKeyMode.ZOOM == mode) {

            if (repeatCount == 0) {
                // After a long press, continuous zoom is running, so release sends stop. A short
                // press sends one step instead. A brief tap on volume up gives in/1shot; holding
                // it gives in/start at the long press and in/stop on release.
                if (mKeyVolumeLongPress) {
                    if (zoomIn) {
                        actZoom("in", "stop");
                    } else {
                        actZoom("out", "stop");
                    }
                } else {
                    if (zoomIn) {
                        actZoom("in", "1shot");
                    } else {
                        actZoom("out", "1shot");
                    }
                }
            }
        }
        // Cleared whatever the mode, so the next press starts fresh.
        mKeyVolumeLongPress = false;
    }

    public boolean handleKeyLongPressEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Set before the mode is checked, so it is raised in every mode. soundKeyUp clears
                // it on release.
                mKeyVolumeLongPress = true;

                Enum<SoundKeyMode> mode = Enum.valueOf(SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                int repeatCount = 0;
                boolean zoomIn = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? true : false;

                soundKeyLongPress(mode, zoomIn, repeatCount);
                return true;
        }
        return false;
    }

    private void soundKeyLongPress(Enum<SoundKeyMode> mode, boolean zoomIn, int repeatCount) {

        // Only ZOOM mode reacts. It starts continuous zoom in the key's direction, which the
        // key-up then stops.
        if (SoundKeyMode.ZOOM == mode) {
            if (repeatCount == 0) {
                mKeyVolumeLongPress = true;
                if (!zoomIn) {
                    actZoom("out", "start");
                } else {
                    actZoom("in", "start");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, then posts the same hide event that the tap handler uses, so this
        // fragment does not receive its own post.
        PGEventBus.getInstance().unregister(this);
        PGEventBus.getInstance().post(new SonyFNumberSettingHideEvent());
    }

    private void setFocusMode(String oldMode, String currentMode) {
        // The focus item stays disabled until updateSonyTopBarView enables it again. This blocks a
        // second change while one is in progress.
        setEnableParametersView(mViewHolder.mTopMenuView.getFocusModeItem(), false);
        mSonyCamera.setFocusMode(oldMode, currentMode);
    }

    private void setPostViewSize(String oldPostSize, String currentPostSize) {
        // Same pattern as setFocusMode, applied to the post-view size item.
        setEnableParametersView(mViewHolder.mTopMenuView.getPostViewSizeItem(), false);
        mSonyCamera.setPostViewSize(oldPostSize, currentPostSize);
    }

    /**
     * 刷新ui
     *
     */
    private void refreshUi() {

        String cameraStatus = mEventObserver.getCameraStatus();
        String shootMode = mEventObserver.getShootMode();

        // The shutter is enabled only in "still" mode with status "IDLE". During StillCapturing,
        // for example, it stays disabled until the status returns to IDLE. The top menu is redrawn
        // every time.
        if ("still".equals(shootMode) &&
                "IDLE".equals(cameraStatus)) {

            mViewHolder.mCameraBottomMenuView.getShutterBtn().setEnabled(true);
        } else {
            mViewHolder.mCameraBottomMenuView.getShutterBtn().setEnabled(false);
        }

        mViewHolder.mTopMenuView.updateView();
    }

    private void reconnectWifi() {
        // Shows the progress dialog, arms the 20 s timeout, and asks the detector to reconnect.
        // The detector's success or failure callback removes the timeout.
        mHandler.sendEmptyMessage(MESSAGE_WIFI_CONNECT);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WIFI_CONNECT_TIMEOUT, CONNECT_TIME_OUT);
        mWifiDectedModel.reconnectWifi();
    }


    private void removeSomeMessage() {
        // Only dialog-related messages are removed. Zoom and timer-indicator messages stay queued.
        if (mHandler.hasMessages(MESSAGE_SHOW_RETRY_DIALOG)) {
            mHandler.removeMessages(MESSAGE_SHOW_RETRY_DIALOG);
        }

        if (mHandler.hasMessages(MESSAGE_WIFI_CONNECT)) {
            mHandler.removeMessages(MESSAGE_WIFI_CONNECT);
        }

        if (mHandler.hasMessages(MESSAGE_WIFI_CONNECT_TIMEOUT)) {
            mHandler.removeMessages(MESSAGE_WIFI_CONNECT_TIMEOUT);
        }
    }

    private void dismissAllDialog() {
        // Posted to the UI thread because callers such as onSonyCameraOpen may run elsewhere.
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                dismissRetryDialog();
                dismissConnectDialog();
            }
        });
    }

    private void dismissRetryDialog() {
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            // Acts only while the dialog shows, so a dialog that is already closed is left alone.
            mRetryDialog.hide();
            mRetryDialog.dismiss();
        }
    }

    private void dismissConnectDialog() {
        if (mOpenWifiDialog != null && mOpenWifiDialog.isShowing()) {
            mOpenWifiDialog.hide();
            mOpenWifiDialog.dismiss();
        }
    }

    private void showConnectDialog() {
        // Reuses a dialog that is already showing, so repeated connect messages do not stack
        // dialogs. It cannot be cancelled by back or an outside touch, so only the dismiss paths
        // close it.
        if (mOpenWifiDialog != null && mOpenWifiDialog.isShowing()) {
            return;
        }
        mOpenWifiDialog = BSDialogUtils.showProgressDialog(getActivity(), R.string.connectting_wifi_camera, true, 0);
        mOpenWifiDialog.setCancelable(false);
        mOpenWifiDialog.setCanceledOnTouchOutside(false);
        mOpenWifiDialog.show();
    }

    private void showMessageForRetryDialog() {
        // Does nothing while paused. Otherwise it is posted to the UI thread, since it is reached
        // from the detector and timeout paths.
        if (mIsPausing) {
            return;
        }

        runInUiThread(new Runnable() {
            @Override
            public void run() {
                showRetryDialog();
            }
        });
    }

    private void showRetryDialog() {
        // A running countdown is stopped first, so it cannot fire a capture while the dialog is
        // up.
        checkTimerAndStop();
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            return;
        }
        // The submit listener closes and nulls the dialog, removes this fragment, and starts the
        // guide activity for a result with savewifi set to false.
        DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRetryDialog != null && mRetryDialog.isShowing()) {
                    mRetryDialog.dismiss();
                    mRetryDialog = null;
                    mDisconnectWifi = false;

                    FragmentActivity activity = SonyCameraFragment.this.getActivity();
                    FragmentTransaction localFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    localFragmentTransaction.remove(SonyCameraFragment.this);
                    localFragmentTransaction.commit();
                    Intent localIntent = new Intent(activity, SonyGuideActivity.class);
                    localIntent.putExtra("savewifi", mDisconnectWifi);
                    activity.startActivityForResult(localIntent, REQUEST_CODE_SONY_GUIDE);
                }
            }
        };

        // The cancel listener closes the dialog and reconnects, which shows the progress dialog
        // again and arms a new timeout.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reconnectWifi();
            }
        };

        // Not cancelable by back or an outside touch, so only the two listeners can close it.
        mRetryDialog = BSDialogUtils.showDialogNoTitle(getActivity(), R.string.reScanSonyWifi, R.string.api_cancel, R.string.api_yes, submitListener, cancelListener);
        mRetryDialog.setCanceledOnTouchOutside(false);
        mRetryDialog.setOrientation(0, false);
        mRetryDialog.setCancelable(false);
    }

    /**
     * Every zoom request passes through here, as direction "in" or "out" with movement "1shot",
     * "start" or "stop".
     */
    private void actZoom(String direction, String movement) {
        mSonyCamera.actZoom(direction, movement);
    }

    /**
     * Posted to the UI thread. A null item, for example when the menu does not provide one, is
     * skipped.
     */
    private void setEnableParametersView(final TopMenuItemTextSwitch view, final boolean enable) {
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setEnabled(enable);
                }
            }
        });
    }

    private void prepareActZoomButtons(final boolean showActZoom) {

        // Hands the change to the UI thread through runInUiThread, so camera callbacks on any
        // thread can call it.
        new Thread() {
            @Override
            public void run() {

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        prepareActZoomButtonsUi(showActZoom);
                    }
                };
                runInUiThread(task);
            }
        }.start();
    }

    /**
     * 显示或隐藏缩放控制按钮
     */
    private void prepareActZoomButtonsUi(boolean showActZoom) {

        // GONE also gives up the buttons' layout space, unlike the INVISIBLE used for the zoom bar
        // itself.
        if (showActZoom) {
            mViewHolder.mZoomIn.setVisibility(View.VISIBLE);
            mViewHolder.mZoomOut.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mZoomIn.setVisibility(View.GONE);
            mViewHolder.mZoomOut.setVisibility(View.GONE);
        }
    }

    /**
     * 准备缩放控制按钮
     */
    private void prepareZoomInOrOutEvent() {
        // A click zooms one step. A long press starts continuous zoom. The touch listeners send
        // stop on release when the press lasted longer than the long-press timeout. All touch
        // listeners return false so clicks and long clicks still fire.
        mViewHolder.mZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actZoom("in", "1shot");
            }
        });

        mViewHolder.mZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actZoom("out", "1shot");
            }
        });

        mViewHolder.mZoomIn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actZoom("in", "start");
                return true;
            }
        });

        mViewHolder.mZoomOut.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actZoom("out", "start");
                return true;
            }
        });

        mViewHolder.mZoomIn.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN. It is -1 before the first touch.
            long downTime = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long upTime = System.currentTimeMillis();
                    // With a 500 ms timeout, a down at 1000 and an up at 1700 give 700 > 500, so
                    // stop is sent after the continuous zoom. An up at 1300 gives 300, so no stop
                    // is sent and the click's single step applies.
                    if (upTime - downTime > ViewConfiguration.getLongPressTimeout()) {
                        actZoom("in", "stop");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        mViewHolder.mZoomOut.setOnTouchListener(new View.OnTouchListener() {
            long downTime = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long upTime = System.currentTimeMillis();
                    if (upTime - downTime > ViewConfiguration.getLongPressTimeout()) {
                        actZoom("out", "stop");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                }
                return false;
            }
        });
    }

    /**
     * 更新上部可配置参数
     */
    @Override
    public void updateSonyTopBarView() {

        // Refreshes on the UI thread and re-enables the two items that setFocusMode and
        // setPostViewSize disabled.
        refreshUIOnMainThread();
        TopMenuItemTextSwitch postview = mViewHolder.mTopMenuView.getPostViewSizeItem();
        TopMenuItemTextSwitch focus = mViewHolder.mTopMenuView.getFocusModeItem();
        setEnableParametersView(postview, true);
        setEnableParametersView(focus, true);
    }

    @Override
    public void onSonyCameraOpen() {

        // Liveview starts only when the camera lists startLiveview. The callback is set before
        // starting, so the first frames reach onLiveviewFrame.
        if (mSonyCamera.isApiAvailable("startLiveview")) {
            SonyLiveview liveview = mSonyCamera.getLiveview();
            liveview.setLiveviewCallback(this);
            liveview.startLiveview();
        }

        // Zoom buttons follow the actZoom API. After that, focus mode is set to AF-S with an empty
        // previous mode; AF-S is the mode in which taps set the focus point.
        if (mSonyCamera.isApiAvailable("actZoom")) {
            GLogger.d(TAG, "openConnection(): prepareActZoomButtons()");
            prepareActZoomButtons(true);
        } else {
            prepareActZoomButtons(false);
        }

        //设置初始对焦焦模式
        mSonyCamera.setFocusMode("", "AF-S");

        /**
         * wifi链接成功从handler中移除连接超时消息
         */
        mHandler.removeMessages(MESSAGE_WIFI_CONNECT_TIMEOUT);

        //接口提示框消失
        dismissAllDialog();

        // Sets the status to STATUS_DETECTED, as the timeout path does. Later open or liveview
        // failures can then show the retry dialog.
        mWifiDectedModel.setDectedStatus(SonyWifiDetectMode.STATUS_DETECTED);
    }

    @Override
    public void onSonyCameraOpenFail(IOException e) {
        GLogger.w(TAG, "openConnection: IOException: " + e.getMessage());

        // Nothing is shown while paused. Otherwise the retry dialog appears unless the detector is
        // in STATUS_RETRY.
        if (mIsPausing) {
            return;
        }

        runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWifiDectedModel.getDectedStatus() != SonyWifiDetectMode.STATUS_RETRY) {
                    showRetryDialog();
                }
            }
        });
    }

    @Override
    public void onSonyPictureTaken(final byte[] data, final SizeInfo sizeInfo) {
        // Set even when the data is then ignored. Data is shown only in GET_DATA, that is after
        // StillCapturing. In IDLE or SHOW_PREVIEW it is dropped.
        mHasBeenTakePic = true;
        if (mPictureStatus != PICTURE_STATUS_GET_DATA) {
            return;
        }

        // 显示拍摄后的图片
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The state changes on the UI thread together with posting the preview.
                mPictureStatus = PICTURE_STATUS_SHOW_PREVIEW;
                showPicturePreview(data, sizeInfo);

            }
        };
        runInUiThread(task);
    }

    @Override
    public void onSonyPicturePostTaken() {

        // Lifts the touch-blocking frame. With the timer on, the indicator is restored 10 ms later
        // through the handler, replacing any restore still pending.
        mViewHolder.releaseTouchEvent();
        if (CameraBusinessSettingModel.instance().getSonyTimerSwitchState()) {
            mHandler.removeMessages(RESTORE_TIME_INDICATOR_MSG);
            mHandler.sendEmptyMessageDelayed(RESTORE_TIME_INDICATOR_MSG, 10);
        }
    }

    /**
     * 生成拍摄图片的信息
     *
     * @return PictureInfo 图片信息
     */
    private PictureInfo makePictureInfo(byte[] data, SizeInfo size, int cameraIndex) {

        // Rotation is read from the data's EXIF orientation and stored both as the rotation and as
        // the EXIF rotation. The effect is fixed to "C360_None" and the mode index to 16.
        int exifRotation = Exif.getOrientation(data);
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        //附加信息有 画面ID 以及其他统计信息等
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.setPictureType(PictureInfo.PIC_TYPE_SONY_CAMERA);
        pictureInfo.setCameraModeIndex(16);
        pictureInfo.setEffectAlias("C360_None");
        pictureInfo.setEffectAppendix(EffectFactory.getEffectAppend("C360_None", null));
        pictureInfo.setMakeGPU(true);
        pictureInfo.setRotation(exifRotation);
        pictureInfo.setPicSize(size);
        pictureInfo.setExifRotation(Exif.getOrientation(data));
        pictureInfo.setPreviewLength(UIContants.getPreviewLength());
        pictureInfo.setTakenTime(System.currentTimeMillis());
        pictureInfo.setAddTimeWaterMark(model.getTimeWaterMarkState());
        boolean isGpsState = model.getGpsState();
        // A location is attached only when GPS is on in the settings and the location manager has
        // a location.
        if (isGpsState) {

            PGLocation location = PGLocationManager.getInstance().getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() + "/" + location.getLongitude());
                pictureInfo.setLocation(location);
            }
        }

        // Effect statistics are recorded only when real picture data and a size are present, so
        // the early null-data preview is not counted.
        if (null != data && size != null) {
            String effectAlias = "C360_None";
            if (model.isRenderRealEnable()) {
                UmengStatistics.Effect.effectUsedWithRender(effectAlias);
            } else {
                EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(effectAlias);
                if (effectType != null) {
                    UmengStatistics.Effect.effectUsedNoRender(effectType.getKey());
                }
            }
        }
        return pictureInfo;
    }

    /**
     * 显示预览图片
     */
    private void showPicturePreview(byte[] data, SizeInfo size) {

        // Called twice per capture: with null data when capturing starts, and with the image when
        // it arrives. EXIF data is attached only in the second case.
        PictureInfo pictureInfo = makePictureInfo(data, size, 0);

        if (data != null) {
            pictureInfo.setExifData(Exif.getExifData(data));
        }

        ShowPicturePreviewEvent event = new ShowPicturePreviewEvent(pictureInfo, data, true, true);
        // Tagged with the activity class name, the same tag onEvent(HidePicturePreviewEvent)
        // filters on.
        event.setFromTag(getActivity().getClass().getSimpleName());
        PGEventBus.getInstance().post(event);
    }

    public boolean getPictureStatusIdle() {
        // GET_DATA also counts as idle, so only SHOW_PREVIEW reports busy.
        return (mPictureStatus == PICTURE_STATUS_IDLE || mPictureStatus == PICTURE_STATUS_GET_DATA);
    }

    private void hidePicturePreview() {
        HidePicturePreviewEvent event = new HidePicturePreviewEvent();
        event.setFromTag(getActivity().getClass().getSimpleName());
        PGEventBus.getInstance().post(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the drawing surface closes the camera connection, as onPause does.
        mSonyCamera.closeConnection();
    }

    @Override
    public void onLiveviewFrame(Bitmap bitmap) {
        // Frames that arrive after the liveview has stopped are dropped.
        SonyLiveview liveview = mSonyCamera.getLiveview();
        if (null == liveview || !liveview.isStarted()) {
            return;
        }

        // 进行图像调整后显示图像
        Bitmap rotateBitmap = BitmapUtils.rotateBitmapIntate(bitmap, 90);
        mLiveViewSurface.drawFrame(rotateBitmap);
    }

    @Override
    public void onLiveviewStatusChanged(boolean status) {
        Log.d(TAG, "onLiveviewStatusChanged() called = " + status);
    }

    @Override
    public void onLiveviewError() {

        // Same handling as onSonyCameraOpenFail: nothing while paused, otherwise the retry dialog
        // unless the detector is in STATUS_RETRY.
        if (mIsPausing) {
            return;
        }

        runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWifiDectedModel.getDectedStatus() != SonyWifiDetectMode.STATUS_RETRY) {
                    showRetryDialog();
                }
            }
        });
    }

    /**
     * Wraps refreshUi for callers that may run off the UI thread.
     */
    private void refreshUIOnMainThread() {
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void onSonyLiveViewSizeChanged(int visibleLeft, int visibleTop, final int visibleWidth, final int visibleHeight) {

        // The tap view receives both the full screen size and the visible liveview size, on the UI
        // thread.
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder.mTapCaptureTipHolderView != null){
                    mViewHolder.mTapCaptureTipHolderView.setAllSize(new SizeInfo(mScreenWidth,mScreenHeight),
                            new SizeInfo(visibleWidth,visibleHeight));
                }
            }
        });
    }

    public boolean isHome(){
        // Reads the top activity of the most recent running task and checks whether its package is
        // one of the home packages.
        ActivityManager mActivityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        return getHomes().contains(rti.get(0).topActivity.getPackageName());
    }
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getActivity().getPackageManager();
        //属性
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo ri : resolveInfo){
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

}
