/*
 * Base for camera modes. It holds the shared PGCameraBase and the currently selected effect key,
 * and turns that key into render settings, capture requests and per-photo PictureInfo records.
 * setSubEffect pushes the key to the live preview model when one is in use. takePicture delegates
 * capture to the base, with a flag that decides whether the capture is rendered. makePictureInfo
 * snapshots effect, rotation, size, watermark and location settings for a taken photo and reports
 * effect usage to statistics. The lifecycle hooks only log here and are for subclasses to
 * override. setCameraMirror flips captured bytes through temporary files using a native effect
 * command.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.OnModeChangeEvent;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileTool;

import java.io.FileNotFoundException;

import us.renbenix.androidsdk.PGRendererMethod;

import mineRio.Android.GPhoto.GPhotoJNI;

/**
 * 相机各个模式model的基类
 */
public abstract class ModeCameraModel implements IModeCameraModel, Camera.ShutterCallback{
    private static final String TAG = ModeCameraModel.class.getSimpleName();

    protected PGCameraBase mBase;

    /**
     * Mirror effect commands in the same format that setCameraMirror builds inline.
     */
    protected static final String MIRROR_X = "effect=mirror,1,0";
    protected static final String MIRROR_Y = "effect=mirror,0,1";
    protected static final String MIRROR_X_Y = "effect=mirror,1,1";

    public static final int VIBRATE_TIME = 35;
    public static final int VIBRATE_REPEAT = -1;

    /**
     * Starts as "C360_None" and is replaced by each setSubEffect call; getSubEffect,
     * needShowPreview and makePictureInfo all read it.
     */
    private String mCurrentEffect = "C360_None";
    private EffectAppend effectAppend;

    @Override
    public void onShutter() {
    }

    public ModeCameraModel(PGCameraBase base) {
        mBase = base;
        // Every mode construction posts a mode-change event carrying an empty string on the shared
        // event bus.
        PGEventBus.getInstance().post(new OnModeChangeEvent(""));
    }

    /**
     * 模式切换时，初始化Mode
     */
    public void initMode() {
        Log.d(TAG, "initMode");
    }

    /**
     * 相机Pause时调用
     */
    public void pauseModel() {
        Log.d(TAG, "pauseModel");
    }

    /**
     * 相机resume时调用
     */
    public void resumeModel() {
        Log.d(TAG, "resumeModel");
    }


    /**
     * 在renderConfig设置之前的resume
     */
    public void preResumeModel() {
        Log.d(TAG, "preResumeModel");
    }

    /**
     * 模式销毁时，执行
     */
    public void destroyMode() {
        Log.d(TAG, "destroyMode");
    }


    /**
     * 该相机模式是否反应预览。若不反应屏幕预览，那么在预览时就不会出现预览图像，
     * 预览图像模式图标等其他UI仍然会出现
     *
     * @return
     */
    public boolean needShowPreview() {
        // Preview is hidden only when real-time rendering is on, the current effect exists and has
        // a pre-command, and auto-save is on. For example, rendering on, an effect with a
        // pre-command and auto-save off still gives true.
        boolean ret = true;
        if (CameraBusinessSettingModel.instance().isRenderRealEnable()) {
            String subEffet = getSubEffect();
            Effect effect = EffectModel.getInstance().getEffectByKey(subEffet);
            // An effect key that is not found counts as having no pre-command.
            boolean needPrecmd = effect == null ? false : effect.havePreCmd();


            boolean auto = CameraBusinessSettingModel.instance().getPicAutoSaveState();
            if (needPrecmd && auto) {
                ret = false;
            }
        }
        return ret;
    }


    /**
     * 获取相机模式的描述
     *
     * @return
     */
    public abstract String getCameraDescribe(Context ctx);

    public PGCameraBase getCameraBase() {
        return mBase;
    }

    /**
     * 设置相机模式的二级menu
     *
     * @param subEffect
     */
    public void setSubEffect(String subEffect) {
        mCurrentEffect = subEffect;
        // Only a live preview model can apply effects; with any other preview model the key is
        // stored but not rendered. The render type is set to RENDER_NORMAL before the effect is
        // applied.
        if (mBase.getPreviewModel() instanceof AbsLivePreviewModel) {
            ((AbsLivePreviewModel) mBase.getPreviewModel()).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
            ((AbsLivePreviewModel) mBase.getPreviewModel()).setEffect(mCurrentEffect);
        }
    }

    /**
     * 获取相机模式的二级menu
     *
     * @return
     */
    public String getSubEffect() {
        return mCurrentEffect;
    }


    /**
     * 获取几号模式，0为PhotoCameraModel,默认值
     *
     * @return modeIndex
     */
    public int getCameraModeIndex() {
        // Subclasses override this to report their own mode index.
        return 0;
    }

    public void takePicture(
            ICameraModel.TakePictureCallBack callback,
            CameraModel.TakePictureFailCallBack failCallBack) {

        // The fail callback is stored on the base before capture so that a failed capture can
        // report back through it.
        mBase.setTakePictureFailCallBack(failCallBack);
        boolean needRender = false;

        // Rendering of the captured picture is requested only when rendering is enabled, the
        // device adapter flag is set, and this mode is not an EasyCameraModel.
        if (CameraBusinessSettingModel.instance().isRenderEnable()
                && GAdapter.IS_RENDER_ZOOM_INCURRECT) {
            if (!(this instanceof EasyCameraModel)) {
                needRender = true;
            }
        }

        // Passes this mode as the shutter callback; the two null arguments are passed through as
        // they are.
        mBase.takePicture(this, null, null, callback, needRender);

    }

