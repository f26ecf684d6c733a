/*
 * Runs a camera preview so the user can correct either the live preview orientation or the saved
 * photo orientation. It stores the chosen correction in CameraBusinessSettingModel and then closes
 * the activity. In picture mode, a PhotoAdjustDialog starts a timed shot counting 3, and the
 * picture bytes are handed back to that dialog. In preview mode, a PreviewAdjustDialog sends trial
 * angles through adjustPreview. The render setting chooses either a GL live preview model, which
 * takes integer codes from transRenderDegreeToMirror, or a plain preview model rotated with
 * setDisplayOrientation. onCameraOpen builds the preview model that preStartPreview,
 * onPreviewFrame and enablePreviewCallback later use.
 */
package com.renbenix.camera360.adjustOrientation;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.AbsLivePreviewModel;
import com.renbenix.camera360.camera.model.LivePreviewModel;
import com.renbenix.camera360.camera.model.LivePreviewModelAfterHoneycomb;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.camera.view.TimerCameraView;
import com.renbenix.camera360.lib.camera.activity.CameraFragment;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.lib.camera.model.PreviewModel;
import com.renbenix.camera360.ui.dialog.PhotoAdjustDialog;
import com.renbenix.camera360.ui.dialog.PreviewAdjustDialog;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGRendererMethod;

import mineRio.Android.Camera360.R;

public class AdjustOrientationFragment extends CameraFragment implements AdjustPreviewListener, AdjustPictureListener, Camera.ShutterCallback, ICameraModel.TakePictureCallBack, CameraModel.TakePictureFailCallBack {
    private static final String TAG = AdjustOrientationFragment.class.getSimpleName();
    /**
     * The field is static, so the last saved photo correction, reduced modulo 360, outlives this
     * fragment instance and is shared by any other instance in the process.
     */
    protected static int redressJpegDegree = 0;
    private AdjustPreviewView mPreviewView;
    private IPreviewModel mPreviewModel;
    private PreviewAdjustDialog mPreviewAdjustDialog;
    private PhotoAdjustDialog mPhotoAdjustDialog;
    private TimerCameraView mTimerCameraView;
    private String mType;

    /**
     * A single buffer is allocated in enablePreviewCallback, handed back after every frame, and
     * dropped in disablePreviewCallback.
     */
    private byte[] mPreviewBuffer; //用于回调的缓冲区
    /**
     * The flag is true from adjustPreview until finishAdjustPreview or onResume. While it is set,
     * preStartPreview does not overwrite the trial angle with the saved one.
     */
    private boolean mStartAdjustPreviewOri = false; //调整预览方向时，临时的方向
    /**
     * onTimerFinished checks this flag, so a countdown that ends after onPause takes no picture.
     */
    private boolean mPauseing = false; //是否已暂停

    // ---------------------------------拍照相关的系统回调方法---------------------------------
    @Override
    public void onPictureTaken(byte[] data, byte[] postviewData, Camera camera, SizeInfo sizeInfo, int takeNumber) {
        GLogger.i(TAG, "onPictureTaken");
        // This expects mPhotoAdjustDialog to have been created in onResume. It also tells the
        // dialog whether the front camera took the picture.
        mPhotoAdjustDialog.startDirectionAdjust(data, getCameraModel().isFrontCamera());
    }

    @Override
    public void onPictureTakenFail(int errorType) {

    }
    @Override
    public void onShutter() {
    }

