/*
 * Records video over a live camera preview. It maps UI actions, gestures, hardware and Bluetooth
 * keys and event-bus events to recording, zoom, focus, self-timer and snapshot operations.
 * Recording starts in startVideoRecording, which calls initializeRecorder (output name,
 * media-store values, prepare) and then MediaRecorder.start. It stops in stopVideoRecording, which
 * calls addVideoToMediaStore; getThumbnail follows, and releaseMediaRecorder tears the recorder
 * down. These steps share mMediaRecorderRecording, mRecordingStartTime, the filename and URI
 * fields, mCurrentVideoValues and mVideoInfo, so they must run in that order. MainHandler runs the
 * timed work: the recording clock, the keep-screen-on timeout, a repeating user-action refresh and
 * parameter updates deferred while focusing.
 */
package com.renbenix.camera360.video;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.AdvanceParameterClickEvent;
import com.renbenix.camera360.camera.event.EffectSelectVisibilityEvent;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.camera.event.HideParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.OnMyCenterNewMsgEvent;
import com.renbenix.camera360.camera.event.OnParameterAdvanceSettingHided;
import com.renbenix.camera360.camera.event.OnShutterBtnClickEvent;
import com.renbenix.camera360.camera.event.ShowParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.event.UpdateTimerAndAntiShakeViewEvent;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.event.TurnOnOffTimerEvent;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.lib.camera.view.ZoomControlBarView;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.camera360.video.util.SnapshotHelper;
import com.renbenix.camera360.video.util.Storage;
import com.renbenix.camera360.video.util.ThumbnailHelper;
import com.renbenix.camera360.video.util.TimerStartHelper;
import com.renbenix.camera360.video.util.Utils;
import com.renbenix.camera360.video.util.VideoFocusManager;
import com.renbenix.camera360.video.view.AbsVideoView;
import com.renbenix.camera360.video.view.PGVideoView;
import com.renbenix.camera360.video.view.VideoTouchView;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.MathUtils;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.Util;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;
import java.io.IOException;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraActivity;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class PGVideoFragment extends VideoFragment implements AbsVideoView.VideoViewActionListener,
        VideoTouchView.VideoGestureListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SnapshotHelper.SnapshotCallback, VideoFocusManager.Listener {
    private static final String TAG = PGVideoFragment.class.getSimpleName();
    /**
     * Message ids for MainHandler. While recording, CANCEL_ENTER_APP_SAVE_SCREEN re-posts itself
     * every 89000 ms and refreshes the activity's user-action record each time.
     */
    private static final int CANCEL_ENTER_APP_SAVE_SCREEN = 3;
    private static final int CLEAR_SCREEN_DELAY = 1;
    /**
     * How long the screen stays on after a recording stops: 120000 ms, that is two minutes, before
     * CLEAR_SCREEN_DELAY clears the flag.
     */
    private static final int SCREEN_DELAY = 120000;

    private ThumbnailHelper mThumbnailHelper;
    private MediaRecorder mMediaRecorder;
    /**
     * True only between a successful MediaRecorder.start and the next stopVideoRecording. Key
     * handling, zoom, thumbnails and shutter toggling all branch on it.
     */
    private boolean mMediaRecorderRecording = false;
    /**
     * onResume and every successful start set this to true. onPause sets it to false for
     * recordings shorter than 2000 ms, so stopVideoRecording then skips the media store and
     * getThumbnail skips the thumbnail.
     */
    private boolean mIsCanStoreVideoFile;
    /**
     * Uptime in milliseconds when the recorder started. It drives the 2500 ms minimum before
     * stopping, the 2000 ms discard on pause, the stored duration and the on-screen clock.
     */
    private long mRecordingStartTime;

    private PGVideoView mPGVideoView;
    private TimerStartHelper mTimerHelper;

    /**
     * Output path of the current recorder. releaseMediaRecorder nulls it, so any caller that needs
     * the name afterwards must copy it first.
     */
    private String mVideoFilename;
    /**
     * Copy of mVideoFilename taken only after a successful stop. It outlives releaseMediaRecorder
     * so the media-store insert and thumbnail creation can still use it.
     */
    private String mCurrentVideoFilename;
    /**
     * Result of the media-store insert. startVideoRecording resets it to null, and it stays null
     * if the insert fails; getThumbnail does nothing while it is null.
     */
    private Uri mCurrentVideoUri;
    private ContentValues mCurrentVideoValues;
    /**
     * Metadata built together with mCurrentVideoValues in generateVideoFilename. It goes to the
     * sandbox database and the thumbnail callback, and getThumbnail then nulls it.
     */
    private VideoInfo mVideoInfo;

    private SoundManager mSoundManager;
    /**
     * Debounce for the volume key in shot mode. Each first press re-posts the runnable with a 200
     * ms delay, so a quick burst of presses fires the shutter once.
     */
    Handler mVolumePressDelayHandler = new Handler();
    Runnable mVolumePressDelayRunnable = new Runnable() {
        @Override
        public void run() {
            PGVideoFragment.this.onShutterBtnClick();

        }
    };
    private BroadcastReceiver mReceiver = null;
    /**
     * Free bytes from Storage.getAvailableSpace. The values -1, -2 and -3 are status codes turned
     * into messages by showStorageHint; anything under 50000000 blocks a new recording.
     */
    private long mStorageSpace;

    private ContentResolver mContentResolver;
    /**
     * Last colour state of the recording clock, so the text colour is changed only when the clock
     * switches between elapsed and remaining time.
     */
    private boolean mRecordingTimeCountsDown = false;
    /**
     * Cleared on resume and set after each successful start; passed to EnterGalleryEvent so the
     * gallery knows whether a video was taken in this session.
     */
    private boolean mHasBeenTakeVideo = false;
    private static final int UPDATE_RECORD_TIME = 2;
    private final Handler mHandler = new MainHandler();
    /**
     * Pinch-zoom state captured in onScaleBegin: the finger span and zoom index at the start of
     * the gesture, plus the last index applied, so each onScale is computed from the gesture's
     * start rather than by adding up steps.
     */
    private float zoomCurrentSpan = 1;
    private int firstZoomValue = 0;
    private int lastZoomValue = 0;

    private SnapshotHelper mSnapshotHelper;
    private int mOrientation;
    private IPreviewModel mPreviewModel;
    private static final int SET_VIDEO_PARAMETERS_WHEN_IDLE = 0;

    /**
     * Bitmask of CameraSettings.UPDATE_PARAM_* flags still waiting to be applied while the focus
     * manager is busy; see setVideoParametersWhenIdle.
     */
    private int mUpdateSet;

    /**
     * 设备方向矫正信息
     */
    protected boolean redressJpeg = false;
    /**
     * 初始角度矫正角度，已经去掉正/后置摄像头的差异
     */
    protected int redressJpegDegree = 0;

    /**
     * Opens the advanced-parameter panel through the event bus and clears everything that would
     * overlap it: pop menus, the timer view, the effect selector, the zoom bar and the bottom
     * menu. The bottom menu becomes visible again only when OnParameterAdvanceSettingHided
     * arrives.
     */
    private void actionAdvanceParam() {
        PGEventBus eventBus = PGEventBus.getInstance();
        eventBus.post(new ShowParameterAdvanceSetting());
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();

        mPGVideoView.mTimerCameraView.setVisibility(View.INVISIBLE);
        EffectSelectVisibilityEvent e = new EffectSelectVisibilityEvent(0, false);
        e.setFromTag(getActivity().getClass().getSimpleName());
        eventBus.post(e);

        mPGVideoView.showOrHideZoomControlView(false, mMediaRecorderRecording);

        mPGVideoView.mVideoBottomMenuView.setVisibility(View.INVISIBLE);
    }


    /**
     * Requires mCurrentVideoFilename, mCurrentVideoValues and mVideoInfo, which
     * generateVideoFilename and stopVideoRecording have set. It fills in size and duration,
     * inserts the row into the system media store and queues the sandbox insert.
     */
    @TargetApi(14)
    private void addVideoToMediaStore() {
        Log.v(TAG, "addVideoToMediaStore enter");
        Uri videoTable = Uri.parse("content://media/external/video/media");
        long length = new File(mCurrentVideoFilename).length();
        Log.v(TAG, "addVideoToMediaStore length =" + length);
        mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, length);
        mVideoInfo.setVideoLength(length);
        // Duration runs from start to now, e.g. a start at uptime 10000 and a call at 25400 gives
        // 15400 ms. A non-positive value leaves DURATION unset in both records.
        final long duration = SystemClock.uptimeMillis() - mRecordingStartTime;
        if (duration > 0) {
            mCurrentVideoValues.put(MediaStore.Video.Media.DURATION, duration);
            mVideoInfo.setVideoTime(duration);
        } else {
            Log.w(TAG, "Video duration <= 0 : " + duration);
        }
        Log.v(TAG, "addVideoToMediaStore start");
        try {
            // The system insert runs on this thread because its URI is needed right away. The
            // sandbox insert runs on a new thread, and an exception there is only logged.
            mCurrentVideoUri = mContentResolver.insert(videoTable, mCurrentVideoValues);
            Log.v(TAG, "addVideoToMediaStore insert system DB done");
            // Captured in a final local because getThumbnail nulls mVideoInfo right after this
            // method returns, possibly before the background thread runs.
            final VideoInfo insertVideoInfo = mVideoInfo;
            new Thread() {
                @Override
                public void run() {
                    try {
                        SandBoxSql.getInstance().insertVideo(insertVideoInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "insertVideo failed", e);
                    }
                }
            }.start();
            Log.v(TAG, "addVideoToMediaStore insert camera360 DB done");
            // The NEW_VIDEO broadcast carrying the new URI is sent only on API 14 and above,
            // matching the @TargetApi(14) annotation.
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                getActivity().sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
            }
        } catch (Exception e) {
            // We failed to insert into the database.
            mCurrentVideoUri = null;
            // If the insert fails, both the URI and the filename are cleared, so getThumbnail's
            // null check skips thumbnail creation for this recording.
            mCurrentVideoFilename = null;
        } finally {
            Log.v(TAG, "Current video URI: " + mCurrentVideoUri);
        }
    }

    /**
     * Returns true when the key is consumed. The back key is handled in priority order: cancel a
     * running self-timer, then close open top-menu pop-ups, then stop a recording. A paused
     * fragment consumes nothing.
     */
    public boolean handleKeyBack(KeyEvent event) {
        if (mIsPausing) {
            return false;
        }
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
                    stopTimer();

                    return true;
                }

                if (mPGVideoView.mTopMenuView.isMenuBarActivated()) {
                    mPGVideoView.mTopMenuView.hideFlashPopMenu();
                    mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
                    return true;
                }
                if (mMediaRecorderRecording) {
                    // A stop request is refused for the first 2500 ms, e.g. back pressed 1800 ms
                    // after start shows the too-short toast and recording continues; at 3000 ms it
                    // stops and saves.
                    if (SystemClock.uptimeMillis() - mRecordingStartTime < 2500) {
                        Toast.makeText(getActivity(), R.string.video_record_time_too_short, Toast.LENGTH_SHORT).show();
                    } else {
                        onStopVideoRecording();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key is swallowed while recording so no menu can open over an active
                // recording.
                if (mMediaRecorderRecording) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The stored setting string is turned into a SoundKeyMode constant; Enum.valueOf
                // throws IllegalArgumentException if the string names no constant.
                Enum keyMode = Enum.valueOf(CameraBusinessSettingModel.SoundKeyMode.class,
                        CameraBusinessSettingModel.instance().getSoundKeyMode());
                int repeatCount = event.getRepeatCount();
                // keyDown is true for the volume-up key and is passed on as the isVolumeUp
                // argument.
                boolean keyDown = false;
                if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                    keyDown = true;
                }
                soundKeyAction(keyMode, keyDown, repeatCount);
                // Both volume keys are always consumed, whatever the mode, so the system volume
                // panel never handles them here.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected VideoModel initCameraModel() {
        return new VideoModel();
    }

    @Override
    public void onActionPerformed(int action, Object information) {
        GLogger.i(TAG, "onActionPerformed action = " + action + "information = " + information);
        switch (action) {
            case ACTION_TAKE_PICTURE:
                // Snapshot requests are ignored while the previous take animation is still
                // running, so rapid taps do not stack captures.
                if (mPGVideoView.isInTakeAnimation()) {
                    return;
                }
                mSnapshotHelper.takeSnapshot(getActivity());
                mPGVideoView.doTakeAnimation();
                break;
            case ACTION_ADVANCE_PARAM:
                actionAdvanceParam();
                break;
            case ACTION_MODE:
                // Opening the mode selector cancels a running countdown first, so the timer cannot
                // fire recording behind the new UI.
                if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
                    stopTimer();
                }
                onShowModeClick();
                break;
            case ACTION_SHUTTER_BTN:
                onShutterBtnClick();
                break;
            case ACTION_SWITCH_CAMERA:
                // The stored zoom is reset before the switch, so the other camera does not inherit
                // an index that may exceed its own range.
                VideoSettingModel.instance().resetZoomValue();
                onSwitchCameraClick();
                break;
            case ACTION_FLASH:
                // Flash changes are applied as a preference update; if focusing is in progress the
                // update is deferred rather than dropped.
                setVideoParametersWhenIdle(CameraSettings.UPDATE_PARAM_PREFERENCE);
                break;
            case ACTION_ENTER_GALLERY:
                PGEventBus.getInstance().post(new HideParameterAdvanceSetting());
                onGalleryEnterClick();
                break;
            case ACTION_CLOUD:
                onCloudHomeClick();
                break;
            case ACTION_TOP_MENU_CLICK:
                if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
                    stopTimer();
                }
                hideAdvanceParameterUI();
                break;
            case ACTION_TIMER:
                // Turning the timer on also turns anti-shake off; turning it off leaves anti-shake
                // unchanged.
                Boolean bOpenTimer = (Boolean) information;
                CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
                businessSettingModel.setTimerSwitchState(bOpenTimer);
                if (bOpenTimer) {
                    businessSettingModel.setAntiShake(false);
                }
                break;
            case ACTION_VIDEO_QUALITY:
                // A quality change needs the preview restarted. Parameters are recomputed and the
                // surface visibility reapplied, and the layout takes the new preview aspect ratio,
                // e.g. 1280x720 gives a scale of about 1.778; an invalid size keeps the old scale.
                stopPreview();
                VideoSettingModel.instance().updateParameters();
                SizeInfo previewSize = VideoSettingModel.instance().getPreviewSize();
                mPreviewModel.setSurfaceVisibility(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView());
                if (SizeInfo.isValidSize(previewSize)) {
                    mPGVideoView.cameraLayout.setPreviewScale((float) previewSize.getWidth() / (float) previewSize.getHeight());
                }
                startPreview();
                break;
            case ACTION_PERSONAL_CENTER:
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                break;
            case ACTION_CAMERA_STORE:
                CameraStoreActiviry.startMe(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Initialises the preview model with both surfaces once the activity exists; onCameraOpen
     * initialises it again after each camera open.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GLogger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mPreviewModel.init(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView(), this);
    }

    /**
     * Only Bluetooth key code 1 is mapped; it behaves exactly like a shutter tap.
     */
    public void onBluetoothEvent(int bluetoothKeyCode) {
        switch (bluetoothKeyCode) {
        case 1:
            onShutterBtnClick();
            break;
        default:
            break;
        }
    }

    /**
     * After the camera opens, refreshes the top bar (cloud flag, login, camera count, facing) and
     * hooks the zoom bar to the settings model. Parameters are recomputed before the preview size
     * is read so the size belongs to the newly opened camera; redress degrees and the focus
     * manager are set up last because both read that state.
     */
    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraProxy) {
        GLogger.d(TAG, "onCameraOpen");
        super.onCameraOpen(cameraId, cameraProxy);
        boolean isLogin = User.create(getActivity()).isLogin();
        boolean isToggle = toggleCloudImageView();
        boolean canSwitch = couldSwitchCamera();
        boolean isFrontCamera = mVideoModel.isFrontCamera();
        mPGVideoView.updateTopMenuBar(getActivity(), isToggle, isLogin, canSwitch, isFrontCamera);
        // Zoom bar changes, whether from a drag, a pinch (onScale) or the volume keys
        // (soundKeyZoom), all end here: the index is stored and a zoom update is pushed, deferred
        // while focusing.
        mPGVideoView.initZoomControlView(new ZoomControlBarView.OnZoomChangedListener() {
            @Override
            public void onZoomValueChanged(int index) {
                VideoSettingModel.instance().setZoom(index);
                setVideoParametersWhenIdle(CameraSettings.UPDATE_PARAM_ZOOM);
            }
        });
        updateTimerView();

        VideoSettingModel.instance().updateParameters();

        SizeInfo previewSize = VideoSettingModel.instance().getPreviewSize();
        mPGVideoView.cameraLayout.setHaveFrame(false);
        if (SizeInfo.isValidSize(previewSize)) {
            mPGVideoView.cameraLayout.setPreviewScale((float) previewSize.getWidth() / (float) previewSize.getHeight());
        }
        mPreviewModel.init(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView(), this);
        mPreviewModel.setSurfaceVisibility(mPGVideoView.mPreviewView.getSurfaceView(), mPGVideoView.mPreviewView.getRenderSurfaceView());

        GLogger.d(TAG, "onCameraOpen end");
        initRedressDegree();
        initVideoFocusManager();
    }

    /**
     * Registers for event-bus delivery (undone in onDestroy) and creates the preview model shared
     * with VideoModel; it must exist before onActivityCreated and onCameraOpen use it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        GLogger.i(TAG, "onCreate");
        super.onCreate(icicle);
        PGEventBus.getInstance().register(this);
        mPreviewModel = new VideoPreviewModel();
        mVideoModel.setPreviewModel(mPreviewModel);
        mContentResolver = getActivity().getContentResolver();
        mThumbnailHelper = new ThumbnailHelper(getActivity());
        mSnapshotHelper = new SnapshotHelper(this);
        VideoBussinessSettingModel.instance().initVideoOnlineParams(getActivity());
    }

    /**
     * Inflates the layout without a parent and builds the PGVideoView holder, which forwards UI
     * actions and gestures back to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // Inflate the layout.
        View view = View.inflate(getActivity(), R.layout.video_layout, null);
        mPGVideoView = createViewHolder(view);
        mPGVideoView.initVideoViewListener(this,this);
        return view;
    }

    /**
     * Unregisters from the event bus before the view holder is dropped, so no later event handler
     * dereferences a null mPGVideoView through this path.
     */
    @Override
    public void onDestroy() {
        GLogger.i(TAG, "onDestroy");
        PGEventBus.getInstance().unregister(this);
        mContentResolver = null;
        mThumbnailHelper.release();
        mPGVideoView = null;
        super.onDestroy();
    }

    /**
     * Any recorder error stops the recording, saving it if stop still succeeds, and re-reads free
     * space so a full or removed card is reported.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        stopVideoRecording();
        updateAndShowStorageHint();
    }


    /**
     * Advanced-parameter changes go through the same deferred preference update as the flash
     * button.
     */
    public void onEvent(AdvanceParameterClickEvent event) {
        setVideoParametersWhenIdle(CameraSettings.UPDATE_PARAM_PREFERENCE);
    }

    public void onEvent(OnMyCenterNewMsgEvent event) {
        GLogger.i("PGM", "onEvent OnMyCenterNewMsgEvent");
    }

    /**
     * Restores the bottom menu hidden by actionAdvanceParam.
     */
    public void onEvent(OnParameterAdvanceSettingHided event) {
        mPGVideoView.mVideoBottomMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * The bitmap is cached even while recording, but the button shows it only when not recording;
     * otherwise the next non-recording refresh picks it up.
     */
    public void onEvent(UpdateThumbImageEvent event) {
        Bitmap bitmap = event.getBitmap();
        if (bitmap != null) {
            mThumbnailHelper.set(bitmap);
            if (!mMediaRecorderRecording) {
                updateThumbnailButton(true);
            }
        }
    }

    public void onEvent(UpdateTimerAndAntiShakeViewEvent event) {
        updateTimerView();
    }

    /**
     * Shows or hides the countdown view and redraws the shutter with the timer state and the
     * configured shot limit.
     */
    public void onEvent(TurnOnOffTimerEvent event) {
        GLogger.i(TAG, "onEvent TurnOnOffTimerEvent");
        final boolean timerOn = event.isTimerOn();
        if (timerOn) {
            mPGVideoView.hidePreviewTips(false);
            mPGVideoView.mTimerCameraView.show();
        } else {
            mPGVideoView.mTimerCameraView.hide();
        }
        mPGVideoView.mVideoBottomMenuView.updateShutterBtn(false, timerOn, CameraBusinessSettingModel.instance().getTimerShotLimit());
    }

    /**
     * Stops and saves when the recorder reports its maximum duration or file size, then tells the
     * user which limit was hit. Other info codes are ignored. The size limit comes from
     * initializeRecorder.
     */
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }
            Toast.makeText(getActivity(), R.string.max_time_tips, Toast.LENGTH_LONG).show();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }
            Toast.makeText(getActivity(), R.string.video_reach_size_limit, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shutdown order matters: stop or discard the recording before the camera work, stop any
     * countdown, then let the base class pause, and finally release the receiver, location updates
     * and thumbnail cache.
     */
    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        mIsPausing = true;
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).unRegisterOrientationEvent(this);
        }

        if (mHandler != null) {
            mHandler.removeMessages(CANCEL_ENTER_APP_SAVE_SCREEN);
        }
        // Clears the keep-screen-on flag and its pending timeout so the window does not hold the
        // screen while paused.
        resetScreenOn();
        /* 处理应用切换到后台，录像却被保存的情况*/
        String videoTempName = null;
        // A recording younger than 2000 ms is discarded, e.g. a start at uptime 50000 and a pause
        // at 51200 gives 1200. The name is copied now because releaseMediaRecorder nulls
        // mVideoFilename during the stop below.
        long haveRecordingTime = SystemClock.uptimeMillis() - mRecordingStartTime;
        if (haveRecordingTime < 2000) {
            mIsCanStoreVideoFile = false;
            videoTempName = mVideoFilename;
        }
        finishRecorderAndCloseCamera();

        // The short file is deleted only after the recorder has stopped and released it.
        // mIsCanStoreVideoFile is already false, so stopVideoRecording did not insert it into the
        // media store.
        if (!mIsCanStoreVideoFile && videoTempName != null) {
            GLogger.i(TAG,"deleteVideoFile due to video file time < 2s");
            deleteVideoFile(videoTempName);
        }
        // When the current camera mode differs from this fixed mode string and the video settings
        // allow it, CameraManager.keep() is called before the base class pauses.
        if (!CameraBusinessSettingModel.instance().getCameraMode().equals("5d5bf5c848d112287903b26d5f388eaa")) {
            boolean keepVideoStyle = VideoBussinessSettingModel.instance().isSupportKeepVideo2Camera();
            if (keepVideoStyle) {
                CameraManager.instance().keep();
            }
        }

        if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
            stopTimer();
        }

        // Pending video settings are committed after the base class has paused.
        super.onPause();
        VideoBussinessSettingModel.instance().commitAllChange();
        // The receiver is nulled after unregistering so a second pause does not unregister it
        // twice; onResume registers a new one.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        PGLocationManager.getInstance().stop();
        PGLocationManager.getInstance().destroy();
        mThumbnailHelper.release();
    }


    /**
     * Hides the preview surface and destroys the preview model when the base class releases the
     * camera.
     */
    @Override
    public void onReleaseCamera() {
        super.onReleaseCamera();
        mPGVideoView.mPreviewView.getSurfaceView().setVisibility(View.INVISIBLE);
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }

    }


    /**
     * Resets per-session state and registers for orientation changes, media events and location.
     * mIsCanStoreVideoFile is set to true again so recordings in this session can be stored.
     */
    @Override
    public void onResume() {
        GLogger.d(TAG, "onResume");
        super.onResume();
        mHasBeenTakeVideo = false;
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).registerOrientationEvent(this);
        }
        updateThumbnailButton(false);
        mIsPausing = false;
        // Media mount and scanner intents carry file: data URIs, so the filter needs the file
        // scheme to match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        mReceiver = new MyBroadcastReceiver();
        getActivity().registerReceiver(mReceiver, filter);
        PGLocationManager.getInstance().init(getActivity().getApplicationContext());
        PGLocationManager.getInstance().start();
        mThumbnailHelper.load();
        mIsCanStoreVideoFile = true;
        // A one-time tips dialog for one adapter-flagged device model; the setting is cleared
        // right away so it is not shown again.
        if (GAdapter.IS_SAMSUNG_S5360 && CameraBusinessSettingModel.instance().IsShowTipsForSamsungS5360()) {
            TextView textView =
                    BSDialogUtils.showDialog(getActivity(), getResources().getString(R.string.api_tips),
                            getResources().getString(R.string.tips_for_s5360_video_dire_error), R.string.api_yes, -999, null,
                            null, getOrientation(), false).getDialogMessageView();
            if (textView != null) {
                textView.setGravity(Gravity.LEFT);
            }
            CameraBusinessSettingModel.instance().setIsShowTipsForSamsungS5360(false);
        }
        showPreviewTips();

    }

    /**
     * Maps the current finger span, relative to the span and zoom captured in onScaleBegin, to a
     * zoom index. The bar is updated only when the index is valid (not -1) and differs from the
     * last one applied, and the bar's listener then applies the zoom.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean isZoomSupported = VideoBussinessSettingModel.instance().isZoomSupported(mMediaRecorderRecording);
        int zoomIndex = VideoSettingModel.instance().zoomScale(firstZoomValue, zoomCurrentSpan, detector.getCurrentSpan());
        if (isZoomSupported && zoomIndex != -1 && lastZoomValue != zoomIndex) {
            mPGVideoView.mZoomControlBarView.getZoomControlBarView().setZoomIndex(zoomIndex);
            lastZoomValue = zoomIndex;
        }
        return true;
    }

    /**
     * Returns whether zoom is supported in the current recording state; returning false makes
     * ScaleGestureDetector ignore the rest of the gesture, so onScale never runs with stale start
     * values.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean isZoomSupported = VideoBussinessSettingModel.instance().isZoomSupported(mMediaRecorderRecording);
        if (isZoomSupported) {
            zoomCurrentSpan = detector.getCurrentSpan();
            firstZoomValue = VideoSettingModel.instance().getZoom();
            lastZoomValue = firstZoomValue;
            mPGVideoView.mZoomControlBarView.alwaysShow();
        }
        return isZoomSupported;
    }


    /**
     * Lets the zoom bar auto-hide again after alwaysShow in onScaleBegin.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mPGVideoView.mZoomControlBarView.stopAlwaysShow();
    }

    @Override
    public void onSetFocusArea(int i, int i2, int width, int height) {
    }

    /**
     * Toggles recording. When recording, stops only after 2500 ms; when idle, starts either the
     * self-timer countdown or recording at once, depending on the timer setting. Pop-ups and
     * preview tips are closed first and OnShutterBtnClickEvent is posted in both cases.
     */
    public void onShutterBtnClick() {
        GLogger.i(TAG, "onShutterBtnClick mMediaRecorderRecording = " + mMediaRecorderRecording);
        if (mIsPausing) {
            return;
        }
        mPGVideoView.hidePreviewTips(false);
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
        PGEventBus.getInstance().post(new OnShutterBtnClickEvent());
        if (mMediaRecorderRecording) {
            if (SystemClock.uptimeMillis() - mRecordingStartTime < 2500) {
                Toast.makeText(getActivity(), R.string.video_record_time_too_short, Toast.LENGTH_SHORT).show();
            } else {
                onStopVideoRecording();
            }
        } else {
            if (CameraBusinessSettingModel.instance().getTimerSwitchState()) {
                startTimerVideoRecording();
            } else {
                startVideoRecording();
            }
        }
    }

    /**
     * Returns true to consume the tap when paused or when it cancels a running countdown.
     * Otherwise it closes settings UI (only when not recording), shows the zoom bar and returns
     * false so the tap is not consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mIsPausing) {
            hideAdvanceParameterUI();
            return true;
        }
        if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
            stopTimer();
            return true;
        }

        if (!mMediaRecorderRecording) {
            hideAdvanceParameterUI();
            mPGVideoView.mTopMenuView.hideFlashPopMenu();
            mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
        }
        mPGVideoView.showOrHideZoomControlView(true, mMediaRecorderRecording);
        return false;
    }

    /**
     * Only JPEG snapshot data is stored; other formats are dropped. The EXIF block and the
     * rotation from getRotation are passed along to VideoModel.
     */
    @Override
    public void onSnapshot(byte[] data, SizeInfo si) {
        if (Exif.isJpeg(data)) {
            byte[] exif = Exif.getExifData(data);

            GLogger.i(TAG, "exifData = " + exif.length);
            int rotation = getRotation();
            mVideoModel.handleVideoPicture(data, exif, si, rotation, getActivity().getClass().getSimpleName(), 0L);
        }
    }

    /**
     * Shows the zoom bar, in the right recording mode, each time a preview is about to start.
     */
    @Override
    public void preStartPreview() {
        GLogger.i(TAG, "preStartPreview");
        super.preStartPreview();
        mPGVideoView.showOrHideZoomControlView(true, mMediaRecorderRecording);
    }

    /**
     * Keeps the latest orientation for getRotation, which sets both the snapshot rotation and the
     * recorder's orientation hint.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        GLogger.i(TAG, "setOrientation orientation = " + orientation);
        super.setOrientation(orientation, animation);
        mOrientation = orientation;

    }

    /**
     * Parameter updates are held back while autofocus runs. Flags build up in mUpdateSet, and at
     * most one retry message, 1000 ms later, is kept pending. The retry passes 0, so only the held
     * flags are applied, e.g. a flash change and a zoom change during one focus are applied
     * together once it ends.
     */
    public void setVideoParametersWhenIdle(int what) {
        mUpdateSet |= what;
        if (!mVideoFocusManager.isFocusing()) {
            VideoSettingModel.instance().updateParameters(mUpdateSet);
            mUpdateSet = 0;
        } else if (!mHandler.hasMessages(SET_VIDEO_PARAMETERS_WHEN_IDLE)) {
            mHandler.sendEmptyMessageDelayed(SET_VIDEO_PARAMETERS_WHEN_IDLE, 1000);
        }
    }

    /**
     * Preview tips are shown only when the host is CameraMainActivity, since the mode name comes
     * from it.
     */
    public void showPreviewTips() {
        FragmentActivity activity = getActivity();
        if (activity instanceof CameraMainActivity) {
            String className = ((CameraMainActivity) activity).getCameraModeName();
            mPGVideoView.showPreviewTips(className);
        }
    }

    /**
     * SHOT mode reacts only to the first press of a key (repeatCount 0), with the 200 ms debounce.
     * ZOOM mode reacts to every repeat while the key is held. NONE passes the key to the
     * SoundManager, which is created on first use.
     */
    protected void soundKeyAction(Enum<CameraBusinessSettingModel.SoundKeyMode> soundKeyMode, boolean isVolumeUp, int repeatCount) {
        if (CameraBusinessSettingModel.SoundKeyMode.SHOT == soundKeyMode && repeatCount == 0) {
            mVolumePressDelayHandler.removeCallbacks(mVolumePressDelayRunnable);
            mVolumePressDelayHandler.postDelayed(mVolumePressDelayRunnable, 200);
        } else if (CameraBusinessSettingModel.SoundKeyMode.ZOOM == soundKeyMode) {
            soundKeyZoom(isVolumeUp);
        } else if (CameraBusinessSettingModel.SoundKeyMode.NONE == soundKeyMode) {
            if (mSoundManager == null) {
                mSoundManager = SoundManager.getSoundManager(getActivity());
            }
            mSoundManager.volumeAdjustment(isVolumeUp);
        }
    }

    /**
     * Steps zoom by 2 and clamps it to 0..max. With max 30: current 28 goes to 30, current 29 to
     * 30 rather than 31, current 5 down to 3, current 1 down to 0. Nothing happens if zoom is
     * unsupported or the zoom bar cannot be shown.
     */
    protected void soundKeyZoom(boolean isVolumeUp) {
        if (!VideoSettingModel.instance().isZoomSupported()) {
            return;
        }
        if (!mPGVideoView.showOrHideZoomControlView(true, mMediaRecorderRecording)) {
            return;
        }
        int maxZoomIndex = VideoSettingModel.instance().getMaxZoom();
        int currentZoom = VideoSettingModel.instance().getZoom();
        int zoomValue = 0;
        if (isVolumeUp) {
            zoomValue = currentZoom < (maxZoomIndex - 1) ? currentZoom + 2 : maxZoomIndex;
        } else {
            zoomValue = currentZoom > 1 ? currentZoom - 2 : 0;
        }
        // Setting the index through the view lets the bar's change listener store and apply the
        // zoom.
        mPGVideoView.setZoomIndex(zoomValue);
    }

    /**
     * After the preview starts, one adapter-flagged device gets its preference parameters pushed
     * again when the flashlight is on. The host activity then starts its background tasks.
     */
    @Override
    protected void startPreview() {
        super.startPreview();
        if (GAdapter.IS_MEITU_KISS && VideoSettingModel.instance().isOpenFlashLight()) {
            VideoSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_PREFERENCE);
        }
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).startAllBgTask();
        }
    }


    /**
     * Does nothing while paused. Shows the countdown view with its limit only when the timer is on
     * and the limit is above 0; it never hides the view. The shutter button is redrawn in every
     * case.
     */
    public void updateTimerView() {
        if (mIsPausing) {
            return;
        }
        CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
        boolean isTimerOn = settingModel.getTimerSwitchState();
        int countdown = settingModel.getTimerShotLimit();
        if (isTimerOn && countdown > 0) {
            mPGVideoView.mTimerCameraView.show();
            mPGVideoView.mTimerCameraView.setCountDownLimit(countdown);
        }
        mPGVideoView.mVideoBottomMenuView.updateShutterBtn(false, isTimerOn, countdown);
    }


    /**
     * Deletes the output when it is zero bytes long, e.g. a recorder that was prepared but never
     * started. The name is cleared only if the delete succeeds; a missing file reports length 0
     * but its delete fails, so the name stays.
     */
    private void cleanupEmptyFile() {
        if (mVideoFilename != null) {
            File f = new File(mVideoFilename);
            if (f.length() == 0 && f.delete()) {
                Log.v(TAG, "Empty video file deleted: " + mVideoFilename);
                mVideoFilename = null;
            }
        }
    }

    /**
     * Only MPEG_4 maps to .mp4; every other output format is named .3gp.
     */
    private String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }

    /**
     * Same mapping as the file extension, so the MIME type always agrees with the extension.
     */
    private String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    /**
     * Camera switching is offered only when at least two cameras exist.
     */
    private boolean couldSwitchCamera() {
        return CameraUtils.getCameraNumber() >= 2;
    }

    private PGVideoView createViewHolder(View view) {
        return new PGVideoView(view, getActivity());
    }

    /**
     * A failed delete is only logged; callers go on either way.
     */
    private void deleteVideoFile(String fileName) {
        Log.v(TAG, "Deleting video " + fileName);
        File f = new File(fileName);
        if (!f.delete()) {
            Log.v(TAG, "Could not delete " + fileName);
        }
    }


    /**
     * If recording, stops (which also releases the recorder) and requests the thumbnail with
     * requestOnCreate true. Otherwise only releases a recorder that may have been prepared but
     * never started.
     */
    private void finishRecorderAndCloseCamera() {
        if (mMediaRecorderRecording) {
            stopVideoRecording();
            getThumbnail(true);
        } else {
            releaseMediaRecorder();
        }

    }

    /**
     * Creates a fresh output name, media-store row and VideoInfo for every recording. The title
     * comes from the current time and a format string, the extension and MIME type from the
     * profile, and the path from the video save directory. SIZE and DURATION are added later by
     * addVideoToMediaStore.
     */
    private void generateVideoFilename(CamcorderProfile profile) {
        long dateTaken = System.currentTimeMillis();
        String title = Utils.createName(dateTaken, getString(R.string.video_file_name_format));
        String filename = title + convertOutputFormatToFileExt(profile.fileFormat);
        String mime = convertOutputFormatToMimeType(profile.fileFormat);
        mVideoFilename = VideoBussinessSettingModel.instance().getVideoSavePath() + filename;
        mCurrentVideoValues = new ContentValues(7);
        mVideoInfo = new VideoInfo();
        GLogger.i("FFF", "title = " + title + " filename = " + filename + " dataToken = " + dateTaken + "mime = " + mime + "mVideoFilename = " + mVideoFilename);
        GLogger.i("FFF", "width = "+profile.videoFrameWidth+" height = "+profile.videoFrameHeight);
        mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(MediaStore.Video.Media.MIME_TYPE, mime);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATA, mVideoFilename);
        // Resolution is stored as width x height text, e.g. 1280x720 for a 1280 by 720 profile.
        mCurrentVideoValues.put(MediaStore.Video.Media.RESOLUTION, Integer.toString(profile.videoFrameWidth) + "x" + Integer.toString(profile.videoFrameHeight));
        PGLocation location = PGLocationManager.getInstance().getLocation();
        // Location is recorded only when the GPS setting is on and a fix is available; otherwise
        // neither the row nor VideoInfo gets coordinates.
        if (CameraBusinessSettingModel.instance().getGpsState() && location != null) {
            mCurrentVideoValues.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            mCurrentVideoValues.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
            mVideoInfo.setLocation(location);
        }

        mVideoInfo.setCameraModeIndex(14);
        mVideoInfo.setVideoTitle(title);
        mVideoInfo.setVideoFileName(filename);
        mVideoInfo.setVideoTakenTime(dateTaken);
        mVideoInfo.setVideoMime(mime);
        mVideoInfo.setVideoFilePath(mVideoFilename);
        mVideoInfo.setVideoWidth(Integer.toString(profile.videoFrameWidth));
        mVideoInfo.setVideoHeight(Integer.toString(profile.videoFrameHeight));
        Log.v(TAG, "New video filename: " + mVideoFilename);
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Rotation for snapshots and the recorder hint. Orientation -1 gives 0. Back camera:
     * (orientation + redress + 90) mod 360. Front camera: (270 + redress - orientation + 360) mod
     * 360. E.g. orientation 90 with redress 0 gives 180 in both cases.
     */
    private int getRotation() {
        int rotation = 0;
        if (getOrientation() != -1) {
            int redressDegree = redressJpeg ? redressJpegDegree : 0;
            if (mVideoModel.isFrontCamera()) {
                rotation = (270 + redressDegree - getOrientation() + 360) % 360;
            } else {
                rotation = (getOrientation() + redressDegree + 90) % 360;
            }
            GLogger.i("orientation", "rotate:" + rotation + ",screenOrientation:" + getOrientation() + ",systemOrientation:" + SystemUtils.getDisplayRotation(getActivity()) +
                    ",cameraId:" + VideoSettingModel.instance().getCameraId() + ",redressDegree:" + redressDegree);
        }
        return rotation;
    }

    /**
     * Works only for a stored recording: the store flag must be set and the insert must have
     * produced a URI. The first frame is stored through the captured VideoInfo on the helper's
     * worker thread and the button is refreshed on the UI thread. The shared fields are then
     * nulled, since the next recording builds new ones.
     */
    private void getThumbnail(boolean requestOnCreate) {
        GLogger.i(TAG, "getThumbnail");
        if (mIsCanStoreVideoFile && mCurrentVideoUri != null) {
            final VideoInfo relateVideoInfo = mVideoInfo;
            mThumbnailHelper.createNewThumbnail(mCurrentVideoFilename, mPGVideoView.mPreviewView.getWidth(), mCurrentVideoUri, requestOnCreate, new ThumbnailHelper.OnThumbnailCreateCallback() {
                @Override
                public Bitmap onThumbnailCreateInAsyncThread(Bitmap bitmap) {
                    return mVideoModel != null ? mVideoModel.storeVideoFirstFrame(relateVideoInfo, bitmap) : null;
                }

                @Override
                public void onThumbnailCreateInUIThread() {
                    updateThumbnailButton(true);
                }
            });
            mVideoInfo = null;
            mCurrentVideoValues = null;
        }
    }

    /**
     * Hides the advanced panel and effect selector through the event bus; the timer view is
     * refreshed before the effect event is posted.
     */
    private void hideAdvanceParameterUI() {
        PGEventBus.getInstance().post(new HideParameterAdvanceSetting());
        EffectSelectVisibilityEvent event = new EffectSelectVisibilityEvent(8, false);
        event.setFromTag(getActivity().getClass().getSimpleName());
        updateTimerView();
        PGEventBus.getInstance().post(event);
    }

    /**
     * Loads the redress settings for the active camera. For the front camera, a positive front
     * difference is subtracted and the result wrapped, e.g. 90 with a difference of 270 gives (90
     * - 270 + 360) % 360 = 180. When redress is off the degree is 0. The return value is always 0.
     */
    private int initRedressDegree() {
        if (mVideoModel.isFrontCamera()) {
            redressJpeg = CameraBusinessSettingModel.instance().getFrontRedress();
            if (redressJpeg) {
                redressJpegDegree = CameraBusinessSettingModel.instance().getFrontRedressDegree();
                int differDegree = VideoBussinessSettingModel.instance().getFrontDiffDegreeToCamera();
                if (differDegree > 0) {
                    redressJpegDegree = (redressJpegDegree - differDegree + 360) % 360;
                }
            } else {
                redressJpegDegree = 0;
            }
        } else {
            redressJpeg = CameraBusinessSettingModel.instance().getBackRedress();
            if (redressJpeg) {
                redressJpegDegree = CameraBusinessSettingModel.instance().getBackRedressDegree();
            } else {
                redressJpegDegree = 0;
            }
        }
        return 0;
    }

    /**
     * Runs only if the base class has created a focus manager. The preview size is swapped to
     * portrait, e.g. 1280x720 becomes 720x1280, then scaled to fit the display before it becomes
     * the focus area.
     */
    private void initVideoFocusManager() {
        if (mVideoFocusManager != null) {
            SizeInfo previewSize = VideoSettingModel.instance().getPreviewSize();
            SizeInfo size = new SizeInfo(previewSize.getHeight(), previewSize.getWidth());
            SizeInfo screenSize = UIContants.getDisplaySize();
            size = MathUtils.scaleSizeToBound(size, screenSize);
            mVideoFocusManager.initializeFocusParameters(this, size.getWidth(), size.getHeight());
        }
    }

    /**
     * Prepares media recorder.
     */
    private void initializeRecorder() {
        Log.v(TAG, "initializeRecorder");
        // Does nothing while paused, so no recorder is created after onPause has started tearing
        // down.
        if (mIsPausing) {
            return;
        }

        // If the constructor throws, the method returns only when mMediaRecorder is still null;
        // startVideoRecording checks the same field.
        try {
            mMediaRecorder = new MediaRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder == null) {
                return;
            }
        }
        // The settings model configures the recorder from the current profile before the output
        // file is set; MediaRecorder requires the output file after its format and before prepare.
        CamcorderProfile profile = VideoSettingModel.instance().getVideoProfile();

        VideoSettingModel.instance().initializeRecorder(mMediaRecorder);

        // Set output file.
        generateVideoFilename(profile);
        // generateVideoFilename must run first: it sets mVideoFilename and the media-store values
        // used when recording stops.
        mMediaRecorder.setOutputFile(mVideoFilename);

        // The preview surface is attached only when the preview model has a holder.
        SurfaceHolder surfaceHolder = mPreviewModel.getSurfaceHolder();
        if (surfaceHolder != null) {
            mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }

        // Set maximum file size.
        long maxFileSize = mStorageSpace - 50000000L;
        // The size limit keeps 50000000 bytes free, e.g. 2000000000 available gives 1950000000.
        // onInfo stops recording when the limit is reached, and a failure to set it is ignored.
        try {
            mMediaRecorder.setMaxFileSize(maxFileSize);
        } catch (RuntimeException exception) {
            // Failure of setMaxFileSize is ignored.
        }
        // The display-based rotation is adjusted by the settings model and stored as an
        // orientation hint in the output.
        int rotation = getRotation();
        rotation = VideoSettingModel.instance().adaptVideoRotation(rotation);
        mMediaRecorder.setOrientationHint(rotation);

        try {
            // On failure the recorder is released and this method returns, so mMediaRecorder is
            // null afterwards and startVideoRecording stops at its null check.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed for " + mVideoFilename, e);
            releaseMediaRecorder();
            return;
        }

        // Listeners are attached only after a successful prepare; stopVideoRecording detaches them
        // before stop.
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);
    }

    /**
     * Cancels any pending timeout so the screen stays on for the whole recording.
     */
    private void keepScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on for SCREEN_DELAY after a recording stops; MainHandler then clears the
     * flag unless the fragment is paused.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private void onCloudHomeClick() {
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
        CameraActivity.launch(getActivity());
    }

    /**
     * Opens the gallery only if three checks pass: the picture path has free space (0 means
     * unusable), the sandbox database file exists, and the camera is IDLE. Each failure shows its
     * own toast and returns.
     */
    private void onGalleryEnterClick() {
        String DCIM = CameraBusinessSettingModel.instance().getPictureSavePath();
        UtilStorage utilStorage = UtilStorage.getInstance();
        long size = utilStorage.getAvailableStorage(DCIM);
        if (size == 0) {
            new RotateTextToast(getActivity(), R.string.push_path_error, 0).show();
            return;
        } else {
            File file = new File(SandBoxConstants.SAND_BOX_DB_PATH);
            if (!file.exists()) {
                new RotateTextToast(getActivity(), R.string.album_db_error, 0).show();
                return;
            }
        }

        CameraManager.CameraState cs = getCameraModel().getCameraState();
        if (cs != CameraManager.CameraState.IDLE) {
            new RotateTextToast(getActivity(), getResources().getString(
                    R.string.operation_too_fast), 0).show();
            return;
        }
        PGEventBus.getInstance().post(new EnterGalleryEvent(mHasBeenTakeVideo));
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();

    }


    private void onShowModeClick() {
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
    }

    /**
     * Stops and saves, then requests the thumbnail with requestOnCreate false, unlike the pause
     * path.
     */
    private void onStopVideoRecording() {
        stopVideoRecording();
        getThumbnail(false);
    }


    /**
     * Ignored while paused; VideoModel performs the camera switch.
     */
    private void onSwitchCameraClick() {
        GLogger.i(TAG, "onSwitchCameraClick");
        if (mIsPausing) {
            return;
        }
        mVideoModel.switchCamera(getActivity());
        mPGVideoView.mTopMenuView.hideFlashPopMenu();
        mPGVideoView.mTopMenuView.hideOtherSettingPopMenu();
    }

    /**
     * Broadcasts a music-service pause command so players that listen for it stop before
     * recording.
     */
    private void pauseAudioPlayback() {
        // Ask the music player to pause.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getActivity().sendBroadcast(i);
    }

    /**
     * Safe to call with or without a recorder. An empty output file is deleted before reset, while
     * the name is still known. mVideoFilename is always cleared and the settings model is told the
     * recorder is gone.
     */
    private void releaseMediaRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            cleanupEmptyFile();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mVideoFilename = null;
        VideoSettingModel.instance().releaseRecorder();
    }

    /**
     * Clears the keep-screen-on flag now and cancels any pending timed clear.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Maps mStorageSpace to a toast: -1 no storage, -2 card being prepared, -3 card access failed,
     * under 50000000 bytes low space. Larger values show nothing.
     */
    private void showStorageHint() {
        String errorMessage = null;
        if (mStorageSpace == -1L) {
            errorMessage = getString(R.string.no_storage);
        } else if (mStorageSpace == -2L) {
            errorMessage = getString(R.string.preparing_sd);
        } else if (mStorageSpace == -3L) {
            errorMessage = getString(R.string.access_sd_fail);
        } else if (mStorageSpace < 50000000L) {
            errorMessage = getString(R.string.spaceIsLow_content);
        }
        if(errorMessage != null){
            Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A second press while the countdown runs cancels it. Otherwise it starts a countdown from the
     * view's limit. On finish the view hides and recording starts; on stop the timer view returns
     * to its idle form.
     */
    private void startTimerVideoRecording() {
        if (mTimerHelper != null && mTimerHelper.isTimerRunning()) {
            stopTimer();
        } else {
            if (mTimerHelper == null) {
                mTimerHelper = new TimerStartHelper();
            }
            mTimerHelper.startTimerTake(mPGVideoView.mTimerCameraView.getCountDownLimit(), new TimerStartHelper.TimerListener() {
                @Override
                public void onTimerDecrement(int count) {
                    mPGVideoView.mTimerCameraView.doTimerDecrement();
                }

                @Override
                public void onTimerFinished() {
                    mPGVideoView.mTimerCameraView.hide();
                    startVideoRecording();
                }

                @Override
                public void onTimerStart() {
                    mPGVideoView.mVideoBottomMenuView.updateShutterBtn(false, false, 0);
                }

                @Override
                public void onTimerStop() {
                    updateTimerView();
                }
            });
        }
    }

    /**
     * Begin recording video
     */
    private void startVideoRecording() {
        // Free space is read and reported first. Below 50000000 bytes the start is refused, the
        // same margin initializeRecorder keeps free.
        Log.v(TAG, "startVideoRecording");
        updateAndShowStorageHint();
        if (mStorageSpace < 50000000L) {
            Log.v(TAG, "Storage issue, ignore the start request");
            return;
        }
        // Cleared so a failed or unstored recording cannot reuse the previous video's URI in
        // getThumbnail.
        mCurrentVideoUri = null;
        initializeRecorder();
        if (mMediaRecorder == null) {
            Log.e(TAG, "Fail to initialize media recorder");
            return;
        }

        CameraMainActivity cameraMainActivity = (CameraMainActivity) getActivity();
        // The user-action record is refreshed now and every 89000 ms while recording.
        cameraMainActivity.removeUserAction();
        cameraMainActivity.recordUserAction();
        mHandler.sendEmptyMessageDelayed(CANCEL_ENTER_APP_SAVE_SCREEN, 89000);

        // Audio players are asked to pause before the recorder starts.
        pauseAudioPlayback();
        try {
            mMediaRecorder.start(); // Recording is now started

        } catch (RuntimeException e) {
            Log.e(TAG, "Could not start media recorder. ", e);
            // If start fails, the repeating user-action message is cancelled, the recorder is
            // released and lockCamera(true) is called on the camera proxy. The recording flag
            // stays false.
            mHandler.removeMessages(CANCEL_ENTER_APP_SAVE_SCREEN);

            releaseMediaRecorder();
            CameraManager.instance().getCamera().lockCamera(true);
            return;
        }
        // Recording state is set only after start succeeds, so every later check of
        // mMediaRecorderRecording means the recorder is actually running.
        mIsCanStoreVideoFile = true;
        mMediaRecorderRecording = true;
        mPGVideoView.updateVideoView(mMediaRecorderRecording);
        // The clock starts after MediaRecorder.start, so setup time does not count toward the
        // minimum length or the duration.
        mRecordingStartTime = SystemClock.uptimeMillis();
        // The first call draws the clock and schedules itself once per second until recording
        // stops.
        updateRecordingTime();
        keepScreenOn();
        mHasBeenTakeVideo = true;
    }

    /**
     * Stops the countdown, resets its view and sets the camera state back to IDLE.
     */
    private void stopTimer() {
        if (mTimerHelper != null) {
            mTimerHelper.stopTimerTake();
        }
        mPGVideoView.mTimerCameraView.reset();
        getCameraModel().setCameraState(CameraManager.CameraState.IDLE);
    }

    /**
     * Stop recording video and add the video to media store.
     */
    private void stopVideoRecording() {
        // Stops recording and saves when possible. It always cancels the user-action refresh,
        // releases the recorder, refreshes the timer view and releases the focus manager, even
        // when no recording is running.
        Log.v(TAG, "stopVideoRecording");
        mHandler.removeMessages(CANCEL_ENTER_APP_SAVE_SCREEN);
        if (mMediaRecorderRecording) {
            boolean needAddToMediaStore = false;
            try {
                // Listeners are detached before stop so the recorder cannot call onError or onInfo
                // back into this method while it is stopping.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                needAddToMediaStore = true;

                // The name is kept only after a clean stop. If stop throws, the partial file is
                // deleted and needAddToMediaStore stays false.
                mCurrentVideoFilename = mVideoFilename;
                Log.v(TAG, "Setting current video filename: " + mCurrentVideoFilename);
            } catch (RuntimeException e) {
                Log.e(TAG, "stop fail", e);
                if (mVideoFilename != null) {
                    deleteVideoFile(mVideoFilename);
                }
            }
            // The flag is cleared whether or not stop succeeded, so the UI always leaves recording
            // mode.
            mMediaRecorderRecording = false;
            mPGVideoView.updateVideoView(mMediaRecorderRecording);
            Log.v(TAG, "updateVideoView");
            keepScreenOnAwhile();
            // Stored only if stop succeeded and the recording was not marked for discard by
            // onPause.
            if (needAddToMediaStore && mIsCanStoreVideoFile) {
                addVideoToMediaStore();
            }
 
        }
        releaseMediaRecorder();
        updateTimerView();
        mVideoFocusManager.release();

    }

    /**
     * The cloud button follows the "valve" entry of the upload settings.
     */
    private boolean toggleCloudImageView() {
        return SharedPreferencesSettings.getPreferencesForUploadSetting(getActivity()).get("valve");
    }

    /**
     * Refreshes mStorageSpace before showing the hint; startVideoRecording relies on this refresh.
     */
    private void updateAndShowStorageHint() {
        mStorageSpace = Storage.getAvailableSpace();
        showStorageHint();
    }

    /**
     * Draws the recording clock and reschedules itself; it stops once the recording flag is false.
     * In the last 60000 ms of a nonzero maximum duration it shows remaining time, e.g. max 600000
     * and elapsed 545300 gives 999 + 54700 = 55699 ms.
     */
    private void updateRecordingTime() {
        GLogger.i(TAG, "updateRecordingTime");
        if (!mMediaRecorderRecording) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;

        long seconds = delta;
        // Starting a minute before reaching the max duration, the time is
        // shown as remaining time.
        int videoDuration = VideoSettingModel.instance().getMaxVideoDurationInMs();
        boolean countdown = videoDuration != 0 && delta >= videoDuration - 60000;
        if (countdown) {
            seconds = 999 + Math.max(0, videoDuration - delta); // 999 for math round
        }
        String text = Utils.millisecondToTimeString(seconds, false);

        mPGVideoView.setRecordingText(text);
        // The colour resource is looked up only when the clock switches between counting up and
        // counting down.
        if (mRecordingTimeCountsDown != countdown) {
            mRecordingTimeCountsDown = countdown;
            int color =
                    getResources().getColor(countdown ? R.color.recording_time_remaining_text : R.color.recording_time_elapsed_text);
            mPGVideoView.setRecordingTextColor(color);
        }
        // The next update is aligned to whole seconds from the start, e.g. elapsed 545300 gives
        // 1000 - 300 = 700 ms.
        long nextUpdateDelay = 1000 - delta % 1000;
        mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, nextUpdateDelay);
    }

    /**
     * Does nothing while paused, before the view or helper exists, or while recording; the cached
     * bitmap is shown on the next eligible call.
     */
    private void updateThumbnailButton(boolean animate) {
        if (mIsPausing || mPGVideoView == null || mThumbnailHelper == null || mMediaRecorderRecording) {
            return;
        }
        mPGVideoView.updateThumbView(false, mThumbnailHelper.getThumbnailBitmap(), animate);
    }

    /**
     * Starts autofocus through the current camera proxy with the shared callback; it does nothing
     * if no camera is open.
     */
    @Override
    public void autoFocus() {
        if (CameraManager.instance().getCamera() != null) {
            CameraManager.instance().getCamera().autoFocus(mAutoFocusCallback);
        }
    }


    @Override
    public void cancelAutoFocus() {
        if (CameraManager.instance().getCamera() != null) {
            CameraManager.instance().getCamera().cancelAutoFocus();
        }
    }



    /**
     * The focus indicator is 88 dp square, converted to pixels.
     */
    @Override
    public Point getFocusSize() {
        return new Point(Util.dpToPixel(88), Util.dpToPixel(88));
    }

    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();

    /**
     * Forwards autofocus results to the focus manager. Results that arrive after the preview or
     * camera has stopped are dropped, so the manager does not act on a closed camera.
     */
    private final class PGAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraManager.CameraState cameraState =
                    getCameraModel().getCameraState();
            GLogger.i(VideoFocusManager.TAG, "state in PGAutoFocusCallback =" + cameraState);
            if (cameraState == CameraManager.CameraState.PREVIEW_STOPPED
                    || cameraState == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }
            mVideoFocusManager.onAutoFocus(focused);
        }
    }

    /**
     * Handles the fragment's delayed messages on the looper of the thread that created the
     * fragment.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_VIDEO_PARAMETERS_WHEN_IDLE: {
                    // The retry passes 0, so only flags already held in mUpdateSet are applied; if
                    // focusing is still in progress, another 1000 ms retry is queued.
                    setVideoParametersWhenIdle(0);
                    break;
                }
                case UPDATE_RECORD_TIME: {
                    updateRecordingTime();
                    break;
                }
                // Refreshes the user-action record and re-posts itself every 89000 ms. It stops
                // when stopVideoRecording, onPause or a failed start removes the message, or when
                // the host is not CameraMainActivity.
                case CANCEL_ENTER_APP_SAVE_SCREEN:
                    if (getActivity() instanceof CameraMainActivity) {
                        CameraMainActivity cameraMainActivity = (CameraMainActivity) getActivity();
                        cameraMainActivity.removeUserAction();
                        cameraMainActivity.recordUserAction();
                        mHandler.sendEmptyMessageDelayed(CANCEL_ENTER_APP_SAVE_SCREEN, 89000);
                    }
                    break;
                // Skipped while paused, since onPause already cleared the flag through
                // resetScreenOn.
                case CLEAR_SCREEN_DELAY: {
                    if (!mIsPausing) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                }
                default:
                    Log.v(TAG, "Unhandled message: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Reacts to storage changes while resumed. Eject re-reads free space and stops recording,
     * saving it if stop succeeds. Mount re-reads space and refreshes the thumbnail. Scanner start
     * shows a wait toast, and scanner finish re-reads space.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // SD card unavailable
                updateAndShowStorageHint();
                stopVideoRecording();
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                updateAndShowStorageHint();
                updateThumbnailButton(true);
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.wait), Toast.LENGTH_LONG).show();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                updateAndShowStorageHint();
            } else {
                action.equals("com.renbenix.camear360.feedback.update.mycenter");
            }
        }
    }
}
