/*
 * Saves a finished puzzle picture that already exists at picInfo's original path. The file is
 * copied to the effect path, and a thumbnail is made from the source file into the sandbox. The
 * copy is registered with the media store, and a sandbox record marked finished is inserted. The
 * listener is told about the thumbnail, the file is queued for cloud upload, and success is
 * reported. The data bytes and preview bitmaps are not used.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.cloud.service.CloudShareService;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

import org.renbenix.cloudshare.support.HelperConsole;

/**
 * 保存拼图效果图
 */
public class PuzzleTemplateImageSaveStrategy implements IImageSaveStrategy {
    /**
     * Optional listener; it gets onThumbNailSaved once per successful save and onPictureSaved on
     * every exit when set.
     */
    private IPictureSaveCallback mSaveCallback;

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }

    @Override
    public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap) {
    }

    @Override
    public boolean save(byte[] data, PictureInfo picInfo) {
        // The effect path is the copy target; when it is null the save fails before any file is
        // touched.
        String picPath = picInfo.getEffectPath();
        if (picPath == null) {
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }
        // The source file must already exist here; the copy below and the thumbnail both read from
        // it.
        String orgPath = picInfo.getOrgPath();

        try {
            // A copy error is logged and the save is reported as failed.
            FileUtils.copySingleFile(orgPath, picPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }
        //生成缩略图
        int maxWidthOrHeight = UIContants.getAbsoluteWidth() / 4;
        // Read from orgPath rather than the copy. The side is a quarter of the screen width,
        // so 1080 gives 270.
        Bitmap thumbBitmap = BitmapUtils.makeThumbnail(orgPath, maxWidthOrHeight, 0);
        long createAt = picInfo.getTakenTime();
        String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, createAt);

        File thumbFile = new File(thumbPath);
        File parent = thumbFile.getParentFile();
        // This check comes after the copy, so on failure the copied file at picPath stays while
        // false is reported.
        if (!FileUtils.checkFolder(parent)) {
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(picInfo, false);
            }
            return false;
        }

        // A null thumbnail only skips the thumbnail file; registration and the record still
        // happen.
        if (thumbBitmap != null) {
            if (!FileUtils.checkFolder(parent)) {
                if (mSaveCallback != null) {
                    mSaveCallback.onPictureSaved(picInfo, false);
                }
                return false;
            }
            SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }

        File file = new File(picPath);
        // The copy, not the source, is registered with the media store, using picInfo's taken
        // time, location and rotation.
        Storage.addImage(PgCameraApplication.getAppContext().getContentResolver(), picPath,
                picInfo.getTakenTime(), picInfo.getLocation(), picInfo.getRotation(), file);

        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(picInfo);
        // No effect step follows for this picture, so its record is stored as finished at once.
        item.setProjectState("finished");
        SandBoxModel.insertIntoSandBoxDB(PgCameraApplication.getAppContext(), item);

        if (mSaveCallback != null) {
            // This runs after the record is inserted and also when thumbBitmap is null, so
            // listeners can receive null.
            mSaveCallback.onThumbNailSaved(thumbBitmap);
        }
        // 服务器保存
        String time = TimeUtils.getStringDate(picInfo.getTakenTime(), "yyyy-MM-dd");
        // The upload type id defaults to "100" and becomes "104" when picInfo has sound info.
        String id = "100";
        try {
            if (picInfo.getSoundInfo() != null) {
                id = "104";
            }
            // The taken time goes from milliseconds to seconds by dividing by 1000, and the CRC32
            // is taken from the copied file; a RemoteException is only logged.
            CloudShareService.CSS_addUploadData(picPath, id, picInfo.getTakenTime() / 1000, HelperConsole.getCRC32forFile(picPath), Build.MODEL, "unknow", time, PgCameraApplication.getAppContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The upload service is started even if queueing failed.
        CloudServiceManager.startCloudUpload(PgCameraApplication.getAppContext());
        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(picInfo, true);
        }
        return true;
    }
}
