/*
 * Checks a remote version service for a newer app build, stores the answer in shared preferences,
 * and decides whether to download it silently, reuse an already downloaded package or show the
 * update dialog. checkUpdate is the entry point. It records the network type. It then either
 * queries the server on a worker thread (startUpdateCheck, getServiceInfor, parsingData, which
 * saves the state, then dealUpdateMessage) or replays the stored state through
 * checkLocalUpdateInfor and dealShowDialog. The preference keys below are the state shared by both
 * paths and across launches. The listener must be set before a server check, because saving the
 * result calls it.
 */
package com.renbenix.camera360.downLoad;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.struct.NetConnection;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.camera360.updateOnline.PushUpdateDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.AppUpgradeModel;
import mineRio.Android.Camera360.R;

public class DownLoadCenter {

    private static final String TAG = DownLoadCenter.class.getSimpleName();
    private static final String UPDATE_URL = "http://update-service.example/VersionCheck/VersionCheck.aspx";
    private static final CharSequence NETTYPE_WIFI = "wifi";
    private static final String PACK_NAME = "Camera360";
    private static final String UPDATE_OLD_APK_MD5 = "old_apk_md5";

    /**
     * Preference key holding the epoch milliseconds of the last server check; checkUpdate compares
     * the elapsed time with DELAYTIME.
     */
    public static final String UPDATE_LAST_REQUEST_TIME = "last_request_time";
    /**
     * Minimum gap between server checks: 24*60*60*1000*2 = 172,800,000 ms, two days; the int
     * product fits before it is widened to long.
     */
    public static final long DELAYTIME = 24 * 60 * 60 * 1000 * 2;


    /**
     * Preference keys for the last server answer and the download and dialog state.
     * saveUpdateState writes them after each accepted answer, and the local path (dealShowDialog,
     * dealCheckLocalMd5, downloadSilent) reads them back, so changing a key breaks the hand-off
     * between runs.
     */
    public static final String DOWNLOAD_TITLE = "download_title";
    public static final String DOWNLOAD_UPDATE_CONTENT = "download_content";
    public static final String DOWNLOAD_UPDATE_VERSION_NAME = "download_version_name";
    public static final String DOWNLOAD_UPDATE_VERSION_CODE = "download_version_code";
    public static final String DOWNLOAD_APK_READY_PATH = "download_apk_ready_path";
    public static final String DOWNLOAD_IS_APK_READY = "download_is_apk_ready";
    public static final String DOWNLOAD_IS_SHOW_DIALOG = "download_is_show_dialog";
    public static final String DOWNLOAD_IS_SILENT = "download_is_silent";
    public static final String DOWNLOAD_APK_FAIL = "download_apk_fail";
    public static final String DOWNLOAD_FORCE_UPDATE = "download_force_update";
    public static final String DOWNLOAD_HAD_SHOW_DIALOG = "download_had_show_dialog";
    public static final String DOWNLOAD_FILE_NAME = "download_file_name";
    public static final String DOWNLOAD_SERVER_MD5 = "download_server_md5";
    public static final String DOWNLOAD_FILE_ID = "download_file_id";
    public static final String DOWNLOAD_IS_PATCH = "is_patch";
    public static final String DOWNLOAD_IS_UPDATE = "download_is_update";
    public static final String RED_HOME_SET_SHOW = "red_show";
    public static final String DOWNLOAD_FROM_PUSH = "download_from_push";
    public static final String DOWNLOAD_FROM_AUTO_CHECK = "download_from_auto_check";
    public static final String RED_HAS_NEW_VERSION = "red_has_new_version";
    /**
     * Lower-cased network type set by isNetWorkOk. dealUnForceUpdate calls contains on it, so
     * isNetWorkOk must have succeeded before a server check, or the worker thread fails and only
     * logs the exception.
     */
    private String mNetType = null;
    private final Activity mActivity;
    private UpdateDialogStateListener mListener;
    /**
     * Created lazily by getServiceInfor or saveUpdateInfor, whichever runs first.
     */
    private PushPreference mPushPreference;
    private String mAppFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;

