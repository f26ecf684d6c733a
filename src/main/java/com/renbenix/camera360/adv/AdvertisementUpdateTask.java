/*
 * Downloads the advertisement list from a remote endpoint and keeps the last good answer as a JSON
 * file under the app's files directory, which AdvertisementModel and AdvertisementCache read. Each
 * request carries platform, app version, locale, the stored data version, channel, device id and
 * optional geo info, plus a signature built from those parameters. Outcomes are recorded through
 * CameraBusinessSettingModel.setNetworkRequestTime as success or failure. shouldUpdate later asks
 * the same model whether the interval taken from the stored file has passed. schedule downloads
 * and saves, while getAdaptedContent returns fresh text without saving it and falls back to the
 * cached file.
 */
package com.renbenix.camera360.adv;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.interaction.Interaction;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.SystemUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.ToolUtil;

import mineRio.Android.Camera360.R;

public class AdvertisementUpdateTask {

    public static final String TAG = AdvertisementUpdateTask.class.getSimpleName();
    public static final String ROOT_PATH = "/banner";
    /**
     * Appended to getFilesDir() to locate the stored JSON. Every reader and writer here, in
     * AdvertisementModel and in AdvertisementCache uses this same path.
     */
    public static final String LOCAL_RELATIVE_PATH = "/banner/banner.json";
    private static final String REMOTE_URL = "https://adv.service.example/v1/advertisement/list";
    private Context mContext;

    public AdvertisementUpdateTask(Context context) {
        mContext = context;
    }

    /**
     * Returns the remote JSON when it parses and has status 200; otherwise it returns the cached
     * file text, which may be empty. Network and security failures are reported with codes 0 and 1
     * and recorded as failed requests. A non-200 status falls back to the cache without recording
     * anything. A parse error is reported with code 3. Nothing is written to disk here.
     */
    public String getAdaptedContent() {
        String bannerJson = "";
        try {
            bannerJson = getRemoteContent();
            GLogger.i(TAG, "adaptedSchedule():" + bannerJson);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            UmengStatistics.Another.anotherStoreBannerError(0);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            return new AdvertisementCache(mContext).getCache();
        } catch (GeneralSecurityException e) {
            GLogger.e(TAG, e);
            UmengStatistics.Another.anotherStoreBannerError(1);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            return new AdvertisementCache(mContext).getCache();
        }
        int status = 0;
        try {
            JSONObject jsonObjectFeed = new JSONObject(bannerJson);
            status = jsonObjectFeed.getInt("status");
            if (status == 200) {
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                    ,"key_last_upate_ad_list_loc",true);
                return bannerJson;
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            UmengStatistics.Another.anotherStoreBannerError(3);
        }
        return new AdvertisementCache(mContext).getCache();
    }

    /**
     * Builds the query from a parameter map and computes the signature with NetworkUtils from that
     * same map. sig is appended after the other parameters, so it is not part of the signed map
     * itself. Both exceptions pass straight to the caller.
     */
    public String getRemoteContent() throws IOException, GeneralSecurityException {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("platform", "android");
        paramMap.put("appversion", SystemUtils.getVersionName());
        paramMap.put("locale", Locale.getDefault().toString());
        // The data version of the stored file from getVersion. It is 0 when the file cannot be
        // read or has no readable version.
        paramMap.put("version", String.valueOf(getVersion()));
        paramMap.put("channel", PgCameraApplication.getAppContext().getString(R.string.channel));
        paramMap.put("imei", ToolUtil.getIMEI(mContext));
        String geoInfo = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        // geoinfo is sent only when a non-empty cached location exists.
        if (null != geoInfo && !geoInfo.isEmpty()) {
            paramMap.put("geoinfo", geoInfo);
        }

        String sig = NetworkUtils.getSigByParamMap(paramMap);
        String url = HttpUtils.getUrl(REMOTE_URL, paramMap) + "&sig=" + sig;
        GLogger.v(TAG, "send request : " + url);
        return HttpUtils.get(url, false);
    }

