/*
 * Shows a just-taken or imported picture with its effect applied, and lets the user swap the
 * effect, set its strength with a slider, then save, share, edit or discard it. Control enters
 * through showPicturePreviewFragment, which is stored and replayed from onResume while the
 * fragment is pausing. It either renders straight through the model or first scales the JPEG on
 * ScaleBitmapAsyTask. The model answers through mMakePreviewCallback, which puts the bitmaps on
 * screen and restores the strength remembered in mEffectMap for the current effect key. Save,
 * discard and share post PGEventBus events so other components hide the preview and the effect
 * picker.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.CloseCameraEvent;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEvent;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.OnEffectSelectEvent;
import com.renbenix.camera360.camera.event.OnPictureSavedEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.TakePictureOverTimeEvent;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.model.IPicturePreviewModel;
import com.renbenix.camera360.camera.model.PicturePreviewModel;
import com.renbenix.camera360.camera.view.ParameterAdvanceSettingView;
import com.renbenix.camera360.camera.view.PicturePreviewView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.ui.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.androidsdk.pgedit.controller.PGEditCamera360PreviewController;
import us.renbenix.androidsdk.pgedit.controller.PGEditFaceController;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class PicturePreviewFragment extends BaseFragment implements PicturePreviewView.IPicturePreviewView {

    /**
     * Used as the log tag and as the from-tag of the EffectChangeEvent posted by changeSubEffect.
     */
    private static final String TAG = PicturePreviewFragment.class.getSimpleName();
    /**
     * Set in onCreateView; event handlers and callbacks null-check it because bus events can
     * arrive before the view exists.
     */
    PicturePreviewView mPicturePreviewView;
    /**
     * Working copy of the event's PictureInfo; effect changes mutate this copy, and save and share
     * copy it again before setting opacity.
     */
    private PictureInfo mCurPictureInfo = null;
    /**
     * Full JPEG bytes of the picture; dropped after save, discard and makePreviewAndSave, so later
     * renders depend on mPreviewData.
     */
    private byte[] mCurPictureData = null;
    /**
     * Scaled, re-encoded JPEG built by ScaleBitmapAsyTask; when non-null, effect renders use
     * makePreviewNew on it instead of makePreview on the full data.
     */
    private byte[] mPreviewData = null;
    /**
     * Passed to every model render call; set true after a render is started and reset to false on
     * pause, hide, close and timeout events.
     */
    private boolean mNeedReuseData = false;
    private IPicturePreviewModel mPicturePreviewModel;
    /**
     * False means the picture is rendered and saved at once without showing the view; the hide
     * handlers only touch the view when it is true.
     */
    private boolean mNeedShowPreview = true;
    /**
     * For camera mode 1 the callback sets this to null, so the view gets no original image.
     */
    private Bitmap mOrgPicBitmap = null;
    private Bitmap mEffectPicBitmap = null;
    /**
     * Effect type whose sub-effect strip is on screen; EffectProductChangeEvent hides the strip
     * when this type disappears from the catalogue.
     */
    private EffectType mUseEffectType = null;
    /**
     * Key of the effect the picture arrived with; it stands in as the mEffectMap key whenever
     * mCurPictureInfo carries no Effect object.
     */
    private String mInitEffectKey;
    private SeekBar mSeekBar;
    private View mShowProgressNumberParent;
    private TextView mShowProgressNumberTxt;
    /**
     * Receives the rendered effect bitmap and original from the model and moves the view update
     * onto the UI thread with runOnUiThread.
     */
    private PreCallback mMakePreviewCallback = new PreCallback() {

        @Override
        public void previewMaked(final PictureInfo pictrueInfo, Bitmap previewBmp, Bitmap oriBmp) {

            GLogger.i(TAG, "previewMaked done! preBitmap = " + previewBmp + " oriBitmap = " + oriBmp);
            int mode = pictrueInfo.getCameraModeIndex();
            // Outside mode 1 a null oriBmp keeps the original from the previous render rather than
            // clearing it.
            if (mode != 1) {
                if (oriBmp != null) {
                    mOrgPicBitmap = oriBmp;
                }
            } else {
                mOrgPicBitmap = null;
            }

            mEffectPicBitmap = previewBmp;

            final boolean hideSeekBar = hideSeekBar(mode, pictrueInfo);
            // With no live activity there is no view to hand the bitmaps to, so they are recycled
            // here instead.
            if (getActivity() == null || getActivity().isFinishing()) {
                if (mOrgPicBitmap != null) {
                    mOrgPicBitmap.recycle();
                    mOrgPicBitmap = null;
                }
                if (mEffectPicBitmap != null) {
                    mEffectPicBitmap.recycle();
                    mEffectPicBitmap = null;
                }
            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPicturePreviewView != null) {

                            if (mNeedShowPreview) {
                                GLogger.i("taketimetest", "setpicture!");
                                mPicturePreviewView.setPreviewImage(mOrgPicBitmap, mEffectPicBitmap);

                                // hideSeekBar decides per mode and effect; when the slider stays
                                // hidden the strength cannot be changed and save falls back to the
                                // stored or default 100.
                                if (hideSeekBar) {
                                    showSeekBar(false, false);
                                } else {

                                    // Strength is looked up per effect key, e.g. set 40 on one
                                    // effect, switch away and back, and the slider returns to 40;
                                    // a key never touched gets 100.
                                    Float currentProgress = mEffectMap.get(pictrueInfo.getEffect() == null
                                            ? mInitEffectKey : pictrueInfo.getEffect().getKey());


                                    if (currentProgress == null) {
                                        mSeekBar.setValue(100f);
                                    } else {
                                        mSeekBar.setValue(currentProgress);
                                    }
                                    mPicturePreviewView.setVisibility(View.VISIBLE);
                                    showSeekBar(true, true);
                                }
                            }
                        }
                    }
                });

            }
        }
    };

    /**
     * Slider value, 0 to 100, per effect key; replaced by an empty map in each
     * showPicturePreviewFragment so values do not carry over between pictures. The slider
     * listener, save, share and edit all read or write it.
     */
    private Map<String, Float> mEffectMap;

    /**
     * Off the UI thread, scales the full JPEG to the preview length with rotation, crops it when a
     * picture frame is set, re-encodes it, and starts the effect render. onPostExecute shows the
     * plain scaled bitmap; the render callback later replaces it with setPreviewImage.
     */
    class ScaleBitmapAsyTask extends AsyncTask<Boolean, Void, Bitmap> {
        boolean isCanChangeEffect;

        @Override
        protected Bitmap doInBackground(Boolean... params) {
            isCanChangeEffect = params[0];
            Bitmap bitmap = BitmapUtils.scalePreviewJpegData(mCurPictureData, UIContants.getPreviewLength(),
                    mCurPictureInfo.getRotation());

            int pic_frame = mCurPictureInfo.getPicFrame();
            // A frame value of 0 means no cropping.
            if (pic_frame != 0) {
                bitmap = BitmapUtils.getCropImage(bitmap, pic_frame);
            }
            mPreviewData = null;
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Re-encoding at quality 95 yields the smaller byte array that later effect
                // changes render from.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                mPreviewData = bos.toByteArray();
                // Encodings under 512 bytes are treated as unusable, leaving mPreviewData null so
                // renders fall back to makePreview on mCurPictureData.
                if (mPreviewData.length < 512) {
                    mPreviewData = null;
                }
            }

            // The render is started from this background thread; its result arrives through
            // mMakePreviewCallback, not as this task's return value.
            mPicturePreviewModel.makePreviewNew(mPreviewData, mCurPictureInfo,
                    mMakePreviewCallback, mNeedReuseData, false);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            GLogger.i(TAG, "onPostExecute start");
            mPicturePreviewView.setIsNeedDoAnimation(true);
            mPicturePreviewView.setPreviewImage(result, null);
            mPicturePreviewView.setVisibility(View.VISIBLE);
            mNeedReuseData = true;
        }

    }

    protected PicturePreviewView getPicturePreviewView() {
        return mPicturePreviewView;
    }

    protected IPicturePreviewModel getPicturePreviewModel() {
        return mPicturePreviewModel;
    }

    protected byte[] getCurPictureData() {
        return mCurPictureData;
    }

    /**
     * Only drops the fragment's reference to the full JPEG bytes.
     */
    protected void recycleCurPictureData() {
        mCurPictureData = null;
    }

    protected PictureInfo getCurPictureInfo() {
        return mCurPictureInfo;
    }

    /**
     * Compares the current camera mode setting with one fixed identifier; canShare returns false
     * when they match.
     */
    private boolean isSonyCameraMode() {
        return CameraBusinessSettingModel.instance().getCameraMode().equals(
                "7b3b6b04486f12d95690f533f5253a74");
    }

    private boolean isFromCameraActivity;
    private boolean mIsNeedShowModeView = false;
    private ShowPicturePreviewEvent mShowPicturePreviewEvent;

    /**
     * The slider is hidden for modes 1, 5 and 16, for renders not made on the GPU, and for the two
     * no-effect aliases; e.g. mode 0 with GPU rendering and a real effect keeps it.
     */
    protected boolean hideSeekBar(int mode, PictureInfo pictureInfo) {
        return mode == 1 || mode == 5
                || !pictureInfo.isMakeGPU() || mode == 16
                || "C360_None".equals(pictureInfo.getEffectAlias())
                || "C360_None_Default".equals(pictureInfo.getEffectAlias());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GLogger.i(TAG, "onCreateView");
        // Inflated without a parent; the fragment framework attaches the returned view.
        mPicturePreviewView = (PicturePreviewView) inflater.inflate(R.layout.layout_picture_preview, null);
        mPicturePreviewView.setListener(this);


        FragmentActivity activity = getActivity();

        // Picture adjustment stays enabled only when the host is CameraMainActivity.
        if (activity != null && !(activity instanceof CameraMainActivity)) {
            mPicturePreviewView.enablePictureAdjustment(false);
        }

        mPicturePreviewModel = new PicturePreviewModel();
        // An exact class comparison, so a subclass of CameraMainActivity counts as not from the
        // camera; save uses it to pick the statistics call.
        isFromCameraActivity = getActivity().getClass().equals(CameraMainActivity.class);
        mSeekBar = (SeekBar) mPicturePreviewView.findViewById(com.renbenix.ui.widget.R.id.seek_bar);
        mSeekBar.setDrawThumbCircle(false);
        // The values the slider reports are treated as percentages: shown with a % sign and
        // rounded into the effect opacity on save, share and edit.
        mSeekBar.setSeekLength(0, 100, 0, 1f);
        mSeekBar.setValue(100f);

        mShowProgressNumberParent = mPicturePreviewView.findViewById(R.id.id_show_progress_number_parent);
        mShowProgressNumberParent.setVisibility(View.INVISIBLE);
        mShowProgressNumberTxt = (TextView) mPicturePreviewView.findViewById(R.id.id_show_progress_number_txt);
        // Each change updates the label, sets the effect image alpha and records the value under
        // the current effect key; it needs mEffectMap, which showPicturePreviewFragment creates.
        mSeekBar.setOnSeekChangeListener(new SeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekChanged(float i, float f) {
                // The label truncates, so 37.8 shows "37%", while save rounds the same value to
                // opacity 38.
                mShowProgressNumberTxt.setText(String.valueOf(((int) i)) + "%");
                mPicturePreviewView.setAlphaForEffectImageView(i);
                if (mCurPictureInfo != null && mCurPictureInfo.getEffect() != null) {
                    mEffectMap.put(mCurPictureInfo.getEffect().getKey(), i);
                } else {
                    mEffectMap.put(mInitEffectKey, i);
                }
            }

            @Override
            public void onSeekStarted(float i, float f) {
                mShowProgressNumberTxt.setText(String.valueOf(((int) i)) + "%");
                fadeInStrengthProgress();
            }

            @Override
            public void onSeekStopped(float i, float f) {
                faceOutStrengthProgress();
            }
        });

        mPicturePreviewView.canShare(canShare());

        return mPicturePreviewView;
    }

    private void faceOutStrengthProgress() {
        mShowProgressNumberParent.startAnimation(ParameterAdvanceSettingView.obtainFadeOutAnimation(null));
        mShowProgressNumberParent.setVisibility(View.INVISIBLE);
    }

    /**
     * Subclasses may override; here sharing is off only in the camera mode that isSonyCameraMode
     * matches.
     */
    protected boolean canShare() {
        if (isSonyCameraMode()) {
            return false;
        }
        return true;
    }

    private void fadeInStrengthProgress() {
        mShowProgressNumberParent.setAnimation(ParameterAdvanceSettingView.obtainFadeInAnimation(null));
        mShowProgressNumberParent.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when visibility actually changes, so repeated calls do not restart the 500 ms
     * fade.
     */
    private void showSeekBar(boolean show, boolean animate) {
        if (show) {
            if (mSeekBar.getVisibility() != View.VISIBLE) {
                mSeekBar.setVisibility(View.VISIBLE);
                if (animate) {
                    Animation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    mSeekBar.startAnimation(alphaAnimation);

                }
            }

        } else {
            if (mSeekBar.getVisibility() == View.VISIBLE) {
                mSeekBar.setVisibility(View.INVISIBLE);
                if (animate) {
                    Animation alphaAnimation = new AlphaAnimation(1f, 0);
                    alphaAnimation.setDuration(500);
                    mSeekBar.startAnimation(alphaAnimation);
                }
            }
        }
    }

    /**
     * The fragment must be created with an arguments Bundle; a null bundle throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mFromActivityTag = bundle.getString(ARGUMENTS_NAME_FROM_ACTIVITY);
    }

    @Override
    public void onResume() {
        GLogger.i(TAG, "onResume");

        // Replays the event stored while pausing, then clears it so it is handled once.
        if (mIsNeedShowModeView) {
            if (mShowPicturePreviewEvent != null) {
                mIsNeedShowModeView = false;
                showPicturePreviewFragment(mShowPicturePreviewEvent);
                mShowPicturePreviewEvent = null;
            }
        }

        updateViewForSony();
        super.onResume();

    }

    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        super.onPause();
        // After a pause the next render is told not to reuse earlier data.
        mNeedReuseData = false;
    }

    /**
     * Only drops references; unlike discard it does not recycle the bitmaps.
     */
    @Override
    public void clearBitmapData() {
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap = null;
        }
        if (mEffectPicBitmap != null) {
            mEffectPicBitmap = null;
        }

        mCurPictureData = null;
        mPreviewData = null;
    }

    /**
     * Hides the effect picker, has the model discard, frees data and recycles bitmaps, then posts
     * a cancel-marked hide event tagged with the host activity's simple name, the tag the bus
     * handlers here compare.
     */
    @Override
    public void discard() {

        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));

        mPicturePreviewModel.discard();
        mCurPictureData = null;
        mPreviewData = null;
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap.recycle();
            mOrgPicBitmap = null;
        }
        if (mEffectPicBitmap != null) {
            mEffectPicBitmap.recycle();
            mEffectPicBitmap = null;
        }
        HidePicturePreviewEvent event = new HidePicturePreviewEvent();
        event.setFromTag(getActivity().getClass().getSimpleName());
        event.eventFromCancel = true;
        PGEventBus.getInstance().post(event);
    }


    public static final String ARGUMENTS_NAME_FROM_ACTIVITY = "arguments_name_from_activity";
    private String mFromActivityTag;
    /**
     * A no-argument Handler binds to the looper of the thread constructing the fragment; the save
     * callbacks post their bus events through it.
     */
    private Handler mHandler = new Handler();

    private IPictureSaveCallback mSaveCallback = new IPictureSaveCallback() {

        @Override
        public void onPictureSaved(final PictureInfo info, final boolean result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnPictureSavedEvent event = new OnPictureSavedEvent(info, result);
                    PGEventBus.getInstance().post(event);
                }
            });
        }

        @Override
        public void onThumbNailSaved(final Bitmap bitmap) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null thumbnail produces no UpdateThumbImageEvent.
                    if (bitmap != null) {
                        UpdateThumbImageEvent event = new UpdateThumbImageEvent(bitmap);
                        PGEventBus.getInstance().post(event);
                    }
                }
            });
        }
    };

    /**
     * 预览界面显示时拦截蓝牙事件.
     */
    public boolean onBluetoothEvent(int event) {
        // Returns true to consume the event only while the preview is visible. For event 2, camera
        // modes 0, 4 and 6 let the view decide; every other mode consumes it with no action.
        if (mPicturePreviewView != null) {
            boolean result = mPicturePreviewView.getVisibility() == View.VISIBLE;
            if (result) {
                if (event == 2) {
                    int cameraModeIndex = mCurPictureInfo.getCameraModeIndex();
                    if (cameraModeIndex == 0 || cameraModeIndex == 6 ||
                            cameraModeIndex == 4) {

                        result = mPicturePreviewView.onBluetoothEvent(event);

                    } else {
                        result = true;
                    }
                } else {
                    result = mPicturePreviewView.onBluetoothEvent(event);
                }
            }
            return result;
        }
        return false;
    }

    public boolean handleHardKeyEvent(int keyCode) {
        // Nothing is consumed while the fragment is pausing.
        if (mIsPausing) {
            return false;
        }

        // Menu is swallowed while the preview is shown; with no view it falls through and ends up
        // returning false.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mPicturePreviewView != null) {
                return mPicturePreviewView.isShown();
            }
        }
        CameraBusinessSettingModel cameraBusinessSettingModel = CameraBusinessSettingModel.instance();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPicturePreviewView != null && mPicturePreviewView.isShown()) {
                GLogger.i(TAG, "Click back key to saveFreePuzzlePic picture = " +
                        cameraBusinessSettingModel.getBackSavePicture()
                        + " previewView is shown = " + mPicturePreviewView.isShown());
                // While the progress layer shows, Back only shows a 1.5 s toast, so a render in
                // progress is not discarded; either way the key is consumed.
                if (mPicturePreviewView.isProgressLayerShowing()) {
                    RotateTextToast rotateTextToast = new RotateTextToast(getActivity(),
                            R.string.tip_wait_progress, Toast.LENGTH_SHORT);
                    rotateTextToast.show(1500);
                } else {
                    discard();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mPicturePreviewView != null && mPicturePreviewView.isShown()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The timeout, close and hide handlers all reset reuse and, when a preview was requested, hide
     * the view and clear its image.
     */
    public void onEvent(TakePictureOverTimeEvent event) {
        GLogger.i(TAG, "TakePictureOverTimeEvent");
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.setVisibility(View.INVISIBLE);
            mPicturePreviewView.clearPreviewImage();
        }
    }

    public void onEvent(CloseCameraEvent event) {
        GLogger.i(TAG, "CloseCameraEvent");
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.setVisibility(View.INVISIBLE);
            mPicturePreviewView.clearPreviewImage();
            GLogger.i(TAG, "HidePicturePreview");
        }
    }

    public void onEvent(HidePicturePreviewEvent event) {
        mNeedReuseData = false;
        if (mPicturePreviewView != null && mNeedShowPreview) {
            mPicturePreviewView.setVisibility(View.INVISIBLE);
            mPicturePreviewView.clearPreviewImage();
            GLogger.i(TAG, "HidePicturePreview");
        }
    }

    /**
     * Linear search of the filter types for mUseEffectType's key; nothing happens when either is
     * missing.
     */
    public void onEvent(EffectProductChangeEvent event) {
        List<EffectType> effectTypes = EffectModel.getInstance().getEffectTypes(Effect.Type.Filter);
        if (effectTypes == null || mUseEffectType == null) {
            return;
        }
        String key = mUseEffectType.getKey();
        if (key == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < effectTypes.size(); ++i) {
            if (key.equals(effectTypes.get(i).getKey())) {
                found = true;
                break;
            }
        }
        // 当前使用的特效类型已不存在时隐藏子特效选择
        if (!found) {
            mPicturePreviewView.hideSubPreviewImage2();
        }
    }

    /**
     * Handled only when the event's from-tag equals the host activity's simple name and its tag
     * equals this class's simple name.
     */
    public void onEvent(OnEffectSelectEvent event) {

        if (!event.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore from:" + event.getFromTag());
            return;
        }

        if (!event.getTag().equals(this.getClass().getSimpleName())) {
            return;
        }

        mPicturePreviewView.showProgressLayer();
        String albumAlias = event.getEffect();
        GLogger.i(TAG, "get parent alias:" + albumAlias);
        EffectModel effectModel = EffectModel.getInstance();
        List<Effect> effectList = effectModel.getEffectsByTypeKey(albumAlias);
        mNeedShowPreview = true;
        int selectedIndex = 0;
        // Picks the preferred sub-effect of the chosen album, e.g. a preference matching the third
        // entry gives index 2; no preference or no match gives index 0. The list must not be
        // empty.
        String prefStr = CameraBusinessSettingModel.instance().getPreferredEffect(albumAlias);
        if (prefStr != null) {
            for (int i = 0; i < effectList.size(); ++i) {
                if (prefStr.equals(effectList.get(i).getKey())) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        Effect effect = effectList.get(selectedIndex);

        mCurPictureInfo.setEffectAlias(effect.getKey());
        mCurPictureInfo.setEffect(effect);
        mCurPictureInfo.setEffectAppendix(EffectFactory.getEffectAppend(effect.getKey(), null));
        // A selection from the picker is always rendered on the GPU, which keeps the slider
        // eligible in hideSeekBar.
        mCurPictureInfo.setMakeGPU(true);
        showSeekBar(false, false);

        // Renders from the scaled bytes when present, else from the full JPEG; the callback shows
        // the result.
        if (mPreviewData != null) {
            mPicturePreviewModel.makePreviewNew(mPreviewData, mCurPictureInfo,
                    mMakePreviewCallback, mNeedReuseData, false);
        } else {
            mPicturePreviewModel.makePreview(mCurPictureData, mCurPictureInfo, mMakePreviewCallback, mNeedReuseData, false);
        }
        mNeedReuseData = true;


        Effect subEffect0 = effectList.get(0);
        GLogger.i(TAG, "get sub effect alias list:" + subEffect0.getKey());

        EffectType effectType = effectModel.getEffectTypeByEffectKey(effect.getKey());

        // The sub-effect strip appears only when the album holds more than one effect.
        if (effectList.size() > 1) {

            mUseEffectType = effectType;

            mPicturePreviewView.setSubPreviewImage2(effectType, effect.getKey());
            mPicturePreviewView.showSubPreviewImage2();
        } else {
            mPicturePreviewView.hideSubPreviewImage2();
        }

    }

    /**
     * Converts the stored strength to an opacity (default 100), hands a copy of the picture info
     * with the full data to the model, drops the data, records statistics and posts the hide
     * event.
     */
    @Override
    public void save(Bitmap fxBitmap, Bitmap originalBitMap) {
        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));

        GLogger.i(TAG, "start saveFreePuzzlePic preview picture");

        Float currentProgress = null;
        if (mCurPictureInfo == null) {

        } else if (mCurPictureInfo.getEffect() == null) {
            currentProgress = mEffectMap.get(mInitEffectKey);
        } else {
            currentProgress = mEffectMap.get(mCurPictureInfo.getEffect().getKey());
        }

        // Copying keeps the opacity out of the working PictureInfo, which further effect changes
        // still use.
        PictureInfo pictureInfo = mCurPictureInfo.makeCopy();

        if (currentProgress == null) {
            pictureInfo.setEffectOpacity(100);
        } else {
            pictureInfo.setEffectOpacity(Math.round(currentProgress));
        }
        mPicturePreviewModel.save(getActivity(), pictureInfo,
                mCurPictureData, originalBitMap,
                mSaveCallback);
        GLogger.i(TAG, "clear the picture data");
        // The model has received the byte array, so the fragment no longer keeps it.
        mCurPictureData = null;//清空picture data
        mPreviewData = null;
        if (isFromCameraActivity) {
            UmengStatistics.Effect.effectChildSaveWithPicturePreview(mCurPictureInfo.getEffectAlias());
        } else {
            UmengStatistics.Effect.effectSavePhotoEdit(mCurPictureInfo.getEffectAlias());
        }

        HidePicturePreviewEvent event = new HidePicturePreviewEvent();

        event.setFromTag(getActivity().getClass().getSimpleName());
        PGEventBus.getInstance().post(event);
    }

    @Override
    public void share(Bitmap fxBitmap, Bitmap originalBitmap) {
        // Created once and reused, so the share list keeps its state between calls.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog();
        }
        mShareDialog.show(fxBitmap, originalBitmap);

        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));
    }

    /**
     * Sets the new sub-effect on the working info, hides the slider with a fade until the render
     * callback decides to show it, renders, and posts an EffectChangeEvent tagged with TAG.
     */
    @Override
    public void changeSubEffect(String effectKey) {


        mCurPictureInfo.setEffectAlias(effectKey);
        Effect effect = EffectModel.getInstance().getEffectByKey(effectKey);
        mCurPictureInfo.setEffect(effect);
        mCurPictureInfo.setEffectAppendix(EffectFactory.getEffectAppend(effectKey, null));

        showSeekBar(false, true);

        if (mPreviewData != null) {
            mPicturePreviewModel.makePreviewNew(mPreviewData, mCurPictureInfo,
                    mMakePreviewCallback, mNeedReuseData, false);
        } else {
            mPicturePreviewModel.makePreview(mCurPictureData, mCurPictureInfo, mMakePreviewCallback, mNeedReuseData, false);
        }

        mNeedReuseData = true;

        BaseEvent event = new EffectChangeEvent(null, effectKey);
        event.setFromTag(TAG);
        PGEventBus.getInstance().post(event);
    }

    private ShareDialog mShareDialog;

    /**
     * Opens the editor on this picture, the face editor for selfies (mode 6), at the slider's
     * opacity.
     */
    @Override
    public void onEditBtnClick() {
        Float progress = mEffectMap.get(mCurPictureInfo.getEffect() == null ? mInitEffectKey : mCurPictureInfo.getEffect().getKey());
        // Rounds the stored strength, e.g. 62.6 gives 63; no stored value means 100.
        int opacity = progress == null ? 100 : Math.round(progress);
        if (mCurPictureInfo.getCameraModeIndex() == 6) {
            PGEditFaceController.startEditFaceFromPreview(getActivity(), mCurPictureData, mPreviewData, mCurPictureInfo, mCurPictureInfo.getEffectAlias(), opacity);
        } else {
            PGEditCamera360PreviewController.startEditFromPreview(getActivity(), mCurPictureData, mPreviewData, mEffectPicBitmap, mCurPictureInfo, mCurPictureInfo.getEffectAlias(), opacity);
        }
    }

    @Override
    public boolean needShowOriginalPhoto() {
        return true;
    }

    public void showPicturePreviewFragment(ShowPicturePreviewEvent showPicturePreviewEvent) {
        // While pausing the event is only stored; onResume replays it.
        if (mIsPausing) {
            mIsNeedShowModeView = true;
            mShowPicturePreviewEvent = showPicturePreviewEvent;
            return;
        }
        // Events from other host activities are ignored by comparing simple class names.
        if (!showPicturePreviewEvent.getFromTag().equals(getActivity().getClass().getSimpleName())) {
            GLogger.i(TAG, "Not my event, ignore! From:" + showPicturePreviewEvent.getFromTag());
            return;
        }

        GLogger.i(TAG, "receive the event of ShowPicturePreviewEvent");

        // Fresh strength map and full-strength slider for each new picture.
        mEffectMap = new HashMap<String, Float>();
        mSeekBar.setValue(100f);
        mNeedShowPreview = showPicturePreviewEvent.needShowPreview();
        mCurPictureData = showPicturePreviewEvent.getPictureData();

        // Resolves the incoming alias through the effect catalogue; the alias must resolve, or
        // getKey throws.
        mInitEffectKey = EffectModel.getInstance().getEffectByKey(
                showPicturePreviewEvent.getPictureInfo().getEffectAlias()).getKey();

        // Works on a copy so later effect changes do not mutate the event's PictureInfo.
        mCurPictureInfo = showPicturePreviewEvent.getPictureInfo().makeCopy();


        if (mNeedShowPreview) {
            showSeekBar(false, false);

            int mode = mCurPictureInfo.getCameraModeIndex();
            // Editing is offered only for modes 0 and 6 and never for the two listed aliases.
            boolean important = "C360_BigHead_Enhance".equals(mCurPictureInfo.getEffectAlias()) ||
                    "C360_Ghost_Normal".equals(mCurPictureInfo.getEffectAlias());
            boolean showEdit = !important && (mode == 0 || mode == 6);

            if (mode == 6) {
                mPicturePreviewView.setEditBtnText(R.string.edit_btn_text_selfie);
            } else {
                mPicturePreviewView.setEditBtnText(R.string.pg_sdk_edit);
            }

            boolean canShare = canShare();
            mPicturePreviewView.canShare(canShare);

            mPicturePreviewView.ensurePreviewImage();
            mPicturePreviewView.showEditBtn(showEdit);
            mShowProgressNumberParent.setVisibility(View.INVISIBLE);

            mPicturePreviewView.setVisibility(View.VISIBLE);
            mPicturePreviewView.showProgressLayerNoBg();
            // Rendering starts only when there is JPEG data or an original file path.
            if (mCurPictureData != null || !TextUtils.isEmpty(mCurPictureInfo.getOrgPath())) {
                UmengStatistics.Camera.cameraTakePicPreview();
                int modeIndex = mCurPictureInfo.getCameraModeIndex();

                // Modes 1 and 5 render directly from the full data, mode 5 passing true as the
                // isSony flag; other modes go through ScaleBitmapAsyTask first.
                if (modeIndex == 1 || modeIndex == 5) {

                    boolean isSony = modeIndex == 5;
                    mPicturePreviewModel.makePreview(mCurPictureData, mCurPictureInfo, mMakePreviewCallback,
                            mNeedReuseData, isSony);
                    mNeedReuseData = true;

                } else {
                    new ScaleBitmapAsyTask().execute(showPicturePreviewEvent.canChangeEffect());
                }
            }

            if (mCurPictureInfo.renderAsEffect()) {
                String currentAlias = mCurPictureInfo.getEffectAlias();
                EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(currentAlias);
                List<Effect> effects = EffectModel.getInstance().getEffects(effectType);

                // The strip is hidden when the effect type has at most one effect or is the listed
                // tilt-shift type.
                if (effects == null || effects.size() <= 1 || effectType.getKey().equals("C360_TiltShift_Other")) {
                    mPicturePreviewView.hideSubPreviewImage2();
                } else {
                    Effect effect = mCurPictureInfo.getEffect();
                    // Falls back to the alias when the info carries no Effect object.
                    String key = effect != null ? effect.getKey() : currentAlias;
                    mUseEffectType = effectType;
                    mPicturePreviewView.setSubPreviewImage2(effectType, key);
                    mPicturePreviewView.showSubPreviewImage2();
                }

            } else {
                mPicturePreviewView.hideSubPreviewImage2();
            }

            showPicturePreviewEvent.canChangeEffect();

            ShareManager.reqNationForBeeTalk(getActivity());

        } else {
            // Without a preview the model renders and saves in one step, then the view is hidden
            // at once.
            mPicturePreviewModel.makePreviewAndSave(mCurPictureData, mCurPictureInfo, mSaveCallback);

            mCurPictureData = null;
            HidePicturePreviewEvent event = new HidePicturePreviewEvent();

            event.setFromTag(getActivity().getClass().getSimpleName());
            PGEventBus.getInstance().post(event);
        }
    }


    /**
     * Decides which bitmaps may be shared and holds them only through weak references, so the
     * dialog does not keep them alive; a collected bitmap makes a click cancel.
     */
    private class ShareDialog implements ShareListView.ShareClickListener {
        private static final int SHARE_ORG_PIC = 0;
        private static final int SHARE_EFFECT_PIC = 1;
        private static final int SHARE_MAY_BE_BOTH = 2;
        private ShareListView mShareListView;
        private int mShareWhichPic;
        private boolean mIsShareCanceled = false;
        private WeakReference<Bitmap> mEffectBmpRef;
        private WeakReference<Bitmap> mOrgBmpRef;

        public void cancel() {
            if (mShareListView != null && mShareListView.isShowing()) {
                mShareListView.cancel();
                mShareListView = null;
            }
        }

        /**
         * Does nothing when both bitmaps are null; both present means the choice is made by slider
         * opacity at click time.
         */
        public void show(Bitmap orgBitmap, Bitmap effectBitmap) {
            if (orgBitmap != null || effectBitmap != null) {
                if (orgBitmap != null && effectBitmap != null) {
                    mShareWhichPic = SHARE_MAY_BE_BOTH;
                } else {
                    if (orgBitmap != null) {
                        mShareWhichPic = SHARE_ORG_PIC;
                    } else {
                        mShareWhichPic = SHARE_EFFECT_PIC;
                    }
                }

                mEffectBmpRef = new WeakReference<Bitmap>(effectBitmap);
                mOrgBmpRef = new WeakReference<Bitmap>(orgBitmap);

                if (mShareListView == null) {
                    createDialogAndShow();
                } else {
                    if (!mShareListView.isShowing()) {
                        // If re-showing the existing list throws, a new list is built and shown.
                        try {
                            mShareListView.show();
                        } catch (Exception e) {
                            createDialogAndShow();
                        }
                    }
                }
            }
        }

        /**
         * Single-bitmap shares go out as they are. With both, opacity 100 shares the effect
         * bitmap, 0 shares the original, and any other value, e.g. 45, renders a new blend from
         * the full data behind a cancellable progress dialog.
         */
        @Override
        public void onShareItemClick(final int id) {
            if (mCurPictureInfo == null) {
                cancel();
                return;
            }

            Bitmap orgBitmap = mOrgBmpRef.get();
            Bitmap effectBitmap = mEffectBmpRef.get();
            if (mShareWhichPic == SHARE_ORG_PIC) {
                if (orgBitmap == null) {
                    cancel();
                    return;
                }

                mPicturePreviewModel.share(getActivity(), orgBitmap, mCurPictureInfo, id);
                return;
            } else if (mShareWhichPic == SHARE_EFFECT_PIC) {
                if (effectBitmap == null) {
                    cancel();
                    return;
                }
                mPicturePreviewModel.share(getActivity(), effectBitmap, mCurPictureInfo, id);
                return;
            } else {
                PictureInfo tmpPictureInfo = mCurPictureInfo.makeCopy();

                Float currentProgress = null;
                if (mCurPictureInfo.getEffect() == null) {
                    currentProgress = mEffectMap.get(mInitEffectKey);
                } else {
                    currentProgress = mEffectMap.get(mCurPictureInfo.getEffect().getKey());
                }

                int opacity;
                if (currentProgress == null) {
                    opacity = 100;
                } else {
                    opacity = Math.round(currentProgress);
                }

                tmpPictureInfo.setEffectOpacity(opacity);
                if (opacity == 100) {
                    mPicturePreviewModel.share(getActivity(), effectBitmap, tmpPictureInfo, id);
                    return;
                } else if (opacity == 0) {
                    mPicturePreviewModel.share(getActivity(), orgBitmap, tmpPictureInfo, id);
                    return;
                } else {
                    mIsShareCanceled = false;
                    // Cancelling the progress dialog only sets a flag; the render still finishes,
                    // but its result is not shared.
                    OnCancelListener cancelListener = new OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mIsShareCanceled = true;
                        }
                    };
                    final BSProgressDialog progressDialog = BSDialogUtils.showProgressDialog(
                            getActivity(), R.string.newshare_bind_getwebsites, true, cancelListener,
                            ((BaseActivity) getActivity()).getOrientation());

                    PreCallback callback = new PreCallback() {

                        @Override
                        public void previewMaked(final PictureInfo pictrueInfo, final Bitmap previewBmp,
                                                 final Bitmap oriBmp) {

                            final FragmentActivity activity = getActivity();
                            if (!mIsShareCanceled) {
                                if (mHandler != null && activity != null) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The share call is posted through mHandler rather than run
                                    // inside the model callback.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPicturePreviewModel
                                                    .share((Activity) activity, previewBmp, pictrueInfo, id);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    // Rendered from mCurPictureData without reuse, so the full JPEG must still be
                    // held; save clears it.
                    mPicturePreviewModel.makePreview(mCurPictureData, tmpPictureInfo,
                            callback, false, false);
                }
            }

            // Reached only on the intermediate-opacity path, since every other branch returns
            // early.
            cancel();

        }

        private void createDialogAndShow() {
            mShareListView = new ShareListView(getActivity());
            mShareListView.setOnClickListener(this);
            mShareListView.initShowItems(false);
            mShareListView.show();
        }
    }

    /**
     * Delegates to the view; the view may not exist yet, as onResume can run first.
     */
    public void updateViewForSony() {
        if (mPicturePreviewView != null) {
            mPicturePreviewView.updateViewForSony();
        }
    }

}
