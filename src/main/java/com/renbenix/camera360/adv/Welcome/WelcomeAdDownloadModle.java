/*
 * Fetches the welcome ad JSON on a background thread, downloads the images of its first area and
 * reports the outcome to one listener. A single shared instance holds the current WelcAdState.
 * startTask sets REQUEST_JSON; onResponse moves to DOWNLOADING_AD and then to SUCCESS or
 * FAIL_DOWNLOAD; onErrorResponse sets FAIL_JSON. Each path ends with onTaskFinished, and
 * onDownloadSuccess is sent whenever the JSON is kept, so the listener can persist it and then
 * stop. Callbacks run on the worker thread, not on the caller's thread.
 */
package com.renbenix.camera360.adv.Welcome;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renbenix.camera360.adv.AdvertisementUpdateTask;
import com.renbenix.camera360.adv.Welcome.WelcomeAdInfo.WelcAdImageInfo;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.util.FileTool;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeAdDownloadModle implements Response.ErrorListener, Response.Listener<JSONObject> {
    public enum WelcAdState {
        IDEAL,
        REQUEST_JSON,
        DOWNLOADING_AD,
        SUCCESS,
        FAIL_JSON,
        FAIL_DOWNLOAD;

        /**
         * True for the starting state and all three end states, meaning no request or download is
         * in progress.
         */
        public boolean isIdeal() {
            switch (this) {
                case IDEAL:
                case SUCCESS:
                case FAIL_JSON:
                case FAIL_DOWNLOAD:
                    return true;
            }
            return false;
        }
    }

    private static final String TAG = WelcomeAdDownloadModle.class.getSimpleName();

    private static final String PARAM_PLATFORM = "platform";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_APPVERSION = "appversion";
    private static final String PARAM_LOCALE = "locale";
    private static final String PARAM_GEOINFO = "geoinfo";
    private static final String PARAM_IMEI = "imei";
    
    private static WelcomeAdDownloadModle INSTANCE = new WelcomeAdDownloadModle();

    public static WelcomeAdDownloadModle getInstance() {
        return INSTANCE;
    }

    private WelcomeAdDownloadModle() {
    }

    /**
     * Only one listener is kept; a later setListener replaces the earlier one.
     */
    private OnWelcomeAdDownloadListener mListener;

    public void setListener(OnWelcomeAdDownloadListener l) {
        mListener = l;
    }

    private WelcAdState mState = WelcAdState.IDEAL;

    public boolean isIdeal() {
        return mState.isIdeal();
    }

    public void startTask(final Context c, long versionCode) throws IOException, GeneralSecurityException {
        // A busy state is only logged. The task still starts, and a second worker thread runs
        // alongside the first.
        if (!mState.isIdeal()) {
            GLogger.w(TAG, "not ideal !!!!!!!!");
        } else
            GLogger.i(TAG, "startTask....");

        mState = WelcAdState.REQUEST_JSON;

        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisementUpdateTask task = new AdvertisementUpdateTask(c);
                    String s = task.getAdaptedContent();
                    GLogger.i(TAG, "Refresh adv list by welcome at startup:" + s);
                    JSONObject jsonObj = new JSONObject(s);
                    // Parsed content goes through the same path as a network reply; a parse
                    // failure goes to onErrorResponse instead.
                    onResponse(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorResponse(new VolleyError(e));
                    UmengStatistics.Another.anotherWelcomeError(2);
                }
            }
        }.start();

    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        GLogger.i(TAG, "jsonObject = " + jsonObject);
        mState = WelcAdState.DOWNLOADING_AD;

        WelcomeAdInfo info;
        try {
            info = WelcomeAdInfo.newInstance(jsonObject);
            // Only the first area in JSON order is downloaded, which is not necessarily the one
            // checkAd picks after sorting. When the area array was empty, areaList is null and
            // this falls to the else branch, which still reports success.
            if (info.areaList != null && info.areaList.size() > 0) {
                boolean success = downloadImages(info.areaList.get(0).imageInfoList);
                mState = success ? WelcAdState.SUCCESS : WelcAdState.FAIL_DOWNLOAD;
                GLogger.i(TAG, "down load finish : " + success);

                // onDownloadSuccess is sent only when every image is present or was downloaded.
                if (success && mListener != null) {
                    mListener.onDownloadSuccess(jsonObject);
                    mListener.onTaskFinished();
                    GLogger.i(TAG, "onTaskFinished, all success");
                }

                if (!success) {
                    UmengStatistics.Another.anotherWelcomeError(3);
                    if (mListener != null) {
                        mListener.onTaskFinished();
                        GLogger.i(TAG, "onTaskFinished, download fail");
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onDownloadSuccess(jsonObject);
                    mListener.onTaskFinished();
                    GLogger.i(TAG, "onTaskFinished, not need download");
                }
            }
        } catch (Exception e) {
            // Any parse or listener error lands here. The JSON is still passed on as a success,
            // but after onTaskFinished rather than before it.
            GLogger.w(TAG, "no new ad = " + jsonObject);
            mListener.onTaskFinished();
            GLogger.i(TAG, "onTaskFinished, in try catch ...");

            mListener.onDownloadSuccess(jsonObject);
            mState = WelcAdState.SUCCESS;
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        GLogger.e(TAG, "onErrorResponse = " + volleyError);

        // Sets FAIL_JSON without sending onDownloadSuccess. The stored request time is therefore
        // not updated, and the next pause may start another attempt.
        mState = WelcAdState.FAIL_JSON;
        if (mListener != null) {
            mListener.onTaskFinished();
            GLogger.i(TAG, "onTaskFinished, onErrorResponse");
        }
    }

    /**
     * Returns false for a null list and true for an empty one. Images whose computed path already
     * exists are skipped. Each download failure sets the result to false, but the loop carries on
     * with the rest. For example, with three images where the second throws, the third is still
     * downloaded, then deleted, and false is returned.
     */
    private boolean downloadImages(ArrayList<WelcAdImageInfo> imageList) {
        if (imageList == null)
            return false;

        boolean success = true;

        GLogger.i(TAG, "start download, image count : " + imageList.size());
        for (WelcAdImageInfo e : imageList) {
            GLogger.i(TAG, "get cache name : " + e.getCacheName());

            String url = e.imageUrl;
            try {
                String path = HttpUtils.getNameAutomatic(url);

                boolean is = new File(path).exists();
                if (is) {
                    GLogger.i(TAG, "file is eixt , continue : " + path);
                    continue;
                }

                String fn = HttpUtils.download(url, FileTool.TEMP_DATA_WELCOME);
                if (!success)
                    new File(fn).delete();

            } catch (Exception e1) {
                e1.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    public interface OnWelcomeAdDownloadListener {
        public void onDownloadSuccess(JSONObject jsonObject);

        public void onTaskFinished();
    }

    /**
     * Closes c and discards any Throwable; null is ignored.
     */
    public static void closeSilently(Closeable c) {
        if (c == null)
            return;

        try {
            c.close();
        } catch (Throwable t) {
        }
    }
}
