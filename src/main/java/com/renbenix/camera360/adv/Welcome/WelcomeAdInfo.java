/*
 * Parses the cached or fetched ad JSON into an interval, a version and a list of areas, each with
 * its timing, status, display limit and images. Only areas whose guid equals GUID_VALUE are kept.
 * WelcAdArea.shouldBeShown applies the status, time window and display limit that
 * WelcomeAdController uses to choose an area. WelcAdImageInfo derives a local file name from the
 * image URL.
 */
package com.renbenix.camera360.adv.Welcome;

import android.content.Context;

import com.renbenix.camera360.adv.AdvertisementCache;
import com.renbenix.lib.util.FileTool;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeAdInfo {

    /**
     * Seconds between refresh requests, read from data.interval. newInstance replaces the -1 with
     * optLong's 0 when the key is missing.
     */
    public long interval = -1;
    public ArrayList<WelcAdArea> areaList;
    public long version = 0;
    public static class WelcAdArea {

        // If this timestamp is expired, it is unavailable.
        public long expireTimeStamp = 0;
        /**
         * Start time in seconds, compared with the current time divided by 1000; it is also the
         * sort key for picking an area.
         */
        public long opTimeStamp = 0;

        // 1: available
        // anything else: not available
        public int status = 1;

        // resource id
        public String areaId;
        /**
         * Display limit per show-count key. With 0, the area passes only while the count is still
         * 0.
         */
        public long showTimes = 0;
        public ArrayList<WelcAdImageInfo> imageInfoList;

        private String logTime(long l){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(l);
            return String.valueOf(l);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WelcAdArea{");
            sb.append("opTimeStamp=").append(logTime(opTimeStamp));
            sb.append(", expireTimeStamp=").append(logTime(expireTimeStamp));
            sb.append(", status=").append(status);
            sb.append(", areaId='").append(areaId).append('\'');
            sb.append(", imageInfoList=").append(imageInfoList);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Returns false unless status is 1 and the current time in seconds lies strictly between
         * opTimeStamp and expireTimeStamp. An argument of 0 or less skips the limit. Otherwise the
         * field must exceed it, so a field of 3 allows counts up to 2.
         */
        public boolean shouldBeShown(long showTimes) {
            if (status != 1)
                return false;

            long cur = System.currentTimeMillis()/1000;
            if(cur <= opTimeStamp)
                return false;
            if(cur >= expireTimeStamp)
                return false;
            if(showTimes <= 0)
                return true;
            return this.showTimes > showTimes;
        }
    }

    public static class WelcAdImageInfo {

        public String imageId;
        public String imageUrl;
        public String clickUrl;
        public int interval;
        public int index;

        public String getCacheName() {
            // imageUrl must be non-null. The part after the last slash is used, so "a/b/c.jpg"
            // gives "c.jpg", and "a/b/" gives "b" because split drops trailing empty strings.
            String[] split = imageUrl.split("/");
            return split[split.length - 1];
        }

        public String getPath(){
            return FileTool.TEMP_DATA_WELCOME + getCacheName();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WelcAdImageInfo{");
            sb.append("imageId='").append(imageId).append('\'');
            sb.append(", imageUrl='").append(imageUrl).append('\'');
            sb.append(", clickUrl='").append(clickUrl).append('\'');
            sb.append(", interval=").append(interval);
            sb.append(", index=").append(index);
            sb.append('}');
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WelcomeAdInfo{");
        sb.append("interval=").append(interval);
        sb.append(", areaList=").append(areaList);
        sb.append(", version=").append(version);
        sb.append('}');
        return sb.toString();
    }

    public static final String GUID = "guid";
    public static final String GUID_VALUE = "5a06075c6570bcc4e13502a11b10a27d";

    public static WelcomeAdInfo newInstance(Context context) throws JSONException {
        AdvertisementCache cache = new AdvertisementCache(context);
        String cx = cache.getCache();
        return newInstance(cx);
    }

    public static WelcomeAdInfo newInstance(String s) throws JSONException {
        return newInstance(new JSONObject(s));
    }

    // Reads data.interval, data.version and the data.area entries whose guid matches GUID_VALUE.
    public static WelcomeAdInfo newInstance(JSONObject json) throws JSONException {
        WelcomeAdInfo info = new WelcomeAdInfo();

        // A missing data object or data.area array throws JSONException.
        JSONObject data = json.getJSONObject("data");
        JSONArray areas = data.getJSONArray("area");
        info.interval = data.optLong("interval");
        info.version = data.optLong("version");

        dealArea(areas, info);

        return info;
    }

    private static void dealArea(JSONArray areas, WelcomeAdInfo info) throws JSONException {
        int length = areas.length();
        // An empty area array leaves areaList null rather than empty. If every entry fails the
        // guid check, areaList becomes an empty list.
        if (length <= 0)
            return;

        ArrayList<WelcAdArea> areaList = new ArrayList<WelcomeAdInfo.WelcAdArea>();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = areas.getJSONObject(i);

            String s = jsonObject.optString(WelcomeAdInfo.GUID);
            boolean isWanted = WelcomeAdInfo.GUID_VALUE.equals(s);
            if (!isWanted)
                continue;

            WelcAdArea area = new WelcAdArea();
            area.areaId = jsonObject.optString("areaId");
            // A missing expireTimeStamp defaults to -1, and shouldBeShown then always fails
            // because the current time is never below it. A missing status becomes 0, which is
            // also never shown.
            area.expireTimeStamp = jsonObject.optLong("expireTimeStamp", -1);
            area.opTimeStamp = jsonObject.optLong("opTimeStamp", -1);
            area.status = jsonObject.optInt("status");
            area.showTimes = jsonObject.optLong("showTimes");

            areaList.add(area);
            dealImage(area, jsonObject.optJSONArray("imageList"));
        }
        info.areaList = areaList;
    }

    private static void dealImage(WelcAdArea area, JSONArray images) throws JSONException {
        // A missing or empty imageList leaves imageInfoList null. checkAd then returns null, and
        // downloadImages reports failure.
        int length = images == null ? 0 : images.length();
        if (length <= 0)
            return;

        ArrayList<WelcAdImageInfo> list = new ArrayList<WelcomeAdInfo.WelcAdImageInfo>();
        for (int i = 0; i < length; i++) {
            WelcAdImageInfo info = new WelcAdImageInfo();

            JSONObject jsonObject = images.getJSONObject(i);
            // Missing strings become null rather than an empty string.
            info.clickUrl = jsonObject.optString("clickUrl", null);
            info.imageId = jsonObject.optString("imageId", null);
            info.imageUrl = jsonObject.optString("imageUrl", null);
            info.index = jsonObject.optInt("index", -1);
            info.interval = jsonObject.optInt("interval", -1);

            list.add(info);
        }
        area.imageInfoList = list;
    }
}
