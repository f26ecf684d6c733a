/*
 * Reacts to download and install broadcasts for the APK downloads that AppDownloader queues. For a
 * completed system download, it looks up the pref file whose name ends in the download id, loads
 * its AppConfig and queries DownloadManager for that id's status. Success deletes the pref file,
 * renames the .tmp file to its .apk name, verifies the MD5 and may start installation. Running,
 * pending, paused and failed statuses are written back into the pref file as AppDownloader states,
 * and a failure also deletes the partial file. An install broadcast carrying APP_PATH starts
 * installation of that file directly.
 */
package com.renbenix.camera360.app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class DownLoadReceiver extends BroadcastReceiver {

    private final static String TAG = DownLoadReceiver.class.getSimpleName();

    private final static String APP_DOWNLOAD_ACTION = "com.renbenix.camera360.app.download.DOWNLOAD_COMPLETE";
    public final static String APP_PATH = "app_path";

    /**
     * 收到此消息时，安装指定路径的App
     */
    private final static String APP_INSTALL = "com.renbenix.camera360.app.download.APP_INSTALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (APP_DOWNLOAD_ACTION.equals(action)) {
            // 此消息不需要处理
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // 0 is the fallback when the extra is missing, so it is treated as having no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId != 0) {
                downloadManager(context, downloadId);
            }
        } else if (APP_INSTALL.equals(action)) {
            String appPath = intent.getStringExtra(APP_PATH);

            // A missing or empty path is ignored instead of being handed to installation.
            if (appPath == null || appPath.isEmpty()) {
                return;
            }
            DownLoadTool.startAppInstall(context, new File(appPath));
        }
    }

    /**
     * Maps each download id found in the pref folder's file names to its pref file. A later file
     * with the same id replaces an earlier one, and a missing folder gives an empty map.
     */
    private Map<String, File> getAllDownloadFile() {
        String prefPath = Utils.getDownloadPrefPath();
        Map<String, File> fileMap = new HashMap<String, File>();
        if (prefPath != null) {
            File prefDir = new File(prefPath);
            File[] downLoadFiles = prefDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".download");
                }

            });
            if (downLoadFiles == null) {
                return fileMap;
            }
            for (File file : downLoadFiles) {
                String id = getId(file.getName());
                if (id != null) {
                    fileMap.put(id, file);
                }
            }
        }
        return fileMap;
    }

    /**
     * For abc.apk_42.download the text before the suffix is abc.apk_42 and the id is 42. A name
     * with no underscore after its first character gives null.
     */
    private static String getId(String name) {
        if (name.endsWith(".download")) {
            String nameFrontStr = name.substring(0, name.length() - ".download".length());
            int i = nameFrontStr.lastIndexOf("_");
            if (i >= 1) {
                return nameFrontStr.substring(i + 1, nameFrontStr.length());
            }
        }
        return null;
    }

    private String getPath(Cursor cursor) {
        // COLUMN_LOCAL_URI holds a file URI, and Uri.getPath turns it into a plain file path.
        String apkPathUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        if (apkPathUrl == null || apkPathUrl.isEmpty()) {
            return null;
        } else {
            return Uri.parse(apkPathUrl).getPath();
        }
    }

    private void downloadManager(Context context, long downloadId) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }

        // Only downloads started by AppDownloader have a pref file; any other download ends here.
        File downloadConfigFile = getAllDownloadFile().get(String.valueOf(downloadId));
        if (downloadConfigFile == null) {
            return;
        }
        AppConfig downloadConfig;
        try {
            downloadConfig = AppConfig.json2AppConfig(FileUtils.getFileContent(downloadConfigFile));
        } catch (IOException e) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The pref file is deleted before the APK is checked. Afterwards
                        // getDownloadState sees FINISH if the APK was kept, and NOT_EXIST if it
                        // was deleted or the rename failed.
                        downloadConfigFile.delete();
                        downloadSuccess(context, downloadConfig, cursor);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PENDING:
                        // Running and pending both count as loading for getDownloadState.
                        updateConfig(AppDownloader.DOWNLOAD_STATE_LOADING, downloadConfigFile, downloadConfig);
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        updateConfig(AppDownloader.DOWNLOAD_STATE_PAUSE, downloadConfigFile, downloadConfig);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // ERROR is written first and then the partial file is removed, so the next
                        // downloadApp call queues a fresh download.
                        updateConfig(AppDownloader.DOWNLOAD_STATE_ERROR, downloadConfigFile, downloadConfig);
                        downloadError(cursor);
                        break;
                }
            }
        } catch (Exception e) {
            // Cursor and status failures are only logged, and the pref file keeps its last state.
            GLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void downloadSuccess(Context context, AppConfig config, Cursor cursor) {

        String path = getPath(cursor);
        if (path == null) {
            return;
        }
        String outputPath = null;
        // For Download/abc.apk.tmp the four-character .tmp suffix is stripped to give
        // Download/abc.apk. Nothing further happens unless the result ends in .apk and the rename
        // succeeds.
        if (path.endsWith(".tmp")) {
            String apkPath = path.substring(0, path.length() - 4);
            if (apkPath.endsWith(".apk")) {
                if (new File(path).renameTo(new File(apkPath))) {
                    outputPath = apkPath;
                }
            }
        } else if (path.endsWith(".apk")) {
            outputPath = path;
        }

        if (outputPath != null) {
            // A mismatch deletes the APK, so it is neither installed nor later reported as
            // finished.
            if (!matchesMd5(new File(outputPath), config.getMd5())) {
                new File(outputPath).delete();
                return;
            }
            if (config.getFinishAction() == AppConfig.FINISH_INSTALL) {
                DownLoadTool.startAppInstall(context, new File(outputPath));
            }
        }

    }

    /**
     * Same check as AppDownloader.matchesMd5: a null or empty expected hash accepts the file, and
     * any read failure counts as a mismatch.
     */
    private static boolean matchesMd5(File file, String md5) {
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
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void downloadError(Cursor cursor) {
        String path = getPath(cursor);
        if (path == null) {
            return;
        }
        new File(path).delete();// 清除此文件，下次就可以从头开始下载
    }

    /**
     * Rewrites the pref file with the new state. Write failures are ignored, which leaves the
     * earlier state in place.
     */
    private void updateConfig(int state, File downloadConfigFile, AppConfig downloadConfig) {
        try {
            FileUtils.writeFileContent(downloadConfigFile, downloadConfig.toJson(state));
        } catch (Exception e) {
        }
    }
}
