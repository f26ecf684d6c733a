/*
 * Saves a sound picture: the recorded PCM buffers get fades and a volume boost and are stored as a
 * raw file in the sandbox folder for the taken time. The picture info then drops its PCM data and
 * gains a JSON description of the recording. The jpeg with default exif is written as the sandbox
 * original, whose path becomes the picture's original path. Previews become share image and
 * thumbnail and are recycled, and finally a database row is inserted and the effect picture is
 * requested. setPreviewData must run before each save.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 保存声音照片
 */
public class SoundImageSaveStrategy implements IImageSaveStrategy {
    private static final String TAG = SoundImageSaveStrategy.class.getName();

    private Bitmap mOrgPrevBitmap;
    private Bitmap mEffectPrevBitmap;

    private IPictureSaveCallback mSaveCallback;

    /**
     * The row is inserted before makeEffectPicture is asked to render, and it reads the original
     * path that save set just before.
     */
    private void dealPic(PictureInfo pictureInfo) {
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(pictureInfo);
        SandBoxModel.insertIntoSandBoxDB(
                PgCameraApplication.getAppContext(), item);
        PhotoProcesser.getInstance().makeEffectPicture(pictureInfo);
    }

    /**
     * Describes the recording as JSON from the recorder singleton's format, channel and sample
     * rate, the taken time and the folder holding the share file.
     */
    private String getSoundInfo(String sandPath, long time) {
        SoundSandBoxInfo sInfo = new SoundSandBoxInfo();
        sInfo.setAudioFormat(RecMicToMp3.getInstance().getmAudioFormat());
        sInfo.setChannel(RecMicToMp3.getInstance().getmChannelConfig());
        sInfo.setPath(new File(sandPath).getParent());
        sInfo.setTime(time);
        sInfo.setSampleRate(RecMicToMp3.getInstance().getmSampleRate());
        return sInfo.toJsonString();
    }

    /**
     * An empty or null list only logs an error and writes no file, while save carries on and still
     * reports success.
     */
    private void preProcessAndSaveSound(final List<short[]> pcmList, String path) {
        if (null == pcmList || pcmList.size() <= 0) {
            GLogger.e(TAG, "sound data is empty error");
            return;
        }

        // 先给这批pcm数据加上淡入淡出，并放大音量
        List<short[]> processedPcm = new LinkedList<short[]>();
        int totalPcmCount = pcmList.size();
        // Only the first buffer fades in and only the last fades out; with a single buffer the
        // loop treats it as first, so it gets the fade in and no fade out.
        for (int i = 0; i < totalPcmCount; i++) {
            short[] curPcm = pcmList.get(i);
            if (i == 0) {
                // 1s的淡入
                short[] fadePcm = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeIn, 0, 1, curPcm,
                        RecMicToMp3.getInstance().getmSampleRate());
                processedPcm.add(fadePcm);
            } else if (i == (pcmList.size() - 1)) {
                // 1s的淡出
                short[] fadePcm = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeOut, 0, 1, curPcm,
                        RecMicToMp3.getInstance().getmSampleRate());
                processedPcm.add(fadePcm);
                break;
            } else {
                processedPcm.add(curPcm);
            }
        }

        // The boost runs on the whole faded list after the loop, so fades and volume apply in that
        // order.
        processedPcm = RecMicToMp3.raisePcmVolume(processedPcm, 2, 20000);

        // 直接写入原始pcm文件
        RecMicToMp3.getInstance().storePcmDataToFile(processedPcm, path, "sound.pcm");
    }

    @Override
    public boolean save(byte[] bitmapData, PictureInfo pictureInfo) {
        GLogger.i(TAG, "start saveFreePuzzlePic sound picture! data is null ? " + (bitmapData == null));

        long time = pictureInfo.getTakenTime();
        String sandBoxPictureShared = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.share, time);

        if (!FileUtils.checkFolder(new File(sandBoxPictureShared).getParentFile())) {
            GLogger.e(TAG, "Create the floder failed when saveFreePuzzlePic the sound picture!");
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }

        // The PCM file goes into the sandbox folder for this taken time, named sound.pcm.
        String rawSoundFolder = SandBoxModel.getSandBoxDir(pictureInfo.getTakenTime());
        preProcessAndSaveSound(pictureInfo.getSoundData(), rawSoundFolder);

        // 音频数据写入文件完毕后，清除内存中的音频数据
        pictureInfo.setSoundData(null);
        // Must follow the PCM write, since the info describes the stored recording.
        pictureInfo.setSoundInfo(getSoundInfo(sandBoxPictureShared, pictureInfo.getTakenTime()));

        String sandBoxPictureOrig = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.photo_org, time);

        // Exif supplied earlier in the picture info is kept; only when it is absent is it read
        // from the captured bytes.
        if (pictureInfo.getExifData() == null) {
            pictureInfo.setExifData(Exif.getExifData(bitmapData));
        }

        // Default exif is built with the picture info's rotation and joined to the captured bytes
        // in memory before any file write.
        byte[] jpegData = Exif.exifToJpegData(bitmapData, Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation()));

        // orgPath points at the sandbox file only if the write succeeded. On failure the callback
        // gets a failure and saving stops.
        try {
            FileUtils.saveFile(jpegData, sandBoxPictureOrig);
            pictureInfo.setOrgPath(sandBoxPictureOrig);
        } catch (IOException e) {
            e.printStackTrace();
            if (mSaveCallback != null)
                mSaveCallback.onPictureSaved(pictureInfo, false);

            return false;
        }

        // Preview steps run only after the original is saved, so a failed original write leaves no
        // share image or thumbnail from this save.
        if (mEffectPrevBitmap != null)
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureShared,
                    mEffectPrevBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

        int sliderWidth = UIContants.getAbsoluteWidth();
        int thumbWidth = sliderWidth / 4;
        Bitmap thumbBitmap = null;

        if (mEffectPrevBitmap != null)
            thumbBitmap = BitmapUtils.makeThumbnail(mEffectPrevBitmap,
                    thumbWidth, 0);

        String sandBoxPictureThumb = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.thumb, time);

        if (thumbBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(sandBoxPictureThumb, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

            if (mSaveCallback != null) {
                mSaveCallback.onThumbNailSaved(thumbBitmap);
            }
        }

        // Recycling follows the last read of the effect preview; the original preview is only
        // freed.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }

        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }

        // Runs after orgPath is set, so the row and the effect render both see the sandbox
        // original.
        dealPic(pictureInfo);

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
