/*
 * Builds and converts the PictureInfo and PhotoProcesserItem records that feed the photo
 * processing service. Factory methods make a PictureInfo for collage or edit input from an image
 * file's decoded bounds and a fresh timestamp, and two converters copy fields between an item and
 * a PictureInfo. Other helpers query the service singleton's select() by path to decide whether a
 * project is editable or which sandbox path to use, add the current time to JSON expansion data,
 * and create an empty import item with a new save path. Every new save path comes from the picture
 * save folder setting plus a millisecond timestamp.
 */
package com.renbenix.camera360.save.processer;

import android.graphics.BitmapFactory;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoProcesserUtils {

    private static final String TAG = PhotoProcesserUtils.class.getSimpleName();

    public static PictureInfo createForPuzzle(String srcPath, boolean isPrimary) {
        // One timestamp serves both as the taken time and as the key for the effect save path.
        long timeStack = System.currentTimeMillis();
        PictureInfo info = new PictureInfo();
        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read: decodeFile returns null and fills
        // outWidth/outHeight, which Android sets to -1 when the file cannot be decoded, so an
        // unreadable file yields a -1 by -1 size rather than an exception.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, op);
        info.setPicSize(new SizeInfo(op.outWidth, op.outHeight));

        //设置拍照模式，1/2：拼接单拍主相机、副相机（主：41，副：42）
        int pictureType = isPrimary ? PictureInfo.PIC_TYPE_PUZZLE : PictureInfo.PIC_TYPE_PUZZLE_SPLICE;
        info.setPictureType(pictureType);
        int cameraModeIndex = isPrimary ? 41 : 42;
        info.setCameraModeIndex(cameraModeIndex);
        info.setMakeGPU(true);
        info.setTakenTime(timeStack);
        info.setOrgPath(srcPath);
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        info.setEffectPath(SandBoxModel.getPictureSavePath(info.getTakenTime(), path));
        return info;
    }

    public static PictureInfo createForEdit(String srcPath, boolean isPrimary) {
        long timeStack = System.currentTimeMillis();
        PictureInfo info = new PictureInfo();

        info.setEffectAlias("C360_Type_None");
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, op);
        // Same bounds-only decode as createForPuzzle, so an unreadable source likewise gives a -1
        // by -1 size.
        info.setPicSize(new SizeInfo(op.outWidth, op.outHeight));

        int pictureType = isPrimary ? PictureInfo.PIC_TYPE_RPLACE_EFFECT : PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT;
        info.setPictureType(pictureType);
        info.setMakeGPU(true);
        info.setTakenTime(timeStack);
        info.setOrgPath(srcPath);
        String path = CameraBusinessSettingModel.instance().getPictureSavePath();
        info.setEffectPath(SandBoxModel.getPictureSavePath(info.getTakenTime(), path));
        return info;
    }

    public static PictureInfo createPictureInfoFromItem(PhotoProcesserItem item) {
        PictureInfo info = new PictureInfo();
        info.setCameraModeIndex(item.getCameraMode());
        info.setEffectAlias(item.getEffectParam());

        // The appendix object is rebuilt from the stored effect parameter and appendix string.
        info.setEffectAppendix(EffectFactory.getEffectAppend(item.getEffectParam(), item.getEffectAppendix()));
        info.setEffectPath(item.getDestPath());
        // The original path is derived from the sandbox and the taken date, not copied from the
        // item's source path.
        info.setOrgPath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, item.getDateTaken()));

        info.setPictureType(item.getPhotoType());
        info.setRotation(item.getOrientation());

        info.setPicSize(new SizeInfo(item.width, item.height));
        info.setMakeGPU(true);
        info.setSoundInfo(item.getExif());
        info.setLocation(item.getLocation());
        info.setTakenTime(item.getDateTaken());
        info.setAddTimeWaterMark(item.isTimeWatermark);
        info.setJsonEx(item.getJSONExpand());
        return info;
    }


    public static PhotoProcesserItem createItemFromPictureInfo(PictureInfo info) {
        PhotoProcesserItem item = new PhotoProcesserItem();
        item.setCameraModeIndex(info.getCameraModeIndex());
        item.setPhotoType(info.getPictureType());
        // A fresh item always starts with a try count of 0 and the "editing" state.
        item.setTryCount(0);
        item.setProjectState("editing");
        item.setOrientation(info.getRotation());
        item.setWidth(info.getPicSize().getWidth());
        item.setHeight(info.getPicSize().getHeight());
        // Elapsed time and date taken both get the picture's taken time.
        item.setElapsedTime(info.getTakenTime());
        item.setVersion(String.valueOf(Util.getVersionCode()));
        item.isTimeWatermark = info.getAddTimerWaterMark();
        item.setLocation(info.getLocation());
        item.setJSONExpand(info.getJsonEx());
        item.setExif(info.getSoundInfo());
        item.setDateTaken(info.getTakenTime());
        item.setDestPath(info.getEffectPath());
        item.setSourcePath(info.getOrgPath());
        item.setEffectAlias(info.getEffectAlias());
        EffectAppend es = info.getEffectAppendix();
        // With no appendix on the PictureInfo, the item's appendix stays unset.
        if (es != null) {
            item.setEffectAppendix(es.toJson());
        }

        if (info.getPictureType() != PictureInfo.PIC_TYPE_SOUND) {

            // For a non-sound picture with the time watermark on and no exif, the expansion data
            // copied above is replaced, for example by {"time_water":true}, so any earlier
            // expansion content is dropped.
            if (info.getAddTimerWaterMark() && item.getExif() == null) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("time_water", true);
                    item.setJSONExpand(json.toString());
                } catch (Exception e) {
                    item.setExif(null);
                }
            }
        }

        return item;
    }

    public static final String KEY_JSON_EXPAND_TIMESTAMP = "cet";

    /**
     * 在Editmodel里面修改特效前 处理一些拓展数据
     */
    public static JSONObject prepareDataForChangeEffectInEditModel(String expand) throws JSONException {
        JSONObject json;
        GLogger.d(TAG, "check json string : " + expand);
        // Null or "" gives an empty object; malformed text throws JSONException to the caller.
        if (expand == null || "".equals(expand)) {
            json = new JSONObject();
        } else {
            GLogger.d(TAG, "check json string size : " + expand.length());
            json = new JSONObject(expand);
        }
        //增加当前时间戳
        json.put(KEY_JSON_EXPAND_TIMESTAMP, System.currentTimeMillis());
        return json;
    }

    public static boolean canTheProjectBeEdited(String path) {

        long id = PhotoProcesser.getInstance().select(path);
        // Editable only when select finds no positive id, which includes the -1 returned while the
        // service is unbound.
        if (id <= 0) {
            return true;
        }
        return false;
    }

    public static String getAvilidPath(SandBox.ProjectFileType type, String path) {
        long timeStack = PhotoProcesser.getInstance().select(path);
        GLogger.d(TAG, " timeStack = " + timeStack + ", type = " + type);
        // A positive result is used as the project's timestamp to map the path into the sandbox;
        // otherwise the given path is returned unchanged.
        if (timeStack > 0) {
            path = SandBox.getSandBoxPath(type, timeStack);
        }
        return path;
    }

    public static String getSystemOrgPhoto(String path) {
        // Drops the last four characters, for example "/a/b.jpg" becomes "/a/b_org.jpg"; a path
        // shorter than four characters throws StringIndexOutOfBoundsException.
        return path.substring(0, path.length() - 4) + "_org.jpg";
    }


    /**
     * 特效导入数据item
     */
    public static PhotoProcesserItem obtainEmptyForImport() {
        long timeStack = System.currentTimeMillis();
        PhotoProcesserItem item = new PhotoProcesserItem(timeStack, 22);
        item.setEffectAppendix("C360_Type_None");
        //新建新的destpath
        String folderPath = CameraBusinessSettingModel.instance().getPictureSavePath();
        // The destination path is keyed by the same timestamp passed to the item's constructor.
        String rescuePath = SandBoxModel.getPictureSavePath(timeStack, folderPath);
        item.setDestPath(rescuePath);
        return item;
    }
}