    /**
     * 拍照后，照片使用此PicInfo中的参数制作预览
     *
     * @param data
     * @param size
     * @return
     */
    public PictureInfo makePictureInfo(byte[] data, SizeInfo size, int degree) {

        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();

        PictureInfo info = new PictureInfo();
        // The picture type is always 0 here.
        int type = 0;


        info.setPictureType(type);
        String effectAlias = getSubEffect();
        info.setCameraModeIndex(getCameraModeIndex());
        info.setEffectAlias(effectAlias);
        // The appendix is derived from the effect key alone, with null as the second argument.
        info.setEffectAppendix(EffectFactory.getEffectAppend(effectAlias, null));
        info.setMakeGPU(true);
        info.setRotation(degree);
        info.setPicSize(size);
        // Reads the orientation stored in the image's EXIF data, which is kept separately from the
        // degree passed in.
        int exifDegree = Exif.getOrientation(data);
        info.setExifRotation(exifDegree);
        int previewLength = UIContants.getPreviewLength();
        info.setPreviewLength(previewLength);
        info.setTakenTime(System.currentTimeMillis());
        info.setAddTimeWaterMark(model.getTimeWaterMarkState());
        // A location is attached only when GPS is enabled in settings and a location is available;
        // otherwise the info has no location.
        if (model.getGpsState()) {
            PGLocation location = PGLocationManager.getInstance().getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() + "/" +
                        location.getLongitude());
                info.setLocation(location);
            }
        }
        // Statistics are reported only when both data and size are present; the info is returned
        // either way.
        if (data != null && size != null) {
            if (model.isRenderRealEnable()) {
                UmengStatistics.Effect.effectUsedWithRender(effectAlias);
                String mode = CameraBusinessSettingModel.instance().getCameraMode();
                // For this one mode key, the effect's type key is reported; every other mode
                // reports the effect key itself.
                if (!"c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
                    UmengStatistics.Camera.cameraEffectUseClass(effectAlias, mode);
                } else {
                    EffectType type1 = EffectModel.getInstance().getEffectTypeByEffectKey(effectAlias);
                    UmengStatistics.Camera.cameraEffectUseClass(type1.getKey(), mode);
                }
            } else {
                // Without real-time rendering, nothing is reported when the effect has no type;
                // otherwise the same mode rule as above picks which key is reported.
                EffectType type1 = EffectModel.getInstance().getEffectTypeByEffectKey(effectAlias);
                if (type1 != null) {
                    UmengStatistics.Effect.effectUsedNoRender(type1.getKey());
                    String mode = CameraBusinessSettingModel.instance().getCameraMode();
                    if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
                        UmengStatistics.Camera.cameraEffectUseClass(type1.getKey(), mode);
                    } else {
                        UmengStatistics.Camera.cameraEffectUseClass(effectAlias, mode);
                    }
                }
            }

        }
        return info;
    }


    /**
     * 保存当前二级menu选择
     *
     * @param effectKey
     */
    public void saveSubEffect(String effectKey) {
        // Persists the key as the effect for effect mode; mCurrentEffect is not changed.
        CameraBusinessSettingModel.instance().setEffectForEffectMode(effectKey);
    }

    /**
     * 设置滤镜
     *
     * @param effectAppend
     */
    public void setEffectAppend(EffectAppend effectAppend) {
        this.effectAppend = effectAppend;
    }

    public EffectAppend getEffectAppend() {
        return effectAppend;
    }


    public boolean isFrontCamera() {
        return getCameraBase().isFrontCamera();
    }

    /**
     * 有前置摄像头并且是前置的时候就设置成前置特殊处理了
     *
     * @param data 拍照的返回数据
     * @return
     */
    public byte[] setCameraMirror(byte[] data, final int rotation) {
        // Writes the data to a temp file, runs the native mirror effect from that file into a
        // second temp file, and returns the second file's bytes.
        GPhotoJNI jni = new GPhotoJNI();
        try {
            FileTool.write(data, FileTool.TEMP_DATA_FRONT_PIC);
            String pic = FileTool.TEMP_DATA_FRONT_PIC;
            String picMirror = FileTool.TEMP_DATA_FRONT_PIC_MIRROR;
            jni.SetDateBitmap(null, 1);
            String cmd = "effect=mirror,0,1";
            // Rotation picks the flag order: 90 or 270 gives "effect=mirror,1,0", and any other
            // value, including 0 and 180, keeps "effect=mirror,0,1".
            if (rotation == 90 || rotation == 270) {
                cmd = "effect=mirror,1,0";
            }
            jni.MakeEffectImageEX(pic, picMirror, cmd, null, 0, 0);
            return FileTool.getByteFromPath(picMirror);
        } catch (FileNotFoundException e) {
            GLogger.e(TAG, "Make picture data mirror error.");

        }
        return data;
    }

    /**
     * Default that a subclass may override: effects can be replaced after capture, and the next
     * method reports that no preview callback is needed.
     */
    public boolean canReplaceEffectAfterTaken() {
        return true;
    }

    public boolean needEnablePreviewCallback() {
        return false;
    }
}