    //------------------------------------预览相关的回调方法----------------------------
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (getCameraModel().getCameraState() != CameraManager.CameraState.IDLE) return; // 非预览状态不回调
        mPreviewModel.onPreviewFrame(data, camera);
        // Hands the single shared buffer back so it can carry the next frame.
        getCameraModel().addCallbackBuffer(mPreviewBuffer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLogger.i(TAG,"onCreate savedInstanceState = "+getActivity().getIntent());
        super.onCreate(savedInstanceState);
        mType = getArguments().getString(AdjustOrientationActivity.BUNDLE_KEY_ADJUST_TYPE);
        // getInt would give 0 if the key were missing, but the activity only adds this fragment
        // with a non-negative id.
        int cid = getArguments().getInt(AdjustOrientationActivity.BUNDLE_KEY_ADJUST_CAMERA_ID);
        // Stores the id in the shared CameraSettingModel singleton, which onCameraOpen later reads
        // again for the preview size.
        CameraSettingModel.instance().setCameraId(cid, getActivity());
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        GLogger.i(TAG,"onCreateView savedInstanceState = "+getActivity().getIntent());
        View  view = inflater.inflate(R.layout.adjust_camera_fragment, null);
        mPreviewView = (AdjustPreviewView) view.findViewById(R.id.adjust_preview);
        mTimerCameraView =  ((TimerCameraView) view.findViewById(R.id.timer_view));
        return view;
    }

    @Override
    protected boolean needEnablePreviewCallback() {
        //render需要预览回调
        return CameraBusinessSettingModel.instance().isRenderEnable();
    }