    /**
     * Reads data.version from the stored file. It returns 0 when reading fails, when the file is
     * empty, or when the JSON lacks that field.
     */
    public int getVersion() {
        int version = 0;
        String dsFilePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        String bannerJson = "";
        try {
            bannerJson = new String(FileUtils.getFileData(dsFilePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
        }
        if (bannerJson.isEmpty()) {
            return version;
        } else {
            try {
                JSONObject jsonObjectFeed = new JSONObject(bannerJson);
                version = jsonObjectFeed.getJSONObject("data").getInt("version");
            } catch (JSONException e) {
                GLogger.e(TAG, e);
            }
        }
        return version;
    }

    /**
     * Writes the feed only when its status is 200, and then records the request as successful. A
     * write failure is reported with code 2 and a missing status with code 3, and both are
     * recorded as failures. A non-200 status returns without recording anything. Unlike schedule,
     * it does not add the language field.
     */
    public void saveContent(JSONObject objectFeed) {
        try {
            if (objectFeed.getInt("status") != 200) {
                return;
            }
            String bannerJson = objectFeed.toString();
            String dsFilePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
            try {
                FileUtils.saveFile(bannerJson.getBytes(), dsFilePath);
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                    ,"key_last_upate_ad_list_loc",true);
            } catch (IOException e) {
                GLogger.e(TAG, e);
                UmengStatistics.Another.anotherStoreBannerError(2);
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                        ,"key_last_upate_ad_list_loc",false);
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            UmengStatistics.Another.anotherStoreBannerError(3);
        }
    }

    /**
     * Download path used by AdvertisementModel.update. It fetches the list, checks the status,
     * tags the data with the current locale, writes it to disk, and then optionally pre-validates
     * every clickUrl. In every branch it returns the raw downloaded text, or empty text if the
     * request threw, never the saved copy with the language added.
     */
    public String schedule(boolean needCheckUri) {
        String bannerJson = "";
        JSONObject objectFeed;
        try {
            bannerJson = getRemoteContent();
            GLogger.i(TAG, "schedule():" + bannerJson);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            UmengStatistics.Another.anotherStoreBannerError(0);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            return bannerJson;
        } catch (GeneralSecurityException e) {
            GLogger.e(TAG, e);
            UmengStatistics.Another.anotherStoreBannerError(1);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            return bannerJson;
        }
        try {
            objectFeed = new JSONObject(bannerJson);
            int status = objectFeed.getInt("status");
            if (status != 200) {
                // Status 10220 is recorded as a successful request, so the normal interval wait
                // applies, but the stored file is left untouched. Any other non-200 status is
                // recorded as failed.
                if (status == 10220) {
                    CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                            , "key_last_upate_ad_list_loc", true);
                }else {
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                        ,"key_last_upate_ad_list_loc",false);
                }
                return bannerJson;
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                ,"key_last_upate_ad_list_loc",false);
            UmengStatistics.Another.anotherStoreBannerError(3);
            return bannerJson;
        }
        try {
            // Stores the locale in use at download time under data.language. The saved file
            // therefore differs from the returned text by this field.
            objectFeed.getJSONObject("data").put("language", Locale.getDefault().toString());
            String dsJsonContent = objectFeed.toString();
            String dsFilePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
            try {
                // The file is written before any URI check runs, so a failure during checking
                // cannot lose the saved data.
                FileUtils.saveFile(dsJsonContent.getBytes(), dsFilePath);
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                    ,"key_last_upate_ad_list_loc",true);
            } catch (IOException e) {
                GLogger.e(TAG, e);
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                        ,"key_last_upate_ad_list_loc",false);
                UmengStatistics.Another.anotherStoreBannerError(2);
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_ad_list_time"
                    ,"key_last_upate_ad_list_loc",false);
            UmengStatistics.Another.anotherStoreBannerError(3);
            return bannerJson;
        }

        // 网络下载返回后检测下载到的广告数据
        do {
            // 更新校验数据用URI可用性
            if (needCheckUri) try { // 防止数据错误引起应用崩溃
                JSONArray jsonArray = objectFeed.getJSONObject("data").getJSONArray("area");
                // 校验app URI有效性
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        JSONArray imgJsonArray = jsonArray.getJSONObject(i).getJSONArray("imageList");
                        for (int j = 0; j < imgJsonArray.length(); ++j) {
                            JSONObject imgJsonObj = imgJsonArray.getJSONObject(j);
                            if (imgJsonObj.has("clickUrl")) {
                                //do not care invalid one
                                Interaction.asyncValidAndUpdate(imgJsonObj.getString("clickUrl"),null);
                            }
                        }
                    } catch (JSONException ignored) {}
                }
            } catch (Exception ignored) {}
        } while (false);
        return bannerJson;
    }

    /**
     * Returns false whenever there is no network, even when forced. Otherwise, force or a missing
     * or empty stored file means an update is due. In the remaining case the interval comes from
     * data.interval in seconds and is turned into milliseconds for needRequest. For example, an
     * interval of 3600 becomes 3600000, so an update is due once an hour has passed since the last
     * recorded request.
     */
    boolean shouldUpdate(boolean isForce) {
        if (!NetworkUtils.isAvailableNetWork(PgCameraApplication.getAppContext())) {
            return false;
        }

        if (isForce) {
            return true;
        }

        String dsFilePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        String bannerJson = "";
        try {
            bannerJson = new String(FileUtils.getFileData(dsFilePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
        }
        if (bannerJson.isEmpty()) {
            return true;
        }

        int interval = AdvertisementModel.ONEDAY_INTERVAL;
        try {
            JSONObject jsonObjectFeed = new JSONObject(bannerJson);
            // If the field is missing or the JSON is malformed, the interval stays at one day.
            interval = jsonObjectFeed.getJSONObject("data").getInt("interval");
        } catch (JSONException e) {
            GLogger.e(TAG, e);
        }

        // 距上次请求超过更新间隔时返回正值
        long shouldUpdateTime = CameraBusinessSettingModel.instance().needRequest("key_last_upate_ad_list_time"
            ,"key_last_upate_ad_list_loc",interval * 1000);
        if (shouldUpdateTime > 0) {
            return true;
        }
        return false;
    }

}
