/*
 * Carries the settings for one captured or edited picture, such as times, rotation, quality,
 * picture type, effect and overlay, GPU choice, location, sound, Exif bytes, frame and size, from
 * callers to the preview maker in PreviewMakerQueueThread. Callers fill it through setters.
 * adjustPictureInfo then resolves the Effect from the alias, falls back to the C360_None effect,
 * and chooses GPU or CPU rendering from the commands the effect has. makeCopy gives a shallow copy
 * with its own Exif array, and renderAsEffect sorts picture types into the effect path and the
 * rest.
 */
package com.renbenix.camera360.photoedit;

import android.os.Parcel;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.location.data.PGLocation;

import java.util.List;

/**
 * 用作拍照输出参数
 */
public class PictureInfo implements Cloneable {
    /**
     * 原始图片的拍摄时间
     */
    private long orgTakenTime = 0;

    /**
     * 新拍摄的照片
     */
    private boolean fromCamera360 = false;

    /**
     * 拍摄时间(ms)
     */
    private long takenTime = 0;

    /**
     * 拍摄旋转(左右)
     */
    private int rotation = 0;
    /**
     * 拍摄质量
     */
    private int quality = 95;

    /**
     * 照片类型
     */
    private int mPictureType = PIC_TYPE_EFFECT;

    /**
     * 预览图大小
     */
    private int previewLength = 0;

    /**
     * 生成预览或保存的片的路径
     */
    private String effectPath = null;

    /**
     * Opaque string passed through getSceneParam and setSceneParam; this class never reads it
     * itself.
     */
    private String mSceneParam;

    private String orgPath = null;

    /**
     * 特效的别名
     */
    private String effectAlias = null;

    /**
     * 特效贴图信息
     */
    private EffectAppend effectAppendix = null;

    /**
     * 是否使用GPU处理
     */
    private boolean makeGPU = false;

    /**
     * 拍摄地点信息
     */
    private PGLocation mLocation;

    /**
     * 是否加时间水印。
     */
    private boolean isAddTimeWaterMark;

    /**
     * 拍摄音效
     */
    private String mSoundInfo;

    /**
     * 拍摄编辑的Exif参数
     */
    private byte[] exifData = null;

    /**
     * 可能变更过的Exif旋转参数
     */
    private int exifRotation = 0;

    /**
     * 音轨数据
     */
    private List<short[]> mSoundData;

    /**
     * 模式
     */
    private int cameraModeIndex;

    /**
     * 特效透明度
     */
    private int effectOpacity = 100;

    /**
     * Starts as an empty string rather than null, so getJsonEx returns non-null until
     * setJsonEx(null) is called.
     */
    private String mJsonEx = "";
    private int picFrame = 0; // 画框类型(0:无边框、1:16:9、2:4:3、3:3:2、4:1:1、5:圆形)

    /**
     * clone copies only the reference, so every copy made by makeCopy shares this one SizeInfo
     * object with its source.
     */
    private SizeInfo picSize = null; // 照片尺寸

    private int thumbnailLength = 0;

    /**
     * When this is null, adjustPictureInfo looks the effect up by effectAlias, so set either this
     * or the alias before queuing a preview.
     */
    private Effect mEffect;

    private String mScenePath;

    public static final int NOT_PREVIEW = -1;

    /**
     * Default type; it and the other codes listed in renderAsEffect take the effect render path.
     */
    public static final int PIC_TYPE_EFFECT = 0;

    public static final int PIC_TYPE_NO_EFFECT = 1;

    public static final int PIC_TYPE_SOUND = 2;

    /**
     * Among the non-effect types, this is the only one the GPU preview path renders, through the
     * scene method.
     */
    public static final int PIC_TYPE_SCENE = 3;

    public static final int PIC_TYPE_EASY_CAMERA = 4; //所见

    public static final int PIC_TYPE_VIDEO = 5;//视频

    public static final int PIC_TYPE_SONY_CAMERA = 6; //索尼相机

    // puzzle集合
    public static final int PIC_TYPE_PUZZLE = 101; // 拼图

    // puzzle 单张贴图集合
    public static final int PIC_TYPE_PUZZLE_SPLICE = 102;

    /**
     * 201 and 202 render as effects, while 203 does not, as renderAsEffect decides.
     */
    public static final int PIC_TYPE_SUPERIMPOSE_EFFECT = 201; // 叠加特效

    public static final int PIC_TYPE_RPLACE_EFFECT = 202; // 替换特效

    public static final int PIC_TYPE_EDIT = 203; // 编辑界面

    /**
     * Values stored in picFrame, in the same order as the note on that field.
     */
    public static final int PIC_FRAME_NONE = 0;