    /**
     * onUpdateGet runs on the worker thread after a server answer is saved, with whether the
     * new-version tip should show; onExit(true) runs when the dialog exits with an update choice.
     */
    public interface UpdateDialogStateListener {
        public void onExit(boolean isUpdate);
        public void onUpdateGet(boolean isNewVesion);
    }

    /**
     * The activity is the Context for every preference read and write and the host for dialogs
     * shown without an explicit activity.
     */
    public DownLoadCenter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs the request, parsing and follow-up on a new thread so the caller is not blocked. Any
     * exception, such as a failed request, bad JSON or a missing listener, is only logged.
     */
    public void startUpdateCheck() {
        Thread updateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mActivity != null) {
                    try {
                        // parsingData returns null when Msg is not ok; then nothing is saved and
                        // no dialog appears.
                        DownLoadServiceInfor downLoadServiceInfor = parsingData(getServiceInfor());
                        if (downLoadServiceInfor != null) {
                            dealUpdateMessage(downLoadServiceInfor);
                        } else {
                            GLogger.i(TAG, "updatebean is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLogger.e(TAG, "update Exception :" + e);
                    }
                }

            }
        });
        updateThread.start();
    }

    /**
     * Builds the query URL from UPDATE_URL plus getUpdateParam and fetches it with 60-second
     * timeouts (60 * 1000 ms), returning the raw JSON text.
     */
    private String getServiceInfor() throws Exception {
        if (mPushPreference == null) {
            mPushPreference = new PushPreference(mActivity);
        }
        String serverUrl = PushUtils.getPushUrl(UPDATE_URL, getUpdateParam(PgCameraApplication.getAppContext(), mPushPreference));
        GLogger.i(TAG, "UPDATE_URL: " + serverUrl);
        String jsonStr = NetConnection.get(serverUrl, 60 * 1000, 60 * 1000);
        GLogger.i(TAG, "jsonStr: " + jsonStr);
        return jsonStr;
    }

    /**
     * A device locale en_US becomes LanguageSimple en-US, and rom is Build.DEVICE, an underscore,
     * then the Android release. apk_md5 is the MD5 of the installed package file at sourceDir,
     * which identifies the exact build. A NameNotFoundException propagates to the worker thread's
     * catch.
     */
    private Map<String, String> getUpdateParam(Context context, PushPreference mPreference) throws NameNotFoundException {
        int VersionId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String LanguageSimple = new StringBuilder().append(Locale.getDefault().getLanguage()).append('-').append(Locale.getDefault().getCountry()).toString();
        String rom = new StringBuilder().append(Build.DEVICE).append('_').append(android.os.Build.VERSION.RELEASE).toString();
        String IMEI = PushUtils.getIMEI(context, mPreference);
        String channelSimple = context.getResources().getString(R.string.channel);
        String apk_md5 = MD5.getFileMD5(new File(context.getApplicationInfo().sourceDir));
        Map<String, String> params = new HashMap<String, String>();
        params.put("cuid", HelperConsole.getCloudUserId(context));
        params.put("packagename", PACK_NAME);
        params.put("VersionId", String.valueOf(VersionId));
        params.put("LanguageSimple", LanguageSimple);
        params.put("channelSimple", channelSimple);
        params.put("IMEI", IMEI);
        params.put("rom", rom);
        params.put("apk_md5", apk_md5);
        return params;

    }

    /**
     * Accepts the answer only when Msg equals ok in any letter case; a missing Msg throws
     * JSONException. updateForce and notificationType count as true only when exactly 1, and
     * optInt gives 0 for an absent field, so a missing field means not forced and no dialog. The
     * state is saved here, before dealUpdateMessage runs, because checkLastDownloadApk reads the
     * stored MD5 back from preferences.
     */
    @SuppressWarnings("deprecation")
    private DownLoadServiceInfor parsingData(String jsonStr) throws JSONException {
        DownLoadServiceInfor updateBean = new DownLoadServiceInfor();
        JSONObject jsonObject = new JSONObject(jsonStr);
        String msg = jsonObject.getString("Msg");
        if ("ok".equals(msg.toLowerCase(Locale.ENGLISH))) {
            updateBean.setDownloadManager((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE));
            boolean isForce = (jsonObject.optInt("updateForce") == 1);
            boolean isShow = (jsonObject.optInt("notificationType") == 1);
            updateBean.setForceUpdate(isForce);
            updateBean.setNewTag(true);
            updateBean.setShowDialog(isShow);
            updateBean.setTitle(jsonObject.optString("Feature"));
            updateBean.setContent(jsonObject.optString("BugFix"));
            updateBean.setUrl(jsonObject.optString("url"));
            updateBean.setMd5(jsonObject.optString("md5"));
            updateBean.setVersionCode(jsonObject.optInt("VersionCode"));
            updateBean.setVersionName(jsonObject.optString("VersionName"));
            updateBean.setTitle("Camera360_update");
            // May be null when the url ends in neither .apk nor .patch; see getDownloadFilePath.
            updateBean.setDownloadFilePath(getDownloadFilePath(updateBean));
            saveUpdateInfor(updateBean);
            return updateBean;
        } else {
            GLogger.v(TAG, "No updata information");
            return null;
        }
    }

    /**
     * Mirrors the answer into the push preferences, then decides the new-version tip. A version
     * code above the stored one (default 0) turns it on: stored 500 and server 510 give true. An
     * equal or lower code keeps the stored RED_HAS_NEW_VERSION (default true), so a false left
     * there is not turned back on by a repeated answer.
     */
    private void saveUpdateInfor(DownLoadServiceInfor downLoadServiceInfor) {
        if (mPushPreference == null) {
            mPushPreference = new PushPreference(mActivity);
        }
        mPushPreference.putString("dialog_title", downLoadServiceInfor.getVersionName());
        mPushPreference.putString("btn_link_2", downLoadServiceInfor.getUrl());
        mPushPreference.putString("dialog_msg", downLoadServiceInfor.getContent());
        mPushPreference.putBoolean("download_force_update", downLoadServiceInfor.isForceUpdate());
        mPushPreference.putBoolean("new_tag", true);
        mPushPreference.commit();

        int versionCodeOld = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_UPDATE_VERSION_CODE, 0);
        if (downLoadServiceInfor.getVersionCode() > versionCodeOld) {
            saveUpdateState(downLoadServiceInfor, true);
        } else {
            saveUpdateState(downLoadServiceInfor, SharedPreferencesSettings.getPreferences(mActivity, RED_HAS_NEW_VERSION, true));
        }
    }

    /**
     * Overwrites the stored answer and resets per-version state: dialog not yet shown, no download
     * failure, not from push, update pending. The listener is called last, so it sees these values
     * already written; mListener must be non-null here.
     */
    private void saveUpdateState(DownLoadServiceInfor downLoadServiceInfor, boolean showTip) {
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_SERVER_MD5, downLoadServiceInfor.getMd5());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_UPDATE_VERSION_CODE, downLoadServiceInfor.getVersionCode());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_TITLE, downLoadServiceInfor.getTitle());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_UPDATE_CONTENT, downLoadServiceInfor.getContent());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_UPDATE_VERSION_NAME, downLoadServiceInfor.getVersionName());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.RED_HAS_NEW_VERSION, showTip);
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_FORCE_UPDATE, downLoadServiceInfor.isForceUpdate());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_SHOW_DIALOG, downLoadServiceInfor.isShowDialog());
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_HAD_SHOW_DIALOG, false);
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_APK_FAIL, false);
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_FROM_PUSH, false);
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_UPDATE, true);

        mListener.onUpdateGet(showTip);
    }

    /**
     * Posts dialog creation to the UI thread, since callers include worker threads. The finishing
     * check is repeated inside the Runnable because the activity can start finishing between
     * posting and running.
     */
    public void showUpdateDialog(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GLogger.d(TAG, "---------------------->showUpdateDialog");
                    if (activity != null && !activity.isFinishing()) {
                        PushUpdateDialog mUpdateDialog = new PushUpdateDialog(activity, false);
                        mUpdateDialog.show();
                        mUpdateDialog.setCanceledOnTouchOutside(false);
                        dealDialogClickEvent(activity, mUpdateDialog);
                    }

                }
            });
        }

    }

    /**
     * On exit, an isOld update with no verified APK on disk gets a downloading toast. Only an exit
     * with isUpdate reaches the listener, as onExit(true).
     */
    private void dealDialogClickEvent(final Activity activity, PushUpdateDialog dialog) {
        dialog.setExitAppListener(new PushUpdateDialog.ExitAppListener() {
            @Override
            public void exitApp(boolean isUpdate, boolean isOld) {
                if (isOld && !SharedPreferencesSettings.getPreferences(mActivity, DOWNLOAD_IS_APK_READY, false)) {
                    Toast.makeText(activity, R.string.update_downloading, Toast.LENGTH_SHORT).show();
                }
                if (isUpdate) {
                    mListener.onExit(true);
                }
            }
        });

    }

    /**
     * Forced updates show the dialog whatever the network type; other updates go through
     * dealUnForceUpdate.
     */
    private void dealUpdateMessage(DownLoadServiceInfor downLoadServiceInfor) {
        if (downLoadServiceInfor.isForceUpdate()) {
            dealForceUpdate();
        } else {
            dealUnForceUpdate(downLoadServiceInfor);
        }

    }

    /**
     * On a network type containing wifi, downloads silently when url and md5 are present. On other
     * networks nothing is downloaded, and the dialog appears only if the server asked for one.
     */
    private void dealUnForceUpdate(DownLoadServiceInfor downLoadServiceInfor) {
        if (mNetType.contains(NETTYPE_WIFI)) {
            if (downLoadServiceInfor != null && downLoadServiceInfor.getUrl() != null && downLoadServiceInfor.getMd5() != null) {
                downloadSilent(downLoadServiceInfor);
            }
        } else {
            if (downLoadServiceInfor != null && downLoadServiceInfor.isShowDialog()) {
                GLogger.v(TAG, "------------------------>dealUnForceUpdate !isShowDialog");
                showUpdateDialog(mActivity);
            }
        }
    }

    /**
     * Marks the download as silent both on the object and in preferences, so dealShowDialog on a
     * later launch can tell a silent download from a user-started one.
     */
    private void downloadSilent(DownLoadServiceInfor downLoadServiceInfor) {
        downLoadServiceInfor.setSilent(true);// 静默下载
        SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_SILENT, true);
        try {
            // A false result means a file matching the server MD5 is already on disk, so no new
            // download starts.
            boolean flag = checkLastDownloadApk(downLoadServiceInfor);
            if (!flag) {
                boolean isFail = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_APK_FAIL, true);
                boolean hasShowDialog = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_HAD_SHOW_DIALOG, true);
                if (isFail && !hasShowDialog) {
                    GLogger.v(TAG, "------------------>isDownloadFail && !hasShowDialog");
                    showUpdateDialog(mActivity);
                }
                return;
            }

            DownLoadTool.doUpdateDownLoad(downLoadServiceInfor);
        } catch (Exception e) {
            // After logging, any failure in the check or the download hands the url and title to
            // DownLoadTool.startOldUpdataMethod instead.
            e.printStackTrace();
            // 调用旧更新方法
            DownLoadTool.startOldUpdataMethod(mActivity, downLoadServiceInfor.getUrl(), downLoadServiceInfor.getTitle());
        }
    }

    /**
     * Returns true when a download is still needed: the target is not an .apk path (so a .patch
     * target is fetched again each time), no file exists yet, or its MD5 differs from the stored
     * server MD5. On a match it records the path as ready, clears the failure flag, shows the
     * dialog if the server allowed one, and returns false.
     */
    private boolean checkLastDownloadApk(DownLoadServiceInfor downLoadServiceInfor) {
        String path = downLoadServiceInfor.getDownloadFilePath();
        File file = new File(path);
        if (!path.endsWith(".apk") || !file.exists()) {
            return true;
        }

        String newApkMd5 = MD5.getFileMD5(file);
        // Reads the MD5 that saveUpdateState stored moments earlier in the same check.
        String serverMd5 = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_SERVER_MD5, "");
        GLogger.v(TAG,"-------------------------------------> newApkMd5: " + newApkMd5);
        GLogger.v(TAG,"-------------------------------------> serverMd5: " + serverMd5);
        if (serverMd5.equals(newApkMd5)) {
            GLogger.v(TAG,"-------------------------------------> checkLastDownloadApk");
        	SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_APK_READY_PATH, path);
        	SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_APK_READY, true);
        	SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_APK_FAIL, false);
        	boolean isShowDialog = SharedPreferencesSettings.getPreferences(mActivity, DOWNLOAD_IS_SHOW_DIALOG, false);
        	if (isShowDialog) {
                showUpdateDialog(mActivity);
        	}
            return false;
        }
        return true;
    }

    private void dealForceUpdate() {
        GLogger.v(TAG, "-----------------> dealForceUpdate");
        showUpdateDialog(mActivity);

    }

    /**
     * Picks a fixed file name in the public Downloads folder with the url's extension, ignoring
     * case: a url ending in .APK gives Downloads/Camera360_update.apk. Any other ending returns
     * null. The fixed name lets checkLastDownloadApk find the file from an earlier run.
     */
    public String getDownloadFilePath(DownLoadServiceInfor downLoadServiceInfor) {

        if (downLoadServiceInfor.getUrl().toLowerCase().endsWith(".apk")) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Camera360_update" +  ".apk";
        } else if (downLoadServiceInfor.getUrl().toLowerCase().endsWith(".patch")) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Camera360_update" +  ".patch";
        } else {
            return null;
        }

    }

    /**
     * Returns whether a network is available and, only in that case, refreshes mNetType; when
     * offline, mNetType keeps its previous value.
     */
    public boolean isNetWorkOk(Context context) {
        boolean networkState = false;
        if (NetworkUtils.isAvailableNetWork(context)) {
            mNetType = NetworkUtils.getNetworkType(context).toLowerCase(Locale.ENGLISH);
            networkState = true;
        }

        return networkState;
    }

    /**
     * A last check 49 hours ago gives 176,400,000 ms, above DELAYTIME. The timestamp is then reset
     * and HAD_SHOW_DIALOG cleared so the dialog may appear again, and with a network the server is
     * queried. After 10 hours, stored state is replayed instead. A missing timestamp reads as 0,
     * so the first call is always due.
     */
    public void checkUpdate() {
        long lastRequestTime = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.UPDATE_LAST_REQUEST_TIME, 0L);
        long differTime = System.currentTimeMillis() - lastRequestTime;
        // Called before the branch so mNetType is current when the worker thread reaches
        // dealUnForceUpdate.
        boolean isNetWorkOk = isNetWorkOk(PgCameraApplication.getAppContext());
        if (differTime >= DELAYTIME) {
            // Written whether or not a network is available, so the next server check waits two
            // further days from this call either way.
            SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.UPDATE_LAST_REQUEST_TIME, System.currentTimeMillis());
            SharedPreferencesSettings.setPreferences(mActivity, DownLoadCenter.DOWNLOAD_HAD_SHOW_DIALOG, false);
        }

        if (isNetWorkOk && differTime >= DELAYTIME) {
            startUpdateCheck();
        } else {
            checkLocalUpdateInfor();
        }

    }

    /**
     * Replays stored state on a worker thread. It is skipped while DOWNLOAD_FROM_PUSH is true,
     * which saveUpdateState resets to false.
     */
    public void checkLocalUpdateInfor() {
        Thread checkLocal = new Thread(new Runnable() {

            @Override
            public void run() {
                if (SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_FROM_PUSH, false)) {
                    return;
                }
                dealShowDialog();
            }
        });
        checkLocal.start();
    }

    /**
     * Checks the APK at the stored ready path against the stored server MD5 and keeps
     * DOWNLOAD_IS_APK_READY in step. A match sets it true; a mismatch deletes the file and sets it
     * false; a missing file sets it false.
     */
    private void dealCheckLocalMd5() {
        String updateAppPath = SharedPreferencesSettings.getPreferences(mActivity, DOWNLOAD_APK_READY_PATH, "");
        GLogger.d(TAG, "------------------>updateAppPath: " + updateAppPath);
        File file = new File(updateAppPath);
        if (file.exists()) {
            String serverMd5 = SharedPreferencesSettings.getPreferences(mActivity,
                    DownLoadCenter.DOWNLOAD_SERVER_MD5, "");
            if (MD5.getFileMD5(file).equals(serverMd5)) {
                SharedPreferencesSettings.setPreferences(mActivity, DOWNLOAD_IS_APK_READY, true);
            } else {
                file.delete();
                SharedPreferencesSettings.setPreferences(mActivity, DOWNLOAD_IS_APK_READY, false);
            }
        } else {
            SharedPreferencesSettings.setPreferences(mActivity, DOWNLOAD_IS_APK_READY, false);
        }
    }

    /**
     * Decides from stored flags alone. Nothing happens unless the stored server version exceeds
     * the installed one, for example 510 over 500, and a forced update always shows. Otherwise the
     * server must allow dialogs and HAD_SHOW_DIALOG must be false; its default here is true, so an
     * unset flag suppresses the dialog. It then shows for a non-silent update, a failed silent
     * download, or a silent download whose file still passes the MD5 check.
     */
    private void dealShowDialog() {
        boolean isShowDialog = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_SHOW_DIALOG, false);
        boolean hasShowDialog = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_HAD_SHOW_DIALOG, true);
        boolean isForceUpdate = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_FORCE_UPDATE, false);
        boolean isSilent = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_IS_SILENT, false);
        boolean isDownloadFail = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_APK_FAIL, false);
        int serverVersion = SharedPreferencesSettings.getPreferences(mActivity, DownLoadCenter.DOWNLOAD_UPDATE_VERSION_CODE, 0);
        boolean hasNewVersion = serverVersion > AppUpgradeModel.instance().getVersionCode();
        if (!hasNewVersion) {
            return;
        }
        if (isForceUpdate) {
            showUpdateDialog(mActivity);
            return;
        }
        GLogger.d(TAG, "--------->canShow: " + isShowDialog + "  isSilent: " + isSilent + " isDownloadFail: " + isDownloadFail
                + " hadShow: " + hasShowDialog);
        if (isShowDialog) {
            if (!isSilent && !hasShowDialog) {
                GLogger.d(TAG, "---------->!isSilent && !hadShow");
                showUpdateDialog(mActivity);
                return;
            }
            if (isSilent && isDownloadFail && !hasShowDialog) {
                GLogger.d(TAG, "---------->isSilent && isDownloadFail && !hadShow");
                showUpdateDialog(mActivity);
                return;
            }
            // Refreshes DOWNLOAD_IS_APK_READY from disk before it is read below, and may delete a
            // file that no longer matches.
            dealCheckLocalMd5();
            boolean isApkReady = SharedPreferencesSettings.getPreferences(mActivity, DOWNLOAD_IS_APK_READY, false);
            if (isSilent && !isDownloadFail && isApkReady && !hasShowDialog) {
                GLogger.d(TAG, "---------->isSilent && !isDownloadFail && isApkReady && !hadShow");
                showUpdateDialog(mActivity);
            }
        }

    }

    /**
     * Must be called before a server check or a dialog exit, since saveUpdateState and the dialog
     * callback call the listener without a null check.
     */
    public void setUpdateDialogStateListener(UpdateDialogStateListener listener) {
        mListener = listener;

    }

}
