/*
 * Fetches the banner JSON from a remote service, stores responses with status 200 under the app
 * files directory, and decides when a new fetch is due. getRemoteContent builds a signed GET
 * request whose parameters include the version read from the stored file, and both schedule and
 * getAdaptedContent call it and check the status field. schedule saves a good response and returns
 * its raw text, while getAdaptedContent returns a good response without saving it and falls back
 * to the stored file on any failure. The shouldUpdate methods compare the stored language,
 * currentTime and interval with the current locale and clock. Caught exceptions are logged, and
 * fetch, security, parse and save errors are also counted through UmengStatistics.
 */
package com.renbenix.camera360.adv;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.RemoteConstants;

public class BusinessUpdateTask {

    private Context mContext;

    public static final String TAG = BusinessUpdateTask.class.getSimpleName();
    public static final String ROOT_PATH = "/business";
    /**
     * Relative to Context.getFilesDir; BusinessCache and BusinessModel read the same file.
     */
    public static final String LOCAL_RELATIVE_PATH = ROOT_PATH + "/business.json";
    public BusinessUpdateTask(Context context) {
        mContext = context;
    }

    /**
     * The fresh text is returned only for status 200. Every other outcome, including valid JSON
     * with another status, returns the stored file's text, which is empty when no file could be
     * read.
     */
    public String getAdaptedContent() {//when empty network  do not cause adv lose
        String jsonData = "";
        try {
            jsonData = getRemoteContent();
            GLogger.i(TAG, "adaptedSchedule():" + jsonData);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            /* 从服务器获取不到资源，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(0);
            // A new BusinessCache re-reads the file at this point.
            return new BusinessCache(mContext).getCache();
        } catch (GeneralSecurityException e) {
            GLogger.e(TAG, e);
            /* 加密出错，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(1);
            return new BusinessCache(mContext).getCache();
        }

        int status;
        try {
            JSONObject object = new JSONObject(jsonData);
            status = object.getInt("status");
            if (status == 200) {
               return jsonData;
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            /* 服务器返回的数据解析不了，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(3);
        }
        return new BusinessCache(mContext).getCache();
    }


    private String getRemoteContent()throws IOException,GeneralSecurityException {
        Map<String, String> params = new HashMap<String, String>();
        // getVersion yields 0 when no usable file is stored.
        RemoteConstants.addBaseParamsV2(params, getVersion());

        String geoInfo = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        if (geoInfo != null && !geoInfo.isEmpty()) {
            params.put("geoinfo", geoInfo);
        }

        // The signature is computed over the complete map, so every parameter, including geoinfo,
        // must be added before this call.
        String sig = NetworkUtils.getSigByParamMapV2(params);
        String url = HttpUtils.getUrl("https://banner-service.example/v2/business/simple", params);
        StringBuilder sb = new StringBuilder();
        // sig is appended after the URL is built, so it is not itself part of the signed
        // parameters.
        sb.append(url).append("&sig=").append(sig);
        GLogger.v(TAG, "send request : " + sb.toString());
        return HttpUtils.get(sb.toString(), false);
    }

    /**
     * Returns the top-level version (beside the data list) from the stored file, or 0 when the
     * file is absent, empty or malformed. The value goes into the base params of the request.
     */
    public int getVersion() {

        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        String localJsonData = "";
        try {
            localJsonData = new String(FileUtils.getFileData(filePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
        }

        if (localJsonData.isEmpty())
            return 0;
        try {
            JSONObject data = new JSONObject(localJsonData);
            return data.getInt("version");
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            return 0;
        }
    }

    /**
     * Applies the same status check and save as the end of schedule to an object that is already
     * parsed. A missing status counts as a parse error, and a status other than 200 returns
     * without saving or counting.
     */
    public void saveContent(JSONObject jsonData) {
        try {
            int status = jsonData.getInt("status");

            if (status != 200) {
                /* 服务器有返回数据，但不是200，不统计 */
                return;
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            /* 服务器返回的数据解析不了，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(3);
            return;
        }

        String content = jsonData.toString();
        // 保存相关设置到本地
        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        try {
            FileUtils.saveFile(content.getBytes(), filePath);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            /* 保存到本地出错，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(2);
        }
    }

    public String schedule() {
        String jsonData = "";
        try {
            jsonData = getRemoteContent();
            GLogger.i(TAG, "schedule():" + jsonData);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            /* 从服务器获取不到资源，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(0);
            // Returns the empty string on a fetch or security failure, without touching the stored
            // file.
            return jsonData;
        } catch (GeneralSecurityException e) {
            GLogger.e(TAG, e);
            /* 加密出错，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(1);
            return jsonData;
        }

        int status;
        JSONObject object;
        try {
            object = new JSONObject(jsonData);
            status = object.getInt("status");
            // A readable response with another status is returned as is but not saved.
            if (status != 200) {
                /* 服务器有返回数据，但不是200，不统计 */
                return jsonData;
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            /* 服务器返回的数据解析不了，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(3);
            return jsonData;
        }

        // The saved text is the re-serialized object, so its formatting may differ from the raw
        // text returned below.
        String content = object.toString();
        // 保存相关设置到本地
        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        try {
            FileUtils.saveFile(content.getBytes(), filePath);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            /* 保存到本地出错，统计一次 */
            UmengStatistics.Another.anotherStoreBannerError(2);
        }

        return jsonData;
    }

    /**
     * True when there is no stored file, when its language differs from the current locale (the
     * file is deleted first), or when more than interval seconds have passed since the top-level
     * currentTime.
     */
    boolean shouldUpdate(int interval) {
        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        String localJsonData = "";
        try {
            localJsonData = new String(FileUtils.getFileData(filePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
        }

        // An empty string here means the file is missing, empty or unreadable; any of these forces
        // a fetch.
        if (localJsonData.isEmpty())
            return true;

        String language = "";
        long updateTime = 0;
        // If language is missing, currentTime is not read either, and the empty language then
        // fails the locale check below.
        try {
            JSONObject data = new JSONObject(localJsonData);
            language = data.getString("language");
            // If only currentTime is missing, updateTime stays 0, so the elapsed time equals the
            // whole clock value and a fetch is due.
            updateTime = TimeUtils.getTimeStamp(data.getString("currentTime"), "yyyy-MM-dd HH:mm:ss");
        } catch (JSONException e) {
            GLogger.e(TAG, e);
        }

        // Locale.toString gives values such as en_US, compared ignoring case, so a stored en_us
        // matches. On a mismatch the file is deleted before returning.
        if (!Locale.getDefault().toString().equalsIgnoreCase(language)) {
            FileTool.delete(filePath);
            return true;
        }

        // Divided by 1000 so the clock is in seconds, like interval. Example: with interval 3600,
        // a stored time 3601 seconds ago gives 3601 > 3600 and returns true, while exactly 3600
        // seconds returns false.
        long currentTime = System.currentTimeMillis()/ 1000;

        if ((currentTime - updateTime) > interval) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like shouldUpdate(int), but returns false when no network is available and uses the
     * top-level interval from the file. If interval cannot be read, the stored language is not
     * read either, so the locale check deletes the file and forces a fetch.
     */
    boolean shouldUpdate() {

        // Uses the application context for the network check, while the file path comes from
        // mContext.
        if (!NetworkUtils.isAvailableNetWork(PgCameraApplication.getAppContext())) {
            return false;
        }

        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_RELATIVE_PATH;
        String localJsonData = "";
        try {
            localJsonData = new String(FileUtils.getFileData(filePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
        }

        if (localJsonData.isEmpty()) {
            return true;
        }

        String language = "";
        long updateTime = 0;
        // Stays 0 when the file lacks interval, so any elapsed second triggers a fetch.
        int interval = 0;
        try {
            JSONObject data = new JSONObject(localJsonData);
            interval = data.getInt("interval");
            language = data.getString("language");
            updateTime = TimeUtils.getTimeStamp(data.getString("currentTime"), "yyyy-MM-dd HH:mm:ss");
        } catch (JSONException e) {
            GLogger.e(TAG, e);
        }

        if (!Locale.getDefault().toString().equalsIgnoreCase(language)) {
            FileTool.delete(filePath);
            return true;
        }

        long currentTime = System.currentTimeMillis()/ 1000;

        if ((currentTime - updateTime) > interval) {
            return true;
        } else {
            return false;
        }
    }

}
