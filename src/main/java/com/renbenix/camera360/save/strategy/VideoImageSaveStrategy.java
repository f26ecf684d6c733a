/*
 * Saves the original for a picture that still needs its effect applied later. The effect preview
 * is written to the sandbox as share image and thumbnail, and both previews are recycled. The
 * original is written to the sandbox either as a jpeg with default exif or, when a frame setting
 * applies, via a native pass that renders the frame into a temporary file. After that the original
 * path is set, a database row is inserted and makeEffectPicture is called. setPreviewData must run
 * before each save.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.photoedit.PGGPUUtils;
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
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import mineRio.Android.GPhoto.GPhotoJNI;

public class VideoImageSaveStrategy implements IImageSaveStrategy {
    private static final String TAG = VideoImageSaveStrategy.class.getSimpleName();
    private Bitmap mOrgPrevBitmap;
    private Bitmap mEffectPrevBitmap;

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

        if (mEffectPrevBitmap != null)
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureShared, mEffectPrevBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

        int sliderWidth = UIContants.getAbsoluteWidth();
        int thumbWidth = sliderWidth / 4;
        Bitmap thumbBitmap = null;

        if (mEffectPrevBitmap != null)
            thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap, thumbWidth, 0);

        String sandBoxPictureThumb = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, time);
        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureThumb, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
            if (mSaveCallback != null)
                mSaveCallback.onThumbNailSaved(thumbBitmap);
        }

        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }

        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }

        String sandBoxPictureOrig = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, time);
        try {
            // Exif already in the picture info wins; otherwise it is read from the captured bytes.
            if (pictureInfo.getExifData() == null) {
                pictureInfo.setExifData(Exif.getExifData(bitmapData));
            }

            int imageFrame = pictureInfo.getPicFrame();
            int rotate = pictureInfo.getRotation();

            // A superimpose effect picture from Camera360 uses rotation 0 for the frame parameters
            // and the native pass, but the exif in the plain jpeg path still uses the picture
            // info's rotation.
            if (pictureInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT
                    && pictureInfo.isFromCamera360()) {
                rotate = 0;
            }
            // A null parameter string means no CPU frame step, so the captured bytes are written
            // directly with default exif.
            String strParam = PGGPUUtils.getCPUPicFrame(imageFrame, rotate, pictureInfo.getPicSize());
            if (strParam == null) {
                byte[] jpegBytes = Exif.exifToJpegData(bitmapData, Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation()));
                FileUtils.saveFile(jpegBytes, sandBoxPictureOrig);
            } else {
                GPhotoJNI gphoto = new GPhotoJNI();
                // The raw bytes go to a .tmp file, which the native pass reads with effect=normal
                // plus the frame parameters and writes to a .exif file.
                FileUtils.saveFile(bitmapData, sandBoxPictureOrig + ".tmp");
                strParam = "effect=normal" + strParam;
                gphoto.SetDateBitmap(null, 1);
                gphoto.MakeEffectImageEX(sandBoxPictureOrig + ".tmp", sandBoxPictureOrig + ".exif", strParam, null, 0, rotate);
                File exiftempfile = new File(sandBoxPictureOrig + ".exif");
                if (exiftempfile.exists()) {
                    // When the native output exists, rotation is set to 0 on the picture info
                    // before its exif is built, and that zero stays for the row and effect render
                    // below.
                    pictureInfo.setRotation(0);
                    byte[] exifjdata = Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation());
                    Exif.exifToJpegFile(sandBoxPictureOrig + ".exif", sandBoxPictureOrig, exifjdata);
                    exiftempfile.delete();
                } else {
                    byte[] jpegBytes = Exif.exifToJpegData(bitmapData, Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation()));
                    FileUtils.saveFile(jpegBytes, sandBoxPictureOrig);
                }
                // The .tmp input is removed in both branches once the native pass is done.
                new File(sandBoxPictureOrig + ".tmp").delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }
        // This is set once the original is written, and makeEffectPicture reads it next.
        pictureInfo.setOrgPath(sandBoxPictureOrig);
        // The row is built after setOrgPath and after the rotation may have been reset, so it
        // carries both current values.
        final PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(pictureInfo);
        SandBoxModel.insertIntoSandBoxDB(PgCameraApplication.getAppContext(), item);
        PhotoProcesser.getInstance().makeEffectPicture(pictureInfo);
        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(pictureInfo, true);
        }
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
