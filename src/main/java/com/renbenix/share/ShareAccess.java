package com.renbenix.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.location.IPGLocationManager;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.net.NetConnection;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.WebShareBean;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.renbenix.richpicture.UUIDGenerator;

/**
 * The share module's door to the rest of the app: the user and cloud account, toasts, statistics,
 * the photo and sound processing a share needs, the location, and the conversion of the app's
 * pictures into ShareInfo and CloudShareInfo.
 */
public final class ShareAccess {

    private static final String TAG = ShareAccess.class.getSimpleName();

    /**
     * Longest side of a share copy made by processScalePhoto.
     */
    private static final int SCALE_MAX_SIDE = 1280;

    /**
     * Told of the street address found for a place.
     */
    public interface LocationCallback {
        void successGetLocation(String addr);
    }

    private ShareAccess() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast turned to the screen orientation when context is an activity.
     */
    public static void showToast(Context context, String text, int orientation) {
        if (context instanceof Activity) {
            new RotateTextToast((Activity) context, text, orientation).show();
        } else {
            showToast(context, text);
        }
    }

    public static String getCloudUserId(Context context) {
        return HelperConsole.getCloudUserId(context);
    }

    public static String loadLocalKey(Context context) {
        return HelperConsole.loadLocalKey(context);
    }

    public static boolean isLogin(Context context) {
        return HelperConsole.isLogin(context);
    }

    /**
     * Posts params as a UTF-8 form.
     *
     * @return the response body
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return NetConnection.post(url, 40000, 40000, list);
    }

    /**
     * Writes an upright JPEG copy of the photo at src to dest, at most SCALE_MAX_SIDE on its longer
     * side and, lowering the quality and then the size, at most maxKb kilobytes.
     *
     * @return false when src can't be read or dest can't be written
     */
    public static boolean processScalePhoto(String dest, String src, int maxKb) {
        Bitmap bitmap = ShareModuleUtil.getRotateBitmap(
                ShareModuleUtil.getBitmap(src, SCALE_MAX_SIDE / 2, SCALE_MAX_SIDE / 2), src);
        if (bitmap == null) {
            return false;
        }
        bitmap = ShareInfo.scaleDown(bitmap, SCALE_MAX_SIDE);
        byte[] data = compress(bitmap, maxKb * 1024);
        try {
            FileUtils.saveFile(data, dest);
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        }
    }

