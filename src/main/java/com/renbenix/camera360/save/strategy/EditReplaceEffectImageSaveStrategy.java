/*
 * Saves an edited picture by replacing its effect result inside the sandbox. The effect preview is
 * written as the share image, and a thumbnail is scaled from it and written too; then both preview
 * bitmaps are freed. Next, the existing sandbox record is updated through updateForReplaceEffect,
 * and picInfo is pointed at the sandbox original and handed to PhotoProcesser to render the
 * effect. setPreviewData must run before save, or no share or thumbnail file is written. The raw
 * data bytes are not read, and the optional callback gets onThumbNailSaved and then onPictureSaved
 * with the outcome.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;

/**
 * 覆盖效果图（直接保存在沙盒）
 */
public class EditReplaceEffectImageSaveStrategy implements IImageSaveStrategy {
    /**
     * Optional listener; save reports its outcome through it on every exit when it is set.
     */
    private IPictureSaveCallback mSaveCallback;
    private Bitmap mOrgPrevBitmap;
    private Bitmap mEffectPrevBitmap; // 用于存储缩略图

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }

    /**
     * The bitmaps are held until the next save, which recycles them and clears both fields, so
     * each save needs fresh preview data.
     */
    @Override
    public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap) {
        mOrgPrevBitmap = orgPrevBitmap;
        mEffectPrevBitmap = effectPrevBitmap;
    }

    @Override
    public boolean save(byte[] data, PictureInfo picInfo) {
        // The taken time is the key for every sandbox path used below (share, thumb, photo_org),
        // so all files of one picture share it.
        long createAt = picInfo.getTakenTime();

        String sharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, createAt);

        File shareFile = new File(sharePath);
        File shareFileParent = shareFile.getParentFile();

        // Failure here is reported before any file is written.
        if (!FileUtils.checkFolder(shareFileParent)) {
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }

        // With no effect preview, no share file is written and the save goes on.
        if (mEffectPrevBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sharePath, mEffectPrevBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }

        //生成缩略图
        int thumbDimen = UIContants.getAbsoluteWidth() / 4;
        // The side is a quarter of the screen width, so 1080 gives 270.
        Bitmap thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap, thumbDimen, 0);

        String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, createAt);
        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
            if (mSaveCallback != null) {
                mSaveCallback.onThumbNailSaved(thumbBitmap);
            }
        }
        // Recycling waits until the thumbnail has been made, because the thumbnail is scaled from
        // this bitmap.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }
        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }
        // The path is computed now, but it is set on picInfo only after the record update below
        // succeeds.
        String orgPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, createAt);
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(picInfo);
        try {
            // The item is built from picInfo before its original path is changed, so it carries
            // the values picInfo came in with.
            SandBoxModel.updateForReplaceEffect(item);
        } catch (Exception e) {
            e.printStackTrace();
            // onPictureSaved reports failure on this path, and the share and thumbnail files already
            // written stay.
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }

        // picInfo carries the sandbox original path when it is handed to PhotoProcesser.
        picInfo.setOrgPath(orgPath);
        // The result of makeEffectPicture is not checked, and success is reported right after the
        // call.
        PhotoProcesser.getInstance().makeEffectPicture(picInfo);

        //编辑保存成功
        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(picInfo, true);
        }
        return true;
    }
}
