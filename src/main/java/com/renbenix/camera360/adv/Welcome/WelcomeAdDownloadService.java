/*
 * Runs one ad refresh per start. onStartCommand hands the service to the shared
 * WelcomeAdDownloadModle as listener and starts its task. onDownloadSuccess stores the JSON and
 * the request time that WelcomeAdController checks against the interval, and onTaskFinished stops
 * the service.
 */
package com.renbenix.camera360.adv.Welcome;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.camera360.adv.AdvertisementUpdateTask;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeAdDownloadService extends Service implements WelcomeAdDownloadModle.OnWelcomeAdDownloadListener {

    private static final String TAG = WelcomeAdDownloadService.class.getSimpleName();

    public static void startMe(Context context) {
        context.startService(new Intent(context, WelcomeAdDownloadService.class));

    }

    private WelcomeAdDownloadModle mDownloadModle;

    public WelcomeAdDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GLogger.i(TAG, "WelcomeAdDownloadService.onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GLogger.i(TAG, "onDestroy");
    }

    @Override
    public void onDownloadSuccess(JSONObject jsonObj) {
        GLogger.i(TAG, "onDownloadSuccess : " + jsonObj);

        // The time is stamped here and not on failure, so only a kept result delays the next
        // refresh by the interval.
        new AdvertisementUpdateTask(getApplicationContext()).saveContent(jsonObj);

        WelcomeAdController.getPref(this)//
                .edit()//
                .putLong(WelcomeAdController.PREF_KEY_LATS_REQUEST_MILLIS, System.currentTimeMillis())//
                .apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLogger.i(TAG, "onStartCommand : " + intent);

        if (mDownloadModle == null)
            mDownloadModle = WelcomeAdDownloadModle.getInstance();

        long versionCode = 0;
        try {
            // Reads the version from the current cache; on a JSON error it stays 0.
            versionCode = WelcomeAdInfo.newInstance(this).version;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mDownloadModle.setListener(this);
            mDownloadModle.startTask(this, versionCode);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // With START_NOT_STICKY the service is not restarted if killed; a later pause starts it
        // again once the interval has passed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskFinished() {
        stopSelf();
    }
}
