/*
 * Chooses which cached welcome ad image to display and decides when to refresh the ad data. create
 * loads the cached ad data and builds a preference key for the display count that depends on
 * version and day. checkAd picks the eligible area with the smallest opTimeStamp, returns the path
 * of its first image and flags that a display happened. pause then adds one to the stored count
 * and, when storage is mounted and the refresh interval has passed, starts
 * WelcomeAdDownloadService. create must run before checkAd or pause, since both read mPref.
 */
package com.renbenix.camera360.adv.Welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.renbenix.camera360.adv.AdvertisementCache;
import com.renbenix.camera360.adv.Welcome.WelcomeAdInfo.WelcAdArea;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONException;

public class WelcomeAdController {
    public static final String PREF_NAME = "welcome_ad";
    public static final String PREF_KEY_LATS_REQUEST_MILLIS = "last_request_millis";

    private static final String TAG = WelcomeAdController.class.getSimpleName();

    /**
     * Base of the show-count key. create appends the version and the day number, so version 3 on
     * day 19000 gives "shownCount__v3_19000", and a change in either starts the count again from
     * 0.
     */
    private String KEY_SHOW_COUNT = "shownCount_";

    private SharedPreferences mPref;

    private Context mContext;

    private WelcomeAdInfo mAdInfo;

    private String mAreaId = "default";

    /**
     * Set by checkAd when it returns a path and cleared by pause, so each returned path adds
     * exactly one to the stored count.
     */
    private boolean mUpdateShownConut = false;

    class MyadComparator implements Comparator<WelcAdArea> {

        @Override
        public int compare(WelcAdArea lhs, WelcAdArea rhs) {
            // Sorts ascending by opTimeStamp, so the area that became active earliest comes first.
            return (int) (lhs.opTimeStamp - rhs.opTimeStamp);
        }

    }

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String checkAd() {
        if (mAdInfo == null)
            return null;
        ArrayList<WelcAdArea> areaList = mAdInfo.areaList;
        if (areaList == null)
            return null;
        if (areaList.size() <= 0)
            return null;

        long t = System.currentTimeMillis();

        LinkedList<WelcAdArea> newList = new LinkedList<WelcomeAdInfo.WelcAdArea>();

        for (WelcAdArea e : areaList) {
            // Passing 0 checks only the status and the time window, not the display limit.
            if (e.shouldBeShown(0))
                newList.add(e);
        }
        GLogger.i(TAG, "mNeedShowWelcome , new list : " + (System.currentTimeMillis() - t));

        if (newList.size() <= 0)
            return null;

        if (newList.size() > 1)
            Collections.sort(newList, new MyadComparator());
        WelcAdArea areaInfo = newList.get(0);
        if (areaInfo == null)
            return null;
        if (areaInfo.imageInfoList == null)
            return null;

        // The limit is checked only for the chosen area: with showTimes 3, counts 0, 1 and 2 pass
        // and count 3 returns null.
        long count = mPref.getLong(KEY_SHOW_COUNT, 0);
        if (!areaInfo.shouldBeShown(count))
            return null;

        mAreaId = areaInfo.areaId;

        String name = areaInfo.imageInfoList.get(0).getPath();
        mUpdateShownConut = true;
        return name;
    }

    /**
     * Returns true when external storage is mounted and at least interval seconds have passed
     * since the stored request time. A JSON error while loading the cache also yields true. With
     * interval 3600 and a last request 30 minutes ago, it returns false.
     */
    public boolean checkIsNeedStartAdService() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            GLogger.i(TAG, "no sdcard !!!!!!!!!!!!!!!!! do not request update ...");
            return false;
        }
        try {
            if (mAdInfo == null) {
                mAdInfo = WelcomeAdInfo.newInstance(mContext);
            }
            // interval is in seconds, while the stored request time is in milliseconds.
            long interval = mAdInfo.interval * 1000;
            long lasttime = mPref.getLong(PREF_KEY_LATS_REQUEST_MILLIS, 0);
            long cur = System.currentTimeMillis();
            boolean s = (cur - lasttime) >= interval;

            if (!s) {
                GLogger.i(TAG, "can not request url in " + interval);
                return false;
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void create(Context context) {
        // Only the first call takes effect; later calls keep the original context and key.
        if (mContext != null) {
            return;
        }
        mPref = getPref(context);
        mContext = context;
        try {
            mAdInfo = WelcomeAdInfo.newInstance(new AdvertisementCache(context).getCache());
            // If parsing fails, mAdInfo stays null and the key keeps its base value, so checkAd
            // returns null.
            KEY_SHOW_COUNT += "_v" + mAdInfo.version + "_" + TimeUtils.getDaysFrom1970();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAreaId() {
        return mAreaId;
    }

    public void pause() {
        if (mUpdateShownConut) {
            String key = KEY_SHOW_COUNT;
            long time = 1 + mPref.getLong(key, 0);
            mPref.edit().putLong(key, time).apply();
        }

        mUpdateShownConut = false;
        if (checkIsNeedStartAdService()) {
            WelcomeAdDownloadService.startMe(mContext);
        }
    }
}
