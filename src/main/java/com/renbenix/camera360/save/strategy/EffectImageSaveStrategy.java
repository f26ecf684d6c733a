/*
 * Saves a picture from camera JPEG bytes together with its effect. The effect preview becomes the
 * share image and the source of the thumbnail, and then both previews are freed. The JPEG is
 * written into the sandbox photo_org slot with PG exif. When a picture frame applies, it is first
 * composited by the native GPhoto library and turned to landscape. If a setting asks for it, that
 * original is also copied to the system gallery. Last, a sandbox record is inserted, picInfo is
 * pointed at the sandbox original, and PhotoProcesser is asked for the effect. Failure before the
 * original is written reports false; later failures are only logged.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.photoedit.PGGPUUtils;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import mineRio.Android.GPhoto.GPhotoJNI;

public class EffectImageSaveStrategy implements IImageSaveStrategy {
    private static final String TAG = EffectImageSaveStrategy.class.getSimpleName();
    /**
     * Optional listener; save calls onThumbNailSaved when a thumbnail is written and always ends
     * with onPictureSaved when set.
     */
    private IPictureSaveCallback mSaveCallback;
    private Bitmap mOrgPrevBitmap;
    private Bitmap mEffectPrevBitmap;

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }

    /**
     * Both bitmaps are held until save, which recycles them and clears the fields.
     */
    @Override
    public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap) {
        mOrgPrevBitmap = orgPrevBitmap;
        mEffectPrevBitmap = effectPrevBitmap;
    }

    @Override
    public boolean save(byte[] data, PictureInfo picInfo) {
        // The taken time is the shared key for all sandbox paths of this picture.
        long createAt = picInfo.getTakenTime();

        String sharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, createAt);
        File shareFile = new File(sharePath);
        File shareFileParent = shareFile.getParentFile();

        // The share folder is checked first, so failure is reported before any file is written.
        if (!FileUtils.checkFolder(shareFileParent)) {
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }

        if (mEffectPrevBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sharePath, mEffectPrevBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }

        //生成缩略图
        int thumbDimen = UIContants.getAbsoluteWidth() / 4;

        Bitmap thumbBitmap = null;
        // The null check means that with no effect preview there is no thumbnail and no
        // onThumbNailSaved call, but the save goes on.
        if (mEffectPrevBitmap != null) {
            thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap, thumbDimen, 0);
        }

        String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, createAt);
        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
            if (mSaveCallback != null) {
                mSaveCallback.onThumbNailSaved(thumbBitmap);
            }
        }
        // Recycling comes after thumbnail creation, because the thumbnail is scaled from the
        // effect preview.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }
        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }
        String orgPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, createAt);
        // The flag separates an IOException that comes before the original is on disk (save fails)
        // from one in the later gallery copy (only logged).
        boolean orgSaved = false;
        try {

            // Exif already set on picInfo is kept; it is read from data only when missing.
            if (picInfo.getExifData() == null) {
                picInfo.setExifData(Exif.getExifData(data));
            }
            int type = picInfo.getPicFrame();
            int rotation = picInfo.getRotation();
            // 竖拍的框图 需要纠正
            if (picInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && picInfo.isFromCamera360()) {
                // This changes only the local rotation passed to the frame lookup and the native
                // call; picInfo's own rotation is left as it is.
                rotation = 0;
            }

            // A null name means no frame applies; the JPEG is then written with PG exif at
            // picInfo's rotation and no native step.
            String frameName = PGGPUUtils.getCPUPicFrame(type, rotation, picInfo.getPicSize());
            if (frameName == null) {
                byte[] pgExifData = Exif.getDefaultPGExifData(picInfo, picInfo.getRotation());
                FileUtils.saveFile(Exif.exifToJpegData(data, pgExifData), orgPath);

            } else {
                // In the framed path, raw data goes to orgPath.tmp, the native call writes the
                // composited image to orgPath.exif, and exif is then merged into the final
                // orgPath.
                GPhotoJNI gPhotoJNI = new GPhotoJNI();
                // 保存原图 用于效果图计算
                FileUtils.saveFile(data, orgPath + ".tmp");
                // The frame name is appended straight after the fixed prefix with no separator.
                String params = "effect=normal" + frameName;
                gPhotoJNI.SetDateBitmap(null, 1);
                gPhotoJNI.MakeEffectImageEX(orgPath + ".tmp", orgPath + ".exif", params,
                        null, 0, rotation);
                // Whether the .exif output exists decides if native compositing succeeded.
                if (new File(orgPath + ".exif").exists()) {
                    // 矫正到横拍
                    picInfo.setRotation(0);
                    // 合成新的exif信息
                    byte[] pgExifData = Exif.getDefaultPGExifData(picInfo, picInfo.getRotation());
                    Exif.exifToJpegFile(orgPath + ".exif", orgPath, pgExifData);
                    new File(orgPath + ".exif").delete();
                } else {
                    // This fallback writes the uncomposited data with exif at picInfo's unchanged
                    // rotation.
                    FileUtils.saveFile(Exif.exifToJpegData(data, Exif.getDefaultPGExifData(picInfo, picInfo.getRotation())), orgPath);
                }
                // The temporary input is removed after either branch, but not when an IOException
                // skips this line.
                new File(orgPath + ".tmp").delete();
            }
            orgSaved = true;
            // This runs only after orgPath is written. An IOException above skips this copy and
            // the DB insert below; one in this copy is only logged.
            boolean isSaveOrgToSd = CameraBusinessSettingModel.instance().getSaveOrgPicState();
            if (isSaveOrgToSd) {
                // The gallery path is derived from the effect path, so it depends on picInfo
                // having one.
                String sysOrgPath = PhotoProcesserUtils.getSystemOrgPhoto(picInfo.getEffectPath());
                FileUtils.copySingleFile(orgPath, sysOrgPath);
                File sysOrgFile = new File(sysOrgPath);
                // The gallery entry uses the taken time plus one millisecond, so it is registered
                // one millisecond after the taken time.
                Storage.addImage(PgCameraApplication.getAppContext().getContentResolver(),
                        sysOrgPath, (picInfo.getTakenTime() + 1), picInfo.getLocation(), picInfo.getRotation(), sysOrgFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!orgSaved) {
                if (mSaveCallback != null) {
                    mSaveCallback.onPictureSaved(picInfo, false);
                }
                return false;
            }
        }

        // The item is built before setOrgPath, so it holds picInfo's state as it is here,
        // including a rotation reset to 0.
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(picInfo);
        SandBoxModel.insertIntoSandBoxDB(PgCameraApplication.getAppContext(), item);
        picInfo.setOrgPath(orgPath);
        // The effect is requested after the record is inserted; its result is not checked before
        // success is reported.
        PhotoProcesser.getInstance().makeEffectPicture(picInfo);
        //编辑保存成功
        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(picInfo, true);
        }
        return true;
    }
}
