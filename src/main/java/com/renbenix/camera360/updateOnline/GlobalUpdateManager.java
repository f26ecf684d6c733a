/*
 * Entry point for a user-started update check. It checks connectivity and then hands the request
 * to one shared NormalUpdateManager. AbsUpdateManager provides the parts that subclasses share.
 * getServiceInfo fetches and parses the server reply, and a main-looper Handler delivers the
 * result to the stored UpdateInterface. Subclasses store the callback, call getServiceInfo off the
 * main thread and report SHOW, NO_UPDATE or FAIL through sendMessage. The Handler clears the
 * callback after each delivery.
 */
package com.renbenix.camera360.updateOnline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.cloud.struct.NetConnection;
import com.renbenix.camera360.push.utils.PushParam;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

public class GlobalUpdateManager {

    /**
     * A single static instance, so concurrent checks share one pending callback and the latest
     * caller replaces the earlier one.
     */
    private static final AbsUpdateManager mRealUpdateManager = new NormalUpdateManager();

    private GlobalUpdateManager() {
    }

    public static void manualUpdate(UpdateInterface i) {
        // Without a network the callback gets noNet synchronously on the caller's thread, and no
        // request is made.
        if (!NetworkUtils.isAvailableNetWork(PgCameraApplication.getAppContext())) {//如果没有网络
            i.noNet();
            return;
        }
        mRealUpdateManager.manualUpdate(i);
    }

    public static abstract class AbsUpdateManager {
        private static final String TAG = "AbsUpdateManager";
        /**
         * These are message codes sent to the Handler. SHOW carries an UpdateReturnBean in
         * msg.obj, and the others carry no object.
         */
        protected static final int SHOW = 1;
        protected static final int NO_UPDATE = 2;
        protected static final int FAIL = 4;
        /**
         * This is the callback for the pending check. Setting it to null, after delivery or on
         * cancel, makes the Handler ignore later results.
         */
        private UpdateInterface mUpdateInterface;
        /*-------- 线程Handler，更新UI --------*/
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Callbacks run on the main thread whatever thread posted the message. If the
                // callback is null, the message is dropped.
                UpdateInterface ui = getUpdateInterface();
                switch (msg.what) {
                    case SHOW:
                        if (null != ui) {
                            ui.beforeShow();
                            ui.updateOutThread((UpdateReturnBean) msg.obj);
                            setUpdateInterface(null);
                        }
                        break;
                    case NO_UPDATE:
                        if (null != ui) {
                            ui.noUpdateOutThread();
                            setUpdateInterface(null);
                        }
                        break;
                    case FAIL:
                        if (null != ui) {
                            ui.fail();
                            setUpdateInterface(null);
                        }
                }
            }
        };


        /**
         * 获取更新信息
         */
        protected UpdateReturnBean getServiceInfo() throws Exception {
            // Builds a GET URL from the update parameters and fetches it with two 60000 ms
            // timeouts. It then parses the body as JSON, and network and parse errors propagate to
            // the caller.
            PushPreference pushPreference = new PushPreference(PgCameraApplication.getAppContext());
            Map<String, String> param = PushParam.getUpdateParam(PgCameraApplication.getAppContext(), pushPreference);
            String getUrl = PushUtils.getPushUrl("http://update.example/VersionCheck/VersionCheck.aspx", param);
            GLogger.i(TAG, "UPDATE_URL: " + getUrl);
            String jsonStr = NetConnection.get(getUrl, 60000,
                    60000);
            GLogger.i(TAG, "jsonStr: " + jsonStr);
            UpdateReturnBean urb = new UpdateReturnBean();
            JSONObject json = new JSONObject(jsonStr);
            String message = json.getString("Msg");
            // "Msg" is compared to "ok" ignoring case, using a fixed locale so the result does not
            // depend on the device language.
            urb.setUpdate("ok".equals(message.toLowerCase(Locale.ENGLISH)));
            if (urb.isUpdate()) {
                // Feature, BugFix and url use getString, so a missing field throws. The version
                // fields and md5 use optString and become "" when absent.
                urb.setTitle(json.getString("Feature"));
                urb.setContext(json.getString("BugFix"));
                urb.setPath(json.getString("url"));
                urb.setNewVersionName(json.optString("VersionName"));
                urb.setNewVersionCode(json.optString("VersionCode"));
                /*服务器返回的md5值*/
                urb.setApkMd5(json.optString("md5"));
                // The server md5 is also saved to preferences so the download side can read it
                // later.
                SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(),
                        "download_server_md5", json.optString("md5"));
                try {
                    // A non-numeric version code, such as "", throws NumberFormatException. The
                    // bean is then returned without the version code being stored, and it is
                    // otherwise identical.
                    int versionCode = Integer.parseInt(urb.getNewVersionCode());
                    CameraBusinessSettingModel.instance().setCheckUpdateNewVersionCode(versionCode);
                } catch (Exception e) {
                    return urb;
                }
            }
            return urb;
        }

        abstract void manualUpdate(UpdateInterface i);

        protected void sendMessage(Object o, int what) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            // A null object leaves msg.obj unset.
            if (o != null) {
                msg.obj = o;
            }
            mHandler.sendMessage(msg);
        }

        protected UpdateInterface getUpdateInterface() {
            return mUpdateInterface;
        }

        protected void setUpdateInterface(UpdateInterface mUpdateInterface) {
            this.mUpdateInterface = mUpdateInterface;
        }
    }

}
