/*
 * Handles download-finished broadcasts from the system DownloadManager and decides what to do with
 * each download. onReceive first picks a mode. Ids in the saved "download_file_id" preference are
 * handled as plain downloads, and all other ids load the update flags and server MD5 from
 * preferences. downloadStatus then reads the download's row. On success it either installs the
 * file directly or, for an app update, builds an APK from a .patch or checks a full APK's MD5
 * before asking to install. On failure it deletes the file. Outcomes are written back through the
 * download_is_apk_ready, download_apk_ready_path and download_apk_fail preferences.
 */
package com.renbenix.camera360.downLoad;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.MD5;

import java.io.File;
import java.io.IOException;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.BSPatch.BSpatchJNI;

public class DownLoadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownLoadReceiver";

    /**
     * Fetched again at the start of every onReceive, so every helper below relies on onReceive
     * having run first.
     */
    private DownloadManager mDownloadManager;

    /**
     * Per-broadcast mode flags. onReceive assigns both in each branch before downloadStatus reads
     * them, so no value carries over from an earlier broadcast.
     */
    private boolean mIsAppUpdate = false;
    private boolean mIsSilent = false;

    /**
     * Expected MD5 of the finished APK, set only in initData. It is compared only when
     * mIsAppUpdate is true, and only initData can set that flag.
     */
    private String mServerUpdateApkMd5;

    /**
     * Outside update mode the path passes through unchecked. In update mode a matching MD5 records
     * the file as ready and returns its path. A mismatch sets the fail flag, deletes the file and
     * returns null, so no install prompt follows.
     */
    private String checkMd5(Context ctx, String appfilePath) {
        if (!mIsAppUpdate) {
            return appfilePath;
        }
        File appfile = new File(appfilePath);
        String updateAppMd5 = MD5.getFileMD5(appfile);
        Log.v(TAG, "--------------------------------->updateAppMd5 " + updateAppMd5);
        Log.v(TAG, "--------------------------------->mServerUpdateApkMd5 " + mServerUpdateApkMd5);
        if (mServerUpdateApkMd5.equals(updateAppMd5)) {
            SharedPreferencesSettings.setPreferences(ctx, "download_is_apk_ready", true);
            SharedPreferencesSettings.setPreferences(ctx, "download_apk_ready_path", appfilePath);
            Log.v(TAG, "--------------------------------->DOWNLOAD_IS_APK_READY ");
            return appfilePath;
        } else {
            SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", true);
            appfile.delete();
            Log.v(TAG, "--------------------------------->download APK md5 not equals server md5 ");
            return null;
        }
    }

    /**
     * Failure path for update downloads. The fail flag is set first, so it stays set even when the
     * download has no local file and the method returns early.
     */
    private void dealDownloadFail(Context ctx, long lastDownloadId) {
        UmengStatistics.Another.anotherPartnerAppDownLoad(4);
        SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", true);

        // The local path is read before remove, because the lookup queries the download's row by
        // its id.
        String name = getDownLoadPath(lastDownloadId);
        if (null == name) {
            return;
        }
        GLogger.v(TAG, "name : " + name);
        File appfile = new File(name);

        GLogger.v(TAG, "-------------------------------------> lastDownloadId: " + lastDownloadId);
        // Id 0 is skipped here, and onReceive has already filtered it out before this point.
        if (0 != lastDownloadId) {
            mDownloadManager.remove(lastDownloadId);
        }

        appfile.delete();
    }

    private void dealDownloadSuccess(Context ctx, long lastDownloadId) {
        UmengStatistics.Another.anotherPartnerAppDownLoad(3);
        // Null here means patching or MD5 verification failed, or the local path could not be
        // read.
        File file = getUpdateApkPath(ctx, lastDownloadId);
        // 静默模式下不弹窗
        if (null == file || mIsSilent) {
            return;
        }
        // 下载结束后，自动弹窗提示升级
        DownLoadTool.startAppInstall(ctx, file);
    }

    /**
     * Cleanup for failed plain downloads: only the local file is deleted, and the DownloadManager
     * entry is left in place.
     */
    private void deleteFile(Context ctx, Cursor c, long lastDownloadId) {
        String appfilePath = getDownLoadPath(lastDownloadId);
        if (appfilePath == null) {
            return;
        }
        File appfile = new File(appfilePath);
        if (appfile.exists()) {
            appfile.delete();
        }
    }

    /**
     * Rebuilds a full APK from the installed package file plus a binary patch through the bspatch
     * JNI call and writes it to the public Downloads folder. For rawFileName "foo" the output is
     * Downloads/foo.apk. The result is accepted only if the native call returns 0 and the output's
     * MD5 equals the server MD5. In that case its path is stored as ready and returned. Every
     * other outcome sets download_apk_fail and returns null.
     */
    private String doAPKPatch(Context ctx, String patchFilePath, String rawFileName) {
        String oldAPKPath = ctx.getApplicationInfo().sourceDir;
        GLogger.v(TAG, "oldAPKPath: " + oldAPKPath);
        String newAPKPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + rawFileName + ".apk";

        File patchFile = new File(patchFilePath);
        if (patchFile.exists()) {
            BSpatchJNI jni = new BSpatchJNI();
            int result;
            try {
                long startTime = System.currentTimeMillis();
                result = jni.patchAPKWithOwn(oldAPKPath, newAPKPath, patchFilePath);
                long endTime = System.currentTimeMillis();
                GLogger.v(TAG, "patch time use: " + (endTime - startTime));
                GLogger.v(TAG, "result: " + result);

                String updateAppMd5 = MD5.getFileMD5(new File(newAPKPath));
                GLogger.v(TAG, "--------------------------------> updateAppMd5 : " + updateAppMd5);
                GLogger.v(TAG, "mServerUpdateApkMd5: " + mServerUpdateApkMd5);
                if (result == 0 && mServerUpdateApkMd5.equals(updateAppMd5)) {
                    UmengStatistics.Setting.settingDispatchSuccess();
                    Log.v(TAG, "--------------------------------->DOWNLOAD_IS_APK_READY ");
                    SharedPreferencesSettings.setPreferences(ctx, "download_is_apk_ready", true);
                    SharedPreferencesSettings.setPreferences(ctx, "download_apk_ready_path", newAPKPath);
                    return newAPKPath;
                } else {

                    UmengStatistics.Setting.settingDispatchFail();
                    SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", true);
                    return null;
                }
            } catch (IOException e) {

                UmengStatistics.Setting.settingDispatchFail();
                SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", true);
                e.printStackTrace();
                // On an IOException the output file is deleted, and control falls through to the
                // shared failure tail below.
                new File(newAPKPath).delete();
                GLogger.e(TAG, "Bsdspatch JNI error delete file ");
            }
        } else {
            GLogger.v(TAG, "Patch file not exist");
        }
        // Reached after an IOException or when the patch file does not exist.
        SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", true);
        return null;
    }

    private void downloadStatus(Context ctx, long lastDownloadId) {
        // 查询下载状态
        // STATUS_FAILED 失败
        // STATUS_PAUSED 暂停
        // STATUS_PENDING 等待中
        // STATUS_RUNNING 进行中
        // STATUS_SUCCESSFUL 完成
        DownloadManager.Query query = new Query().setFilterById(lastDownloadId);
        Cursor c = mDownloadManager.query(query);
        // Only the first row is read, because a query filtered by a single download id yields at
        // most one row.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending fall through to the running case, so all three only log and
                // take no action.
                case DownloadManager.STATUS_PAUSED:
                    Log.v(TAG, "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v(TAG, "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v(TAG, "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:

                    Log.v(TAG, "STATUS_SUCCESSFUL");
                    // Update downloads are patched or verified before any install prompt, while
                    // plain downloads go to the installer straight away.
                    if (mIsAppUpdate) {
                        dealDownloadSuccess(ctx, lastDownloadId);
                    } else {
                        startAppInstall(ctx, c, lastDownloadId);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:

                    Log.v(TAG, "STATUS_FAILED");
                    if (mIsAppUpdate) {
                        dealDownloadFail(ctx, lastDownloadId);
                    } else {
                        deleteFile(ctx, c, lastDownloadId);
                    }
                    break;
            }
        }
        c.close();
    }

    // 查询时可能抛出异常，出错时返回null
    private String getDownLoadPath(long lastDownloadId) {

        Query query = new Query().setFilterById(lastDownloadId);
        Cursor cursor = null;
        String path = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null
                    && cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (null == uri || uri.isEmpty()) {
                    return null;
                }
                final Uri fileUri = Uri.parse(uri);
                if (fileUri != null) {
                    path = fileUri.getPath();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    private File getUpdateApkPath(Context ctx, long lastDownloadId) {
        String ms_mAppFilePath = getDownLoadPath(lastDownloadId);
        if (ms_mAppFilePath == null) {
            return null;
        }
        GLogger.v(TAG, "name : " + ms_mAppFilePath);
        String appfilePath = null;
        // 如果是补丁包，进行合并，并检查md5,
        if (ms_mAppFilePath.endsWith(".patch")) {
            String patchFilePath = ms_mAppFilePath;
            Log.v(TAG, "patchFilePath: " + patchFilePath);
            // The patch file's name without ".patch" becomes the output name. For example,
            // new_v2.patch produces new_v2.apk in Downloads.
            appfilePath = doAPKPatch(ctx, patchFilePath, new File(ms_mAppFilePath).getName().replace(".patch", ""));
        } else if (ms_mAppFilePath.endsWith(".apk")) {
            appfilePath = checkMd5(ctx, ms_mAppFilePath);
        } else {
            // A file with neither extension is renamed to end in .apk, and the renamed path is the
            // one that gets verified.
            new File(ms_mAppFilePath).renameTo(new File(ms_mAppFilePath + ".apk"));
            appfilePath = checkMd5(ctx, ms_mAppFilePath + ".apk");
        }
        File file = null;
        if (null != appfilePath) {
            // A verified file clears the persisted fail flag, which an earlier attempt could have
            // left set.
            SharedPreferencesSettings.setPreferences(ctx, "download_apk_fail", false);
            file = new File(appfilePath);
        }

        // Read back only for the log line below and has no effect on the returned file.
        boolean isApkDownloadFail = SharedPreferencesSettings.getPreferences(ctx,
                "download_apk_fail", false);
        Log.v(TAG,
                "mAppFilePath: " + appfilePath
                        + " isApkDownloadFail: " + isApkDownloadFail);

        return file;
    }

    /**
     * Loads the update mode, expected MD5 and silent flag from preferences written elsewhere.
     * Missing keys default to off.
     */
    private void initData(Context ctx) {
        mIsAppUpdate = SharedPreferencesSettings.getPreferences(ctx, "download_is_update", false);
        mServerUpdateApkMd5 = SharedPreferencesSettings.getPreferences(ctx,
                "download_server_md5", "");
        mIsSilent = SharedPreferencesSettings.getPreferences(ctx, "download_is_silent", false);
    }

    /**
     * 下载id是否在已保存的下载id列表中
     */
    private boolean isAppDownload(long id) {
        // The saved ids form a semicolon-separated string such as "12;15;20". An absent or empty
        // string means no id matches.
        String downloadIdStr = SharedPreferencesSettings.getPreferences(PgCameraApplication.getAppContext(),
                "download_file_id", "");
        if (null == downloadIdStr || downloadIdStr.isEmpty()) {
            return false;
        }
        boolean isAppDownloadId = false;
        String[] idArray = downloadIdStr.split(";");
        for (int i = 0; i < idArray.length; i++) {
            try {
                // Entries that are not numbers are skipped by the empty catch instead of ending
                // the search.
                if (id == Long.parseLong(idArray[i])) {
                    isAppDownloadId = true;
                    break;
                }
            } catch (Exception e) {
            }
        }

        // Matching runs over the full list first. Only after that is a list longer than 10 cut to
        // its first 10 entries. For example, 12 stored ids become entries 0 through 9 joined by
        // ';'.
        if (idArray.length > 10) {
            // 最多只保留前10个
            StringBuilder sbDownLoadId = new StringBuilder();
            for (int i = 0; i < 9; ++i) {
                sbDownLoadId.append(idArray[i]);
                sbDownLoadId.append(';');
            }
            sbDownLoadId.append(idArray[9]);

            SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(),
                    "download_file_id", sbDownLoadId.toString());
        }

        return isAppDownloadId;
    }

    /**
     * Plain downloads go to the installer with no MD5 check and no patching.
     */
    private void startAppInstall(Context ctx, Cursor c, long lastDownloadId) {
        String uriString = getDownLoadPath(lastDownloadId);
        if (uriString == null) {
            return;
        }
        File file = new File(uriString);
        DownLoadTool.startAppInstall(ctx, file);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A missing extra yields 0, which is treated as no download and ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        if (0 == downloadId) {
            return;
        }

        // Ids in the saved list are handled as plain downloads with update and silent mode forced
        // off. Any other id takes its mode from preferences.
        if (!isAppDownload(downloadId)) {
            initData(context);
        } else {
            mIsSilent = false;
            mIsAppUpdate = false;
        }
        downloadStatus(context, downloadId);
    }
}
