/*
 * Saves a picture whose captured bytes are already final. The effect preview is written to the
 * sandbox as share image and thumbnail, and both previews are then recycled. The raw bytes are
 * written to the sandbox original path, copied to the picture's effect path and added to the media
 * store. A sandbox database row is inserted only after those file steps succeed. setPreviewData
 * must run before each save, since save clears both bitmap fields.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SonyImageSaveStrategy implements IImageSaveStrategy {
    private static final String TAG = SonyImageSaveStrategy.class.getSimpleName();
    private Bitmap mOrgPrevBitmap;
    private Bitmap mEffectPrevBitmap;

    private IPictureSaveCallback mSaveCallback;

    /**
     * Builds the database row directly from the picture info, already in the finished state with
     * no retries, and the effect path as destination and the original path as source. The appendix
     * is stored as JSON only when present.
     */
    private PhotoProcesserItem createItemFromPictureInfo(PictureInfo pictureInfo) {
        PhotoProcesserItem item = new PhotoProcesserItem();
        item.setCameraModeIndex(pictureInfo.getCameraModeIndex());
        item.setPhotoType(pictureInfo.getPictureType());
        item.setTryCount(0);
        item.setProjectState("finished");
        item.setOrientation(pictureInfo.getRotation());
        item.setWidth(pictureInfo.getPicSize().getWidth());
        item.setHeight(pictureInfo.getPicSize().getHeight());
        item.setElapsedTime(pictureInfo.getTakenTime());
        item.setVersion(String.valueOf(Util.getVersionCode()));
        item.isTimeWatermark = pictureInfo.getAddTimerWaterMark();
        item.setLocation(pictureInfo.getLocation());
        item.setJSONExpand(pictureInfo.getJsonEx());
        item.setExif(pictureInfo.getSoundInfo());
        item.setDateTaken(pictureInfo.getTakenTime());
        item.setDestPath(pictureInfo.getEffectPath());
        item.setSourcePath(pictureInfo.getOrgPath());

        item.setEffectAlias(pictureInfo.getEffectAlias());

        EffectAppend effectAppendix = pictureInfo.getEffectAppendix();

        if (effectAppendix != null) {
            item.setEffectAppendix(effectAppendix.toJson());
        }

        // For a non-sound picture with the timer watermark on and no sound info in the exif slot,
        // the expand JSON from the picture info is replaced by one holding only time_water true.
        if (pictureInfo.getPictureType() != PictureInfo.PIC_TYPE_SOUND && pictureInfo.getAddTimerWaterMark() && item.getExif() == null) {
            try {
                JSONObject expandInfo = new JSONObject();
                expandInfo.put("time_water", true);

                item.setJSONExpand(expandInfo.toString());
            } catch (Exception e) {
                item.setExif(null);
            }
        }

        return item;
    }

    @Override
    public boolean save(byte[] bitmapData, PictureInfo pictureInfo) {

        // Logs the orientation read from the jpeg bytes next to the picture info's exif rotation,
        // so the two can be compared.
        GLogger.i(TAG, "xxxxxz=" + Exif.getOrientation(bitmapData) + ",exif ortation=" + pictureInfo.getExifRotation());
        long time = pictureInfo.getTakenTime();
        String sandBoxPictureShared = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.share, time);
        if (!FileUtils.checkFolder(new File(sandBoxPictureShared).getParentFile())) {
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }

        // With no effect preview the share image and thumbnail are both skipped, and the save
        // still goes on to the original.
        if (mEffectPrevBitmap != null)
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureShared,
                    mEffectPrevBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

        int sliderWidth = UIContants.getAbsoluteWidth();
        // A quarter of the absolute screen width, so 720 gives 180.
        int thumbWidth = sliderWidth / 4;
        Bitmap thumbBitmap = null;

        if (mEffectPrevBitmap != null)
            thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap,
                    thumbWidth, 0);

        String sandBoxPictureThumb = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.thumb, time);

        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureThumb, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

            if (mSaveCallback != null)
                mSaveCallback.onThumbNailSaved(thumbBitmap);
        }

        // Both previews are recycled here, after their last use above; the original preview is
        // never read in this class, only freed.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }

        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }

        String sandBoxPictureOrig = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.photo_org, time);

        // The original is written to the sandbox first and then copied. If either step throws,
        // gallery registration is skipped, the callback gets a failure and false is returned.
        try {
            // The captured bytes are written unchanged, with no exif rewrite, then copied from the
            // sandbox to the effect path.
            FileUtils.saveFile(bitmapData, sandBoxPictureOrig);
            String cameraPath = pictureInfo.getEffectPath();
            FileUtils.copySingleFile(sandBoxPictureOrig, cameraPath);

            File file = new File(cameraPath);
            // Registered with the picture's own location and rotation, unlike the scene save,
            // which passes none.
            Storage.addImage(PgCameraApplication.getAppContext()
                            .getContentResolver(), cameraPath,
                    pictureInfo.getTakenTime(), pictureInfo.getLocation(),
                    pictureInfo.getRotation(), file);

        } catch (IOException e) {
            e.printStackTrace();
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }

        // Runs after the catch, so the DB row is inserted only when the file writes succeeded.
        PhotoProcesserItem item = createItemFromPictureInfo(pictureInfo);
        SandBoxModel.insertIntoSandBoxDB(
                PgCameraApplication.getAppContext(), item);

        if (mSaveCallback != null)
            mSaveCallback.onPictureSaved(pictureInfo, true);
        return true;
    }

    @Override
    public void setPreviewData(Bitmap orginPreviewBitmap, Bitmap previewBitmap) {
        mOrgPrevBitmap = orginPreviewBitmap;
        mEffectPrevBitmap = previewBitmap;
    }

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }
}
