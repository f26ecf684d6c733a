/*
 * Starts APK downloads through the system DownloadManager and reports their state from files on
 * disk. downloadApp first asks getDownloadState, which looks for the finished APK in the public
 * Downloads folder. Failing that, it looks for a pref file named after the APK in the
 * download_pref folder. Depending on the result, downloadApp installs or reuses an existing file,
 * or queues a request targeting the APK name plus .tmp and writes the config as JSON to a new pref
 * file. DownLoadReceiver later updates that pref file's state and renames the .tmp file, which is
 * what getDownloadState reads on the next call. asyncGetDownloadState runs the same check as a
 * background task and passes the result to a listener.
 */
package com.renbenix.camera360.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件下载器
 */
public final class AppDownloader {

    /**
     * 下载未开始
     */
    public static final int DOWNLOAD_STATE_NOT_EXIST = 0;
    /**
     * 下载正在进行
     */
    public static final int DOWNLOAD_STATE_LOADING = 1;
    /**
     * 下载被暂停
     */
    public static final int DOWNLOAD_STATE_PAUSE = 2;
    /**
     * 下载完成
     */
    public static final int DOWNLOAD_STATE_FINISH = 3;
    /**
     * 下载出错，下载的文件被清除，下次下载会重新启动
     */
    public static final int DOWNLOAD_STATE_ERROR = 4;

    /**
     * 文件下载器
     */
    private static AppDownloader instance = new AppDownloader();

    /**
     * Android对下载的封装
     */
    private DownloadManager downloadManager = null;

    /**
     * 获取下载器
     *
     * @return 文件下载器
     */
    public static AppDownloader get() {
        return instance;
    }

    /**
     * 下载补丁包
     */
    @Deprecated
    public boolean downladPatch(PatchConfig config) {
        return false;
    }

    /**
     * 下载App
     *
     * @param config 下载App的配置
     * @return 返回下载是否启动，如果启动下载就返回true，否则返回false
     */
    public boolean downloadApp(AppConfig config) {
        // Without a connection nothing is checked or queued, even if a finished APK is already on
        // disk.
        if (!NetworkUtils.hasInternet(PgCameraApplication.getAppContext())) {
            return false;
        }

        // The path is the final .apk when the state is FINISH, and the .tmp download target
        // otherwise.
        DownloadInfo downloadInfo = getDownloadState(config);
        if (downloadInfo.state == DOWNLOAD_STATE_FINISH) {
            // A FINISH state whose file is gone falls through to the checks below and leads to a
            // fresh download.
            if (!new File(downloadInfo.path).exists()) {
            } else if (!matchesMd5(new File(downloadInfo.path), config.getMd5())) {
                // A finished file that fails the MD5 check is deleted. The exists check below then
                // fails, so a new download is queued.
                new File(downloadInfo.path).delete();
            } else {
                if (config.getFinishAction() == AppConfig.FINISH_INSTALL) {
                    DownLoadTool.startAppInstall(PgCameraApplication.getAppContext(), new File(downloadInfo.path));
                }
                return true;
            }
        }

        // A partial file from an errored download is removed so the new request starts from
        // scratch. In every other state an existing file means a download is running, paused or
        // already present, so true is returned without queuing a duplicate.
        if (downloadInfo.state == DOWNLOAD_STATE_ERROR) {
            if (new File(downloadInfo.path).exists()) {
                new File(downloadInfo.path).delete();
            }
        } else if (new File(downloadInfo.path).exists()) {
            return true;
        }

        String prefPath = Utils.getDownloadPrefPath();
        if (prefPath == null) {
            return false;
        }
        // getSystemService can return null, and then there is no way to queue the request.
        if (downloadManager == null) {
            return false;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getDownloadUrl()));
        request.setAllowedOverRoaming(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setShowRunningNotification(!config.isSilent());
        request.setVisibleInDownloadsUi(!config.isSilent());
        // The .tmp suffix keeps a partial file from looking like an APK. DownLoadReceiver strips
        // it on success, and getDownloadState expects exactly this name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, config.getApkName() + ".tmp");
        request.setTitle(config.getTitle());
        // The id returned here ties the system download to the pref file written next.
        long downloadID = downloadManager.enqueue(request);

        // Name pattern is apkName_id.download. getDownloadState matches the part before the last
        // underscore, and DownLoadReceiver the part after it. For apkName abc.apk and id 42 the
        // file is abc.apk_42.download.
        File file = new File(prefPath + File.separator + config.getApkName() + "_" + downloadID + ".download");
        try {
            // The state starts as NOT_EXIST and the receiver overwrites it as the download
            // progresses. If the write fails, false is returned although the request is already
            // queued, and the receiver then finds no pref file for that id.
            FileUtils.writeFileContent(file, config.toJson(DOWNLOAD_STATE_NOT_EXIST));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 异步检查App的下载状态
     *
     * @param config   App的配置
     * @param listener 状态变化时候的监听器
     */
    public void asyncGetDownloadState(AppConfig config, DownloadStateListener listener) {
        // The listener is called only after the background check finishes.
        new CheckDownload(config, listener).execute();
    }

    /**
     * 同步获取App的下载状态
     *
     * @param config App的配置信息
     * @return 下载状态与APk路径
     */
    private DownloadInfo getDownloadState(AppConfig config) {
        String appName = config.getApkName();
        String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + appName;
        // Without a name no file can be located, so the state is reported as an error.
        if (appName == null) {
            return new DownloadInfo(DOWNLOAD_STATE_ERROR, apkPath + ".tmp");
        }
        // A final APK on disk counts as finished whatever any pref file says.
        if (new File(apkPath).exists()) {
            return new DownloadInfo(DOWNLOAD_STATE_FINISH, apkPath);
        }

        String prefPath = Utils.getDownloadPrefPath();
        File[] downloadFiles = null;
        if (prefPath != null) {
            downloadFiles = new File(prefPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".download");
                }

            });
        }
        // listFiles returns null when the folder is missing or unreadable; that is treated as
        // having no records.
        if (downloadFiles == null) {
            downloadFiles = new File[0];
        }

