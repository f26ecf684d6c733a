/*
 * Runs the self-shoot mode. On entry it remembers the current camera id, loads the self-shoot
 * effect from settings and moves to the front camera. On exit it restores that id and saves the
 * effect back. When the fill-in light setting is on and the camera faces front, taking a picture
 * is deferred through a Handler, and pauseModel cancels any shot still pending. needShowPreview
 * hides the preview for just one combination of real-time rendering, effect and auto-save
 * settings.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.adapter.FillInColorAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

/**
 * 自拍类
 */
public class SkinCameraModel extends ModeCameraModel {

    private static final String TAG=SkinCameraModel.class.getSimpleName();

    private static final long FILLIN_DELAY_MILLIS=300;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this model.
     */
    private Handler mFillInDelayHandler=new Handler();

    private Runnable mFillInDelayRunnable;

    /**
     * Saved by initMode and written back by destroyMode.
     */
    private int lastCameraId=0;


    public SkinCameraModel(PGCameraBase cameraApiController) {
        super(cameraApiController);

    }



    private void choseFrontCamera() {
        // Does nothing when the front camera is already active. With an open device it switches
        // live and only logs failures. Without one it asks CameraManager for the other id and
        // stores it, skipping a -1 result.
        if (!isFrontCamera()
                && CameraManager.instance().getCameraCount() >= 1) {
            if (getCameraBase().getCameraDevice() != null) {
                GLogger.d(TAG,"change camera to FACING_FRONT");
                try {
                    getCameraBase().switchCamera(PgCameraApplication.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                int front= CameraManager.instance().switchCamera(getCameraBase().getCurCameraId());
                if(front!=-1){
                    CameraSettingModel.instance().setCameraId(front,PgCameraApplication.getAppContext());
                }
            }
        }
    }


    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }

    @Override
    public void destroyMode() {
        //由于自动切换了相机,destroy中需要还原
        CameraSettingModel.instance().setCameraId(lastCameraId, PgCameraApplication.getAppContext());
        Log.d(TAG,"destroyMode");
        saveSubEffect(getSubEffect());
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_self_shoot);
    }

    @Override
    public int getCameraModeIndex() {
        return 6;
    }


    @Override
    public void initMode() {
        Log.d(TAG,"initMode");
        // Has to be read before choseFrontCamera changes the stored camera id.
        lastCameraId=CameraSettingModel.instance().getCameraId();
        setSubEffect(CameraBusinessSettingModel.instance().getEffectOfSelfShoot());
        choseFrontCamera();
    }

    @Override
    public boolean needShowPreview() {
        // Returns false only when real-time rendering is on, the selected effect exists and has a
        // pre-command, and self-shoot auto-save is on. An unknown effect key counts as having no
        // pre-command.
        if (CameraBusinessSettingModel.instance().isRenderRealEnable()) {
            String subEffect=getSubEffect();
            Effect effect=EffectModel.getInstance().getEffectByKey(subEffect);
            boolean havePrecmd=false;
            if (effect != null) {
                havePrecmd=effect.havePreCmd();
            }
            boolean mIsAutoSave=CameraBusinessSettingModel.instance().getSelifAutoSaveState();
            if (havePrecmd&&mIsAutoSave) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void pauseModel() {

        // Removes a shot still waiting for the fill-in delay so that it cannot fire after the
        // pause.
        if (mFillInDelayRunnable!=null) {
            mFillInDelayHandler.removeCallbacks(mFillInDelayRunnable);
        }
        super.pauseModel();
    }

    @Override
    public void saveSubEffect(String pSubEffect) {
        CameraBusinessSettingModel.instance().setEffectToSelfShoot(pSubEffect);
    }

    @Override
    public void takePicture(final ICameraModel.TakePictureCallBack takePictureCallBack,
                            final CameraModel.TakePictureFailCallBack failCallBack) {

        // Fill-in counts as enabled for any saved index other than POSITION_DISABLE.
        boolean isFillInEnabled=CameraBusinessSettingModel.instance().getFillInLightIndex()!=FillInColorAdapter.POSITION_DISABLE;

        // front camera: delay the shot so the fill-in light can take effect
        if (isFillInEnabled&&getCameraBase().getCameraFacing()== Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Kept in a field so pauseModel can remove it. After FILLIN_DELAY_MILLIS (300 ms) it
            // calls the parent takePicture with the same callbacks.
            mFillInDelayRunnable=new Runnable() {
                @Override
                public void run() {
                    SkinCameraModel.super.takePicture(takePictureCallBack, failCallBack);
                }
            };
            mFillInDelayHandler.postDelayed(mFillInDelayRunnable,FILLIN_DELAY_MILLIS);

            return;
        }
        super.takePicture(takePictureCallBack, failCallBack);
    }
}
