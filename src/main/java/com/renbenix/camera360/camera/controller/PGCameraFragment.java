package com.renbenix.camera360.camera.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.camera.adapter.FillInColorAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.AdvanceParameterClickEvent;
import com.renbenix.camera360.camera.event.CloseCameraEvent;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.event.EffectSelectFragmentEvent;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEventAlias;
import com.renbenix.camera360.camera.event.HideParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.HideSceneSelectEvent;
import com.renbenix.camera360.camera.event.OnCancelTimerEvent;
import com.renbenix.camera360.camera.event.OnEffectClickSnapEvent;
import com.renbenix.camera360.camera.event.OnEffectClickSnapEventAlias;
import com.renbenix.camera360.camera.event.OnEffectInterceptTouchEvent;
import com.renbenix.camera360.camera.event.OnEffectSelectEvent;
import com.renbenix.camera360.camera.event.OnGetNewCameraEventFromServer;
import com.renbenix.camera360.camera.event.OnMyCenterNewMsgEvent;
import com.renbenix.camera360.camera.event.OnParameterAdvanceSettingHided;
import com.renbenix.camera360.camera.event.OnSceneSelectEvent;
import com.renbenix.camera360.camera.event.OnShutterBtnClickEvent;
import com.renbenix.camera360.camera.event.ShowParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.TakePictureOverTimeEvent;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.event.UpdateTimerAndAntiShakeViewEvent;
import com.renbenix.camera360.camera.focus.FocusViewUIManager;
import com.renbenix.camera360.camera.focus.IAutoFocusCallBack;
import com.renbenix.camera360.camera.model.AbsLivePreviewModel;
import com.renbenix.camera360.camera.model.ColorShiftCameraModel;
import com.renbenix.camera360.camera.model.EasyCameraModel;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.LivePreviewModel;
import com.renbenix.camera360.camera.model.LivePreviewModelAfterHoneycomb;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.camera.model.SceneCameraModel;
import com.renbenix.camera360.camera.model.SkinCameraModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.camera.model.TiltShiftCameraModel;
import com.renbenix.camera360.camera.model.plugin.EffectTable;
import com.renbenix.camera360.camera.model.plugin.QRCameraModel;
import com.renbenix.camera360.camera.view.CameraBottomMenuView2;
import com.renbenix.camera360.camera.view.CompositionView;
import com.renbenix.camera360.camera.view.DebounceView;
import com.renbenix.camera360.camera.view.ShutterDrawable;
import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.camera360.camera.view.TimerCameraView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.feedback.Camera360FeedbackActivity;
import com.renbenix.camera360.lib.camera.activity.CameraFragment;
import com.renbenix.camera360.lib.camera.event.TurnOnOffTimerEvent;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraManager.CameraState;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.FocusManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.lib.camera.model.PreviewModel;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.camera.view.PreviewView;
import com.renbenix.camera360.lib.camera.view.TopMenuItemSwitcher;
import com.renbenix.camera360.lib.camera.view.TopMenuItemTextSwitch;
import com.renbenix.camera360.lib.camera.view.TopMenuViewItem;
import com.renbenix.camera360.lib.camera.view.ZoomAndAdvanceControlBar;
import com.renbenix.camera360.lib.camera.view.ZoomControlBarView;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraActivity;
import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.home.HomeShowSwitcher;

/**
 * Camera360拍摄界面controller
 */
