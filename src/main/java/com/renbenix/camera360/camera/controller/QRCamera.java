/*
 * Runs the camera's QR-scanning mode: it hides the capture controls, feeds single preview frames
 * to a background decoder, and shows a sliding result panel for each code it reads. onStart sets
 * up the views and turns off touch-to-shoot and volume-key shooting or zooming, remembering both
 * settings. Once the camera is IDLE, intiQRCameraIfPreviewStart starts a repeating autofocus loop
 * and arms a one-shot preview callback. Each frame goes through startRecognitionPreviewFrame to
 * the decode thread, and handleDecode classifies the text as a link, a "huaweitv" code or plain
 * text. mIsCanStartQRScan lets only one frame be decoded at a time, mIsShowingQRLayout pauses
 * scanning while the panel is up, and onStop puts the camera UI and the saved settings back.
 */
package com.renbenix.camera360.camera.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.focus.FocusIndicatorView;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.plugin.QRCameraModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import qr.recognize.camera.QRManager;
import qr.recognize.decoding.CaptureActivityHandler;
import qr.recognize.huawei_tv.HuaweiTVAuthorize;
import qr.recognize.util.DesUtils;
import qr.recognize.view.ViewfinderView;

import mineRio.Android.Camera360.R;

public class QRCamera extends ModeCameraController implements Camera.PreviewCallback {
    private static final String TAG = "QRCamera";
    /**
     * Values 0 to 2 are result categories used by changeQRContext and handleQrResult; 3 and 4 are
     * message codes handled only by mHandler.
     */
    private static final int NORMAL_LINK_QR = 0;
    private static final int HUAWEI_TV_QR = 1;
    private static final int NORMAL_TEXT_QR = 2;
    private static final int HIDE_QR_UI = 3;
    private static final int RE_START_AUTO_FOCUS = 4;
    private static final String HUAWEI_TV = "huaweitv";
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Delay between one autofocus finishing and the next one starting, so focus repeats while the
     * user aims at a code.
     */
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
    /**
     * Created lazily by startRecognitionPreviewFrame and shut down and nulled by
     * releaseResAfterPreviewStop, so each preview session gets a fresh decode thread.
     */
    private CaptureActivityHandler mCaptureActivityHandler;
    private QRCameraModel mModel = null;
    private RelativeLayout mQRResultLayout;
    private TextView mQRTextView;
    private TextView mQRLinkView;
    private TextView mQRScanText;
    private ImageView mQRIndicatorImageView;
    private ImageView mGoQRLlink;
    private ViewfinderView mViewfinderView;
    /**
     * Gate for the decoder. It is cleared when a frame is sent and set again when a decode returns
     * null or the result panel is hidden, so at most one frame is waiting to be decoded.
     */
    private boolean mIsCanStartQRScan = true;
    /**
     * True from the moment the panel starts sliding in until it is dismissed; frames are ignored
     * and autofocus is postponed while it is set.
     */
    private boolean mIsShowingQRLayout = false;
    /**
     * Records whether touch-to-shoot was on at onStart, so restoreCameraUI can switch it back on.
     */
    private boolean mIsOpenTouchScreenTakePicture = false;
    /**
     * Loaded from settings in onStart and cleared for good after the first successful decode, so
     * the scan hint appears only until a code has been read.
     */
    private boolean isEnableQrScanTips = true;
    /**
     * Blocks repeated taps on the result panel. handleQrResult clears it when nothing was opened,
     * and onResume clears it after returning from an opened link.
     */
    private boolean mIsClickedQRResult = false;
    /**
     * Set by onPause and onStop and checked by the handler, both preview callbacks and
     * startScanQrcode, so no new scan or focus starts while the mode is paused.
     */
    private boolean isPausing = false;
    private QRModelAutoFocusCallback mQRModelAutoFocusCallback;
    private Handler mHandler;
    private SizeInfo mPreviewSizeInfo;
    private TranslateAnimation translateAnimation;
    private LayoutChangeListener mLayoutChangeListener;
    /**
     * Bottom margin of the result panel, taken in intiQRCameraIfPreviewStart. It is added to the
     * slide distance so the panel starts fully out of view.
     */
    private int mLayoutBottomMargin;
    private Activity mActivity;
    private PGCameraFragment mPgCameraFragment = null;
    private Vibrator mVibrator;
    /**
     * Name of the volume-key mode (SHOT or ZOOM) that onStart switched off. It stays null when
     * nothing was changed, and restoreCameraUI restores it only when it is set.
     */
    private String mSoundKeyFunction;
    FocusIndicatorView mFocusUI;

