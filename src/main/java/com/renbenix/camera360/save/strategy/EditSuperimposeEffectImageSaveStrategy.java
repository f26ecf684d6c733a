/*
 * Saves an edit as a new effect layered over an existing original. It writes the share image and
 * thumbnail from the effect preview and then frees both previews, as the replace strategy does. It
 * then copies the file at picInfo's current original path into the sandbox photo_org slot and
 * inserts a new sandbox record rather than updating one. Last, it asks PhotoProcesser for the
 * effect. The raw data bytes are not used, and setPreviewData must be called before save for the
 * preview files to exist.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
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
import java.io.IOException;

/**
 * 叠加效果图(保存原图，同时保存效果图到沙盒)
 */
public class EditSuperimposeEffectImageSaveStrategy implements IImageSaveStrategy {
    private static final String TAG = EditSuperimposeEffectImageSaveStrategy.class.getSimpleName();
    /**
     * Optional listener for thumbnail and final result events.
     */
    private IPictureSaveCallback mSaveCallback;
    private Bitmap mOrgPrevBitmap; // 用于存储预览图
    private Bitmap mEffectPrevBitmap; // 用于存储预览图

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }

    /**
     * The references are kept until save recycles them and sets both fields to null.
     */
    @Override
    public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap) {
        mOrgPrevBitmap = orgPrevBitmap;
        mEffectPrevBitmap = effectPrevBitmap;
    }

    @Override
    public boolean save(byte[] data, PictureInfo picInfo) {
        // The taken time keys the share, thumb and photo_org sandbox paths, so they all belong to
        // one picture.
        long createAt = picInfo.getTakenTime();

        String sharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, createAt);

        File shareFile = new File(sharePath);
        File shareFileParent = shareFile.getParentFile();

        // The share folder is checked first, so failure is reported before anything is written.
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
        // The thumbnail side is a quarter of the screen width, so 1080 gives 270.
        Bitmap thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap, thumbDimen, 0);

        String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, createAt);
        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
            if (mSaveCallback != null) {
                mSaveCallback.onThumbNailSaved(thumbBitmap);
            }
        }
        // The previews are recycled only after the thumbnail is made, because it is scaled from
        // the effect preview.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }
        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }
        String orgPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, createAt);
        try {
            // The source is picInfo's existing original path; picInfo is not pointed at the
            // sandbox copy here.
            FileUtils.copySingleFile(picInfo.getOrgPath(), orgPath);
        } catch (IOException e) {
            // A copy failure is only logged; the save continues and is still reported as
            // successful.
            e.printStackTrace();
        }

        // The item is built from picInfo while it still holds the source original path.
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(picInfo);
        SandBoxModel.insertIntoSandBoxDB(PgCameraApplication.getAppContext(), item);
        // The effect is requested without checking its result before success is reported.
        PhotoProcesser.getInstance().makeEffectPicture(picInfo);
        //编辑保存成功
        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(picInfo, true);
        }
        return true;
    }
}
