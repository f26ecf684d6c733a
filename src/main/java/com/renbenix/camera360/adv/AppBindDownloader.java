/*
 * Starts app downloads on background threads through DownLoadTool.startOldDownloadMethod, using an
 * Activity given at construction. startAppDownload only starts when NetworkUtils.currentNetType
 * reports 1, while startAppDownloadNotCheckNet skips that check. Both return after logging if the
 * name or URL is null. Each start builds a new AppDownloadThread that reads the shared mContext
 * when it runs, and showTips posts a toast to the UI thread.
 */
package com.renbenix.camera360.adv;

import android.app.Activity;

import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;

import mineRio.Android.Camera360.R;

public class AppBindDownloader {

    private static final String TAG = AppBindDownloader.class.getSimpleName();
    private Activity mContext;
    /**
     * Holds only the most recently started download thread; a new start replaces the reference
     * without stopping the earlier thread.
     */
    private Thread mAppDownLoadThread = null;

    public static final String PREF_APPDOWNLOAD = "pref_appdownload";
    public static final String PREF_APPDOWNLOAD_LINK = "pref_appdownload_link";
    public static final String PREF_APPDOWNLOAD_APPNAME = "pref_appdownload_appname";
    public static final String PREF_APPDOWNLOAD_DONE = "pref_appdownload_done";

    private class AppDownloadThread extends Thread{

        private String mAppLink = null;
        private String mAppName = null;

        protected AppDownloadThread(String appLink, String appName) {
            mAppLink = appLink;
            mAppName = appName;
        }

        @Override
        public void run() {

            // The download call runs on this worker thread, not on the caller's thread.
            DownLoadTool.startOldDownloadMethod(mContext, mAppLink, mAppName);
        }
    }

    public AppBindDownloader(Activity context) {
        mContext = context;
    }

    /**
     * Posts through runOnUiThread because the toast has to be shown on the UI thread; does nothing
     * when there is no Activity.
     */
    private void showTips() {

        if (mContext == null)
            return;

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String tips = mContext.getApplicationContext().getString(R.string.download_no_memory);

                new RotateTextToast(mContext, tips, 0).show(2000);
            }
        });
    }

    public void startAppDownload(String appName, String url) {
        if (appName == null || url == null) {
            GLogger.i(TAG, "appname is null or url is null");
            return;
        }
        int ret = NetworkUtils.currentNetType(mContext.getApplicationContext());
        // only download automatically on net type 1
        if (ret == 1) {
            // The constructor takes the URL first and the name second, the reverse of this
            // method's parameters.
            mAppDownLoadThread = new AppDownloadThread(url, appName);
            mAppDownLoadThread.start();
        }
    }

    public void startAppDownloadNotCheckNet(String appName, String url) {
        if (appName == null || url == null) {
            GLogger.i(TAG, "appname is null or url is null");
            return;
        }
        mAppDownLoadThread = new AppDownloadThread(url, appName);
        mAppDownLoadThread.start();
    }
}