    private static byte[] compress(Bitmap bitmap, int maxBytes) {
        while (true) {
            for (int quality = 90; quality >= 30; quality -= 15) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes || bitmap.getWidth() <= 16 || bitmap.getHeight() <= 16) {
                    return out.toByteArray();
                }
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
        }
    }

    /**
     * Embeds the photo's recorded sound (the sound.mp3 of its sound sandbox) into the JPEG at path.
     *
     * @return false when the sound info can't be read, there is no sound file or embedding fails
     */
    public static boolean processSoundPhoto(String path, String soundInfo) {
        SoundSandBoxInfo sandBox = SoundSandBoxInfo.json2SoundInfo(soundInfo);
        if (sandBox == null) {
            return false;
        }
        File sound = new File(sandBox.getSandboxDir(), "sound.mp3");
        try {
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.setData(FileUtils.getFileData(sound));
            audioInfo.setUuid(UUIDGenerator.getUUIDArray());
            audioInfo.setType(1);
            audioInfo.setFormatType(1);
            audioInfo.setSampleRate(sandBox.getSampleRate());
            audioInfo.setChannelConfig(sandBox.getChannel());
            audioInfo.setAudioFormat(sandBox.getAudioFormat());
            return new RichPictureInterface().setAudioInfoToFile(path, audioInfo);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        }
    }

    public static boolean hasSoundInfoInFile(String path) {
        List<AudioInfo> audios = new RichPictureInterface().getAudioInfosFromFile(path);
        return audios != null && !audios.isEmpty();
    }

    /**
     * A cloud photo as a cloud share: its id, key and size; the share's image is the photo's
     * address on the image host.
     */
    public static CloudShareInfo cloudImage2CloudShareInfo(Context context, CloudImage image) {
        List<CloudImage> images = new ArrayList<CloudImage>();
        images.add(image);
        return cloudImageList2CloudShareInfo(context, images);
    }

    /**
     * Cloud photos as one cloud share, the first photo's address as its image.
     */
    public static CloudShareInfo cloudImageList2CloudShareInfo(Context context, List<CloudImage> images) {
        CloudShareInfo info = new CloudShareInfo();
        for (CloudImage image : images) {
            CloudShareInfo.ShareItem item = new CloudShareInfo.ShareItem();
            item.pid = image.getPhotoId();
            item.key = image.getKey();
            item.w = image.getWidth();
            item.h = image.getHeight();
            item.hasAudio = image.hasAudio();
            info.getShareItems().add(item);
        }
        if (!images.isEmpty()) {
            info.imageUrl = images.get(0).getImageUrl();
        }
        return info;
    }

    /**
     * A ShareInfo of a taken or saved picture: its effect, sound, camera mode and place. The image
     * itself (imagePath or imageBitmap) is the caller's to set.
     */
    public static ShareInfo pictureInfo2ShareInfo(PictureInfo info) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.effectAlias = info.getEffectAlias();
        shareInfo.soundInfo = info.getSoundInfo();
        shareInfo.cameraMode = String.valueOf(info.getCameraModeIndex());
        PGLocation location = info.getLocation();
        if (location != null) {
            shareInfo.latitude = location.getLatitude();
            shareInfo.longitude = location.getLongitude();
            shareInfo.address = addressJson(location.getAddress());
        }
        return shareInfo;
    }

    /**
     * The address as the share page reads it: {"addr": address}; null for no address.
     */
    private static String addressJson(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        try {
            return new JSONObject().put("addr", address).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A ShareInfo of a picture in the app's assets, with the given text.
     */
    public static ShareInfo content2ShareInfo(Context context, String assetPath, String content) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.uiContent = content;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            shareInfo.imageBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            GLogger.e(TAG, e);
        } finally {
            FileUtils.close(in);
        }
        return shareInfo;
    }

    /**
     * Starts following the phone's location (the app's PGLocationManager).
     */
    public static void startLocation(Context context) {
        PGLocationManager manager = PGLocationManager.getInstance();
        manager.init(context);
        manager.start();
    }

    public static void stopLocation(Context context) {
        PGLocationManager.getInstance().stop();
    }

    /**
     * Looks up the street address of a place in the background; callback gets it when one is
     * found. startLocation must have run.
     */
    public static void getLocation(double latitude, double longitude, final LocationCallback callback) {
        PGLocation place = new PGLocation(LocationManager.GPS_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        PGLocationManager.getInstance().requestAddress(place, new IPGLocationManager.Callback() {
            @Override
            public void onLocationResult(int code, String msg, PGLocation location) {
                if (code == 0 && location != null) {
                    callback.successGetLocation(location.getAddress());
                }
            }
        });
    }

    /**
     * Puts the phone's latest location, and its address when known, into the share.
     */
    public static void getLocation(WebShareBean bean) {
        PGLocation location = PGLocationManager.getInstance().getLocation();
        if (location == null) {
            return;
        }
        bean.setLatitude(String.valueOf(location.getLatitude()));
        bean.setLongitude(String.valueOf(location.getLongitude()));
        bean.setAltitude(String.valueOf(location.getAltitude()));
        if (location.getAddress() != null) {
            bean.setAddress(location.getAddress());
            bean.setLocation(location.getAddress());
        }
    }

    public static void statOnResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void statOnPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void statShareLay() {
        UmengStatistics.Share.shareLay();
    }

    public static void statShareLayBtnClick(int viewId) {
        UmengStatistics.Share.shareLayBtnClick(viewId);
    }

    public static void statShareNowSuccess(String site) {
        UmengStatistics.Share.shareNowSuccess(site);
    }

    public static void statShareNowFail(String site) {
        UmengStatistics.Share.shareNowFail(site);
    }

    public static void statShareSiteUnUse(String site) {
        UmengStatistics.Share.shareSiteUnUse(site);
    }

    public static void statShareSiteBindSuccess(String site) {
        UmengStatistics.Share.shareSiteBindSuccess(site);
    }

    public static void statShareSiteBindFail(String site) {
        UmengStatistics.Share.shareSiteBindFail(site);
    }
}
