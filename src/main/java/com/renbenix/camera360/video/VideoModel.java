/*
 * Adds two video steps to CameraModel. handleVideoPicture turns a captured JPEG frame into a
 * PictureInfo, fills it from the business settings for watermark, GPS and real-time render, and
 * posts it on the event bus as a ShowPicturePreviewEvent. storeVideoFirstFrame writes a video's
 * first frame into the sandbox, as a scaled thumbnail and a full-size original both named by the
 * video's taken time, and then records it in the sandbox database.
 */
package com.renbenix.camera360.video;

import android.graphics.Bitmap;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class VideoModel extends CameraModel
{
    private static final String TAG = VideoModel.class.getSimpleName();

    /**
     * Besides building the metadata, this reports effect usage to statistics, so each call sends
     * one more report.
     */
    private PictureInfo makePictureInfo(byte[] jpegData, SizeInfo sizes, int rotationDegree, long takenTime)
    {
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        PictureInfo picInfo = new PictureInfo();

        picInfo.setPictureType(PictureInfo.PIC_TYPE_VIDEO);
        picInfo.setCameraModeIndex(13);
        picInfo.setEffectAlias("");
        picInfo.setEffectAppendix(EffectFactory.getEffectAppend("", null));

        picInfo.setMakeGPU(true);

        picInfo.setRotation(rotationDegree);

        picInfo.setPicSize(sizes);

        picInfo.setExifRotation(Exif.getOrientation(jpegData));

        picInfo.setPreviewLength(UIContants.getPreviewLength());

        // A takenTime of 0 means that no time was given. For example, 0 stores
        // System.currentTimeMillis(), while 1500 is stored as it is.
        if(takenTime != 0)
        {
            picInfo.setTakenTime(takenTime);
        }
        else
        {
            picInfo.setTakenTime(System.currentTimeMillis());
        }

        boolean needAddTimeStamp = model.getTimeWaterMarkState();
        picInfo.setAddTimeWaterMark(needAddTimeStamp);

        // The location is attached only when GPS is on in the settings and the location manager
        // returns a non-null location. Otherwise the field keeps its default.
        if(model.getGpsState())
        {
            PGLocation location = PGLocationManager.getInstance().getLocation();
            if (location != null)
            {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() + "/" + location.getLongitude());
                picInfo.setLocation(location);
            }
        }

        // Statistics are sent only when both the frame and its sizes are present. With real-time
        // render on, a render use is counted; otherwise the effect type is looked up, and a
        // no-render use is counted only if the lookup finds one.
        if(jpegData != null && sizes != null)
        {
            if(model.isRenderRealEnable())
            {
                UmengStatistics.Effect.effectUsedWithRender("");
            }
            else
            {
                EffectModel effectModel = EffectModel.getInstance();
                EffectType filterType = effectModel.getEffectTypeByEffectKey("");
                if(filterType != null)
                {
                    UmengStatistics.Effect.effectUsedNoRender(filterType.getKey());
                }
            }


        }

        return picInfo;
    }

    public void handleVideoPicture(byte[] jpegData, byte[] exif, SizeInfo sizes, int rotationDegree, String fromTag, long takenTime)
    {
        PictureInfo pictureInfo = makePictureInfo(jpegData, sizes, rotationDegree, takenTime);
        // The separate exif bytes are attached after makePictureInfo, which reads only the
        // orientation from the JPEG itself.
        pictureInfo.setExifData(exif);
        ShowPicturePreviewEvent showPicturePreviewEvent = new ShowPicturePreviewEvent(pictureInfo, jpegData, false, true);
        showPicturePreviewEvent.setFromTag(fromTag);
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(showPicturePreviewEvent);
    }

    public Bitmap storeVideoFirstFrame(VideoInfo videoInfo, Bitmap thumbBitmap)
    {
        GLogger.i(TAG,"storeVideoFirstFrame start time = " + System.currentTimeMillis());
        long takenTime = videoInfo.getVideoTakenTime();
        String path;
        Bitmap thumbNailBitmap = null;
        // The size is a quarter of UIContants.getAbsoluteWidth() using integer division. For
        // example, 1080 gives 270, and 1081 also gives 270.
        int thumbBmpSize = UIContants.getAbsoluteWidth() / 4;
        if (thumbBitmap != null)
        {
            thumbNailBitmap = BitmapUtils.makeThumbnail(thumbBitmap, thumbBmpSize, 0);
        }
        path = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime);
        boolean isOk = FileUtils.checkFolder(new File(path).getParentFile());
        // If the folder check fails, nothing is written and the thumbnail, which is null when no
        // source bitmap was given, is returned as it is.
        if(!isOk)
        {
            return thumbNailBitmap;
        }
        if (thumbNailBitmap != null)
        {
            SandBoxModel.saveBitmapToSandBox(path, thumbNailBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }
        String originalPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, takenTime);
        try
        {
            // The original is saved at quality 100, the thumbnail at 95. A failed save is
            // logged, and the thumbnail is returned without a database row.
            FileUtils.saveBitmap(originalPath, thumbBitmap, 100);
        } catch (IOException e)
        {
            e.printStackTrace();
            return thumbNailBitmap;
        }
        try
        {
            // A failed database insert is only printed. The files stay written and the thumbnail
            // is still returned.
            SandBoxSql.getInstance().insertVideoFirstFrame(videoInfo,originalPath);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        GLogger.i(TAG,"storeVideoFirstFrame end time = " + System.currentTimeMillis());
        return thumbNailBitmap;
    }
}
