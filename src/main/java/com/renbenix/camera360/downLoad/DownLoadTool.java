/*
 * Downloads app update packages and checks whether a finished one is ready to install.
 * doUpdateDownLoad queues update APKs or patches with the system DownloadManager and records the
 * title, file name and patch flag in SharedPreferences. checkApkFile later compares the saved APK
 * with a stored MD5 and writes the ready flag. download fetches any URL through a temp file for
 * callers such as the effect manager, and startAppInstall hands a finished APK to the package
 * installer. The static mDownLoadFileName is shared: encodeGB and doUpdateDownLoad overwrite it
 * and getmDownLoadFileName reads it.
 */
package com.renbenix.camera360.downLoad;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.push.business.update.UpdateService;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

public class DownLoadTool {

    private static final String TAG = DownLoadTool.class.getSimpleName();

    /**
     * Shared by all callers; holds the base name (no extension) of the latest download and is
     * replaced by whichever of encodeGB or doUpdateDownLoad ran last.
     */
    private static String mDownLoadFileName = "newApp";
    /**
     * 	SharedPreferences 用于更新自动下载添加的键
     */
    /** 选择 WiFi 下载  */
    public static final String DOWNLOAD_WIFI = "download_wifi";
    /** 不显示弹窗 */
    public static final String DOWNLOAD_SHOWUI = "download_show";
    /** 是否使用系统自带的下载管理器 */
    public static final String DOWNLOAD_MANAGER = "download_manager";
    /** 下载连接 */
    public static final String DOWNLOAD_LINK = "download_link";
    /** 下载标题 */
    public static final String DOWNLOAD_TITLE = "download_title";
    /** apk 绝对路径 */
    public static final String DOWNLOAD_APPFILEPATH = "app_file_path";

    /**
     * 检查APK 是否可用，更新 SharedPreferences 中的标记
     * @param c
     */
    public static void checkApkFile(Context c) {
        if (c == null) {
            return;
        }
        // The path and the expected MD5 both come from preferences, so the check can only pass
        // once both keys have been written.
        String updateAppPath = SharedPreferencesSettings.getPreferences(c, "download_apk_ready_path", "");
        Log.v(TAG, "updateAppPath:---------->" + updateAppPath);
        File apkFile = new File(updateAppPath);
        if (apkFile.exists()) {
            // 检查APK 的MD5
            String md5 = SharedPreferencesSettings.getPreferences(c, "download_server_md5", "");
            // A mismatching hash means the file on disk is partial or corrupt; deleting it stops
            // later checks from reporting it again.
            if (MD5.getFileMD5(apkFile).equals(md5)) {
                // 存在 且 MD5 校验正确，设置更新提醒
                setUpdateInfro(c, true);
                return;
            } else {
                //  APK 不完整（MD5 校验失败)，删除无效APK
                apkFile.delete();
                setUpdateInfro(c, false);
            }
        } else {
            //更新提醒为 false
            setUpdateInfro(c, false);
        }
    }

    /**
     * 加入系统下载管理器下载
     */
    public static boolean doUpdateDownLoad(DownLoadServiceInfor infor) {

        mDownLoadFileName = infor.getTitle();
        mDownLoadFileName = "Camera360_update";
        SharedPreferencesSettings.getPreferences(PgCameraApplication.getAppContext(),
                "download_force_update", false);

        SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(),
                "download_apk_fail", false);
        // With isForced true, getRightTitle ignores the info's title and always returns the same
        // fixed title, which the duplicate check below also matches on.
        String downloadTitle = getRightTitle(infor.getTitle(), true);

        String appFilePath = infor.getDownloadFilePath();
        FileUtils.checkFolder(new File(appFilePath).getParentFile());
        String appDownLoadLink = getRightURL(true, infor.getUrl());

        // The file lands in the public Downloads directory under this fixed name plus ".apk", or
        // ".patch" when the configured path ends that way; appFilePath only decides folder
        // creation and the patch cleanup.
        String downloadPath = mDownLoadFileName + ".apk";
        DownloadManager msystemManager ;
        msystemManager = infor.getDownloadManager();

        boolean isSilent = infor.isSilent();
        final File downloadFile = new File(appFilePath);
        boolean isPatch = false;
        if (appFilePath.endsWith(".patch")) {
            isPatch = true;
            downloadPath = mDownLoadFileName + ".patch";
            // For a patch, any old file at the configured path is removed first.
            downloadFile.delete();
        }
        Log.v(TAG, "--------->mDownLoadFileName: " + mDownLoadFileName);
        Log.v(TAG, "--------->downloadTitle: " + downloadTitle);
        Log.v(TAG, "--------->downloadPath: " + downloadPath);

