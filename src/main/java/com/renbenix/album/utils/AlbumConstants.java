/*
 * Holds the cloud album server endpoints and the parameter keys sent with them, and builds the
 * query maps that go with those requests. Every endpoint is derived from one HOST, so changing it
 * moves them all. Both builders fill a new HashMap on each call with the same device, app, locale
 * and user values. The group-data builder sends the local key under the token name instead of
 * localkey, and it also adds the last group-data update time.
 */
package com.renbenix.album.utils;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.util.SystemUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

public class AlbumConstants {

    public static final String HOST = "http://cloud.photoapp.example";

    public static final String COMMON_GROUP_DATA_REQUEST_URL = HOST + "/group/getData";
    /**
     * Same path as the V2 constant, while V1 points at the v1 timeline path.
     */
    public static final String COMMON_ALBUM_REQUEST_URL = HOST + "/v2/page/timeline";
    public static final String COMMON_ALBUM_REQUEST_URLV1 = HOST + "/v1/page/timeline";
    public static final String COMMON_ALBUM_REQUEST_URLV2 = HOST + "/v2/page/timeline";

    public static final String COMMON_ALBUM_INCREMENT_REQUEST_URL = HOST + "/v2/page/getNew";

    public static final String COMMON_HTTP_REQUEST_PARAMETER_LOCALKEY = "localkey";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_PLATFORM = "platform";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_APP_VERSION = "appversion";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_VERSION = "version";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_LOCALE = "locale";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_CHANNEL = "channel";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_IMIE = "imei";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_USERID = "userId";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_APPKEY = "appkey";
    public static final String COMMON_HTTP_REQUEST_PARAMETER_TOKEN = "token";
    public static final String COMMON_HTTP_REQUEST_GROUP_DATA_LASTTIME = "lastTime";

    public static final String COMMON_ALBUM_DELETE_PHOTO_URL = HOST + "/mobile/picture/delete";

    /**
     * Returns a new mutable map on each call, so callers can add request-specific entries without
     * affecting other requests. Values are read at call time from the context's resources, the
     * stored cloud identity and the device.
     */
    public static Map<String, String> buildCommonRequestParam(final Context context) {
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_LOCALKEY, HelperConsole.loadLocalKey(context));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_PLATFORM, "android");
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_APP_VERSION, SystemUtils.getVersionName());
        // Locale.toString gives values such as en_US, with the language and country joined by an
        // underscore.
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_LOCALE, Locale.getDefault().toString());
        // Fixed at 0 whatever the app version, which is sent separately under appversion.
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_VERSION, "0");
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_CHANNEL, context.getResources().getString(R.string.channel));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_IMIE, SystemUtils.getIMEI(context));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_APPKEY, "YOUR_CLOUD_APPKEY");

        commonParams.put(AlbumConstants.COMMON_HTTP_REQUEST_PARAMETER_USERID, HelperConsole.getCloudUserId(context));
        return commonParams;
    }

    public static Map<String, String> buildGroupDataCommonRequestParam(final Context context) {
        Map<String, String> commonParams = new HashMap<String, String>();
        // Same local key as in buildCommonRequestParam, but stored under the token key, and no
        // localkey entry is added here.
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_TOKEN, HelperConsole.loadLocalKey(context));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_PLATFORM, "android");
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_APP_VERSION, SystemUtils.getVersionName());
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_LOCALE, Locale.getDefault().toString());
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_VERSION, "0");
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_CHANNEL, context.getResources().getString(R.string.channel));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_IMIE, SystemUtils.getIMEI(context));
        commonParams.put(COMMON_HTTP_REQUEST_PARAMETER_APPKEY, "YOUR_CLOUD_APPKEY");

        commonParams.put(AlbumConstants.COMMON_HTTP_REQUEST_PARAMETER_USERID, HelperConsole.getCloudUserId(context));
        // Read from the stored camera business settings at call time, so each request carries the
        // last saved group-data update time.
        commonParams.put(COMMON_HTTP_REQUEST_GROUP_DATA_LASTTIME, CameraBusinessSettingModel.instance().getUpdatePicGroupDataTime());
        return commonParams;
    }

}
