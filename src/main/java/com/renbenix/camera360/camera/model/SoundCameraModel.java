/*
 * Runs the sound-photo mode. It records from the microphone through the RecMicToMp3 singleton
 * while the mode is active and attaches PCM audio to each picture. initMode and resumeModel start
 * recording at a sample rate chosen by GAdapter flags, and recordSuccess keeps them from starting
 * twice. pauseModel and destroyMode stop recording, and pauseModel also clears the flag so the
 * next resume starts again. A failed start is logged and shows an error dialog, and the camera
 * preview is hidden in this mode.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.util.Log;

import com.renbenix.android.exception.InitializeException;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class SoundCameraModel extends ModeCameraModel {

    private static final String TAG=SoundCameraModel.class.getSimpleName();
    /**
     * Set only after startRecording returns without an InitializeException.
     */
    private boolean recordSuccess=false;
    private static int SAMPLE_RATE=22050;
    /**
     * Passed to getPcmAudioData when a picture is built.
     */
    private static final int RECORD_TIME=5;
    private BSAlertDialog micErrorDialog=null;
    /**
     * Used by showErrorDialog to build the dialog; destroyMode clears it.
     */
    private Context mContext;

    public SoundCameraModel(PGCameraBase cameraApiController, Context context) {
        super(cameraApiController);
        mContext=context;
    }


    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }

    @Override
    public void destroyMode() {
        Log.d(TAG,"destroyMode");
        mContext=null;
        RecMicToMp3.getInstance().stopRecording();
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_sound);
    }

    @Override
    public int getCameraModeIndex() {
        return 7;
    }

    /**
     * 显示错误对话框
     */
    private void showErrorDialog() {
        // A dialog with no title is shown when micErrorDialog is null or not currently showing.
        if (micErrorDialog==null||!micErrorDialog.isShowing()) {
            BSDialogUtils.showDialogNoTitle(mContext,R.string.mic_start_failed,R.string.yes,-999,null,null);
        }
    }

    @Override
    public void initMode() {
        Log.d(TAG,"initMode");
        // Sound mode always uses the C360_None effect, whatever effect was chosen before.
        setSubEffect("C360_None");
        try {
            if (recordSuccess) {
                return;
            }
            // The flags are checked in order and the first true one wins: 8000, then 44100, then
            // 11025, otherwise 22050.
            if (GAdapter.RECORD_USE_8000) {
                RecMicToMp3.getInstance().initSampleRate(8000);
            } else if (GAdapter.RECORD_USE_44100) {
                RecMicToMp3.getInstance().initSampleRate(44100);
            } else if (GAdapter.RECORD_USE_11025) {
                RecMicToMp3.getInstance().initSampleRate(11025);
            } else {
                RecMicToMp3.getInstance().initSampleRate(22050);
            }
            RecMicToMp3.getInstance().startRecording();
            recordSuccess=true;
        } catch (InitializeException e) {
            GLogger.e(TAG,e);
            // Leaving the flag false lets a later resumeModel try to start recording again.
            recordSuccess=false;

            showErrorDialog();

        }

    }


    @Override
    public PictureInfo makePictureInfo(byte[] pData,SizeInfo pSizeInfo,int pOrientation) {
        PictureInfo pictureInfo;
        CameraBusinessSettingModel settingModel=CameraBusinessSettingModel.instance();

        pictureInfo=new PictureInfo();
        pictureInfo.setCameraModeIndex(getCameraModeIndex());
        pictureInfo.setTakenTime(System.currentTimeMillis());
        pictureInfo.setPictureType(PictureInfo.PIC_TYPE_SOUND);
        pictureInfo.setPicSize(pSizeInfo);
        pictureInfo.setRotation(pOrientation);
        pictureInfo.setPreviewLength(UIContants.getPreviewLength());
        pictureInfo.setMakeGPU(true);
        pictureInfo.setEffectAlias(getSubEffect());
        // The location is attached only when GPS is on in settings and a non-null fix exists; the
        // coordinates are also logged.
        if (settingModel.getGpsState()) {
            PGLocation mPGLocation;
            mPGLocation=PGLocationManager.getInstance().getLocation();
            if (mPGLocation!=null) {
                GLogger.i(TAG,"location = "+mPGLocation.getAddress()+" /"+mPGLocation.getLatitude()+"/"+mPGLocation.getLongitude());
                pictureInfo.setLocation(mPGLocation);
            }
        }

        //gen the voice data
        pictureInfo.setSoundData(RecMicToMp3.getInstance().getPcmAudioData(RECORD_TIME));

        return pictureInfo;
    }

    @Override
    public boolean needShowPreview() {
        return false;
    }

    @Override
    public void pauseModel() {
        super.pauseModel();
        RecMicToMp3.getInstance().stopRecording();
        // Cleared so that the next resumeModel starts a new recording.
        recordSuccess=false;
    }

    @Override
    public void resumeModel() {
        super.resumeModel();
        // Skipped while the recorder already reports recording; inside, recordSuccess blocks a
        // second start.
        if (!RecMicToMp3.getInstance().isRecording()) {
            try {
                if (recordSuccess) {
                    return;
                }
                if (GAdapter.RECORD_USE_8000) {
                    RecMicToMp3.getInstance().initSampleRate(8000);
                } else if (GAdapter.RECORD_USE_44100) {
                    RecMicToMp3.getInstance().initSampleRate(44100);
                } else if (GAdapter.RECORD_USE_11025) {
                    RecMicToMp3.getInstance().initSampleRate(11025);
                } else {
                    RecMicToMp3.getInstance().initSampleRate(22050);
                }
                RecMicToMp3.getInstance().startRecording();
                recordSuccess=true;
            } catch (InitializeException e) {
                GLogger.e(TAG,e);
                recordSuccess=false;
                showErrorDialog();
            }
        }
    }


}