public class PGCameraFragment extends CameraFragment implements
        CameraTopMenuView.ICameraMenuBarView, CameraBottomMenuView2.ICameraBottomMenuView,
        TapCaptureView.OnCustomGestureListener, IAutoFocusCallBack,
        ICameraModel.TakePictureCallBack, CameraModel.TakePictureFailCallBack, CameraLayout.PreviewChangedListener {


    private static final String TAG = PGCameraFragment.class.getName();

    /**
     * 设置相机参数
     */
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 0x00;
    /**
     * 重置定时拍摄图标
     */
    private static final int RESTORE_TIME_INDICATOR_MSG = 0x01;
    /**
     * 是否可以连接云端
     */
    private static final int LOG_CLOUD_MSG = 0x02;

    /**
     * Posted 1500 ms after onResume. capture runs it early if it is still pending, and onPause
     * cancels it, so location starts no later than the first shot.
     */
    private static final int START_LOCATION_SERVICE_MSG = 0x03;

    /**
     * 拍照最小需要空间
     */
    private static final int MIN_TAKE_SPACE = 10 * 1024 * 1024;//10Mb
    /**
     * Static, so the correction loaded by initRedressDegree for the current facing is shared by
     * every instance. onPictureTaken adds redressJpegDegree to the output rotation only when
     * redressJpeg is true, and reads redressMirror only on the front-camera branches.
     */
    protected static boolean redressJpeg = false;
    protected static int redressJpegDegree = 0;
    protected static boolean redressMirror = false;

    /**
     * MainHandler, created in onCreate; it runs the four message codes declared above, so it must
     * exist before onResume posts its delayed messages.
     */
    private Handler mHandler;
    /**
     * One callback instance is reused for every autoFocus request; its result goes to
     * mFocusManager.onAutoFocus.
     */
    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();

    /**
     * Always replaced together with mModeCamera in changeMode. The model must be assigned first,
     * because createModeCamera builds the controller from this field.
     */
    private ModeCameraModel mModeCameraModel;
    private ModeCameraController mModeCamera;
    private FocusViewUIManager mFocusViewUIManager;
    private ViewHolder mViewHolder;
    /**
     * Mode key string compared against fixed keys throughout the class; it is read from
     * CameraBusinessSettingModel in onCreate and replaced by changeMode.
     */
    private String mCurrentMode;
    /**
     * Device orientation in degrees from setOrientation. onPictureTaken adds or subtracts it and
     * tests it with % 180 == 0 to pick the 0/180 cases.
     */
    private int mOrientation = 0;

    // 滤镜选择面板的可见性
    private int mEffectSelectVisibility = View.GONE;
    /**
     * Rebuilt by initPreviewModel. Its concrete type decides whether the effect, orientation and
     * buffer calls on AbsLivePreviewModel apply.
     */
    private IPreviewModel mPreviewModel;
    /**
     * Snapshot of isRenderEnable taken in onCreate. onCameraOpen rebuilds the preview model
     * whenever the setting no longer matches this snapshot.
     */
    private boolean mIsLiveEffectOn;

    /**
     * The single buffer handed to the camera for preview callbacks. It is sized in
     * enablePreviewCallback, handed back after each frame in onPreviewFrame, and dropped when
     * callbacks are disabled.
     */
    private byte[] mPreviewBuffer;
    /**
     * Bitmask of parameter groups still waiting to be applied. setCameraParametersWhenIdle ORs
     * bits in and clears the mask only after a successful updateParameters call.
     */
    private int mUpdateSet;

    //-------------------------------------------------------------------------------
    // sound volume key
    private SoundManager mSoundManager;

    /**
     * Kept apart from mHandler so the delayed volume-key shutter can be cancelled on its own with
     * removeCallbacks; onDestroy removes it.
     */
    Handler mVolumePressDelayHandler = new Handler();

    /**
     * Fires the normal shutter path 200 ms after a volume key press in SHOT mode; soundKeyAction
     * reposts it on each first press.
     */
    Runnable mVolumePressDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onShutterBtnClick();
        }
    };
    //-------------------------------------------------------------------------------

    private boolean canLoginCloud = false;


    /**
     * Cleared while a timer or anti-shake capture is running, so ViewHolder.showAdvaneParamView
     * refuses to open. It is set back when the run stops, when a picture arrives or fails, and on
     * pause and resume.
     */
    private boolean canShowAdvaceParamSetting = true;

    /**
     * Last preview size pushed to the focus manager. onReleaseCamera sets it to null, so the next
     * onPreviewChanged always pushes a size again.
     */
    private SizeInfo previewViewSize;

    /**
     * Finger span when the pinch began. onScale compares the current span against it.
     */
    private float zoomCurrentSpan = 1.0f;
    /**
     * Zoom index when the pinch began. Each onScale step is computed from this value, not from the
     * previous step.
     */
    private int firstZoomValue = 0;
    /**
     * Last index sent to the zoom bar, so onScale skips repeated setZoomIndex calls for the same
     * index.
     */
    private int lastZoomValue = 0;

    /**
     * Set when an edit broadcast reports success. LoadThumbnailTask uses it once to animate the
     * thumbnail and then clears it.
     */
    private boolean needThumbnailAnim = false;

    /**
     * Registered in onCreate for the two actions below and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The feedback-update action only refreshes the red badge on the settings menu.
            if ("com.renbenix.camear360.feedback.update.mycenter".equals(intent.getAction())) {
                updateSettingNewTagView();
            } else if ("com.renbenix.camera360.preview.IMAGE_EDIT".equals(intent.getAction())
                    && "success".equals(intent.getStringExtra("result"))) {
                // The flag makes the next thumbnail load animate; the hide event then asks this
                // fragment to restart the preview.
                needThumbnailAnim = true;
                PGEventBus.getInstance().post(new HidePicturePreviewEvent());
            }
        }
    };

    /**
     * Skipped while pausing or when the preview or camera is stopped. Otherwise the request goes
     * to the camera base with the shared callback, and the result arrives in PGAutoFocusCallback.
     */
    @Override
    public void autoFocus() {
        if (mIsPausing) {
            return;
        }
        CameraState state = getCameraModel().getCameraState();
        if (state == CameraManager.CameraState.PREVIEW_STOPPED
                || state == CameraManager.CameraState.CAMERA_STOPPED) {
            return;
        }
        mModeCameraModel.getCameraBase().autoFocus(mAutoFocusCallback);

    }

    @Override
    public void cancelAutoFocus() {
        // Same guards as autoFocus, plus mode f4ab1ced32e2092c35bfa10cae9e836c, for which cancel
        // is never forwarded.
        if (mIsPausing || mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            return;
        }
        CameraState state = getCameraModel().getCameraState();
        if (state == CameraManager.CameraState.PREVIEW_STOPPED
                || state == CameraManager.CameraState.CAMERA_STOPPED) {
            return;
        }
        mModeCameraModel.getCameraBase().cancelAutoFocus();
    }

    /**
     * False only when rendering is disabled and the mode model also declines; either one wanting
     * frames turns callbacks on.
     */
    @Override
    protected boolean needEnablePreviewCallback() {
        if (!CameraBusinessSettingModel.instance().isRenderEnable() && !mModeCameraModel.needEnablePreviewCallback()) {
            return false;
        }
        return true;
    }

    /**
     * Starts one shot. The focus manager's preview pause is set even when pausing, before the
     * early return.
     */
    @Override
    public boolean capture() {
        mFocusManager.setPreviewPause(true);
        if (mIsPausing) {
            return false;
        }
        // Hides the tip text and shows the transparent overlay that swallows touches until
        // releaseTouchEvent.
        mViewHolder.hidePreviewTips(true);
        mViewHolder.holdTouchEvent();
        // A location start still waiting for its delayed message runs now; the message is removed
        // first so it runs only once.
        if (mHandler.hasMessages(START_LOCATION_SERVICE_MSG)) {
            mHandler.removeMessages(START_LOCATION_SERVICE_MSG);
            startLocationService();
        }
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
        // Timer takes priority over anti-shake, and both defer takePicture to their listeners. If
        // both switches were on, only the timer runs.
        if (cameraSetting.getTimerSwitchState()) {
            startTimerTakePicture();
            return true;
        }
        if (cameraSetting.isAntiShakeOn()) {
            startAntiShakeTakePicture();
            return true;
        }
        // Ordinary path: preTakePicture must come before takePicture, and this fragment acts as
        // both success and fail callback.
        mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(false);
        mHasBeenTakePic = true;
        mModeCamera.preTakePicture();
        mModeCameraModel.takePicture(this, this);
        FragmentActivity activity = getActivity();
        if (activity instanceof CameraMainActivity) {
            ((CameraMainActivity) activity).removeUserAction();
        }
        // 开启了补光且使用前置摄像头时，直接发送拍照事件
        if (mCurrentMode.equals("bc833a31761642e78dc09c16e4366dd8")){
            // The fill-in light counts as on when its index is anything other than
            // POSITION_DISABLE. With the front camera, the snap alias event is posted and the
            // preview event below is skipped.
            boolean illuminate = cameraSetting.getFillInLightIndex() != FillInColorAdapter.POSITION_DISABLE;
            if (illuminate && mModeCameraModel.getCameraBase().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                OnEffectClickSnapEventAlias event = new OnEffectClickSnapEventAlias();
                PGEventBus.getInstance().post(event);
                return true;
            }
        }

        // Shows the preview UI right away with picture info built without data. The event is
        // tagged with the activity's simple name, which onEvent(HidePicturePreviewEvent) later
        // checks.
        if (mModeCameraModel.needShowPreview()) {
            ShowPicturePreviewEvent showEvent = new ShowPicturePreviewEvent(mModeCameraModel.makePictureInfo(null, null, 0),
                    null, true, mModeCameraModel.canReplaceEffectAfterTaken());
            showEvent.setFromTag(getActivity().getClass().getSimpleName());
            PGEventBus.getInstance().post(showEvent);
        }

        // The snap alias event is posted on every non-deferred path, including when no preview is
        // shown.
        OnEffectClickSnapEventAlias event = new OnEffectClickSnapEventAlias();
        PGEventBus.getInstance().post(event);
        return true;
    }

    /**
     * Does nothing unless the factory reports a real mode change. Order matters: the old model is
     * destroyed, the new model is created, the old controller is stopped, and then the controller
     * is built from the new model.
     */
    public void changeMode(String curMode) {
        mCurrentMode = curMode;
        if (ModeCameraFactory.isModeChanged(mCurrentMode, mModeCamera)) {
            mModeCameraModel.destroyMode();
            mModeCameraModel = createModeCameraModel(mCurrentMode);
            mModeCamera.onStop();
            mModeCamera = createModeCamera(mCurrentMode);
            // The preview model is rebuilt only when its current type no longer suits the
            // live-effect setting and mode (see checkIfRecreatePreviewModel), and it is reattached
            // to the camera base.
            if (checkIfRecreatePreviewModel()) {
                initPreviewModel();
                mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);
            }


            // The new controller starts only after the camera base has its preview model, then
            // focus, menus and composition lines follow the new mode.
            mModeCamera.onStart(mViewHolder, this);

            // The focus manager is inherited and can be null here, so the null check guards sensor
            // focus.
            if (mFocusManager != null) {
                mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
            }
            updateTopMenuBar();

            updateCompositionView();
            // Live rendering needs the render type and effect reset for the new mode. Models for
            // mode 23382e49b7f64d5fb822aba5a29e927f are cast to SceneCameraModel and supply a path
            // and parameters instead of a sub-effect.
            if (mIsLiveEffectOn && !isEasyCameraMode()) {
                if (mCurrentMode.equals("23382e49b7f64d5fb822aba5a29e927f")) {
                    ((AbsLivePreviewModel) mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE);
                    ((AbsLivePreviewModel) mPreviewModel).setEffect(((SceneCameraModel) mModeCameraModel).getScenePath(), ((SceneCameraModel) mModeCameraModel).getSceneParam());
                } else {
                    ((AbsLivePreviewModel) mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
                    ((AbsLivePreviewModel) mPreviewModel).setEffect(mModeCameraModel.getSubEffect());
                }
                ((AbsLivePreviewModel) mPreviewModel).resetRenderParams(mModeCameraModel.isFrontCamera());
            } else {
                // Without live rendering, modes 23382e49b7f64d5fb822aba5a29e927f and
                // c0d064951ba5413391b702dcc44580f0 still need raw frames. Mode
                // f4ab1ced32e2092c35bfa10cae9e836c keeps whatever callback state it had, and every
                // other mode turns callbacks off.
                if (mCurrentMode.equals("23382e49b7f64d5fb822aba5a29e927f") || mCurrentMode.equals("c0d064951ba5413391b702dcc44580f0")) {
                    enablePreviewCallback();
                } else {
                    if (!mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
                        disablePreviewCallback();
                    }
                }
            }
            // QRCamera controllers always get the zoom and advance bar hidden. Other controllers
            // rebuild it from zoom support, advanced-parameter support and the touch-shot setting.
            if (!(mModeCamera instanceof QRCamera)) {
                CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
                mViewHolder.mZoomAndAdvanceControlBar.initView(isCanShowZoomControlView(), CameraSettingModel.instance().isAdvanceParametersSupport(), cameraSetting.getTouchScreenTakePic());

            }else{
                mViewHolder.mZoomAndAdvanceControlBar.hideForce();
            }
        }
    }

    /**
     * 新机型适配
     */
    private void adapterCameraPermission() {
        // 是否已显示过相机权限提示
        if ((GAdapter.IS_XIAO_MI_CAMERA_PERMISSION || GAdapter.IS_MEI_ZU_CAMERA_PERMISSION) && !CameraBusinessSettingModel.instance().haveShowAdapterCameraPermissionDialog()) {
            // Runs only when one of the two GAdapter permission flags is set and the setting says
            // the dialog has not been shown. The second flag swaps the message resource.
            int contentRes = R.string.xiaomi_camera_permission_notify;
            if (GAdapter.IS_MEI_ZU_CAMERA_PERMISSION)
                contentRes = R.string.meizu_camera_permission_notify;

            BSDialogUtils.showDialogHaveTitle(getActivity(), R.string.cs_tips, contentRes, R.string.go_setting, R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Under the first flag, the app-details settings page for the package
                            // is tried first; if starting it throws, the general application list
                            // is opened instead.
                            if (GAdapter.IS_XIAO_MI_CAMERA_PERMISSION) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", "mineRio.Android.Camera360", null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    return;
                                } catch (Exception e) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            } else {
                                // Under the other flag, general settings are opened, and a failure
                                // to start them is ignored.
                                try {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    return;
                                }
                            }
                        }
                    }, null, 3);
            // Returning here means at most one dialog per call; the removable-card check waits for
            // a later call.
            return;
        }

        //适配4.4以上，sd卡非全FS，拍照保存路径选择为sd卡非全FS目录拍照失败的问题
        if (ApiHelper.AFTER_KITKAT && UtilStorage.getInstance().isHasExternalSdCard() && !CameraBusinessSettingModel.instance().haveShowKitkatExtSdcardDialog()) {
            // On API levels after KitKat, a save path that starts with the removable card's path
            // is reset to the system photo path after the dialog. Either path being null skips the
            // check.
            String extSdcardPath = UtilStorage.getInstance().getExternalSdCardPath();
            String savePath = CameraBusinessSettingModel.instance().getPictureSavePath();
            if (extSdcardPath != null && savePath != null && savePath.startsWith(extSdcardPath)) {
                BSDialogUtils.showDialogHaveTitle(getActivity(), R.string.cs_tips, R.string.kitkat_not_support_ext_sdcard, R.string.pic_save_path_custom_ok,
                        -999, null, null, 3);
                //重置为默认路径
                CameraBusinessSettingModel.instance().setPictureSavePath(GAdapter.getSystemPhotoPath());
            }
        }
    }

    @Override
    public void clear() {
        mFocusViewUIManager.clearFocus();
    }

    /**
     * Switching is refused for mode f4ab1ced32e2092c35bfa10cae9e836c and on devices reporting
     * fewer than two cameras.
     */
    @Override
    public boolean couldSwitchCamera() {
        if (mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            return false;
        }
        if (CameraUtils.getCameraNumber() < 2) {
            return false;
        }
        return true;
    }

    /**
     * Reads mModeCameraModel, so callers must assign the new model before calling this.
     */
    public ModeCameraController createModeCamera(String mode) {
        return ModeCameraFactory.create(mode, getActivity(), mModeCameraModel);
    }

    public ModeCameraModel createModeCameraModel(String mode) {
        // The cast holds because initCameraModel returns a PGCameraBase.
        return ModeCameraModelFactory.create(mode, (PGCameraBase) getCameraModel(), getActivity());
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    public String getCurrentMode() {
        return mCurrentMode;
    }

    @Override
    public Point getFocusSize() {
        return mFocusViewUIManager.getFocusSize();
    }

    public ModeCameraModel getModeCameraModel() {
        return mModeCameraModel;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Handles a key in this order: ignore while pausing, let the controller consume it, stop a
     * running timer or anti-shake, then close open top menus on Back, or route volume keys to
     * soundKeyAction. True means the key was consumed.
     */
    public boolean handleKeyBack(KeyEvent event) {
        if (mIsPausing) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (mModeCamera.onKeyDown(keyCode)) {
            return true;
        }
        if (stopTimerOrAnti()) {
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mViewHolder.mTopMenuView.isMenuBarActivated()) {
                mViewHolder.mTopMenuView.hideFlashPopMenu();
                mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
                return true;
            }
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // Enum.valueOf needs the stored string to match a SoundKeyMode constant name exactly,
            // case included.
            Enum<CameraBusinessSettingModel.SoundKeyMode> mode = Enum.valueOf(CameraBusinessSettingModel.SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
            int repeatCount = event.getRepeatCount();

            // The second argument is true for volume up; repeatCount lets SHOT mode react only to
            // the first press.
            soundKeyAction(mode, (KeyEvent.KEYCODE_VOLUME_UP == keyCode), repeatCount);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLogger.i(TAG, "onActivityCreated" + this);
        // The preview model gets both surfaces as soon as the views exist; onCameraOpen calls init
        // again, after a possible rebuild.
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(),
                mViewHolder.mPreviewView.getRenderSurfaceView(), this);
    }

    @Override
    protected CameraModel initCameraModel() {
        return new PGCameraBase();
    }

    /**
     * Always false here. When it is true, updateSettingNewTagView only hides the settings red
     * point.
     */
    protected boolean isIntent() {
        return false;
    }

    /**
     * Bluetooth codes: 1 shutter, 2 the mode function for tilt-shift controllers or otherwise the
     * next effect (flingEffect(false)), 4 switch camera. QRCamera ignores every code, and a
     * running timer or anti-shake is stopped first.
     */
    public boolean onBluetoothEvent(int pressedKey) {
        if (mIsPausing) {
            return false;
        }
        if (mModeCamera instanceof QRCamera) {
            return false;
        }
        if (stopTimerOrAnti()) {
            return true;
        }
        if (pressedKey == 1) {
            onShutterBtnClick();
            return true;
        }
        if (pressedKey == 2) {
            if (mModeCamera instanceof TiltShiftCamera) {
                mModeCamera.onModeFunctionClick();
            } else {
                flingEffect(false);
            }
            return true;
        }
        if (pressedKey == 4) {
            onSwitchCameraClick();
            return true;
        }
        return false;
    }


    @Override
    public void onCameraOpen(int errNo, CameraManager.CameraProxy cameraProxy) {
        // Runs after the superclass has handled the open, in a fixed order: controller, preview
        // model, menus, zoom, composition and timer views, parameters, preview scale, then
        // surfaces.
        super.onCameraOpen(errNo, cameraProxy);

        if (mModeCamera != null) {
            mModeCamera.onCameraOpen(errNo, cameraProxy);
            mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        }
        boolean renderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
        // If rendering was toggled since the last snapshot, the preview model is rebuilt to match
        // and reattached.
        if (mIsLiveEffectOn != renderEnable) {
            mIsLiveEffectOn = renderEnable;
            initPreviewModel();
            mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);
        }
        updateTopMenuBar();

        if (CameraUtils.getCameraNumber() < 2) {
            mViewHolder.mTopMenuView.disableSwitchCameraView();
        }
        updateZoomControlView();
        updateCompositionView();

        updateTimerAndAntiShakeView();
        // All parameter groups are pushed once per open, before the preview size is read.
        CameraSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_ALL);

        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        // Scale is width over height; a 1920x1080 preview gives 1920/1080 ≈ 1.78.
        mViewHolder.cameraLayout.setPreviewScale((float) previewSize.getWidth() / previewSize.getHeight());

        GLogger.i(TAG, "start setSurfaceVisibility");
        mPreviewModel.init(mViewHolder.mPreviewView.getSurfaceView(),
                mViewHolder.mPreviewView.getRenderSurfaceView(), this);
        // Surface visibility is set right after init, so the surface the model uses is shown.
        mPreviewModel.setSurfaceVisibility(mViewHolder.mPreviewView.getSurfaceView(),
                mViewHolder.mPreviewView.getRenderSurfaceView());

        mFocusManager.setFocusCallBack(this);
        if(mModeCamera instanceof QRCamera){
            mViewHolder.mZoomAndAdvanceControlBar.hideForce();

        }else{
            CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
            mViewHolder.mZoomAndAdvanceControlBar.initView(isCanShowZoomControlView(), CameraSettingModel.instance().isAdvanceParametersSupport(), cameraSetting.getTouchScreenTakePic());
        }
        // Correction values are reloaded for whichever camera just opened, because front and back
        // use different settings.
        initRedressDegree();
    }

    @Override
    public void onCameraStoreClick() {

        // Clears the stored new-camera flag and hides the badge before opening the store.
        CameraBusinessSettingModel.instance().clearNewCameraFlag();

        mViewHolder.mTopMenuView.getTopMenuItemStore().getImgNewTagView().setVisibility(View.GONE);
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        CameraStoreActiviry.startMe(getActivity());

    }

    @Override
    public void onCameraTimerSwitch(boolean isChecked) {
        // The timer and anti-shake are never on at once from here: turning the timer on switches
        // anti-shake off with a toast and hides its indicator.
        CameraBusinessSettingModel.instance().setTimerSwitchState(isChecked);
        if (isChecked) {
            mViewHolder.hidePreviewTips(true);
            if (CameraBusinessSettingModel.instance().isAntiShakeOn()) {
                CameraBusinessSettingModel.instance().setAntiShake(false);
                (new RotateTextToast(getActivity(), R.string.timer_on_anti_shake_off, 0)).show();
                mViewHolder.mDebounceView.hide();
            }
        }
    }

    @Override
    public void onCloudHomeClick() {
        // Ignored until LOG_CLOUD_MSG sets canLoginCloud 1000 ms after onResume; onPause clears
        // it.
        if (!canLoginCloud) {
            return;
        }
        mViewHolder.mTopMenuView.hideFlashPopMenu();
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        CameraActivity.launch(getActivity());
        //当Home逻辑为cameraHome的时候就退出Home
        if (HomeShowSwitcher.getShouldShowHome()) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreate" + this);
        super.onCreate(savedInstanceState);
        // Zoom starts at 0 for each new fragment.
        CameraSettingModel.instance().setZoom(0);
        PGEventBus.getInstance().register(this);
        IntentFilter filter = new IntentFilter("com.renbenix.camear360.feedback.update.mycenter");
        filter.addAction("com.renbenix.camera360.preview.IMAGE_EDIT");
        getActivity().registerReceiver(receiver, filter);
        // Order matters: mode, then model, then controller from the model, then the live-effect
        // snapshot, then a preview model that may read the model's scene data or sub-effect.
        mCurrentMode = CameraBusinessSettingModel.instance().getCameraMode();
        mModeCameraModel = createModeCameraModel(mCurrentMode);
        mModeCamera = createModeCamera(mCurrentMode);
        mIsLiveEffectOn = CameraBusinessSettingModel.instance().isRenderEnable();
        initPreviewModel();
        mHandler = new MainHandler();
        // The handler and the preview model attachment come last, after every field they depend on
        // is set.
        mModeCameraModel.getCameraBase().setPreviewModel(mPreviewModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // Listeners are wired to this fragment before the controller starts, and onStart gets the
        // finished ViewHolder.
        View root = View.inflate(getActivity(), R.layout.camera_container, null);
        this.mViewHolder = createViewHolder(root);
        mViewHolder.cameraLayout.setPreviewChangedListener(this);
        mViewHolder.mTopMenuView.setController(this);
        mViewHolder.mCameraBottomMenuView.setListener(this);
        mViewHolder.mTapCaptureTipHolderView.setOnCustomGentureListener(this);

        mFocusViewUIManager = new FocusViewUIManager();
        mFocusViewUIManager.initFocusView(root);

        mModeCamera.onStart(mViewHolder, this);
        GLogger.i(TAG, "onCreateView end");
        return root;
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy" + this);
        super.onDestroy();
        // Drops pending parameter, timer-indicator and cloud messages and the delayed volume
        // shutter, then unregisters from the bus and the receiver.
        mHandler.removeMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE);
        mHandler.removeMessages(RESTORE_TIME_INDICATOR_MSG);
        mHandler.removeMessages(LOG_CLOUD_MSG);
        mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
        PGEventBus.getInstance().unregister(this);
        getActivity().unregisterReceiver(receiver);
        // The controller is stopped before its model is destroyed, and the preview model is
        // detached from the camera base.
        mModeCamera.onStop();
        mModeCameraModel.destroyMode();
        mPreviewBuffer = null;
        if (mSoundManager != null) {
            mSoundManager.release();
            mSoundManager = null;
        }
        mModeCameraModel.getCameraBase().setPreviewModel(null);
        mViewHolder.cameraLayout.setPreviewChangedListener(null);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Same parameter bit (8) as the flash button, applied now or when the camera next becomes
     * idle.
     */
    public void onEvent(AdvanceParameterClickEvent event) {
        setCameraParametersWhenIdle(8);
    }

    public void onEvent(EffectChangeEvent event) {
        // Tips show only when the change came from EffectSelectFragment2. The function-button icon
        // changes when it came from that fragment, CameraMainActivity or StoreActivity.
        boolean isEffectSelectFragment = EffectSelectFragment2.class.getSimpleName().equals(event.getFromTag());
        boolean actFromCamera = isEffectSelectFragment || CameraMainActivity.class.getSimpleName().equals(event.getFromTag());
        actFromCamera = actFromCamera || StoreActivity.class.getSimpleName().equals(event.getFromTag());
        changeEffect(event.getEffectTypeKey(), event.getSubEffectKey(), isEffectSelectFragment, actFromCamera);
    }

    /**
     * Returns true when there is no model, when a live model is in place while easy-camera mode is
     * active, or when a plain model is in place with live effects on outside easy-camera mode.
     * Every other case keeps the current model.
     */
    private boolean checkIfRecreatePreviewModel() {
        if (mPreviewModel == null) {
            return true;
        } else if (mPreviewModel instanceof AbsLivePreviewModel) {
            if (isEasyCameraMode()) {
                return true;
            }
        } else if (mPreviewModel instanceof PreviewModel) {
            if (isEasyCameraMode()) {
                return false;
            }
            if (mIsLiveEffectOn) {
                return true;
            }
        }
        return false;
    }

    public void onEvent(HideEffectSelectEvent event) {
        // Brings back the bottom menu after the effect panel closes.
        mViewHolder.mCameraBottomMenuView.setVisibility(View.VISIBLE);
    }

    public void onEvent(final HidePicturePreviewEvent event) {
        // Events tagged for another activity are ignored, so only the activity that showed the
        // preview restarts the camera.
        if (!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + event.getFromTag());
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof CameraMainActivity) {
            ((CameraMainActivity) activity).recordUserAction();
        }

        GLogger.e("JTest12", "拍后恢复预览");
        // When the GAdapter.IS_MTK flag is set and rendering or a SceneCameraModel is active, the
        // camera is fully reopened. Otherwise the preview is stopped (unless the device or adapt
        // setting says stop is unsupported) and started again.
        if (GAdapter.IS_MTK && (CameraBusinessSettingModel.instance().isRenderEnable() || mModeCameraModel instanceof SceneCameraModel)) {
            releaseCamera();
            openCamera();
            startPreview();
        } else {
            CameraBusinessSettingModel.CameraUnSupportPreviewAdapt adapt = CameraBusinessSettingModel.instance().getCameraAdapt();
            if (adapt != null) {
                GLogger.i(TAG, "adapt  = " + adapt);
            }
            if (!GAdapter.unSupportStopPreview() && (adapt == null || !adapt.isUnSupStop())) {
                stopPreview();
            }
            startPreview();
        }
    }

    public void onEvent(OnCancelTimerEvent event) {
        // A running timer is cancelled and the flag on the event object is cleared, so the effect
        // panel stays open in that case.
        boolean useTimer = CameraBusinessSettingModel.instance().getTimerSwitchState();
        if (useTimer && mModeCameraModel.getCameraBase().isTimerRunning()) {
            event.mIsHideEffectView = false;
            stopTimerTakePic();
        }
        if (event.mIsHideEffectView) {
            HideEffectSelectEventAlias hideEvent = new HideEffectSelectEventAlias();
            hideEvent.isAnimation = true;
            PGEventBus.getInstance().post(hideEvent);
        }
    }

    public void onEvent(OnEffectClickSnapEvent event) {
        // Effect touches stay blocked until onPictureTaken, onPictureTakenFail or stopTimerTakePic
        // posts the matching false event.
        PGEventBus.getInstance().post(new OnEffectInterceptTouchEvent(true));
        onShutterBtnClick();
    }

    public void onEvent(OnEffectSelectEvent event) {
        GLogger.d(TAG, "onEvent:OnEffectSelectEvent");
        // The tag must contain this activity's simple name. The function button changes only when
        // the tag equals CameraMainActivity's name exactly.
        if (event.getFromTag() != null && event.getFromTag().contains(getActivity().getClass().getSimpleName())) {
            boolean actFromCamera = CameraMainActivity.class.getSimpleName().equals(event.getFromTag());
            changeEffect(event.getEffect(), null, false, actFromCamera);
        }
    }

    public void onEvent(OnGetNewCameraEventFromServer event) {
        updateSettingNewTagView();
    }

    public void onEvent(OnMyCenterNewMsgEvent event) {
        GLogger.i("PGM", "onEvent OnMyCenterNewMsgEvent");
        updateSettingNewTagView();
    }

    public void onEvent(OnParameterAdvanceSettingHided event) {
        // Restores the bottom menu and zoom bar that showAdvaneParamView hid.
        mViewHolder.mCameraBottomMenuView.setVisibility(View.VISIBLE);
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
        if (cameraSetting.getTouchScreenTakePic()) {
            mViewHolder.mZoomAndAdvanceControlBar.setVisibility(View.VISIBLE);
        }
        mViewHolder.mZoomAndAdvanceControlBar.show();
    }

    public void onEvent(OnSceneSelectEvent event) {
        mModeCamera.onSceneTypeChange(event.getSceneTemplate());
    }

    public void onEvent(UpdateThumbImageEvent event) {
        // A bitmap in the event is shown with animation. Without one, the newest thumbnail is
        // decoded on the calling thread, or the button is cleared when no photo id is above 0.
        // Errors are only printed.
        if (event.getBitmap() != null) {
            mViewHolder.mCameraBottomMenuView.getThumbNailBtn().setThumb(event.getBitmap(),true);
        } else {
            try {
				long id = SandBoxSql.getInstance().getLastPhotoTakenTime();
				if (id > 0) {
					Bitmap bitmap = BitmapFactory.decodeFile(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, id));
					mViewHolder.mCameraBottomMenuView.getThumbNailBtn().setThumb(bitmap);
				}else {
					mViewHolder.mCameraBottomMenuView.getThumbNailBtn().setThumb(null);
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(UpdateTimerAndAntiShakeViewEvent event) {
        GLogger.i("test", "UpdateTimerAndAntiShakeViewEvent");
        updateTimerAndAntiShakeView();
    }

    public void onEvent(TurnOnOffTimerEvent event) {
        GLogger.i(TAG, "onEvent TurnOnOffTimerEvent");
        // Timer on gives the shutter the timer style with the current limit. Off hides the
        // countdown view and restores the plain style.
        if (event.isTimerOn()) {
            if (mViewHolder != null)
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, CameraBusinessSettingModel.instance().getTimerShotLimit()));
        } else {
            if (mViewHolder != null) {
                mViewHolder.mTimerCameraView.hide();
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA));
            }
        }
    }

    public void onEvent(EffectProductChangeEvent event) {
        // Passes an empty key, so the controller gets no specific effect type.
        mModeCamera.onEffectTypeUnInstall("");
    }

    @Override
    public void onFlashModeClick() {
        // Flash changes use parameter bit 8.
        setCameraParametersWhenIdle(8);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Swipes are ignored in mode bc833a31761642e78dc09c16e4366dd8 without live effects, and
        // while the timer is counting.
        if(!mIsLiveEffectOn && "bc833a31761642e78dc09c16e4366dd8".equals(mCurrentMode)){
            return false;
        }
        if (mModeCameraModel.getCameraBase().isTimerRunning()) {
            return false;//定时拍摄模式下不支持
        }
        // Only horizontal speeds beyond 800 either way count. A positive speed calls
        // flingEffect(true) and picks the previous entry: 900 goes back, -900 goes forward, 500
        // does nothing.
        boolean forward = velocityX > 800.0f;
        boolean backward = velocityX < -800.0f;
        if (forward || backward) {
            return flingEffect(forward);
        }
        return false;
    }

    @Override
    public void onFunctionClick() {
        // Only an active snap blocks the function button; other non-idle states still go through.
        if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) {
            if (getCameraModel().getCameraState() == CameraManager.CameraState.SNAP_IN_PROGRESS) {
                return;
            }
        }
        // Modes bc833a31761642e78dc09c16e4366dd8 and 81ca4395630a4d87a292d91c315b4ed3 refuse the
        // function button with a toast when live effects are off.
        if(!mIsLiveEffectOn && ("bc833a31761642e78dc09c16e4366dd8".equals(mCurrentMode)  || "81ca4395630a4d87a292d91c315b4ed3".equals(mCurrentMode))){
            (new RotateTextToast(getActivity(),  R.string.skin_camera_not_live_effect_btn_disable, 0)).show();
            return;
        }
        mModeCamera.onModeFunctionClick();
        mViewHolder.mTopMenuView.hideFlashPopMenu();
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
    }

    @Override
    public void onGalleryEnterClick() {
    	// Opening the gallery needs storage reported above 0, an existing sandbox database file
    	// and an IDLE camera; each failure shows its own toast.
    	long size = UtilStorage.getInstance().getAvailableStorage(CameraBusinessSettingModel.instance().getPictureSavePath());
        if (0 == size) {
            (new RotateTextToast(getActivity(), R.string.push_path_error, 0)).show();
            return;
        }
		if (!new File(SandBoxConstants.SAND_BOX_DB_PATH).exists()) {			
			(new RotateTextToast(getActivity(), R.string.album_db_error, 0)).show();
            return;
		}
        if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) {
            (new RotateTextToast(getActivity(), getResources().getString(R.string.operation_too_fast), getOrientation())).show();
            return;
        }

        // Reports whether a picture was taken since the last resume, then closes menus and panels.
        PGEventBus.getInstance().post(new EnterGalleryEvent(mHasBeenTakePic));

        mViewHolder.mTopMenuView.hideFlashPopMenu();
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();

        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));
        PGEventBus.getInstance().post(new HideParameterAdvanceSetting());
    }

    @Override
    public void onMenuBarActivated(boolean menuBarActivated) {
        // An open menu bar hides the zoom bar. When it closes, the bar is rebuilt only if
        // touch-shot is on.
        if (menuBarActivated) {
            mViewHolder.mZoomAndAdvanceControlBar.hideForce();
        } else {
            CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
            if (cameraSetting.getTouchScreenTakePic()) {
                mViewHolder.mZoomAndAdvanceControlBar.initView(isCanShowZoomControlView(), CameraSettingModel.instance().isAdvanceParametersSupport(), true);
            }
        }
    }
    /**
     * Reset in onResume and set by each path that calls takePicture; EnterGalleryEvent carries it.
     */
    private boolean mHasBeenTakePic = false;

    @Override
    public void onPause() {
        // Zoom is reset before anything else so the next resume starts unzoomed.
        CameraSettingModel.instance().resetZoomValue();
        GLogger.i(TAG, "onPause" + this);
        canShowAdvaceParamSetting = true;
        canLoginCloud = false;
        mHandler.removeMessages(LOG_CLOUD_MSG);
        mHandler.removeMessages(RESTORE_TIME_INDICATOR_MSG);
        // Orientation updates stop first, so setOrientation does not run while the fragment is
        // going down.
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).unRegisterOrientationEvent(this);
        }

        mViewHolder.mPreviewView.getRenderSurfaceView().onPause();
        // Set before super.onPause, so focus UI, preview frames and timer callbacks that arrive
        // during teardown take their pausing branches.
        mIsPausing = true;
        GLogger.i(TAG, "getCameraModel().getCameraState()" + getCameraModel().getCameraState());
        // A snap caught mid-way in a preview-showing mode posts CloseCameraEvent; the state is
        // then forced back to IDLE whatever it was.
        if (getCameraModel().getCameraState().equals(CameraState.SNAP_IN_PROGRESS) && mModeCameraModel.needShowPreview()) {
            PGEventBus.getInstance().post(new CloseCameraEvent());
        }
        getCameraModel().setCameraState(CameraState.IDLE);
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
        // Running timer or anti-shake runs are stopped so none fires after pause.
        if (cameraSetting.getTimerSwitchState() && mModeCameraModel.getCameraBase().isTimerRunning()) {
            stopTimerTakePic();
        }
        if (cameraSetting.isAntiShakeOn() && mModeCameraModel.getCameraBase().isAntiShakeRunning()) {
            stopAntiShakeTakePicture();
        }
        mModeCamera.onPause();

        // For mode 5d5bf5c848d112287903b26d5f388eaa, CameraManager.keep is called before
        // super.onPause when the video settings allow keeping the camera.
        if (cameraSetting.getCameraMode().equals("5d5bf5c848d112287903b26d5f388eaa") &&
                VideoBussinessSettingModel.instance().isSupportKeepCamera2Video()) {
            CameraManager.instance().keep();
        }

        super.onPause();
        mModeCameraModel.pauseModel();
        // Pending setting changes are committed, and the ringer mode saved in onResume is
        // restored.
        CameraBusinessSettingModel.instance().commitAllChange();

        SoundManager.getSoundManager(getActivity()).restoreSysRingerMode();

        // A location start still pending means the service never started, so only the message is
        // cancelled; otherwise the service is stopped and destroyed.
        if (mHandler.hasMessages(START_LOCATION_SERVICE_MSG)) {
            mHandler.removeMessages(START_LOCATION_SERVICE_MSG);
        } else {
            PGLocationManager.getInstance().stop();
            PGLocationManager.getInstance().destroy();
        }
        PhotoProcesser.getInstance().unBind(getActivity());
        GLogger.i(TAG, "onPause end" + this);
    }

    @Override
    public void onPersonalCenterClick() {
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPicFrameClick(boolean isSquareFrame) {
        // The square frame follows the menu choice directly on the layout.
        mViewHolder.cameraLayout.setHaveFrame(isSquareFrame);
    }

    @Override
    public void onPictureTaken(byte[] data, byte[] degree, Camera camera, SizeInfo size, int jpegOrientation) {
        // Effect touches are unblocked and the advance panel allowed again, even when the result
        // arrives while pausing.
        PGEventBus.getInstance().post(new OnEffectInterceptTouchEvent(false));
        canShowAdvaceParamSetting = true;
        if (mIsPausing) {
            mViewHolder.releaseTouchEvent();
            return;
        }
        GLogger.i("taketimetest", "onPictureTaken");
        UmengStatistics.Camera.cameraTakePicture(mModeCameraModel.isFrontCamera());
        UmengStatistics.Camera.cameraModeUsed(mCurrentMode);

        // finalDegree starts at the stored correction (0 when correction is off). Each branch
        // below adds facing, mode and mirror terms and passes a value in 0..359 to the controller.
        int finalDegree = 0;
        if (redressJpeg) {
            finalDegree = redressJpegDegree;
        }
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();

        if (mModeCameraModel.isFrontCamera()) {
            // Mode 23382e49b7f64d5fb822aba5a29e927f on the front camera with mirror off: 180 is
            // added when orientation is 0 or 180. With no correction, orientation 0 gives 180 and
            // orientation 90 gives 0.
            if (cameraSetting.getCameraMode().equals("23382e49b7f64d5fb822aba5a29e927f")) {
                if (!cameraSetting.getFrontCameraMirrorState()) {
                    if (!redressMirror) {
                        //和后置一样的逻辑
                        if (getOrientation() % 180 == 0) {
                            finalDegree += 180;
                        }
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree % 360);
                    } else {
                        // With mirror correction, the data is first mirrored with argument 0, then
                        // the same 180 rule applies.
                        data = mModeCameraModel.setCameraMirror(data, 0);
                        if (getOrientation() % 180 == 0) {
                            finalDegree += 180;
                        }
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree % 360);
                    }
                } else {
                    if (!redressMirror) {
                        // Mirror state on without mirror correction: the data is mirrored with
                        // argument 90 and only the correction degree is used.
                        data = mModeCameraModel.setCameraMirror(data, 90);
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree % 360);

                    } else {
                        // Mirror state on with mirror correction: the correction is reflected, for
                        // example 90 becomes (360+180-90)%360 = 90 and 0 becomes 180.
                        finalDegree = (360 + 180 - finalDegree) % 360;
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree % 360);

                    }
                }
            } else {
                if (cameraSetting.getFrontCameraMirrorState()) {
                    if (!redressMirror) {
                        // Other modes, front camera, mirror on, no mirror correction: mirrored
                        // with 90, then correction + 90 + orientation. With correction 0 and
                        // orientation 90 this gives 180.
                        data = mModeCameraModel.setCameraMirror(data, 90);
                        finalDegree = (finalDegree + 90 + getOrientation()) % 360;
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree);
                    } else {
                        // Mirror on with mirror correction: (630 - correction + orientation) %
                        // 360. Correction 0 and orientation 0 give 270.
                        finalDegree = (360 + 270 - finalDegree + getOrientation()) % 360;
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree);
                    }
                } else {
                    if (redressMirror == false) {
                        // Mirror off, no mirror correction: orientation is subtracted. With
                        // correction 0, orientation 0 gives 270 and orientation 90 gives 180.
                        finalDegree = (finalDegree + 270 - getOrientation() + 360) % 360;
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree);
                    } else {
                        // Mirror off with mirror correction: mirrored with 0, then +90, +180 when
                        // orientation is 0 or 180, + orientation. Correction 0 and orientation 0
                        // give 270.
                        data = mModeCameraModel.setCameraMirror(data, 0);
                        finalDegree += 90;
                        if (getOrientation() % 180 == 0) {
                            finalDegree += 180;
                        }
                        finalDegree = (finalDegree + getOrientation()) % 360;
                        mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree);
                    }
                }
            }
        } else {
            // Back camera in mode 23382e49b7f64d5fb822aba5a29e927f uses only the correction, so no
            // correction gives 0.
            if (cameraSetting.getCameraMode().equals("23382e49b7f64d5fb822aba5a29e927f")) {
                finalDegree = finalDegree % 360;
                mModeCamera.onPictureTaken(data, degree, camera, size, finalDegree);
            } else {
                // Other back-camera modes use correction + orientation + 90. With no correction,
                // orientation 0 gives 90 and orientation 270 gives 0.
                mModeCamera.onPictureTaken(data, degree, camera, size, (finalDegree + getOrientation() + 90) % 360);
            }
        }

        if (cameraSetting.getTimerSwitchState()) {
            // With the timer on, the countdown indicator is shown and reset 10 ms later through
            // MainHandler; any earlier pending reset is dropped.
            mHandler.removeMessages(RESTORE_TIME_INDICATOR_MSG);
            mHandler.sendEmptyMessageDelayed(RESTORE_TIME_INDICATOR_MSG, 10);
        }
        mViewHolder.releaseTouchEvent();
    }


    private void initRedressDegree() {
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();

        // The front camera reads both degree and mirror. The back camera reads only the degree and
        // leaves redressMirror as it was, which is fine because only front branches read it.
        if (mModeCameraModel.isFrontCamera()) {
            redressJpeg = cameraSetting.getFrontRedress();
            if (redressJpeg == true) {
                redressJpegDegree = cameraSetting.getFrontRedressDegree();
                redressMirror = cameraSetting.getFrontRedressMirror();
            } else {
                redressJpegDegree = 0;
                redressMirror = false;
            }
        } else {
            redressJpeg = cameraSetting.getBackRedress();
            GLogger.i(TAG, "redressJpeg = " + redressJpeg);
            if (redressJpeg == true) {
                redressJpegDegree = cameraSetting.getBackRedressDegree();
            } else {
                redressJpegDegree = 0;
            }
        }

    }

    @Override
    public void onPictureTakenFail(int reason) {
        // Touch blocking and the overlay are released first, so the screen is usable whatever the
        // reason.
        PGEventBus.getInstance().post(new OnEffectInterceptTouchEvent(false));
        mViewHolder.releaseTouchEvent();
        canShowAdvaceParamSetting = true;
        // Reason 1 shows a dialog, tells the preview UI about the timeout when one is shown, and
        // reopens the same camera id. An open failure goes to onCameraOpenFail.
        if (reason == 1) {//做特殊处理， 重启相机
            GLogger.d(TAG, "onPictureTakenFail,拍照失败，重启相机");
            BSDialogUtils.showDialogNoTitle(getActivity(), R.string.take_picture_over_time, R.string.yes, -999, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }, null);
            if (mModeCameraModel.needShowPreview()) {
                PGEventBus.getInstance().post(new TakePictureOverTimeEvent());
            }
            mModeCameraModel.getCameraBase().releaseCamera();
            try {
                mModeCameraModel.getCameraBase().openCamera(mModeCameraModel.getCameraBase().getCurCameraId());
            } catch (Exception e) {
                onCameraOpenFail(e);
                e.printStackTrace();
            }
        } else {
            (new RotateTextToast(getActivity(), R.string.take_failed_error_jpg, 0)).show(1500);
        }
    }

    @Override
    public void onPreviewChanged(boolean changed, int width, int height) {
        SizeInfo info = new SizeInfo(width, height);
        // The size is pushed to the focus manager only when it exists and the size differs from
        // the last push.
        if (mFocusManager != null && !info.equals(previewViewSize)) {
            previewViewSize = info;
            mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsPausing) {
            return;
        }
        // After the controller has used the frame, the same buffer is queued again. With the
        // buffered preview callback the camera can only deliver frames into queued buffers.
        mModeCamera.onPreviewFrame(data, camera,mIsLiveEffectOn);
        mModeCameraModel.getCameraBase().addCallbackBuffer(mPreviewBuffer);
    }

    @Override
    public void onReleaseCamera() {
        // Both surfaces are hidden and the preview model destroyed; the null size makes the next
        // onPreviewChanged push again.
        super.onReleaseCamera();
        mViewHolder.mPreviewView.getSurfaceView().setVisibility(View.INVISIBLE);
        mViewHolder.mPreviewView.getRenderSurfaceView().setVisibility(View.INVISIBLE);
        previewViewSize = null;
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }

        if(mModeCamera != null) {
            mModeCamera.onReleaseCamera();
        }
    }

    @Override
    public void onResetFocusArea() {
        GLogger.i(TAG, "reset the focus area");
        mFocusViewUIManager.resetFocus();
    }

    @Override
    public void onResume() {
        CameraSettingModel.instance().resetZoomValue();

		// Resume runs in this order: flags, model pre-resume, orientation events, badges, touch
		// hint, async thumbnail, render surface, then mIsPausing cleared before super.onResume
		// opens the camera path.
		mHasBeenTakePic = false;
        canShowAdvaceParamSetting = true;
        GLogger.i(TAG, "onResume" + this);
        mModeCameraModel.preResumeModel();
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).registerOrientationEvent(this);
        }
        updateSettingNewTagView();
        showTouchTap();
        new LoadThumbnailTask().execute();
        // The render surface resumes only when rendering is enabled, even though onPause always
        // pauses it.
        if (CameraBusinessSettingModel.instance().isRenderEnable()){
            mViewHolder.mPreviewView.getRenderSurfaceView().onResume();
        }
        mIsPausing = false;

        // The system ringer mode is saved here and restored in onPause.
        SoundManager.getSoundManager(getActivity()).saveSysRingerMode();

        super.onResume();
        // resumeModel follows super.onResume, matching preResumeModel before it.
        mModeCameraModel.resumeModel();
        mFocusManager.closeSensorFocus(mModeCamera.isIgnoreAutoFocus());
        mModeCamera.onResume();

        // Location starts after 1500 ms and the cloud button unlocks after 1000 ms; capture and
        // onPause handle the location message early.
        mHandler.sendEmptyMessageDelayed(START_LOCATION_SERVICE_MSG, 1500);
        mHandler.sendEmptyMessageDelayed(LOG_CLOUD_MSG, 1000);

        PhotoProcesser.getInstance().start(getActivity());
        PhotoProcesser.getInstance().bind(getActivity());
        GLogger.i(TAG, "onResume end" + this);
        showAdjustPreviewIcon();
        showCameraModePreviewTips();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The index comes from the starting zoom and the span at gesture start versus now. -1, or
        // the index already sent, makes no change but keeps the gesture going.
        int index = CameraSettingModel.instance().zoomScale(firstZoomValue, zoomCurrentSpan, detector.getCurrentSpan());
        if (index == -1 || lastZoomValue == index)
            return true;
        mViewHolder.mZoomAndAdvanceControlBar.getZoomControlBarView().setZoomIndex(index);
        lastZoomValue = index;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false refuses the pinch when zoom is unavailable; otherwise the starting span
        // and zoom are recorded and the bar stays visible until onScaleEnd.
        boolean canScale = isCanShowZoomControlView();
        if (canScale) {
            zoomCurrentSpan = detector.getCurrentSpan();
            firstZoomValue = CameraSettingModel.instance().getZoom();
            lastZoomValue = firstZoomValue;
            mViewHolder.mZoomAndAdvanceControlBar.alwaysShow();
        }
        return canScale;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mViewHolder.mZoomAndAdvanceControlBar.stopAlwaysShow();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollDistanceX, float scrollDistanceY) {
        return false;
    }

    /**
     * Focus area coordinates go straight to the focus view.
     */
    @Override
    public void onSetFocusArea(int left, int top, int right, int bottom) {
        mFocusViewUIManager.setFocusArea(left, top, right, bottom);
    }

    @Override
    public void onSetFocusSize(int width, int height) {
        mFocusViewUIManager.setFocusSize(width, height);
    }

    @Override
    public void onShutterBtnClick() {
        // Guards in order: pausing, controller refusal, a running timer or anti-shake (which this
        // press stops), and a snap already in progress or a stopped preview.
        if (mIsPausing)
            return;
        if (!mModeCamera.isCanTakePicture())
            return;

        if (stopTimerOrAnti()) {
            return;
        }
        CameraManager.CameraState state = getCameraModel().getCameraState();
        if (state == CameraState.SNAP_IN_PROGRESS || state == CameraState.PREVIEW_STOPPED) {
            GLogger.w(TAG, "onShutterBtnClick state = " + state + ", capture abort!");
            return;
        }

        // Storage must be at least MIN_TAKE_SPACE, 10*1024*1024 = 10485760 bytes. 0 shows the
        // no-storage toast, 5242880 shows the low-memory toast.
        long size = UtilStorage.getInstance().getAvailableStorage(CameraBusinessSettingModel.instance().getPictureSavePath());
        if (0 == size) {
            (new RotateTextToast(getActivity(), R.string.no_storage_to_take_picture, 0)).show();
            return;
        } else if (MIN_TAKE_SPACE > size) {
            (new RotateTextToast(getActivity(), R.string.not_enought_mem, 0)).show();
            return;
        }

        //如果上一张照片还在处理中,直接抛弃
        if (!PhotoProcesser.getInstance().canProcessPicture()) {
            (new RotateTextToast(getActivity(), R.string.operation_too_fast, 0)).show();
            return;
        }

        // Before the shot, the effect panel is hidden, listeners are told, and menus close.
        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));
        PGEventBus.getInstance().post(new OnShutterBtnClickEvent());
        mViewHolder.mTopMenuView.hideFlashPopMenu();
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
        // 不论是否有自动对焦，当前状态合法就启动拍照流程
        GLogger.i(TAG, "onShutterBtnClick state = " + state + " mFocusManager.getState() = " + mFocusManager.getState());
        mModeCamera.onShutter();
        mFocusManager.setPreviewPause(true);
        // SNAP_IN_PROGRESS is set before capture, so further presses are rejected by the state
        // check above.
        getCameraModel().setCameraState(CameraState.SNAP_IN_PROGRESS);

        // note: 前置无需对焦，故直接拍，这个判断置后，可以兼容长按对焦
        if (mModeCameraModel.isFrontCamera() || (false == FocusManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes()))) {
            // Front cameras and cameras without FOCUS_MODE_AUTO capture now. Others go through
            // mFocusManager.doCapture, which keeps long-press focus working.
            capture();
        } else {
            mFocusManager.doCapture();
        }
    }

    @Override
    public void onShutterBtnLongClick() {
        GLogger.i(TAG, "onShutterBtnLongClick");
        // Long press starts shutter focus only on the rear camera, when idle, and when the focus
        // manager is not already waiting to snap.
        if (mModeCameraModel.isFrontCamera()) {
            return;
        }
        if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) {
            return;
        }
        if ("STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            return;
        }
        mFocusManager.onShutterDown();
        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));
    }

    @Override
    public void onShutterBtnMoving() {
        // Moving off the shutter releases the half-press focus; front cameras and a missing focus
        // manager skip it.
        if (mModeCameraModel.isFrontCamera() || mFocusManager == null) {
            return;
        }
        mFocusManager.onShutterUp();
    }

    public void onShutterButtonFocus(boolean isShutterDown) {
        if (mIsPausing) {
            return;
        }

        if (stopTimerOrAnti()) {
            return;
        }
        GLogger.i(TAG, "onShutterButtonFocus getCameraModel().getCameraState() = " + getCameraModel().getCameraState());
        // Half-press focus is skipped for the front camera and mode
        // f4ab1ced32e2092c35bfa10cae9e836c, and when the camera is not idle.
        if (mModeCameraModel.isFrontCamera() || mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            return;
        }

        if (getCameraModel().getCameraState() != CameraState.IDLE) {
            return;
        }

        GLogger.i(TAG, "isShutterDown=" + String.valueOf(isShutterDown));
        if (isShutterDown) {
            mFocusManager.onShutterDown();
        } else {
            mFocusManager.onShutterUp();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        GLogger.i("Test", "onSingleTapUp!!!");
        if (mIsPausing) {
            return true;
        }

        // Taps are handled by the first party that takes them: the controller, closing the advance
        // panel, closing a pop menu, closing the effect panel, then focus or touch-shot.
        if (mModeCamera.onSingleTapUp(e) || hideAdvanceParameterUI()) {
            return true;
        }

        // 弹出菜单，现实，任何操作，隐藏菜单，不触发其他点击操作
        if (mViewHolder.mTopMenuView.isShownPopMenu()) {
            mViewHolder.mTopMenuView.hideFlashPopMenu();
            mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
            return true;
        }

        // The effect panel is closed through the bus, and the local visibility is set to GONE.
        if (mEffectSelectVisibility == View.VISIBLE) {
            PGEventBus.getInstance().post(new HideEffectSelectEvent(false, false));
            mEffectSelectVisibility = View.GONE;
            return true;
        }

        mViewHolder.mZoomAndAdvanceControlBar.show();
        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
        GLogger.i(TAG, "mModeCameraModel.isFrontCamera() = " + mModeCameraModel.isFrontCamera());
        // Rear cameras with auto-focus focus on tap; with touch-shot on, storage and processing
        // are checked first and the state becomes SNAP_IN_PROGRESS before focusing.
        if (!mModeCameraModel.isFrontCamera() && FocusManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes())) {
            CameraState stateBeforeTap = getCameraModel().getCameraState();
            if (cameraSetting.getTouchScreenTakePic()) {
            	long size = UtilStorage.getInstance().getAvailableStorage(CameraBusinessSettingModel.instance().getPictureSavePath());
                if (0 == size) {
                    (new RotateTextToast(getActivity(), R.string.no_storage_to_take_picture, 0)).show();
                    return true;
                } else if (MIN_TAKE_SPACE > size) {
                    (new RotateTextToast(getActivity(), R.string.not_enought_mem, 0)).show();
                    return true;
                }

                //如果上一张照片还在处理中,直接抛弃
                if (!PhotoProcesser.getInstance().canProcessPicture()) {
                    (new RotateTextToast(getActivity(), R.string.operation_too_fast, 0)).show();
                    return true;
                }
                mFocusManager.setPreviewPause(true);
                getCameraModel().setCameraState(CameraState.SNAP_IN_PROGRESS);
            }
            // Touch focus is turned off for mode 23382e49b7f64d5fb822aba5a29e927f; the tap still
            // reaches the focus manager with that flag.
            boolean canTouchFocus = isSupportTouchFocus();
            if (mModeCameraModel instanceof TiltShiftCameraModel && mViewHolder.cameraLayout.isInFocusTouchArea(e.getX(), e.getY())) {
                return mFocusManager.onTouch(e, canTouchFocus);
            }
            // Taps inside the focus area are handed to the focus manager, and its result becomes
            // this method's result.
            if (mViewHolder.cameraLayout.isInFocusTouchArea(e.getX(), e.getY())) {
                return mFocusManager.onTouch(e, canTouchFocus);
            }
            // A tap outside the focus area undoes the touch-shot state change, but only if the
            // camera was idle before the tap.
            if (cameraSetting.getTouchScreenTakePic() && stateBeforeTap == CameraState.IDLE) {
                mFocusManager.setPreviewPause(false);
                getCameraModel().setCameraState(CameraState.IDLE);
            }
        } else {
            // Without auto-focus, touch-shot captures straight away. Otherwise the tap only shows
            // the zoom bar.
            if (cameraSetting.getTouchScreenTakePic()) {
                mFocusManager.setPreviewPause(true);
                getCameraModel().setCameraState(CameraState.SNAP_IN_PROGRESS);
                capture();
                return true;
            }
        }
        return true;

    }

    @Override
    public void onStartPreview() {
        super.onStartPreview();
        GLogger.i(TAG, "onStartPreview");
        // The preview pause is lifted once the preview runs, then the controller is notified.
        mFocusManager.setPreviewPause(false);
        if (mModeCamera != null) {
            mModeCamera.onStartPreview();
        }
        // The view size is recorded so initSensorFocus can push it to the focus manager below.
        previewViewSize = new SizeInfo(mViewHolder.mPreviewView.getWidth(),
                mViewHolder.mPreviewView.getHeight());

        // Only EffectCamera controllers use the saved square-frame preference and the ratio option
        // in the top menu.
        if (mModeCamera instanceof EffectCamera) {
            mViewHolder.cameraLayout.setHaveFrame(CameraTopMenuView.isSquareFrameFromPref());
            mViewHolder.mTopMenuView.loadPreviewRationFun();
        } else {
            mViewHolder.cameraLayout.setHaveFrame(false);
            mViewHolder.mTopMenuView.dismissPreviewRationFun();
        }

        initSensorFocus();
        // When certain GAdapter flags are set and the flash light is open, preference parameters
        // are pushed again after the preview starts.
        if ((GAdapter.IS_HTC_G11_ALL || GAdapter.IS_MEITU_KISS) && CameraSettingModel.instance().isOpenFlashLight()) {
            CameraSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_PREFERENCE);
        }
        // The advanced-parameter button shows when any of sharpness, ISO, white balance or
        // exposure is supported.
        if (!isAdvanceParametersSupport()) {
            mViewHolder.mAdvanceParamIndicator.setVisibility(View.INVISIBLE);
        } else {
            mViewHolder.mAdvanceParamIndicator.setVisibility(View.VISIBLE);
        }

        // Low storage is warned about here but does not stop the preview; onShutterBtnClick blocks
        // the shot itself.
        long size = UtilStorage.getInstance().getAvailableStorage(CameraBusinessSettingModel.instance().getPictureSavePath());
        if (0 == size) {
            (new RotateTextToast(getActivity(), R.string.no_storage_to_take_picture, 0)).show();
        } else if (MIN_TAKE_SPACE > size) {
            (new RotateTextToast(getActivity(), R.string.not_enought_mem, 0)).show();
        }
        if (GAdapter.IS_MEIZU) {
            CameraSettingModel.instance().updateParameters(0);
        }
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).startAllBgTask();
        }
        GLogger.i(TAG, "onStartPreview end");
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        // Preview pause is set, and callbacks are turned off whenever needEnablePreviewCallback
        // would have turned them on.
        mFocusManager.setPreviewPause(true);
        if (mModeCamera != null) {
            mModeCamera.onStopPreview();
        }
        if (needEnablePreviewCallback()) {
            disablePreviewCallback();
        }
    }

    @Override
    public void onSupportFunctionClick() {
        mModeCamera.onSupportFunctionClick();
    }

    @Override
    public void onSwitchCamera(boolean toFront) {
        // The front camera disables flash and resets touch focus. The back camera restores flash
        // as enabled as its menu icon.
        if (toFront) {
            mViewHolder.mTopMenuView.enableFlashMode(false);
            if (mFocusManager != null)
                mFocusManager.resetTouchFocus();
        } else {
            TopMenuViewItem flashItem = mViewHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.FLASH_ITEM);
            mViewHolder.mTopMenuView.enableFlashMode(flashItem.getRotateImageView().isEnabled());
        }
        mModeCamera.onSwitchCamera(toFront);
    }


    @Override
    public void onSwitchCameraClick() {
        GLogger.i(TAG, "onSwitchCameraClick");
        if (mIsPausing) {
            return;
        }
        // The switch is requested from the camera base; the zoom bar and menus are hidden right
        // away.
        mModeCameraModel.getCameraBase().switchCamera(getActivity());
        mViewHolder.mZoomAndAdvanceControlBar.hideForce();
        mViewHolder.mTopMenuView.hideFlashPopMenu();
        mViewHolder.mTopMenuView.hideOtherSettingPopMenu();
    }

    @Override
    public void onTopMenuClick() {
        // A top-menu tap also closes the scene, advance and effect panels.
        mModeCamera.onTopMenuItemClick();
        PGEventBus.getInstance().post(new HideSceneSelectEvent());
        hideAdvanceParameterUI();
        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));

    }

    @Override
    public void onTouchShotSwitch(boolean isChecked) {
        // The setting, tap hint and zoom bar follow the new state; QRCamera keeps the bar hidden.
        CameraBusinessSettingModel.instance().setTouchScreenTakePicState(isChecked);
        mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(isChecked);
        if (mModeCamera instanceof QRCamera){
            mViewHolder.mZoomAndAdvanceControlBar.hideForce();
        }else{
            mViewHolder.mZoomAndAdvanceControlBar.initView(isCanShowZoomControlView(), CameraSettingModel.instance().isAdvanceParametersSupport(), isChecked);
        }
    }

    private void disablePreviewCallback() {
        if (mPreviewBuffer != null) {
            mPreviewBuffer = null;
        }
        GLogger.i(TAG, "disablePreviewCallback");
        // Passing null to the camera base turns off frame delivery; the buffer was dropped just
        // before.
        mModeCameraModel.getCameraBase().setPreviewCallbackWithBuffer(null);
    }

    private void enablePreviewCallback() {
        // Buffers are set up only when the camera is IDLE or PREVIEW_STOPPED. Size is
        // width*height*2 bytes, so 1280x720 gives 1843200, and an existing buffer at least that
        // large is reused.
        if (mModeCameraModel.getCameraBase().getCameraState() == CameraManager.CameraState.IDLE || mModeCameraModel.getCameraBase().getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
            int previewLength = previewSize.getWidth() * previewSize.getHeight() * 2;
            GLogger.i(TAG, "previewSize.getWidth() = " + previewSize.getWidth() + " previewSize.getHeight() = " + previewSize.getHeight() + "previewLength =" + previewLength);
            if (mPreviewBuffer == null || mPreviewBuffer.length < previewLength) {
                mPreviewBuffer = null;
                mPreviewBuffer = new byte[previewLength];
            }
            // A live preview model reads from the same buffer the camera fills.
            if (CameraBusinessSettingModel.instance().isRenderEnable() && mPreviewModel instanceof AbsLivePreviewModel){
                ((AbsLivePreviewModel)mPreviewModel).setBuffer(mPreviewBuffer);
            }
            // The buffer is queued before the callback is set, so the first frame has somewhere to
            // go.
            mModeCameraModel.getCameraBase().addCallbackBuffer(mPreviewBuffer);
            mModeCameraModel.getCameraBase().setPreviewCallbackWithBuffer(this);
        }
    }

    @Override
    public void preStartPreview() {
        // Runs before each preview start: controller hook, display orientation from the stored
        // adjust degree for the current facing, preview model hook, callbacks, then possible
        // permission or storage dialogs.
        super.preStartPreview();

        if (mModeCamera != null) {
            mModeCamera.preStartPreview();
        }

        int degree = 0;
        if (mModeCameraModel.isFrontCamera()) {
            degree = CameraBusinessSettingModel.instance().getFrontPreviewAdjustDegree();
        } else {
            degree = CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree();
        }
        mModeCameraModel.getCameraBase().getCameraDevice().setDisplayOrientation(degree);

        if (mPreviewModel != null) {
            mPreviewModel.preStartPreview();
        }
        if (this.needEnablePreviewCallback()){
            enablePreviewCallback();
        }
        adapterCameraPermission();
    }

    public void setCameraParametersWhenIdle(int updateItem) {
        // Bits accumulate, for example zoom (2) and then flash (8) during a snap give 10. They are
        // applied in one call once the camera is idle and not focusing; otherwise one retry is
        // queued for 1000 ms later.
        mUpdateSet |= updateItem;
        if (getCameraModel().getCameraState() == CameraState.IDLE
                && !("STATE_FOCUSING".equals(mFocusManager.getState()))) {
            CameraSettingModel.instance().updateParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    @Override
    public void setFocusParameters() {

    }

    @Override
    public void setOrientation(int orientation, boolean reverseCamera) {
        super.setOrientation(orientation, reverseCamera);
        // The orientation is passed to the controller and to a live preview model.
        mOrientation = orientation;
        if (mModeCamera != null) {
            mModeCamera.setOrientation(mOrientation);
        }
        if (mPreviewModel instanceof AbsLivePreviewModel) {
            ((AbsLivePreviewModel) mPreviewModel).setOrientation(mOrientation);
        }
        GLogger.i("Test", "Set orientation:" + mOrientation);
    }

    @Override
    public void showFail(boolean shutterButtonFocus) {
        // All three focus UI callbacks do nothing while pausing.
        if (mIsPausing) {
            return;
        }
        mFocusViewUIManager.showFocusFail(shutterButtonFocus);
    }

    @Override
    public void showStart() {
        if (mIsPausing) {
            return;
        }
        mFocusViewUIManager.showFocusStart(getActivity());
    }

    @Override
    public void showSuccess(boolean shutterButtonFocus) {
        if (mIsPausing) {
            return;
        }

        mFocusViewUIManager.showFocusSuccess(shutterButtonFocus);
    }

    /**
     * Created in onCreate without a looper argument, so it handles messages on the looper of the
     * thread that created it.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            GLogger.i(TAG, "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case SET_CAMERA_PARAMETERS_WHEN_IDLE:
                    // Retries with 0, which adds nothing and applies the bits already collected,
                    // or queues another retry.
                    setCameraParametersWhenIdle(0);
                    break;
                case RESTORE_TIME_INDICATOR_MSG:
                    // Shows the countdown indicator again after a timer shot, reset to its limit.
                    mViewHolder.mTimerCameraView.show();
                    mViewHolder.mTimerCameraView.reset();
                    break;
                case START_LOCATION_SERVICE_MSG:
                    startLocationService();
                    break;
                case LOG_CLOUD_MSG:
                    canLoginCloud = true;
                    break;
            }
        }
    }

    protected void soundKeyAction(Enum<CameraBusinessSettingModel.SoundKeyMode> mode, boolean b, int count) {
        // SHOT acts only on the first press (count 0): it cancels a running timer, or
        // (re)schedules the shutter 200 ms later. Auto-repeats do nothing.
        if (CameraBusinessSettingModel.SoundKeyMode.SHOT == mode) {
            int COUNT_DOWN_INTERVAL = 200;
            if (count == 0) {
                CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
                boolean useTimer = cameraSetting.getTimerSwitchState();
                if (useTimer && mModeCameraModel.getCameraBase().isTimerRunning()) {
                    stopTimerTakePic();
                } else {
                    mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
                    mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, COUNT_DOWN_INTERVAL);
                    return;
                }
            }
        } else if (CameraBusinessSettingModel.SoundKeyMode.ZOOM == mode) {
            // ZOOM mode steps the zoom; NONE changes the volume through a SoundManager fetched
            // once and kept until onDestroy.
            soundKeyZoom(b);
        } else if (CameraBusinessSettingModel.SoundKeyMode.NONE == mode) {
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(b);
        }
    }


    protected void soundKeyZoom(boolean b) {
        // Zoom moves in steps of 2 and stays within 0..max. With max 30: 28 or 29 go up to 30, 5
        // goes down to 3, 1 goes down to 0.
        if (!isCanShowZoomControlView())
            return;
        CameraSettingModel cameraSetting = CameraSettingModel.instance();
        int maxZoom = cameraSetting.getMaxZoom();
        int toZoom = 0;
        int currentZoom = cameraSetting.getZoom();
        if (b) {
            if (currentZoom < maxZoom - 1) {
                toZoom = currentZoom + 2;
            } else {
                toZoom = maxZoom;
            }
        } else {
            if (currentZoom > 1) {
                toZoom = currentZoom - 2;
            } else {
                toZoom = 0;
            }
        }
        mViewHolder.mZoomAndAdvanceControlBar.getZoomControlBarView().setZoomIndex(toZoom);
        mViewHolder.mZoomAndAdvanceControlBar.show();
    }
    //-------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    //Private method.

    private void changeEffect(String effectTypeKey, String effectKey, boolean isEffectSelectFragment, boolean actFromCameraIcon) {
        // Only effect, skin and colour-shift models change effects here; other models ignore the
        // call.
        boolean showTips = isEffectSelectFragment;
        boolean changeButton = actFromCameraIcon;
        if (mModeCameraModel instanceof EffectCameraModel || mModeCameraModel instanceof SkinCameraModel || mModeCameraModel instanceof ColorShiftCameraModel) {
            // The outgoing sub-effect is saved under its type, so returning to that type restores
            // it.
            String preEffect = mModeCameraModel.getSubEffect();
            EffectType preType = EffectModel.getInstance().getEffectTypeByEffectKeyEmptyReturnNull(preEffect);
            if (preType != null) { // save the last sub-effect into pref
                CameraBusinessSettingModel.instance().setSubEffectForEffectMode(preType.getKey(), preEffect);
            }

            // From here preEffect holds the previous type key (or null), not an effect key.
            if (preType != null) {
                preEffect = preType.getKey();
            } else {
                preEffect = null;
            }

            // A new type key that differs from the current type selects a type. A null key or the
            // same type falls to the effect branch below.
            if (effectTypeKey != null && !effectTypeKey.equals(preEffect)) {
                // select different effect at middle effect type
                if (effectKey == null) {
                    // Without an explicit effect, the type's last used sub-effect is chosen, with
                    // its first effect as the default.
                    List<Effect> effects = EffectModel.getInstance().getEffectsByTypeKey(effectTypeKey);
                    effectKey = CameraBusinessSettingModel.instance().getLastUsingSubEffect(effectTypeKey, effects.get(0).getKey());
                }

                // The model, the new flag, the preferred-effect setting and the saved sub-effect
                // are all updated before the UI.
                mModeCameraModel.setSubEffect(effectKey);
                EffectModel.getInstance().clearEffectNewFlag(effectKey);
                CameraBusinessSettingModel.instance().setPreferredEffect(effectTypeKey, effectKey);
                mModeCameraModel.saveSubEffect(effectKey);

                EffectType type = EffectModel.getInstance().getEffectTypeByKey(effectTypeKey);
                // The type named C360_Type_None gets no tip and no panel refresh.
                if (type != null && !"C360_Type_None".equals(type.getName())) {
                    if (showTips) {
                        mViewHolder.showPreviewTips(type.getName(), null);
                    }
                    refreshEffectAdapter(type.getKey(), effectKey);
                }
                if (mModeCameraModel instanceof EffectCameraModel && type != null) {
                    mViewHolder.mTopMenuView.switchPicFrame(false, type.getRequirementType().frame);
                }
                // The overlay image shows only for type C360_BigHead and is cleared otherwise.
                if ("C360_BigHead".equals(effectTypeKey)) {
                    mViewHolder.bigHeadView.setImageResource(R.drawable.template_datou_boy);
                    mViewHolder.bigHeadView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.bigHeadView.setVisibility(View.GONE);
                    mViewHolder.bigHeadView.setImageDrawable(null);
                }

                // The function button uses the colourless icon for C360_Type_None and the coloured
                // one for every other type.
                if (changeButton) {
                    if ("C360_Type_None".equals(effectTypeKey)) {
                        mViewHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_without_color);
                    } else {
                        mViewHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
                    }
                }
            } else {
                // With the same type or no type key, only an explicit effect key changes anything,
                // and its type must be known.
                if (effectKey != null) { // select different effect in same effect type
                    EffectType type = EffectModel.getInstance().getEffectTypeByEffectKey(effectKey);
                    if (type != null) {
                        if (mModeCameraModel instanceof EffectCameraModel) {
                            mViewHolder.mTopMenuView.switchPicFrame(false, type.getRequirementType().frame);
                        }
                        mModeCameraModel.setSubEffect(effectKey);
                        EffectModel.getInstance().clearEffectNewFlag(effectKey);
                        CameraBusinessSettingModel.instance().setPreferredEffect(type.getName(), effectKey);
                        mModeCameraModel.saveSubEffect(effectKey);

                        Effect e = EffectModel.getInstance().getEffectByKey(effectKey);
                        if (e != null) {
                            String key = e.getKey();
                            // A collection effect gets its tip from the resource id, and -1 means
                            // it is not part of a collection.
                            int res = EffectTable.getCollectionEffectScene(effectKey); //获取是否为合集中效果
                            String tips = null;

                            if (res != -1) {
                                tips = getActivity().getString(res);
                            }
                            // With no collection tip, effects without a pre-command (other than
                            // C360_None) get the render-not-supported tip.
                            if (tips == null && !e.havePreCmd() && !"C360_None".equals(key)) {
                                tips = getActivity().getResources().getString(R.string.render_not_support);
                            }

                            // The overlay image shows only for effect C360_BigHead_Enhance.
                            if ("C360_BigHead_Enhance".equals(key)) {
                                mViewHolder.bigHeadView.setImageResource(R.drawable.template_datou_boy);
                                mViewHolder.bigHeadView.setVisibility(View.VISIBLE);
                            } else {
                                mViewHolder.bigHeadView.setVisibility(View.GONE);
                                mViewHolder.bigHeadView.setImageDrawable(null);
                            }

                            if (changeButton) {
                                if ("C360_None".equals(key)) {
                                    mViewHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_without_color);
                                } else {
                                    mViewHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
                                }
                            }

                            if (showTips) {
                                mViewHolder.showPreviewTips(e.getName(), tips);
                            }
                            refreshEffectAdapter(type.getKey(), effectKey);
                        }
                    }
                }
            }
        }
    }

    private void initPreviewModel() {
        // Plain preview when live effects are off or easy-camera mode is active. Otherwise the
        // live class depends on API level, and its effect is set from the current model.
        if (!mIsLiveEffectOn || isEasyCameraMode()) {
            mPreviewModel = new PreviewModel();
        } else{
            if (ApiHelper.AFTER_HONEYCOMB) {
                mPreviewModel = new LivePreviewModelAfterHoneycomb();
            } else {
                mPreviewModel = new LivePreviewModel();
            }
            if (mModeCameraModel instanceof SceneCameraModel) { //场景模式使用场景路径与参数作为效果
                ((AbsLivePreviewModel) mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE);
                ((AbsLivePreviewModel) mPreviewModel).setEffect(((SceneCameraModel) mModeCameraModel).getScenePath(), ((SceneCameraModel) mModeCameraModel).getSceneParam());

            } else {
                ((AbsLivePreviewModel) mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
                ((AbsLivePreviewModel) mPreviewModel).setEffect(mModeCameraModel.getSubEffect());
            }
        }
    }

    private void showCompositionView() {
        // The composition view is looked up the first time it is shown and reused afterwards.
        if (mViewHolder.mCompositionView == null) {
            mViewHolder.mCompositionView = (CompositionView) mViewHolder.root.findViewById(R.id.compositionView);
        }
        mViewHolder.mCompositionView.setVisibility(View.VISIBLE);
    }

    private void hideCompositionView() {
        if (mViewHolder.mCompositionView != null) {
            if (mViewHolder.mCompositionView.getVisibility() == View.VISIBLE) {
                mViewHolder.mCompositionView.setVisibility(View.GONE);
            }
        }
    }

    private void updateCompositionView() {
        // Lines show only when the setting is on, the camera is not front-facing, and the model is
        // neither SceneCameraModel nor QRCameraModel.
        if (CameraBusinessSettingModel.instance().getCompositionLineState()) {
            if (mModeCameraModel != null && mModeCameraModel.isFrontCamera()) {
                hideCompositionView();
            } else if (!(mModeCameraModel instanceof SceneCameraModel) && !(mModeCameraModel instanceof QRCameraModel)) {//场景模式与二维码模式隐藏基线
                showCompositionView();
            } else {
                hideCompositionView();
            }
        } else {
            hideCompositionView();
        }
    }

    private void showCameraModePreviewTips() {
		// Only CameraMainActivity supplies a mode name to show as a tip.
		FragmentActivity activity = getActivity();
        if (activity instanceof CameraMainActivity) {
			CameraMainActivity mainActivity = (CameraMainActivity) activity;
			String title = mainActivity.getCameraModeName();
            mViewHolder.showPreviewTips(title, null);
        }
    }

    private void showTouchTap() {
        boolean show = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
        mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(show);
    }

    private void updateTopMenuBar() {
        // Switch icon visibility follows couldSwitchCamera; flash is re-initialised and then
        // disabled on the front camera.
        TopMenuViewItem switchItem = mViewHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.SWITCH_ITEM);
        TopMenuItemSwitcher tapShot = mViewHolder.mTopMenuView.getTopMenuItemTouchShot();
        if (couldSwitchCamera()) {
            switchItem.getRotateImageView().setVisibility(View.VISIBLE);
        } else {
            switchItem.getRotateImageView().setVisibility(View.INVISIBLE);
        }
        mViewHolder.mTopMenuView.initFlashMode();
        if (mModeCameraModel.getCameraBase().isFrontCamera()) {
            mViewHolder.mTopMenuView.enableFlashMode(false);
        } else {
            TopMenuViewItem flashItem = mViewHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.FLASH_ITEM);
            mViewHolder.mTopMenuView.enableFlashMode(flashItem.getRotateImageView().isEnabled());
        }

        if (CameraBusinessSettingModel.instance().getTouchScreenTakePic()) {
            tapShot.setChecked(true);
        }
        TopMenuItemTextSwitch timer = mViewHolder.mTopMenuView.getTopMenuItemTimer();
        String[] values = getResources().getStringArray(R.array.options_settings_timer_values);
        int timerShotLimit = CameraBusinessSettingModel.instance().getTimerShotLimit();
        // The timer limit is mapped to an index into the options array. Any index above 0 gives
        // the shutter the timer style.
        int index = CameraBusinessSettingModel.instance().getTimerIndex(timerShotLimit);
        timer.setText(values[index]);
        if (index > 0) {
            mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, timerShotLimit));
        }

        // 前置摄像头时拦截闪光灯按钮的触摸
        mViewHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.FLASH_ITEM).getRotateImageView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows flash touches while the front camera is active; this is
                // checked on each touch, not when the listener is set.
                return mModeCameraModel.getCameraBase().isFrontCamera();
            }
        });

    }

    private void updateSettingNewTagView() {
        // Badge counts are chosen in priority order: unread feedback, then new orders for
        // logged-in users, then new messages, else 0.
        if(isIntent()){
            mViewHolder.mTopMenuView.hideSettingRedPoint();
            return;
        }
        mViewHolder.updateTopMenuRedSettingPopView(0);
        GLogger.i(TAG, "updateMyCenterNewMsgView flag = " + CameraBusinessSettingModel.instance().getNewFlagInMyCenter());
        int feedbackCount = CameraBusinessSettingModel.instance().getUnreadFeedbackCount();
        if (feedbackCount > 0) {
            mViewHolder.updateTopMenuRedSettingPopView(feedbackCount);
            return;
        }
        if (User.create(getActivity()).isLogin()) {
            int orderCount = PGMessageManager.getInstance().getNewOrderCount();
            if (orderCount > 0) {
                mViewHolder.updateTopMenuRedSettingPopView(orderCount);
                return;
            }
        }
        int msgCount = PGMessageManager.getInstance().getNewMessageCount();
        if (msgCount > 0) {
            mViewHolder.updateTopMenuRedSettingPopView(msgCount);
        } else {
            mViewHolder.updateTopMenuRedSettingPopView(0);
        }

    }

    private boolean isAdvanceParametersSupport() {
        CameraSettingModel cameraSetting = CameraSettingModel.instance();
		// Advanced parameters count as supported when any one of the four is supported.
		boolean cameraCap = (
                (cameraSetting.isSharpnessSupported())
						|| (cameraSetting.isSupportISO())
						|| (cameraSetting.isWhiteBalanceSupported())
                        || (cameraSetting.isExposureSupported())
		);
		return cameraCap;
    }

    private void showAdjustPreviewIcon() {
        // The icon stays hidden; its click handler opens the feedback screen.
        mViewHolder.mAdjustPreviewOriIcon.setVisibility(View.GONE);
        mViewHolder.mAdjustPreviewOriIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent camera360Feedback = new Intent(getActivity(), Camera360FeedbackActivity.class);
                startActivity(camera360Feedback);
            }
        });
    }

    private boolean hideAdvanceParameterUI() {
        // Mode f4ab1ced32e2092c35bfa10cae9e836c never posts the hide event. Otherwise the event's
        // interrupt field after posting decides whether the tap counts as consumed.
        if (mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            return false;
        }
        HideParameterAdvanceSetting event = new HideParameterAdvanceSetting();
        PGEventBus.getInstance().post(event);
        updateTimerAndAntiShakeView();
        return event.interrupt;
    }

    private boolean flingEffect(boolean toPre) {
        // Only effect, skin and colour-shift models can swipe. Skin and colour-shift also need
        // real-time rendering.
        boolean isEffect = (mModeCameraModel instanceof EffectCameraModel);
        boolean isSkin = (mModeCameraModel instanceof SkinCameraModel) || (mModeCameraModel instanceof ColorShiftCameraModel);
        if (!isEffect && !isSkin) {
            return false;
        }
        boolean renderReal = CameraBusinessSettingModel.instance().isRenderRealEnable();

        if (isSkin && !renderReal) { // is skin and is not live mode, disable switch
            return false;
        }
        // Effect mode without real-time rendering steps through filter types and wraps around.
        // With 5 types, going back from 0 lands on 4 and going forward from 4 lands on 0.
        if (isEffect && !renderReal) {
            String curEffectName = mModeCameraModel.getSubEffect();
            List<EffectType> types = EffectModel.getInstance().getEffectTypes(Effect.Type.Filter);
            if (types == null || types.size() <= 1) {
                return false;
            }
            EffectType type = EffectModel.getInstance().getEffectTypeByEffectKey(curEffectName);

            int position = -1;
            // The loop finds the current type's position; -1 means the current effect has no
            // listed type, so nothing changes.
            for (int i = 0; i < types.size(); i++) {
                if (type != null && type.getKey() != null
                        && type.getKey().equals(types.get(i).getKey())) {
                    position = i;
                }
            }

            if (position == -1) {
                return false;
            }

            if (toPre) {
                position = position - 1;
            } else {
                position = position + 1;
            }

            while (position < 0) {
                position += types.size();
            }

            type = types.get(position % types.size());
            changeEffect(type.getKey(), null, true, true);
        } else if (isEffect || (renderReal && isSkin)) {
            String curEffectName = mModeCameraModel.getSubEffect();
            EffectType type = EffectModel.getInstance().getEffectTypeByEffectKey(curEffectName);
            if (type == null || type.getEffects() == null || type.getEffects().size() <= 1) {
                return false;
            }

            int index = type.getIndexOfEffectName(curEffectName);

            if (index == -1) {
                return false;
            }

            Effect effect;
            if (toPre) {
                effect = type.getEffect(index - 1);
            } else {
                effect = type.getEffect(index + 1);
            }

            // A null type key sends changeEffect to its same-type branch with tips shown and the
            // button updated.
            changeEffect(null, effect.getKey(), true, true);
        } else {
            return false;
        }
        return true;
    }

    private void refreshEffectAdapter(String typeKey, String subEffectKey) {
        // The effect panel is told which type and sub-effect to highlight.
        PGEventBus.getInstance().post(new EffectSelectFragmentEvent(typeKey, subEffectKey));
    }

    private boolean isEasyCameraMode() {
        // True for mode c0d064951ba5413391b702dcc44580f0, unless the GAdapter flag checked here is
        // set.
        return getCurrentMode().equals("c0d064951ba5413391b702dcc44580f0") && !GAdapter.IS_SAMSUNG_S5360;
    }

    private boolean isSupportTouchFocus() {
        List<String> lis = new ArrayList<>();
        lis.add("23382e49b7f64d5fb822aba5a29e927f");
        return !lis.contains(mCurrentMode);
    }

    /**
     * Loads the newest sandbox thumbnail off the main thread. A missing photo or an error gives
     * null, which clears the button.
     */
    class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
				long id = SandBoxSql.getInstance().getLastPhotoTakenTime();
				if (id > 0) {
					return BitmapFactory.decodeFile(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, id));
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // needThumbnailAnim is used once and then cleared, so only the first load after a
            // successful edit animates.
            mViewHolder.mCameraBottomMenuView.getThumbNailBtn().setThumb(result, PGCameraFragment.this.needThumbnailAnim);
            PGCameraFragment.this.needThumbnailAnim = false;
        }
    }

    /**
     * Looks up every view from the root once and owns the tip timing, the touch-blocking overlay
     * and the advance-panel gestures.
     */
    class ViewHolder implements TimerCameraView.onClickInterruptListener {
        CameraLayout cameraLayout;
        CameraTopMenuView mTopMenuView;
        CameraBottomMenuView2 mCameraBottomMenuView;
        View root;
        PreviewView mPreviewView;
        private TextView textPreviewTips;
        private TextView textPreviewInfo;

        TapCaptureView mTapCaptureTipHolderView;
        ImageView mAdjustPreviewOriIcon;
        ZoomAndAdvanceControlBar mZoomAndAdvanceControlBar;
        CompositionView mCompositionView;
        ImageView mAdvanceParamIndicator;
        TimerCameraView mTimerCameraView;
        DebounceView mDebounceView;
        private ViewGroup layoutPreviewTips;
		RelativeLayout frameLayout;
		View takePicAminFrame = null;
        private static final int HIDE_PREVIEW_TEXT_TIPS_MSG = 1;
        ImageView bigHeadView = null;

        private View mAdvanceParamFlingView = null;
        private GestureDetector mAdvanceParamGestureDetector = null;
        /**
         * Hides the tip text on its own 2000 ms after the show animation ends.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_PREVIEW_TEXT_TIPS_MSG) {
                    ViewHolder.this.hidePreviewTips(false);
                }
            }
        };

        public ViewHolder(View root) {
            this.root = root;
            this.cameraLayout = (CameraLayout) root.findViewById(R.id.layout_camera_container);
			this.frameLayout  = (RelativeLayout)root.findViewById(R.id.layout_camera_frame);
            mDebounceView = (DebounceView) root.findViewById(R.id.debounce_view_in_preview);
            this.mTopMenuView = (CameraTopMenuView) root.findViewById(R.id.layout_camera_top_bar);
            this.mCameraBottomMenuView = (CameraBottomMenuView2) root.findViewById(R.id.layout_camera_bottom_bar);
            this.mTapCaptureTipHolderView = (TapCaptureView) root.findViewById(R.id.tap_capture_tip_holder_view);
            this.mPreviewView = (PreviewView) root.findViewById(R.id.layout_camera_preview);
            this.textPreviewTips = (TextView) root.findViewById(R.id.text_preview_tips);
            this.textPreviewInfo = (TextView) root.findViewById(R.id.text_preview_info);
            this.layoutPreviewTips = (ViewGroup) root.findViewById(R.id.layout_preview_tips);
            mZoomAndAdvanceControlBar = (ZoomAndAdvanceControlBar) root.findViewById(R.id.layout_zoom_bar);
            mTimerCameraView = (TimerCameraView) root.findViewById(R.id.timer_rotate_view);
            mTimerCameraView.setClickInterruptListener(this);
            bigHeadView = (ImageView)root.findViewById(R.id.iv_eft_datou);
            mAdjustPreviewOriIcon = (ImageView)root.findViewById(R.id.img_adjust_preview_orientation);
            mAdvanceParamIndicator = (ImageView) root.findViewById(R.id.btn_advance_param);
			takePicAminFrame = root.findViewById(R.id.take_pic_anim_frame);
			// A touch on the overlay during a timer or anti-shake run stops that run and releases
			// the overlay.
			takePicAminFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
					if(cameraSetting.getTimerSwitchState() && mModeCameraModel.getCameraBase().isTimerRunning()){
						stopTimerTakePic();
					}
					if(cameraSetting.isAntiShakeOn() && mModeCameraModel.getCameraBase().isAntiShakeRunning()){
						stopAntiShakeTakePicture();
					}
					releaseTouchEvent();
				}
			});

            // onDown returns false for QRCamera, so the detector ignores the rest of that gesture.
            // A leftward fling faster than 800 and more horizontal than vertical opens the advance
            // panel.
            mAdvanceParamGestureDetector = new GestureDetector(PgCameraApplication.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return !(mModeCamera instanceof QRCamera);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean isScrollHorizontally = (Math.abs(velocityX) > Math.abs(velocityY)) && velocityX < -800f;
                    if (isScrollHorizontally) {
                        showAdvaneParamView();
                    }
                    return true;
                }
            });

            mAdvanceParamFlingView = root.findViewById(R.id.advance_param_fling_view);
            mAdvanceParamFlingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mAdvanceParamGestureDetector.onTouchEvent(event);
                }
            });

            mAdvanceParamIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdvaneParamView();
                }
            });
        }

        private void showAdvaneParamView() {
            // Refused while a timer or anti-shake run is active. When it opens, the timer view,
            // tap hint, bottom menu, top menu and zoom bar are hidden until
            // OnParameterAdvanceSettingHided.
            if (!canShowAdvaceParamSetting) {
                return;
            }
            PGEventBus pgEventBus = PGEventBus.getInstance();
            ShowParameterAdvanceSetting event = new ShowParameterAdvanceSetting();
            event.isFontCamera = mModeCameraModel.isFrontCamera();
            pgEventBus.post(event);
            mViewHolder.mTimerCameraView.setVisibility(View.INVISIBLE);
            mViewHolder.mTapCaptureTipHolderView.setHaveTouchScreen(false);
            mCameraBottomMenuView.setVisibility(View.INVISIBLE);
            mTopMenuView.hideAll();
            mViewHolder.mZoomAndAdvanceControlBar.hideForce();
        }

        @Override
        public boolean clickInterrupted() {
            boolean hidePopMenu = false;
            if (mTopMenuView.isShownPopMenu()) {
                hidePopMenu = true;
                mTopMenuView.hideOtherSettingPopMenu();
                mTopMenuView.hideFlashPopMenu();
            }
            return hidePopMenu;
        }

        public void hidePreviewTips(boolean userAction) {
            // userAction true only hides the tip. The automatic hide (false) also shows again the
            // timer and anti-shake indicators that showPreviewTips hid.
            handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);
            layoutPreviewTips.setVisibility(View.INVISIBLE);
            if (!userAction) {
                boolean isTimerOpen = CameraBusinessSettingModel.instance().getTimerSwitchState();
                if (isTimerOpen) {
                    mViewHolder.mTimerCameraView.show();
                }
                boolean isAntiShakeOpen = CameraBusinessSettingModel.instance().isAntiShakeOn();
                if (isAntiShakeOpen) {
                    mViewHolder.mDebounceView.show();
                }
            }
        }

		public void holdTouchEvent(){
			// A fully transparent colour keeps the frame invisible while it still takes touches.
			takePicAminFrame.setBackgroundColor(0x00FFFFFF);
			takePicAminFrame.setVisibility(View.VISIBLE);
		}

        public void releaseTouchEvent(){
			// Hides the overlay and gives the shutter the style that matches the current timer
			// setting.
			takePicAminFrame.setBackgroundColor(0x00FFFFFF);
        	takePicAminFrame.setVisibility(View.INVISIBLE);
			if (CameraBusinessSettingModel.instance().getTimerSwitchState()){
				mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(),ShutterDrawable.BtnStyle.CAMERA_TIMER,CameraBusinessSettingModel.instance().getTimerShotLimit()));
			}else{
				mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(),ShutterDrawable.BtnStyle.CAMERA));
			}
        }

        public void showPreviewTips(String tips, String extraTips) {
            // The pending auto-hide is cancelled before the pausing check, so an old hide cannot
            // close a new tip.
            handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);
            if (PGCameraFragment.this.mIsPausing) {
                return;
            }
            textPreviewInfo.setText(tips);
            // The second line shows only for a non-empty extra tip.
            if (extraTips != null && !extraTips.equals("")) {
                textPreviewTips.setVisibility(View.VISIBLE);
                textPreviewTips.setText(extraTips);
            } else {
                textPreviewTips.setVisibility(View.INVISIBLE);
            }
            if (mViewHolder.mTimerCameraView.getVisibility() == View.VISIBLE) {
                mViewHolder.mTimerCameraView.hide();
            }
            if (mViewHolder.mDebounceView.getVisibility() == View.VISIBLE) {
                mViewHolder.mDebounceView.hide();
            }
            Animation anim = AnimationUtils.loadAnimation(layoutPreviewTips.getContext(), R.anim.preview_text_show);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.sendEmptyMessageDelayed(HIDE_PREVIEW_TEXT_TIPS_MSG, 2000);
                }
            });
            layoutPreviewTips.setVisibility(View.VISIBLE);
            layoutPreviewTips.startAnimation(anim);
        }

		public void startAnim(){
			if(takePicAminFrame.getVisibility() != View.VISIBLE){
				takePicAminFrame.setVisibility(View.VISIBLE);
			}
			// The frame is set to a dark colour and faded in over 200 ms, then set back to
			// transparent.
			takePicAminFrame.setBackgroundColor(0xD0000000);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(200);
			alpha.setAnimationListener(new AnimationAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					takePicAminFrame.setBackgroundColor(0x00FFFFFF);
				}
			});
            takePicAminFrame.startAnimation(alpha);
        }

        public void updateTopMenuRedSettingPopView(int count) {
            if (mTopMenuView != null) {
                // The top menu may not exist yet, so the count is only sent when it does.
                mTopMenuView.updateSettingPopView(count);
            }
        }
    }

    private final class PGAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            // Results after the preview or camera stopped are dropped. Otherwise the focus sound
            // plays if enabled and the focus manager gets the result.
            CameraState state = getCameraModel().getCameraState();
            GLogger.i(TAG, "state in PGAutoFocusCallback =" + state);
            if (state == CameraState.PREVIEW_STOPPED || state == CameraState.CAMERA_STOPPED) {
                return;
            }
            if (CameraBusinessSettingModel.instance().getSoundState()) {
                SoundManager.getSoundManager(getActivity()).playFocusSound();
            }
            mFocusManager.onAutoFocus(focused);
        }
    }


    public void updateTimerAndAntiShakeView() {
    	// With the timer on and a limit above 0, the countdown view shows that limit. Otherwise an
    	// enabled anti-shake function is opened on the camera base.
    	if (mIsPausing)
    		return;

        CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
        boolean isTimerOpen = cameraSetting.getTimerSwitchState();
        int timeLimit = cameraSetting.getTimerShotLimit();
        if (isTimerOpen && timeLimit > 0) {
            mViewHolder.hidePreviewTips(true);
            mViewHolder.mTimerCameraView.show();
            mViewHolder.mTimerCameraView.setCountDownLimit(timeLimit);
        } else {
            if (cameraSetting.isAntiShakeOn()){
                mModeCameraModel.getCameraBase().openAntiShakeFunction();
            }
        }
    }

    private void startLocationService() {
        GLogger.i(TAG, "startLocationService start");
        // Initialises and starts the location manager, and caches any last location as latitude
        // and longitude joined by a comma.
        PGLocationManager.getInstance().init(getActivity().getApplicationContext());
        PGLocationManager.getInstance().start();
        PGLocation pgLocation = PGLocationManager.getInstance().getLocation();
        if (pgLocation != null) {
            String cached = String.valueOf(pgLocation.getLatitude()) + "," + String.valueOf(pgLocation.getLongitude());
            CameraBusinessSettingModel.instance().setCachedGeoLocation(cached);
        }
        GLogger.i(TAG, "startLocationService end");
    }

    private void startAntiShakeTakePicture(){
        // The listener drives the run: onStart shows the level view and turns sensor focus off,
        // onUpdate passes the level, onClose takes the picture, and onTimeout shows a toast and
        // returns to IDLE.
        canShowAdvaceParamSetting = false;
        mModeCameraModel.getCameraBase().startAntiShake(new PGCameraBase.AntiShakeListener(){

            @Override
            public void onStart() {
                GLogger.i("startAntiShake", "onStart");
                mFocusManager.closeSensorFocus(true);
                mViewHolder.mDebounceView.show();
            }

            @Override
            public void onStop() {
                GLogger.i("startAntiShake", "onStop");
                mViewHolder.mDebounceView.hide();
                mFocusManager.closeSensorFocus(false);
            }

            @Override
            public void onUpdate(int level) {
                mViewHolder.mDebounceView.setDebounceLevel(level);
            }

            @Override
            public void onClose() {
                GLogger.i("startAntiShake", "onClose");
                mViewHolder.mDebounceView.hide();

                // When the run closes, the same steps as a normal shot follow, and sensor focus is
                // turned back on.
                mHasBeenTakePic = true;
                mModeCamera.preTakePicture();
                mModeCameraModel.takePicture(PGCameraFragment.this, PGCameraFragment.this);
				mFocusManager.closeSensorFocus(false);
            }

            @Override
            public void onTimeout() {
                GLogger.i("startAntiShake", "onTimeout");
                mViewHolder.mDebounceView.hide();
                mViewHolder.mDebounceView.showToast(getActivity());
                getCameraModel().setCameraState(CameraState.IDLE);
				mFocusManager.closeSensorFocus(false);
            }
        });
    }

    private void startTimerTakePicture() {
        // The countdown starts from the limit shown in the timer view. During the run, the shutter
        // shows the plain style and sensor focus is off.
        canShowAdvaceParamSetting = false;
        GLogger.i(TAG, "startTimerTakePicture");
        mViewHolder.mTimerCameraView.show();
        mModeCameraModel.getCameraBase().setTimeCount(mViewHolder.mTimerCameraView.getCountDownLimit());
        mModeCameraModel.getCameraBase().startTimerTake(new PGCameraBase.TimerCameraListener() {

            @Override
            public void onTimerStop() {
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, CameraBusinessSettingModel.instance().getTimerShotLimit()));
            }

            @Override
            public void onTimerStart() {
                GLogger.i(TAG, "onTimerStart");
                mFocusManager.closeSensorFocus(true);
                mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA));
            }

            @Override
            public void onTimerFinished() {
                GLogger.i(TAG, "onTimerFinished");
                // If the timer finishes while pausing, only the timer shutter style is restored
                // and no picture is taken.
                if (mIsPausing) {
                    if (mViewHolder != null) {
                        mViewHolder.mCameraBottomMenuView.getShutterBtn().setImageDrawable(new ShutterDrawable(getActivity(), ShutterDrawable.BtnStyle.CAMERA_TIMER, CameraBusinessSettingModel.instance().getTimerShotLimit()));
                    }
                    return;
                }

                // The snap alias event is posted only when a preview will show or live effects are
                // off, and then the picture is taken.
                if (mModeCameraModel.needShowPreview() || !mIsLiveEffectOn) {
                    OnEffectClickSnapEventAlias event = new OnEffectClickSnapEventAlias();
                    PGEventBus.getInstance().post(event);
                }

                mHasBeenTakePic = true;
                mModeCamera.preTakePicture();
                mModeCameraModel.takePicture(PGCameraFragment.this, PGCameraFragment.this);
				mFocusManager.closeSensorFocus(false);
            }

            @Override
            public void onTimerDecrement(int count) {
                // Each tick moves the countdown view down by one.
                mViewHolder.mTimerCameraView.doTimerDecrement();
            }
        });
    }

    private void stopAntiShakeTakePicture() {
        // Stopping always allows the advance panel again and forces IDLE.
        canShowAdvaceParamSetting = true;
        mModeCameraModel.getCameraBase().stopAntiShake();
        getCameraModel().setCameraState(CameraState.IDLE);
    }

    private void stopTimerTakePic(){
        // Also unblocks effect touches and resets the countdown view to its limit.
        PGEventBus.getInstance().post(new OnEffectInterceptTouchEvent(false));
        canShowAdvaceParamSetting = true;
        mModeCameraModel.getCameraBase().stopTimerTake();
        mViewHolder.mTimerCameraView.reset();
        getCameraModel().setCameraState(CameraState.IDLE);
    }

    private boolean stopTimerOrAnti(){
        // Runs only while the camera is not idle or the focus manager waits to snap. The timer is
        // checked before anti-shake, and true means one of them was stopped.
        if (getCameraModel().getCameraState() != CameraState.IDLE || "STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            CameraBusinessSettingModel cameraSetting = CameraBusinessSettingModel.instance();
            boolean useTimer = cameraSetting.getTimerSwitchState();
            if (useTimer && mModeCameraModel.getCameraBase().isTimerRunning()) {
                stopTimerTakePic();
                return true;
            }
            if (cameraSetting.isAntiShakeOn() && mModeCameraModel.getCameraBase().isAntiShakeRunning()) {
                stopAntiShakeTakePicture();
                return true;
            }
        }
        return false;
    }

    private void initSensorFocus() {
        // Needs both the focus manager and a recorded preview size. It pushes the size, loads
        // parameters, starts the first focus and resets the sensor values.
        if(mFocusManager != null && previewViewSize != null){
            mFocusManager.setPreview(previewViewSize.getWidth(), previewViewSize.getHeight());
            mFocusManager.loadCameraParamAfterStartPreview();
            mFocusManager.startFirstFocusAfterStartPreview();
            mFocusManager.resetSensorValue();
        }
    }


    private boolean isCanShowZoomControlView() {
        // Zoom controls are hidden for modes 23382e49b7f64d5fb822aba5a29e927f and
        // f4ab1ced32e2092c35bfa10cae9e836c. Otherwise they follow device zoom support.
        if (mCurrentMode != null && (mCurrentMode.equals("23382e49b7f64d5fb822aba5a29e927f") || mCurrentMode.equals("f4ab1ced32e2092c35bfa10cae9e836c"))) {
            return false;
        } else {
            return CameraSettingModel.instance().isZoomSupported();
        }
    }

    private void updateZoomControlView() {
        CameraSettingModel cameraSetting = CameraSettingModel.instance();
        boolean zoomSupported = cameraSetting.isZoomSupported();
        int maxZoom = cameraSetting.getMaxZoom();
        int zoomV = cameraSetting.getZoom();
        // Each slider change stores the zoom and either updates the render zoom or queues
        // parameter bit 2.
        ZoomControlBarView.OnZoomChangedListener l = new ZoomControlBarView.OnZoomChangedListener() {
            @Override
            public void onZoomValueChanged(int index) {
                GLogger.i(TAG, "onZoomValueChanged index = " + index);
                if (!(mModeCamera instanceof QRCamera)) {
                    mViewHolder.mZoomAndAdvanceControlBar.show();
                }
                CameraSettingModel.instance().setZoom(index);
                GLogger.i(TAG, "GAdapter.IS_MI_2A = " + GAdapter.IS_MI_2A);
                GLogger.i(TAG, "mModeCameraModel.isFrontCamera() = " + mModeCameraModel.isFrontCamera());
                // && binds tighter than ||: the render zoom is used when
                // (IS_RENDER_ZOOM_INCURRECT, or IS_MI_2A with the front camera), rendering is on,
                // and the model is not EasyCameraModel.
                boolean useRenderZoom = (GAdapter.IS_RENDER_ZOOM_INCURRECT || GAdapter.IS_MI_2A && mModeCameraModel.isFrontCamera()) && CameraBusinessSettingModel.instance().isRenderEnable()
                        && !(mModeCameraModel instanceof EasyCameraModel);
                if (useRenderZoom) {
                    CameraSettingModel.instance().updateRenderZoomParameter();
                } else {
                    setCameraParametersWhenIdle(2);
                }
            }
        };
        mViewHolder.mZoomAndAdvanceControlBar.getZoomControlBarView().updateView(zoomSupported, maxZoom, zoomV, l);
    }
}