    public static final int PIC_FRAME_16X9 = 1;

    public static final int PIC_FRAME_4X3 = 2;

    public static final int PIC_FRAME_3X2 = 3;

    public static final int PIC_FRAME_1X1 = 4;

    public static final int PIC_FRAME_CRICLE = 5;

    /**
     * Values of the picture-edit compatibility setting read in adjustPictureInfo; only
     * COMP_MODE_CPU is compared there, and it forces CPU rendering when the effect has a CPU
     * command.
     */
    public static final int COMP_MODE_NONE = 0;

    public static final int COMP_MODE_GPU_SCALE = 1;

    public static final int COMP_MODE_CPU = 2;

    private PictureInfo(Parcel src) {
        super();
        readFromParcel(src);
    }

    public void readFromParcel(Parcel parcel) {
    }

    public PictureInfo() {
        super();
    }

    /**
     * 格式化参数
     */
    protected static PictureInfo adjustPictureInfo(PictureInfo pictureInfo) {
        // The effect is resolved in this order: the entity already set, then the one keyed by
        // effectAlias, then C360_None as a last resort.
        Effect effect = pictureInfo.getEffect();
        if (effect == null) {
            effect = EffectModel.getInstance().getEffectByKey(pictureInfo.getEffectAlias());
            if (effect != null) {
                pictureInfo.setEffect(effect);
            } else {
                // No effect matches the alias, so switch to C360_None, rewrite the alias to its
                // key and drop any overlay, which keeps effect, alias and appendix consistent.
                effect = EffectModel.getInstance().getEffectByKey("C360_None"); // 兜底逻辑
                pictureInfo.setEffect(effect);
                pictureInfo.setEffectAlias(effect.getKey());
                pictureInfo.setEffectAppendix(null);
            }
        }

        // Worked cases: with CPU and GPU commands and the setting at COMP_MODE_GPU_SCALE, makeGPU
        // keeps the caller's value; the same effect with COMP_MODE_CPU sets it false; a GPU-only
        // effect sets it true.
        final boolean supportGpu = effect.haveGPUCmd();
        final boolean supportCpu = effect.haveCpuCmd();

        if (supportCpu) {
            int compatibilityMode = CameraBusinessSettingModel.instance().getPicEditCompatibilityMode();
            if (!supportGpu || compatibilityMode == COMP_MODE_CPU) {
                pictureInfo.setMakeGPU(false);
            }
        }

        if (!supportCpu && supportGpu) {
            pictureInfo.setMakeGPU(true);
        }

        // An effect with neither command is replaced by C360_None; makeGPU keeps whatever value it
        // had before this step.
        if (!supportCpu && !supportGpu) {
            // effect no GPUCmd/CpuCmd
            effect = EffectModel.getInstance().getEffectByKey("C360_None");
            pictureInfo.setEffect(effect);
            pictureInfo.setEffectAlias(effect.getKey());
            pictureInfo.setEffectAppendix(null);
        }

        // Returns the same object that was passed in, changed in place.
        return pictureInfo;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field shallow copy, so the effect, location, sound list
        // and Exif array are shared with the source until makeCopy replaces the array.
        PictureInfo clone = (PictureInfo) super.clone();
        clone.picSize = picSize;

        clone.setLocation(getLocation());
        return clone;
    }

    public boolean getAddTimerWaterMark() {
        return this.isAddTimeWaterMark;
    }

    public int getCameraModeIndex() {
        return cameraModeIndex;
    }

    public Effect getEffect() {
        return mEffect;
    }

    public String getEffectAlias() {
        return effectAlias;
    }

    public EffectAppend getEffectAppendix() {
        return effectAppendix;
    }