        DownloadManager.Request appDownLoad = new DownloadManager.Request(Uri.parse(appDownLoadLink));
        appDownLoad.setAllowedOverRoaming(true);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(appDownLoadLink));
        appDownLoad.setMimeType(mimeString);
        // Silent downloads show neither a progress notification nor an entry in the system
        // Downloads list.
        if (isSilent) {
            appDownLoad.setShowRunningNotification(false);
        } else {
            appDownLoad.setShowRunningNotification(true);
        }
        if (isSilent) {
            appDownLoad.setVisibleInDownloadsUi(false);
        } else {
            appDownLoad.setVisibleInDownloadsUi(true);
        }
        appDownLoad.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadPath);
        appDownLoad.setTitle(downloadTitle);
        Log.v(TAG, "startUpdateCheck appDownLoad request");
        long downloadId = msystemManager.enqueue(appDownLoad);
        try {
            // The code treats downloadId - 1 as the request queued just before this one; if it has
            // the same title it is an earlier attempt at the same update, and it is removed so
            // only one copy keeps downloading.
            Cursor previous = msystemManager.query(new DownloadManager.Query().setFilterById(downloadId - 1));
            if (previous != null) {
                if (previous.moveToFirst() && downloadTitle.equals(
                        previous.getString(previous.getColumnIndex(DownloadManager.COLUMN_TITLE)))) {
                    msystemManager.remove(downloadId - 1);
                    Log.v(TAG, "downloadManager.remove");
                }
                previous.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GLogger.v(TAG, "-------------------------------------> downloadId: " + downloadId);
        // save download title
        SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(), DOWNLOAD_TITLE, downloadTitle);
        SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(),   "download_file_name", downloadPath);
        SharedPreferencesSettings.setPreferences(PgCameraApplication.getAppContext(), "is_patch", isPatch);
        // Every path that gets this far returns true; an exception from enqueue propagates
        // instead.
        return true;
    }

    /**
     * Copies the URL's content into a temporary file in tempDir and only then renames it onto
     * targetFile, so a failed transfer never leaves a half-written target. IO errors are logged
     * and rethrown unchecked.
     */
    public static void download(String url, File targetFile, File tempDir) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File tempFile = null;
        try {
            tempFile = File.createTempFile("download", ".tmp", tempDir);
            inputStream = new URL(url).openStream();
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            FileUtils.copyStream(inputStream, outputStream);
            // File.renameTo does not replace an existing file on every platform, so the old target
            // is deleted first; a failed delete is only logged, and the rename below then decides.
            if (targetFile.exists()) {
                if (!targetFile.delete()) {
                    GLogger.e(TAG, "Delete file failed!");
                }
            }
            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("Rename file failed!");
            }
            // the temp file is only removed when the download failed
            tempFile = null;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            throw new RuntimeException(e);
        } finally {
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
            }
        }
    }

    /**
     * 检查下载的状态
     *
     * @param downloadManager
     * @param id
     * @return int  1,status download ;0:status not download
     */
    private static int downloadStatus(DownloadManager downloadManager, long id) {
        // An id of -1 means there is no download; otherwise a row for the id counts as downloaded
        // (1) and no row gives 0.
        if (id == -1) {
            return 0;
        } else {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                GLogger.d(TAG, "had download");
                return 1;
            }
        }
        GLogger.d(TAG, "no download");
        return 0;
    }

    public static String encodeGB(String string) {
        String mFileNameTemp = string.substring(string.lastIndexOf("/") + 1, string.length());
        int dotIndex = mFileNameTemp.lastIndexOf(".");
        mDownLoadFileName = dotIndex < 0 ? mFileNameTemp : mFileNameTemp.substring(0, dotIndex);
        GLogger.d(TAG, "--------------------------->mDownLoadFileName: " + mDownLoadFileName);// 设置中文编码格式
        String str = "";
        try {
            str = URLEncoder.encode(mFileNameTemp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string.replace(mFileNameTemp, str);
    }

    /**
     * Forced titles always become the fixed update title; otherwise titles shorter than three
     * characters fall back to "newApp", so "ab" gives "newApp" and "abc" stays "abc".
     */
    private static String getRightTitle(String titles, boolean isForced) {
        if (isForced) {
            titles = "Camera360_update";
        } else {
            if (titles.length() < 3) {
                return "newApp";
            }
        }
        return titles;
    }

    /**
     * Logs the link and returns it unchanged; downloadForce is not consulted.
     */
    public static String getRightURL(boolean downloadForce, String appDownLoadLink) {
        Log.v(TAG, "appDownLoadLink:" + appDownLoadLink);
        return appDownLoadLink;
    }

    public static String getmDownLoadFileName() {
        return mDownLoadFileName;
    }

    /**
     * Stores the result under "download_is_apk_ready".
     */
    private static void setUpdateInfro(Context c, boolean b) {
        GLogger.d(TAG, "----------------->dialog checkApkFile : " + b);
        SharedPreferencesSettings.setPreferences(c, "download_is_apk_ready", b);
    }

    /**
     * Launches the system installer through an ACTION_VIEW intent with a file URI and the APK MIME
     * type. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. A null or
     * missing file only logs.
     */
    public static void startAppInstall(final Context mContext, File mAppFile) {
        GLogger.v(TAG, "mAppFile: " + mAppFile);
        if (mAppFile == null) {
            return;
        }
        if (mAppFile.exists()) {
            Log.v(TAG, "startAppInstall");
            Intent installIntent = new Intent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);// 为Intent设置Action属性
            installIntent.setDataAndType(Uri.fromFile(mAppFile), "application/vnd.android.package-archive");//data为Uri，type为MimeType
            mContext.startActivity(installIntent); // 开始安装
        } else {
            Log.v(TAG, "The apk not exist!");
        }
    }

    /**
     * 开始下载,service 下载
     *
     * @param c
     * @param link
     * @param title
     */
    public static void startOldDownloadMethod(Context c, String link, String title) {
        GLogger.v(TAG, link);
        // The service receives the link under "url" and the title under DOWNLOAD_TITLE, so it must
        // read the same keys.
        Intent downloadService = new Intent(c, AppDownloadService.class);
        downloadService.putExtra("url", link);
        downloadService.putExtra(DOWNLOAD_TITLE, title);
        c.startService(downloadService);
    }

    /**
     * 开始下载,service 下载
     *
     * @param c
     * @param link
     * @param title
     */
    public static void startOldUpdataMethod(Context c, String link, String title) {
        GLogger.v(TAG, link);
        // Sends the same extras as startOldDownloadMethod, but to the update service.
        Intent downloadService = new Intent(c, UpdateService.class);
        downloadService.putExtra("url", link);
        downloadService.putExtra(DOWNLOAD_TITLE, title);
        c.startService(downloadService);
    }
}