    public QRCamera(ModeCameraModel model, Activity activity) {
        super(model);
        mActivity = activity;
        GLogger.i(TAG, "QRCamera");
        mModel = (QRCameraModel)model;
        // A Handler made with no Looper argument binds to the thread running this constructor, so
        // the controller must be built on a thread that has a Looper.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_QR_UI:
                        startHideQRLayoutAnimation();
                        break;
                    // Second half of the autofocus loop: QRModelAutoFocusCallback posts this
                    // message 1500 ms after focus completes, and this case starts the next
                    // autofocus.
                    case RE_START_AUTO_FOCUS:
                        // Dropping queued messages here ends the loop; only a new autofocus from
                        // intiQRCameraIfPreviewStart starts it again.
                        if(isPausing){
                            removeMessages(RE_START_AUTO_FOCUS);
                            return;
                        }
                        GLogger.i(TAG, "mQRModelAutoFocusCallback =" + mQRModelAutoFocusCallback);
                        // While the panel is showing, focus is not restarted; the check repeats
                        // every 3000 ms until the panel goes away.
                        if(mIsShowingQRLayout && mHandler != null){
                            Message msgReStartScan = mHandler.obtainMessage(RE_START_AUTO_FOCUS);
                            mHandler.sendMessageDelayed(msgReStartScan, 3000);
                            return;
                        }
                        // releaseResAfterPreviewStop nulls the callback, so a message still queued
                        // after the preview stops ends the loop here.
                        if (mQRModelAutoFocusCallback != null) {
                            mModel.getCameraBase().autoFocus(mQRModelAutoFocusCallback);
                        }
                        break;
                }
            }
        };

    }

    /**
     * Focus in this mode comes only from the repeating loop driven by mHandler.
     */
    @Override
    public boolean isIgnoreAutoFocus() {
        return true;
    }

    /**
     * This mode never takes photos; updateQrCameraUI also hides the shutter button.
     */
    @Override
    public boolean isCanTakePicture() {
        return false;
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy camera) {
        GLogger.e(TAG, "QRCamera onCameraOpen");
        super.onCameraOpen(cameraId, camera);
        // Switches the flash item on for this mode's key; onStop passes the same key with false to
        // undo it.
        CameraSettingModel.instance().changeFlashItem("f4ab1ced32e2092c35bfa10cae9e836c", true);
    }

    /**
     * Callback for the one-shot registration in startScanQrcode. A frame is decoded only when the
     * mode is running, the camera is not stopped and no result is showing.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if ((mModel != null) && !isPausing && (mModel.getCameraBase() != null) &&
                (mModel.getCameraBase().getCameraState() != CameraManager.CameraState.CAMERA_STOPPED) &&
                !mIsShowingQRLayout) {
            startRecognitionPreviewFrame(data);
        }
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onModeFunctionClick() {
        GLogger.e(TAG, "QRCamera onModeFunctionClick");
    }

    /**
     * Order matters: isPausing and the message removal stop the focus loop, and restoreCameraUI
     * and releaseResAfterPreviewStop still need mHolder and mHandler, so both run before those
     * fields are nulled.
     */
    @Override
    public void onStop() {
        mHolder.mTopMenuView.showTouchSnapAndTimer();
        isPausing = true;
        mPgCameraFragment = null;
        mHandler.removeMessages(RE_START_AUTO_FOCUS);
        GLogger.e(TAG, "QRCamera onStop");
        mActivity = null;
        CameraSettingModel.instance().changeFlashItem("f4ab1ced32e2092c35bfa10cae9e836c", false);
        restoreCameraUI();
        releaseResAfterPreviewStop();
        mHandler = null;
        mHolder = null;
        mCaptureActivityHandler = null;
        if (QRManager.get() != null) {
            QRManager.get().clearResource();
        }
        super.onStop();
    }

    /**
     * Only pauses the mode: queued focus and hide messages are dropped and the decoder's resources
     * are released, while the views stay as they are.
     */
    @Override
    public void onPause() {
        isPausing = true;
        GLogger.i(TAG,"onPause");
        mHandler.removeMessages(RE_START_AUTO_FOCUS);
        mHandler.removeMessages(HIDE_QR_UI);
        // Dropping the cached size makes getDisplayPreviewSize compute it again after resume, in
        // case the preview size has changed.
        mPreviewSizeInfo = null;
        if (QRManager.get() != null) {
            QRManager.get().clearResource();
        }
    }

    /**
     * Clears the tap guard so a result can be opened again after coming back from the browser or
     * the authorization screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPausing = false;
        GLogger.i(TAG, "onResume");
        if (QRManager.get() != null) {
            QRManager.get().clearResource();
        }
        mIsClickedQRResult = false;
        mHolder.mTopMenuView.hideTouchSnapAndTimer();
    }

    @Override
    public void onTopMenuItemClick() {
        startHideQRLayoutAnimation();
    }

    /**
     * Closes the decode gate before the decode thread is shut down, so a late frame cannot start a
     * decode on a stopped preview.
     */
    @Override
    public void onStopPreview() {
        mIsCanStartQRScan = false;
        GLogger.e(TAG, "QRCamera onStopPreview");
        super.onStopPreview();
        releaseResAfterPreviewStop();
    }

    /**
     * When preview restarts, the QR layout is applied again and scanning restarts if the camera
     * has reached IDLE.
     */
    @Override
    public void onStartPreview() {
        GLogger.i(TAG, "onStartPreview");
        super.onStartPreview();
        updateQrCameraUI();
        intiQRCameraIfPreviewStart();
    }

    /**
     * Order: mHolder must be set before intiQrUI, which reads mHolder.root, and the views must
     * exist before updateQrCameraUI and intiQRCameraIfPreviewStart use them. mActivity comes from
     * the constructor and is needed by QRManager.init and the vibrator lookup.
     */
    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment pgCameraFragment) {
        GLogger.e(TAG, "QRCamera onStart");
        isPausing = false;
        mIsCanStartQRScan = true;
        mHolder = holder;
        mPgCameraFragment = pgCameraFragment;
        mHolder.mCameraBottomMenuView.hideFunctionBtn();
        intiQrUI();
        QRManager.init(mActivity);
        isEnableQrScanTips = CameraBusinessSettingModel.instance().getIsEnableQRTips();
        updateQrCameraUI();
        intiQRCameraIfPreviewStart();
        // addOnLayoutChangeListener exists only from Honeycomb on; on older versions the listener
        // stays null and handleDecode calls showQRLayout directly.
        if (ApiHelper.AFTER_HONEYCOMB) {
            mLayoutChangeListener = new LayoutChangeListener();
        }
        CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
        mIsOpenTouchScreenTakePicture = businessSettingModel.getTouchScreenTakePic();
        // A tap on the preview closes the result panel in this mode, so touch-to-shoot is turned
        // off here and the original state is restored in restoreCameraUI.
        if (mIsOpenTouchScreenTakePicture) {
            businessSettingModel.setTouchScreenTakePicState(false);
        }
        String accessKeyMode = businessSettingModel.getSoundKeyMode();
        // Volume keys set to shoot or zoom are switched off while scanning, and the old mode is
        // saved in mSoundKeyFunction; equals is called on the stored mode, so it must not be null.
        if (accessKeyMode.equals(String.valueOf(CameraBusinessSettingModel.SoundKeyMode.SHOT)) ||
                accessKeyMode.equals(String.valueOf(CameraBusinessSettingModel.SoundKeyMode.ZOOM))) {
            businessSettingModel.setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.NONE);
            mSoundKeyFunction = accessKeyMode;
        }
        GLogger.i(TAG, "isEnableQrScanTips = " + isEnableQrScanTips);
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Shared by onStopPreview and onStop. It drops pending messages, stops the decode thread
     * synchronously, and nulls the focus callback so the RE_START_AUTO_FOCUS case stops focusing.
     */
    private void releaseResAfterPreviewStop() {
        GLogger.i(TAG, "releaseResAfterPreviewStop");
        mHandler.removeMessages(RE_START_AUTO_FOCUS);
        mHandler.removeMessages(HIDE_QR_UI);
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        mQRModelAutoFocusCallback = null;
    }

    /**
     * Reverses updateQrCameraUI. Optional views such as the timer, composition lines and
     * anti-shake indicator come back only when their setting is on.
     */
    private void restoreCameraUI() {
        GLogger.i(TAG, "restoreCameraUI");
        CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
        hideQRLayout();
        mViewfinderView.setVisibility(View.INVISIBLE);
        mQRScanText.setVisibility(View.INVISIBLE);
        mHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.SWITCH_ITEM).getRotateImageView().setVisibility(View.VISIBLE);
        if (!businessSettingModel.isClickPreviewAdjustIcon()) {
            mHolder.mAdjustPreviewOriIcon.setVisibility(View.VISIBLE);
        }
        mHolder.mCameraBottomMenuView.getShutterBtn().setVisibility(View.VISIBLE);
        boolean isSupportTouchTakePicture = businessSettingModel.getTouchScreenTakePic();
        if (isSupportTouchTakePicture && !mHolder.mTapCaptureTipHolderView.haveTouchScreen()) {
            mHolder.mTapCaptureTipHolderView.setHaveTouchScreen(true);
        }
        boolean isTimerOn = businessSettingModel.getTimerSwitchState();
        boolean isCompositionLineOn = businessSettingModel.getCompositionLineState();
        boolean isAntiShakeOn = businessSettingModel.isAntiShakeOn();
        if (isTimerOn) {
            mHolder.mTimerCameraView.setVisibility(View.VISIBLE);
        }
        if (isCompositionLineOn && mHolder.mCompositionView != null) {
            mHolder.mCompositionView.setVisibility(View.VISIBLE);
        }
        if (isAntiShakeOn && mHolder.mDebounceView != null) {
            mHolder.mDebounceView.setVisibility(View.VISIBLE);
        }
        // Undoes the touch-to-shoot change made in onStart.
        if (mIsOpenTouchScreenTakePicture) {
            businessSettingModel.setTouchScreenTakePicState(true);
            mHolder.mTapCaptureTipHolderView.setHaveTouchScreen(true);
        }
        // The saved string came from String.valueOf on the enum, so valueOf turns it back into the
        // same constant.
        if (mSoundKeyFunction != null) {
            businessSettingModel.setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.valueOf(mSoundKeyFunction));
        }
        GLogger.i("TAG", "businessSettingModel.hasUseAdvanceParameter() = " + businessSettingModel.hasUseAdvanceParameter());
        mHolder.mAdvanceParamIndicator.setVisibility(View.VISIBLE);
        mFocusUI.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every panel and overlay view from the fragment's root. This must run before any
     * method that touches these fields.
     */
    private void intiQrUI() {
        View root = mHolder.root;
        mQRResultLayout = (RelativeLayout) root.findViewById(R.id.qr_code_ui);
        mQRTextView = (TextView) root.findViewById(R.id.indicator_qr_code);
        mQRLinkView = (TextView) root.findViewById(R.id.qr_code_link);
        mQRIndicatorImageView = (ImageView) root.findViewById(R.id.qr_image_indicator);
        mViewfinderView = (ViewfinderView) root.findViewById(R.id.viewfinder_view);
        mQRScanText = (TextView) root.findViewById(R.id.qr_scan_text);
        mGoQRLlink = (ImageView) root.findViewById(R.id.go_qr_link_indicator);
        mFocusUI = (FocusIndicatorView) root.findViewById(R.id.focus_indicator);
    }

    /**
     * Scanning starts only when the camera is IDLE. In any other state only the zoom bar is
     * hidden, and onStartPreview calls this again once the preview is running.
     */
    private void intiQRCameraIfPreviewStart() {
        CameraManager.CameraState state = mModel.getCameraBase().getCameraState();
        GLogger.i(TAG, "intiQRCameraIfPreviewStart state =" + state);
        if (state.equals(CameraManager.CameraState.IDLE)) {
            mQRModelAutoFocusCallback = new QRModelAutoFocusCallback();
            hideQRLayout();
            mViewfinderView.setVisibility(View.VISIBLE);
            mViewfinderView.setIsStopDrawView(false);
            boolean isSupportAutoFocus = QRCameraModel.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraSettingModel.instance().getSupportedFocusModes());
            GLogger.i(TAG, "isSupportAutoFocus = " + isSupportAutoFocus + "mQRModelAutoFocusCallback = " + mQRModelAutoFocusCallback);
            // Zoom is reset, and camera parameters are applied before and after the flash item is
            // switched on.
            CameraSettingModel.instance().resetZoomValue();
            mPgCameraFragment.setCameraParametersWhenIdle(2);
            CameraSettingModel.instance().changeFlashItem("f4ab1ced32e2092c35bfa10cae9e836c",true);
            mPgCameraFragment.setCameraParametersWhenIdle(8);
            // Any pending focus is cancelled first, so only the new callback receives the result
            // and starts the repeating loop.
            if(isSupportAutoFocus){
                mModel.getCameraBase().cancelAutoFocus();
                mModel.getCameraBase().autoFocus(mQRModelAutoFocusCallback);
            }
            // The margin is read here, before any slide animation has run, and showQRLayout uses
            // it later to compute the start offset.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mQRResultLayout.getLayoutParams();
            if (layoutParams != null) {
                mLayoutBottomMargin = layoutParams.bottomMargin;
            }
            startScanQrcode();
        }
        mHolder.mZoomAndAdvanceControlBar.hideForce();
    }

    public CaptureActivityHandler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    /**
     * The size is computed once and cached until onPause clears it.
     */
    public SizeInfo getDisplayPreviewSize() {
        if (mPreviewSizeInfo == null) {
            mPreviewSizeInfo = getPreviewSize();
        }
        return mPreviewSizeInfo;
    }

    /**
     * Fits the camera preview's aspect ratio to the screen and returns width as the short side and
     * height as the long side. Example: preview 2000x1000 (ratio 2.0) on a 1920x1080 screen (ratio
     * 1.78) gives height 1920 and width 960. Preview 1500x1000 (ratio 1.5) gives width 1080 and
     * height 1620.
     */
    private SizeInfo getPreviewSize() {
        SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
        if (sizeInfo == null) {
            return null;
        }
        int displayWith = PgCameraApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        int displayHeight = PgCameraApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
        float realRatio = (float) sizeInfo.getWidth() / (float) sizeInfo.getHeight();
        int previewHeight;
        int previewWidth;
        // Swaps the screen sides so both ratios are long side over short side, whatever the
        // current orientation.
        if (displayHeight > displayWith) {
            int temp = displayHeight;
            displayHeight = displayWith;
            displayWith = temp;
        }
        float displayRatio = (float) displayWith / (float) displayHeight;
        // A preview wider than the screen is fitted to the screen's long side; otherwise it is
        // fitted to the short side and the long side follows from the ratio.
        if (realRatio > displayRatio) {
            previewHeight = displayWith;
            previewWidth = (int) ((float) previewHeight / realRatio);
        } else {
            previewWidth = displayHeight;
            previewHeight = (int) ((float) previewWidth * realRatio);
        }
        return new SizeInfo(previewWidth, previewHeight);
    }

    public ViewfinderView getViewfinder() {
        if (mViewfinderView != null) {
            return mViewfinderView;
        }
        return null;
    }

    /**
     * Fills the panel for a category: links show the URL with a link title, Huawei TV codes show
     * two fixed strings, and text shows a fixed title over the scanned text. Registering the
     * layout listener means the panel slides in after the new text has been laid out.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void changeQRContext(final int qrCodeCategory, final String scanResult) {
        GLogger.i(TAG, "changeQRContext qrCodeCategory = " + qrCodeCategory + " scanResult = " + scanResult);
        Resources resources = mActivity.getResources();
        String qrContext = null;
        String qrLink = null;
        switch (qrCodeCategory) {
            case NORMAL_LINK_QR:
                qrContext = scanResult;
                qrLink = resources.getString(R.string.qr_link_title);
                mQRTextView.setTextColor(mActivity.getResources().getColor(R.color.encode_content));
                mQRLinkView.setTextColor(mActivity.getResources().getColor(R.color.encode_title));
                mQRTextView.setTextSize(13);
                mQRLinkView.setTextSize(15);
                mQRIndicatorImageView.setImageResource(R.drawable.web);
                mGoQRLlink.setVisibility(View.VISIBLE);
                break;
            case HUAWEI_TV_QR:
                qrContext = resources.getString(R.string.huawei_qr_title);
                qrLink = resources.getString(R.string.huawei_qr_auth_title);
                mQRTextView.setTextColor(mActivity.getResources().getColor(R.color.encode_content));
                mQRTextView.setTextSize(13);
                mQRLinkView.setTextSize(15);
                mQRLinkView.setTextColor(mActivity.getResources().getColor(R.color.encode_title));
                mQRIndicatorImageView.setImageResource(R.drawable.tv);
                mGoQRLlink.setVisibility(View.VISIBLE);
                break;
            case NORMAL_TEXT_QR:
                qrContext = resources.getString(R.string.qr_text_title);
                qrLink = scanResult;
                mQRTextView.setTextColor(mActivity.getResources().getColor(R.color.encode_title));
                mQRLinkView.setTextColor(mActivity.getResources().getColor(R.color.encode_content));
                mQRTextView.setTextSize(15);
                mQRLinkView.setTextSize(13);
                mQRIndicatorImageView.setImageResource(R.drawable.word);
                // The arrow is hidden for plain text because tapping it does nothing.
                mGoQRLlink.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        mQRTextView.setVisibility(View.VISIBLE);
        mQRTextView.setText(qrContext);
        mQRLinkView.setVisibility(View.VISIBLE);
        mQRLinkView.setText(qrLink);
        if (mLayoutChangeListener != null && ApiHelper.AFTER_HONEYCOMB) {
            mQRResultLayout.addOnLayoutChangeListener(mLayoutChangeListener);
        }
        // The listener keeps the category and result of this decode; the next decode replaces it.
        mQRResultLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores repeated taps while an earlier tap is still being handled, so the target
                // is not opened twice.
                if (mIsClickedQRResult) {
                    return;
                }
                mIsClickedQRResult = true;
                handleQrResult(qrCodeCategory, scanResult);
            }
        });
    }

    /**
     * Runs the action for a tapped result. On success for links and Huawei codes the tap guard
     * stays set until onResume; for text, or when opening fails, it is cleared at once.
     */
    private void handleQrResult(int qrCodeCategory, String scanResult) {
        switch (qrCodeCategory) {
            case NORMAL_LINK_QR:
                try {
                    Uri uri = Uri.parse(scanResult);
                    GLogger.i(TAG, "scanResult = " + scanResult);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    GLogger.i(TAG, e.toString());
                    GLogger.i(TAG, "open the qr link failed!");
                    mIsClickedQRResult = false;
                }
                break;
            case HUAWEI_TV_QR:
                // Passes the decrypted text (or the raw text, if decrypting failed) to the
                // authorization screen under the key "scanResult".
                Intent intent = new Intent(mActivity, HuaweiTVAuthorize.class);
                intent.putExtra("scanResult", scanResult);
                mActivity.startActivity(intent);
                break;
            case NORMAL_TEXT_QR:
                mIsClickedQRResult = false;
                break;
        }
    }

    /**
     * Receives the decoder's answer. A null result means no code was found, so the one-shot
     * callback is armed again and the gate reopened so the next frame gets decoded.
     */
    public void handleDecode(Result rawResult) {
        String qrResult = null;
        if (rawResult == null) {
            startScanQrcode();
            mIsCanStartQRScan = true;
        } else {
            int qrCodeCategory;
            UmengStatistics.Camera.cameraModeUsed("f4ab1ced32e2092c35bfa10cae9e836c");
            String resultString = null;
            try {
                resultString = rawResult.getText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GLogger.i(TAG, "resultString = " + rawResult.getText() + " resultString.startsWith(HUAWEI_TV) = " + resultString.startsWith(HUAWEI_TV));
            if (!TextUtils.isEmpty(resultString)) {
                if (resultString.startsWith(HUAWEI_TV)) {
                    // The raw text is kept if the encrypted part after "-" cannot be decrypted
                    qrResult = resultString;
                    try {
                        String strText = new String(rawResult.getText().getBytes(), "UTF-8");
                        // Only the second "-"-separated piece is decrypted; text with no "-" makes
                        // arr[1] throw, and the exception is caught.
                        String[] arr = strText.split("-");
                        String text = DesUtils.decrypt("YOUR_DES_KEY", arr[1]);
                        qrResult = text;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    qrCodeCategory = HUAWEI_TV_QR;
                } else if (resultString.startsWith("http://") || resultString.startsWith("https://")) {
                    qrCodeCategory = NORMAL_LINK_QR;
                    qrResult = resultString;
                } else {
                    qrCodeCategory = NORMAL_TEXT_QR;
                    qrResult = resultString;
                }
                // Short vibration confirms the read. cancel stops a vibration still running from
                // an earlier result before the new one starts.
                changeQRContext(qrCodeCategory, qrResult);
                if (mVibrator != null) {
                    mVibrator.cancel();
                    mVibrator.vibrate(VIBRATE_DURATION);
                }
                // From Honeycomb on, the layout listener added in changeQRContext shows the panel
                // instead.
                if (!ApiHelper.AFTER_HONEYCOMB) {
                    showQRLayout();
                }
                // Hides the hint and saves the disabled state, so later sessions start without it.
                if (isEnableQrScanTips) {
                    mQRScanText.setVisibility(View.INVISIBLE);
                    CameraBusinessSettingModel.instance().setIsEnableQRTips(false);
                    isEnableQrScanTips = false;
                }
            }
        }
    }

    /**
     * Back consumes the key only to dismiss a visible result; otherwise it passes the key on by
     * returning false.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsShowingQRLayout) {
                startHideQRLayoutAnimation();
                return true;
            }
        }
        return false;
    }

    /**
     * Overload that also hands every frame to the superclass while the camera is running,
     * including frames that are not decoded because a result is showing.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera, boolean mirror) {
        if ((mModel != null) && !isPausing && (mModel.getCameraBase() != null) &&
                (mModel.getCameraBase().getCameraState() != CameraManager.CameraState.CAMERA_STOPPED)) {
            if (!mIsShowingQRLayout) {
                startRecognitionPreviewFrame(data);
            }
            super.onPreviewFrame(data, camera, mirror);
        }
    }

    /**
     * Sends at most one frame to the decode thread at a time. The message uses what=R.id.decode,
     * carries the camera preview size (not the display size) in arg1 and arg2, and carries the raw
     * bytes as obj.
     */
    private void startRecognitionPreviewFrame(byte[] data) {
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(this);
        }
        if (mIsCanStartQRScan) {
            mIsCanStartQRScan = false;
            SizeInfo previewSizeInfo = CameraSettingModel.instance().getPreviewSize();
            int width = previewSizeInfo.getWidth();
            int height = previewSizeInfo.getHeight();
            Message message = mCaptureActivityHandler.getDecodeThread().getHandler().obtainMessage(R.id.decode, width, height, data);
            message.sendToTarget();
        }
    }

    /**
     * A tap anywhere on the preview closes the flash menu and dismisses the result panel.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        GLogger.i(TAG, "onSingleTapUp");
        mHolder.mTopMenuView.hideFlashPopMenu();
        startHideQRLayoutAnimation();
        return true;
    }

    /**
     * Immediate reset to scanning: the gate is reopened, the viewfinder line is drawn again and
     * the panel is hidden without animation. It runs at setup, on restore, and when the hide
     * animation ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideQRLayout() {
        GLogger.i(TAG, "hideQRLayout");
        mIsCanStartQRScan = true;
        mIsShowingQRLayout = false;
        if (mQRResultLayout != null) {
            if ((mLayoutChangeListener != null) && ApiHelper.AFTER_HONEYCOMB) {
                mQRResultLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
            mViewfinderView.setIsDrawLine(true);
            mViewfinderView.setIsStopDrawView(false);
            mViewfinderView.drawViewfinder();
            mQRResultLayout.clearAnimation();
            mQRResultLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dismisses the panel by playing its last slide-in animation in reverse; hideQRLayout runs
     * when the animation ends. If the panel was never animated, only the flags are reset.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startHideQRLayoutAnimation() {
        GLogger.i(TAG, "startHideQRLayoutAnimation");
        if ((mQRResultLayout != null) && mIsShowingQRLayout) {
            // The one-shot callback is armed again first, so frames arrive as soon as the flags
            // below allow scanning.
            startScanQrcode();
            if ((mLayoutChangeListener != null) && ApiHelper.AFTER_HONEYCOMB) {
                mQRResultLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
            mIsCanStartQRScan = true;
            mIsShowingQRLayout = false;
            if (this.translateAnimation != null) {
                mIsShowingQRLayout = false;
                // reInterpolator maps progress t to 1 - t, so the same animation runs from its end
                // offset of 0 back to the full offset, and the panel slides down out of view.
                this.translateAnimation.setInterpolator(reInterpolator);
                this.translateAnimation.setAnimationListener(new QRAnimationListener());
                mQRResultLayout.startAnimation(this.translateAnimation);
            }
        }
    }

    /**
     * The guard matters because the layout listener fires on every layout pass while the panel is
     * attached; only the first call for a result starts the animation.
     */
    private void showQRLayout() {
        GLogger.i(TAG, "showQRLayout");
        if (!mIsShowingQRLayout) {
            mIsShowingQRLayout = true;
            mViewfinderView.setIsDrawLine(false);
            mViewfinderView.setIsStopDrawView(true);
            RelativeLayout qrLayout = mQRResultLayout;
            int height = 0;
            if (qrLayout != null) {
                height = mQRResultLayout.getHeight();
                mQRResultLayout.setVisibility(View.VISIBLE);
            }
            // X轴不变  开始值为y 目标值为final=0
            this.translateAnimation = new TranslateAnimation(0, 0, height + mLayoutBottomMargin, 0);
            // Fill-after keeps the panel where the animation left it. Example: a 300 px panel with
            // a 40 px margin starts 340 px below its resting place and rises to 0 over 500 ms.
            this.translateAnimation.setFillEnabled(true);
            this.translateAnimation.setFillAfter(true);
            this.translateAnimation.setDuration(500);
            this.translateAnimation.setInterpolator(normalInterpolator);
            // Clears the listener set by an earlier hide, so the end of this slide-in does not
            // call hideQRLayout.
            this.translateAnimation.setAnimationListener(null);
            mQRResultLayout.startAnimation(this.translateAnimation);
        }
    }

    /**
     * A one-shot preview callback delivers a single frame, so it must be armed again after each
     * decode or dismissal. It is skipped while paused or when rendering is enabled.
     */
    private void startScanQrcode() {
        if (!isPausing && !CameraBusinessSettingModel.instance().isRenderEnable()) {
            mModel.getCameraBase().getCameraDevice().setOneShotPreviewCallBack(this);
        }
    }

    /**
     * Switches the screen to scanning: the capture controls and indicators are hidden, and the
     * hint is placed under the viewfinder frame when it is still enabled. It does nothing unless
     * the camera is IDLE.
     */
    private void updateQrCameraUI() {
        CameraManager.CameraState state = mModel.getCameraBase().getCameraState();
        GLogger.i(TAG, "updateQrCameraUI state =" + state);
        if (state.equals(CameraManager.CameraState.IDLE)) {
            isPausing = false;
            mViewfinderView.setVisibility(View.VISIBLE);
            GLogger.i(TAG, "isEnableQrScanTips =" + isEnableQrScanTips);
            if (isEnableQrScanTips) {
                mViewfinderView.setIsDrawLine(true);
                mQRScanText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                float tipsMargin = mActivity.getResources().getDimension(R.dimen.qr_tips_margin);
                GLogger.i(TAG, "tipsMargin = " + tipsMargin + " Util.dpToPixel(tipsMargin) = " + Util.dpToPixel(tipsMargin));
                // The hint's top margin is the dimension plus the frame's bottom edge, for example
                // 24 + 900 = 924 px, so it sits just below the scan frame.
                tipsMargin = tipsMargin + QRManager.get().getFramingRect().bottom;
                layoutParams.topMargin = (int) tipsMargin;
                layoutParams.alignWithParent = true;
                mQRScanText.setGravity(Gravity.CENTER);
                mQRScanText.setLayoutParams(layoutParams);
            } else {
                GLogger.i(TAG, "set QR tips invisible");
                mQRScanText.setVisibility(View.INVISIBLE);
            }
            mHolder.mTopMenuView.getTopMenuItem(CameraTopMenuView.SWITCH_ITEM).getRotateImageView().setVisibility(View.INVISIBLE);
            mHolder.mTopMenuView.getTopMenuItemTimer().setVisibility(View.GONE);
            mHolder.mTopMenuView.getTopMenuItemTouchShot().setVisibility(View.GONE);
            mHolder.mTopMenuView.getTopMenuItemPicFrame().setVisibility(View.GONE);
            mHolder.mAdvanceParamIndicator.setVisibility(View.INVISIBLE);
            mHolder.mCameraBottomMenuView.getShutterBtn().setVisibility(View.INVISIBLE);
            mHolder.mCameraBottomMenuView.hideFunctionBtn();
            mHolder.mZoomAndAdvanceControlBar.setVisibility(View.INVISIBLE);
            if (mHolder.mDebounceView != null) {
                mHolder.mDebounceView.setVisibility(View.INVISIBLE);
            }
            // With this off, a tap goes to onSingleTapUp and does not take a picture.
            mHolder.mTapCaptureTipHolderView.setHaveTouchScreen(false);
            mHolder.mAdjustPreviewOriIcon.setVisibility(View.INVISIBLE);
            mHolder.mTimerCameraView.setVisibility(View.INVISIBLE);
            if (mHolder.mCompositionView != null) {
                mHolder.mCompositionView.setVisibility(View.GONE);
            }
            mFocusUI.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fires once the panel has been laid out with the new text, so showQRLayout can use the
     * panel's real height for the slide distance.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            GLogger.i(TAG, "onLayoutChange");
            showQRLayout();
        }
    }

    /**
     * Attached only for the reverse slide, so the panel is fully hidden and scanning resumes when
     * that animation ends.
     */
    class QRAnimationListener extends AnimationAdapter {

        @Override
        public void onAnimationEnd(Animation animation) {
            hideQRLayout();
        }
    }

    /**
     * First half of the autofocus loop. It schedules the next focus only while mHandler exists and
     * the camera is IDLE, so once onStop nulls mHandler the loop ends after the current focus.
     */
    final class QRModelAutoFocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean result, android.hardware.Camera camera) {
            GLogger.i(TAG, "mHandler = "+ mHandler+"mModel.getCameraBase().getCameraState() =" + mModel.getCameraBase().getCameraState());
            if ((mHandler != null) && mModel.getCameraBase().getCameraState().equals(CameraManager.CameraState.IDLE)) {
                GLogger.i(TAG, "onAutoFocus result = " + result);
                // The focus result is carried as obj, but the handler does not read it.
                Message autoFocusMsg = mHandler.obtainMessage(RE_START_AUTO_FOCUS, result);
                mHandler.sendMessageDelayed(autoFocusMsg, AUTOFOCUS_INTERVAL_MS);
            } else {
                Log.d(TAG, "Got auto-focus callback, but no handler for it");
            }
        }
    }

    /**
     * Plays an animation backwards by reversing its progress.
     */
    Interpolator reInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float value) {
            return 1.0f - value;
        }
    };

    /**
     * Identity mapping, so the slide-in moves at a constant speed.
     */
    Interpolator normalInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float value) {
            return value;
        }
    };
}
