/*
 * Saves a scene picture from its preview bitmap rather than from the captured bytes, which are
 * never read here. The preview is written to the sandbox share path and then copied, with default
 * exif, to the user's picture folder. A thumbnail is saved, a finished row goes into the sandbox
 * database, the copy is added to the media store and queued for cloud upload. setPreviewData must
 * supply the bitmap before each save, because save recycles it and clears the field.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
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
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

import org.renbenix.cloudshare.support.HelperConsole;

public class SceneImageSaveStrategy implements IImageSaveStrategy {
    /**
     * Preview to save; only the second argument of setPreviewData lands here, and save recycles
     * and nulls it, so each save needs a fresh call.
     */
    private Bitmap mSceneBitmap;

    private IPictureSaveCallback mSaveCallback;

    @Override
    public boolean save(byte[] bitmapData, PictureInfo pictureInfo) {
        long time = pictureInfo.getTakenTime();
        String sandBoxPictureShared = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, time);
        if (!FileUtils.checkFolder(new File(sandBoxPictureShared).getParentFile())) {
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }

        if (mSceneBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureShared, mSceneBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }

        // Gallery destination for this taken time under the user's chosen save folder; it is
        // filled from the sandbox share file, not from the captured bytes.
        String scenePath = SandBoxModel.getPictureSavePath(time, CameraBusinessSettingModel.instance().getPictureSavePath());

        // The gallery copy gets default exif. On IOException it falls back to a plain copy, and an
        // error there reports a failure to the callback and ends the save.
        try {
            Exif.exifToJpegFile(sandBoxPictureShared, scenePath, Exif.getDefaultPGExifData(pictureInfo, 0));
        } catch (IOException ie) {
            try {
                FileUtils.copySingleFile(sandBoxPictureShared, scenePath);
            } catch (IOException e) {
                if (mSaveCallback != null)
                    mSaveCallback.onPictureSaved(pictureInfo, false);

                return false;
            }
        }

        // Thumbnail width is a quarter of the absolute screen width, so a 1080 pixel wide screen
        // gives 270.
        int sliderWidth = UIContants.getAbsoluteWidth();
        int thumbWidth = sliderWidth / 4;

        Bitmap thumbBitmap = null;
        if (mSceneBitmap != null) {
            thumbBitmap = BitmapUtils.makeThumbnail(mSceneBitmap, thumbWidth, 0);
        }

        String sandBoxPictureThumb = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, time);
        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureThumb, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
            if (mSaveCallback != null)
                mSaveCallback.onThumbNailSaved(thumbBitmap);
        }

        // Recycling must come after makeThumbnail and the share write, since both read this
        // bitmap; nulling the field keeps a later save from touching the recycled one.
        if (mSceneBitmap != null) {
            mSceneBitmap.recycle();
            mSceneBitmap = null;
        }

        // The row is marked finished at once because the scene image needs no later effect pass.
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(pictureInfo);
        item.setProjectState("finished");
        SandBoxModel.insertIntoSandBoxDB(PgCameraApplication.getAppContext(), item);

        File file = new File(scenePath);
        // Registered with the date taken from the item, no location and rotation 0.
        Storage.addImage(PgCameraApplication.getAppContext().getContentResolver(), scenePath, item.getDateTaken(), null, 0, file);

        final String date = TimeUtils.getStringDate(pictureInfo.getTakenTime(), "yyyy-MM-dd");
        try {
            String photoTpye = "100";//特效照片
            if (pictureInfo.getSoundInfo() != null) {
                photoTpye = "104";//声音照片
            }
            // The upload record uses the gallery file's CRC32, the device model and the taken time
            // divided by 1000. A RemoteException is only printed, so the upload start and the
            // success callback still run.
            CloudShareService.CSS_addUploadData(scenePath, photoTpye, pictureInfo.getTakenTime() / 1000,
                    HelperConsole.getCRC32forFile(scenePath), Build.MODEL, "scene", date, PgCameraApplication.getAppContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        CloudServiceManager.startCloudUpload(PgCameraApplication.getAppContext());

        if (mSaveCallback != null)
            mSaveCallback.onPictureSaved(pictureInfo, true);

        return true;
    }

    @Override
    public void setPreviewData(Bitmap orginPreviewBitmap, Bitmap previewBitmap) {
        mSceneBitmap = previewBitmap;
    }

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }
}