    public int getEffectOpacity() {
        return effectOpacity;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public String getExif() {
        String exif = null;

        return exif;
    }

    public byte[] getExifData() {
        // Returns the stored array itself, so writes by the caller change this object's Exif data.
        return exifData;
    }

    public int getExifRotation() {
        return exifRotation;
    }

    public String getJsonEx() {
        return mJsonEx;
    }

    public PGLocation getLocation() {
        return mLocation;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public int getPicFrame() {
        return picFrame;
    }

    public SizeInfo getPicSize() {
        return picSize;
    }

    public int getPictureType() {
        return mPictureType;
    }

    public int getPreviewLength() {
        return previewLength;
    }

    public int getQuality() {
        return quality;
    }

    public int getRotation() {
        return rotation;
    }

    public String getSceneParam() {
        return mSceneParam;
    }

    public String getScenePath() {
        return mScenePath;
    }

    public List<short[]> getSoundData() {
        // Returns the stored list itself, so a caller that changes it also changes this object's
        // data.
        return mSoundData;
    }

    public String getSoundInfo() {
        return mSoundInfo;
    }

    /**
     * 原始图片的拍摄时间
     */
    public long getSrcTakenTime() {
        // Backed by orgTakenTime, not takenTime; both are 0 until set.
        return orgTakenTime;
    }

    /**
     * 拍摄的时间(ms)
     */
    public long getTakenTime() {
        return takenTime;
    }

    public int getThumbnailLength() {
        return thumbnailLength;
    }

    public boolean isFromCamera360() {
        return fromCamera360;
    }

    public boolean isMakeGPU() {
        return makeGPU;
    }

    public PictureInfo makeCopy() {
        PictureInfo clone = null;
        try {
            // If clone throws, the trace is printed and null is returned, so callers should handle
            // null.
            clone = (PictureInfo) clone();
            if (exifData != null) {
                // The copy gets its own Exif bytes so changes to one side do not show in the
                // other; the other reference fields stay shared.
                clone.exifData = exifData.clone();
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return clone;
    }

    public boolean renderAsEffect() {
        // True for the seven effect-like types EFFECT, SOUND, EASY_CAMERA, VIDEO, SONY_CAMERA,
        // SUPERIMPOSE_EFFECT and RPLACE_EFFECT; NO_EFFECT, SCENE, both puzzle types, EDIT and any
        // unknown code give false.
        if (mPictureType == PictureInfo.PIC_TYPE_EFFECT //
                || mPictureType == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT //
                || mPictureType == PictureInfo.PIC_TYPE_RPLACE_EFFECT //
                || mPictureType == PictureInfo.PIC_TYPE_SOUND //
                || mPictureType == PictureInfo.PIC_TYPE_EASY_CAMERA //
                || mPictureType == PictureInfo.PIC_TYPE_VIDEO
                || mPictureType == PictureInfo.PIC_TYPE_SONY_CAMERA) {
            return true;
        } else {
            return false;
        }
    }

    public void setAddTimeWaterMark(boolean addTimerWaterMark) {
        this.isAddTimeWaterMark = addTimerWaterMark;
    }

    public void setCameraModeIndex(int cameraModeIndex) {
        this.cameraModeIndex = cameraModeIndex;
    }

    public void setEffect(Effect mEffect) {
        this.mEffect = mEffect;
    }

    public void setEffectAlias(String effectAlias) {
        this.effectAlias = effectAlias;
    }

    public void setEffectAppendix(EffectAppend effectAppendix) {
        this.effectAppendix = effectAppendix;
    }

    public void setEffectOpacity(int effectOpacity) {
        this.effectOpacity = effectOpacity;
    }

    public void setEffectPath(String path) {
        this.effectPath = path;
    }

    public void setExifData(byte[] exifData) {
        // Stores the caller's array without copying; only makeCopy takes a private copy.
        this.exifData = exifData;
    }

    public void setExifRotation(int exifRotation) {
        this.exifRotation = exifRotation;
    }

    public void setFromCamera360(boolean flag) {
        this.fromCamera360 = flag;
    }

    public void setJsonEx(String json) {
        mJsonEx = json;
    }

    public void setLocation(PGLocation location) {
        mLocation = location;
    }

    public void setMakeGPU(boolean flag) {
        this.makeGPU = flag;
    }

    public void setOrgPath(String path) {
        this.orgPath = path;
    }

    public void setPicFrame(int picFrame) {
        this.picFrame = picFrame;
    }

    public void setPicSize(SizeInfo picSize) {
        this.picSize = picSize;
    }

    public void setPictureType(int type) {
        // Any int is stored, and a code not listed in renderAsEffect is handled as a non-effect
        // type.
        mPictureType = type;
    }

    public void setPreviewLength(int previewLength) {
        this.previewLength = previewLength;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSceneParam(String sceneParam) {
        this.mSceneParam = sceneParam;
    }

    public void setScenePath(String scenePath) {
        mScenePath = scenePath;
    }

    public void setSoundData(List<short[]> data) {
        mSoundData = data;
    }

    public void setSoundInfo(String soundInfo) {
        this.mSoundInfo = soundInfo;
    }

    /**
     * 原始图片的拍摄时间
     */
    public void setSrcTakenTime(long time) {
        this.orgTakenTime = time;
    }

    /**
     * 拍摄的时间(ms)
     */
    public void setTakenTime(long time) {
        this.takenTime = time;
    }

    public void setThumbnailLength(int thumbnailLength) {
        this.thumbnailLength = thumbnailLength;
    }

}