    @Override
    public void onReleaseCamera() {
        super.onReleaseCamera();
        // Both surfaces are hidden on release. onCameraOpen later passes both views to
        // setSurfaceVisibility once the new preview model is set up.
        mPreviewView.getSurfaceView().setVisibility(View.INVISIBLE);
        mPreviewView.getRenderSurfaceView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy mCameraProxy) {
        super.onCameraOpen(cameraId, mCameraProxy);
        // This must come first, because the code below and the later preview callbacks all use the
        // model chosen here from the render setting.
        initPreviewModel();
        CameraSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_ALL);
        SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
        mPreviewView.setPreViewSize(sizeInfo);
        // 重设预览模式
        getCameraModel().setPreviewModel(mPreviewModel);
        mPreviewModel.init(mPreviewView.getSurfaceView(), mPreviewView.getRenderSurfaceView(), this);
        mPreviewModel.setSurfaceVisibility(mPreviewView.getSurfaceView(), mPreviewView.getRenderSurfaceView());
    }

    @Override
    protected CameraModel initCameraModel() {
        return new PGCameraBase();
    }

    @Override
    public void preStartPreview() {
        // This step is skipped while a trial angle from adjustPreview is showing, so a preview
        // restart keeps that angle. Saved render values are already codes from
        // transRenderDegreeToMirror, so they go to setMirror unconverted. The cast relies on
        // initPreviewModel having built a live model, which it does whenever rendering is enabled.
        if (!mStartAdjustPreviewOri) {
            boolean isFront = getCameraModel().isFrontCamera();
            CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
            if (CameraBusinessSettingModel.instance().isRenderEnable()) {
                int degree = isFront ? model.getRenderFrontPreviewAdjustDegree() : model.getRenderBackPreviewAdjustDegree();
                ((AbsLivePreviewModel) mPreviewModel).setMirror(degree);
            } else {
                int degree = isFront ? model.getFrontPreviewAdjustDegree() : model.getBackPreviewAdjustDegree();
                getCameraModel().setDisplayOrientation(degree);
            }
        }
        if (mPreviewModel != null) {
            mPreviewModel.preStartPreview();
        }
        // Uses the same render check as needEnablePreviewCallback. onStopPreview undoes this
        // through disablePreviewCallback.
        if (needEnablePreviewCallback()) {
            enablePreviewCallback();
        }
    }


    @Override
    public void onAdjustStart() {
        // The cast relies on initCameraModel, which always returns a PGCameraBase here.
        PGCameraBase mPGCameraBase = ((PGCameraBase) getCameraModel());
        mPGCameraBase.setTimeCount(3);
        // The user's timer limit is saved and temporarily set to 3. Both onTimerFinished and
        // onTimerStop put it back.
        final int currentSetTime = CameraBusinessSettingModel.instance().getTimerShotLimit();
        CameraBusinessSettingModel.instance().setTimerValueLimit(3);
        mTimerCameraView.show();
        mPGCameraBase.startTimerTake(new PGCameraBase.TimerCameraListener() {
            @Override
            public void onTimerDecrement(int leftTimer) {
                AdjustOrientationFragment.this.mTimerCameraView.doTimerDecrement();
            }

            @Override
            public void onTimerFinished() {
                GLogger.i(TAG, "onTimerFinished");
                CameraBusinessSettingModel.instance().setTimerValueLimit(currentSetTime);
                // After onPause, the limit is still restored above, but no picture is taken.
                // onResume then finds the timer view still visible and reopens the photo dialog.
                if (mPauseing) return;
                AdjustOrientationFragment.this.mTimerCameraView.hide();
                getCameraModel().setTakePictureFailCallBack(AdjustOrientationFragment.this);
                // This fragment serves as both the shutter callback and the picture callback.
                // renderAfterZoom is true only when rendering is on and GAdapter sets
                // IS_RENDER_ZOOM_INCURRECT.
                final boolean renderAfterZoom = CameraBusinessSettingModel.instance().
                        isRenderEnable() && GAdapter.IS_RENDER_ZOOM_INCURRECT;
                getCameraModel().takePicture(AdjustOrientationFragment.this, null, null,
                        AdjustOrientationFragment.this, renderAfterZoom);
            }

            @Override
            public void onTimerStart() {
                GLogger.i(TAG, "onTimerStart");
            }

            @Override
            public void onTimerStop() {
                CameraBusinessSettingModel.instance().setTimerValueLimit(currentSetTime);
            }
        });
    }

    @Override
    public void onAdjustCancel() {
        getActivity().finish();
    }

    @Override
    public void onAdjustFailed() {
        getActivity().finish();
    }

    @Override
    public void onAdjustFinish(int degree, boolean isMirror) { //保存设置
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();


        // For the back camera, the degree is saved as passed and back redress is turned on. For
        // the front camera, the degree is saved reduced modulo 360, along with the mirror flag.
        // For example, 450 on the front camera stores 90. redressJpegDegree gets the reduced value
        // in every branch.
        if (!getCameraModel().isFrontCamera()) {
            redressJpegDegree = degree % 360;
            model.setBackRedress(true);
            model.setBackRedressDegree(degree);
        } else {
            model.setFrontRedress(true);
            if (isMirror) {
                redressJpegDegree = degree % 360;
                model.setFrontRedressDegree(redressJpegDegree);
                model.setFrontRedressMirror(true);
            } else {
                redressJpegDegree = degree % 360;
                model.setFrontRedressDegree(redressJpegDegree);
                model.setFrontRedressMirror(false);
            }
        }
        GLogger.i(TAG, "onAdjustFinish = "+degree+"isMirror = "+isMirror
                +"redressJpegDegree = "+redressJpegDegree
                +"getCameraModel().isFrontCamera() = "+getCameraModel().isFrontCamera());
        // 提交所有修改
        model.commitAllChange();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        mPauseing = false;
        // The GL surface is resumed and paused in step with the fragment.
        mPreviewView.getRenderSurfaceView().onResume();
        super.onResume();
        // Any trial preview angle is dropped, so the saved angle applies on the next preview
        // start.
        mStartAdjustPreviewOri = false;
        if ("adjust_picture".equals(mType)) {
            // A visible timer view means onPause interrupted a countdown. The view is hidden and a
            // fresh photo dialog is shown, replacing the old reference. The null check below
            // covers the first resume.
            if (mTimerCameraView.getVisibility() == View.VISIBLE) {
                mTimerCameraView.hide();
                mPhotoAdjustDialog = new PhotoAdjustDialog(getActivity());
                mPhotoAdjustDialog.setOnAdjustListener(this);
                mPhotoAdjustDialog.show();
            }
            if (mPhotoAdjustDialog == null) {
                mPhotoAdjustDialog = new PhotoAdjustDialog(getActivity());
                mPhotoAdjustDialog.setOnAdjustListener(this);
                mPhotoAdjustDialog.show();
            }

        } else if ("adjust_preview".equals(mType)) {
            // The preview dialog is built only once; later resumes keep the existing one.
            if (mPreviewAdjustDialog != null) return;
            // The dialog starts from the saved angle for the current camera. That angle is
            // converted back from a render code when rendering is on.
            mPreviewAdjustDialog = new PreviewAdjustDialog(getActivity(), getInitPreviewDegree());
            mPreviewAdjustDialog.setListener(this);
            mPreviewAdjustDialog.show();
        }
    }

    @Override
    public void onPause() {
        mPauseing = true;
        PGCameraBase mPGCameraBase = ((PGCameraBase) getCameraModel());
        // Stops an unfinished countdown so that no picture is taken while the fragment is paused.
        if (mPGCameraBase.isTimerRunning()) {
            mPGCameraBase.stopTimerTake();
        }
        mPreviewView.getRenderSurfaceView().onPause();
        super.onPause();
    }

    @Override
    public void adjustPreview(int degree) {
        mStartAdjustPreviewOri = true;
        // Applies the trial angle without saving it. mStartAdjustPreviewOri keeps preStartPreview
        // from replacing it.
        setDisplayOrientation(degree);
    }

    @Override
    public void finishAdjustPreview(boolean adjust, int degree) {
        mStartAdjustPreviewOri = false;
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        // When adjust is false, nothing is stored, but commitAllChange still runs and the activity
        // still closes. With rendering on, the angle is saved as a code. For example, 180 on the
        // back camera stores 5, and getInitPreviewDegree turns it back into 180.
        if (adjust) { // 保存设置
            boolean isFront = getCameraModel().isFrontCamera();
            if (model.isRenderEnable()) {
                if (!isFront) {
                    model.setBackPreviewAdjust(true);
                    model.setRenderBackPreviewAdjustDegree(transRenderDegreeToMirror(degree));
                } else {
                    model.setFrontPreviewAdjust(true);
                    model.setRenderFrontPreviewAdjustDegree(transRenderDegreeToMirror(degree));
                }
            } else {
                if (!isFront) {
                    model.setBackPreviewAdjust(true);
                    model.setBackPreviewAdjustDegree(degree);
                } else {
                    model.setFrontPreviewAdjust(true);
                    model.setFrontPreviewAdjustDegree(degree);
                }
            }
        }
        // 提交所有修改
        model.commitAllChange();
        getActivity().finish();
    }



    private int getInitPreviewDegree() {
        // Render settings hold codes, so they pass through transMirrorToDegree to give the dialog
        // an angle.
        if (CameraBusinessSettingModel.instance().isRenderEnable()) {
            if (getCameraModel().isFrontCamera()) {
                return transMirrorToDegree(CameraBusinessSettingModel.instance().getRenderFrontPreviewAdjustDegree());
            } else {
                return transMirrorToDegree(CameraBusinessSettingModel.instance().getRenderBackPreviewAdjustDegree());
            }
        } else {
            if (getCameraModel().isFrontCamera()) {
                return CameraBusinessSettingModel.instance().getFrontPreviewAdjustDegree();
            } else {
                return CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree();
            }
        }
    }

    private void initPreviewModel() {
        if (CameraBusinessSettingModel.instance().isRenderEnable()) {
            // ApiHelper.AFTER_HONEYCOMB picks which live model class is used. Elsewhere, both
            // classes are handled as AbsLivePreviewModel.
            if (ApiHelper.AFTER_HONEYCOMB) {
                mPreviewModel = new LivePreviewModelAfterHoneycomb();
            } else {
                mPreviewModel = new LivePreviewModel();
            }
            ((AbsLivePreviewModel) mPreviewModel).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
        } else {
            mPreviewModel = new PreviewModel();
        }
    }

    private void enablePreviewCallback() {
        // The callback is set up only when the camera state is IDLE or PREVIEW_STOPPED.
        if (getCameraModel().getCameraState() == CameraManager.CameraState.IDLE ||
                getCameraModel().getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
            // Allows two bytes per pixel of the preview size; for example, 640x480 gives 614400
            // bytes. An existing buffer at least that large is reused.
            int bufferSize = 2 * (sizeInfo.getWidth() * sizeInfo.getHeight());
            if (mPreviewBuffer == null || mPreviewBuffer.length < bufferSize) { // 如果为空，或者长度不够则重新请求
                mPreviewBuffer = null;
                mPreviewBuffer = new byte[bufferSize];
            }
            // The live model gets the same buffer that is queued on the camera.
            if (CameraBusinessSettingModel.instance().isRenderEnable() && mPreviewModel instanceof AbsLivePreviewModel) { // 如果是RENDER
                ((AbsLivePreviewModel) mPreviewModel).setBuffer(mPreviewBuffer);
            }
            getCameraModel().addCallbackBuffer(mPreviewBuffer);
            getCameraModel().setPreviewCallbackWithBuffer(AdjustOrientationFragment.this);
        }
    }

    private void disablePreviewCallback() {
        if (mPreviewBuffer != null) {
            // Drops the buffer so the next enablePreviewCallback allocates a new one.
            mPreviewBuffer = null;
        }
        GLogger.i(TAG, "disablePreviewCallback");
        getCameraModel().setPreviewCallbackWithBuffer(null);
    }

    @Override
    public void onStopPreview() {
        if (needEnablePreviewCallback()) {
            disablePreviewCallback();
        }
    }

    private void setDisplayOrientation(int degree) {
        // With rendering on, the angle becomes a code for setMirror. Otherwise, before Ice Cream
        // Sandwich the preview is stopped around setDisplayOrientation and restarted if it is left
        // stopped, because older Android does not allow this call during preview.
        if (CameraBusinessSettingModel.instance().isRenderEnable()) {
            ((AbsLivePreviewModel) mPreviewModel).setMirror(transRenderDegreeToMirror(degree));
        } else {
            GLogger.i(TAG, "setDisplayOrientation " + "device : " + ApiHelper.AFTER_ICE_CREAM_SANDWICH
                    + degree + "/" + getCameraModel().getCameraState());
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                getCameraModel().setDisplayOrientation(degree);
            } else {
                if (getCameraModel().getCameraState() != CameraManager.CameraState.PREVIEW_STOPPED) {
                    getCameraModel().stopPreview();
                }
                getCameraModel().setDisplayOrientation(degree);
                if (getCameraModel().getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
                    getCameraModel().startPreview();
                }
            }
        }
    }

    // 渲染镜像类型转换为预览角度，与transRenderDegreeToMirror互逆
    private int transMirrorToDegree(int mirror) {
        // Front-camera codes are 2, 3, 6 and 7, and back-camera codes are 4, 5, 7 and 8. Any other
        // code yields 90. For example, back code 8 gives 270.
        int t;
        if (getCameraModel().isFrontCamera()) {
            switch (mirror) {
                case 2:
                    t = 180;
                    break;
                case 3:
                    t = 0;
                    break;
                case 6:
                    t = 90;
                    break;
                case 7:
                    t = 270;
                    break;
                default:
                    t = 90;
                    break;
            }
        } else {
            switch (mirror) {
                case 4:
                    t = 0;
                    break;
                case 5:
                    t = 180;
                    break;
                case 7:
                    t = 90;
                    break;
                case 8:
                    t = 270;
                    break;
                default:
                    t = 90;
                    break;
            }
        }
        return t;
    }

    private int transRenderDegreeToMirror(int degree) {
        // Starts from the 90-degree code for the current camera. Angles whose remainder is not 0,
        // 90, 180 or 270, including negative remainders such as -90, keep that default. For
        // example, front 270 gives 7 and back 0 gives 4.
        int mirror;
        boolean isFront = getCameraModel().isFrontCamera();
        if (getCameraModel().isFrontCamera()) {
            mirror = 6;
        } else {
            mirror = 7;
        }
        GLogger.i(TAG, "degree = " + degree);
        switch (degree % 360) {
            case 0:
                mirror = isFront ? 3 : 4;
                break;
            case 90:
                mirror = isFront ? 6 : 7;
                break;
            case 180:
                mirror = isFront ? 2 : 5;
                break;
            case 270:
                mirror = isFront ? 7 : 8;
                break;
        }
        return mirror;
    }
}