        File file = null;
        // The first pref file whose name before the last underscore equals the APK name wins.
        // index >= 1 skips names with nothing before the underscore.
        for (File downloadFile : downloadFiles) {
            String name = downloadFile.getName();
            int index = name.lastIndexOf("_");
            if (index >= 1) {
                String subName = name.substring(0, index);
                if (subName.equals(appName)) {
                    file = downloadFile;
                    break;
                }
            }
        }

        if (file == null) {
            return new DownloadInfo(DOWNLOAD_STATE_NOT_EXIST, apkPath + ".tmp");
        }

        // A null from json2AppConfig throws on getState and, like an unreadable file, is reported
        // as ERROR. That makes downloadApp delete the partial file and start over.
        try {
            AppConfig loadApp = AppConfig.json2AppConfig(FileUtils.getFileContent(file));
            return new DownloadInfo(loadApp.getState(), apkPath + ".tmp");
        } catch (Exception e) {
            return new DownloadInfo(DOWNLOAD_STATE_ERROR, apkPath + ".tmp");
        }
    }

    /**
     * 校验文件的MD5码，未提供MD5码时不校验
     */
    private static boolean matchesMd5(File file, String md5) {
        // With no expected hash, the file is accepted as it is.
        if (md5 == null || md5.isEmpty()) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // Each digest byte becomes two lowercase hex digits: byte -1 masks to 255 and prints
            // as ff. The expected value is trimmed and compared without regard to case.
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            // Any read or digest failure counts as a mismatch, so the caller deletes the file.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 私有构造器
     */
    private AppDownloader() {
        // Runs when the singleton is created at class load, using the application context
        // available at that moment. A null service here leaves downloadApp unable to queue.
        downloadManager = (DownloadManager) PgCameraApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 异步下载任务
     */
    private class AsyncDownload extends AsyncTask<AppConfig, Object, Boolean> {

        @Override
        protected Boolean doInBackground(AppConfig... params) {
            return null;
        }

    }

    /**
     * 下载状态
     */
    public static interface DownloadStateListener {
        /**
         * 下载状态
         *
         * @param config APP的配置
         * @param state  APP的下载状态
         * @param path   文件路径
         */
        void download(AppConfig config, int state, String path);
    }

    /**
     * 检查App的下载进度和下载后状态的异步任务
     */
    private class CheckDownload extends AsyncTask<Object, Object, DownloadInfo> {

        private DownloadStateListener listener = null;
        private AppConfig appConfig = null;

        public CheckDownload(AppConfig appConfig, DownloadStateListener listener) {
            this.listener = listener;
            this.appConfig = appConfig;
        }

        @Override
        protected DownloadInfo doInBackground(Object... params) {
            // Runs the same synchronous check that downloadApp uses.
            return getDownloadState(appConfig);
        }

        @Override
        protected void onPostExecute(DownloadInfo downloadInfo) {
            // A null listener is allowed; the result is then dropped.
            if (listener != null) {
                listener.download(appConfig, downloadInfo.state, downloadInfo.path);
            }
        }
    }

    /**
     * 获取App下载状态结果
     */
    private static class DownloadInfo {
        int state;
        String path;

        protected DownloadInfo(int state, String path) {
            this.state = state;
            this.path = path;
        }
    }
}
