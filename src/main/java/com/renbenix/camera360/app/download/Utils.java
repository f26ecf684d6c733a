/*
 * Locates the folder holding the .download pref files shared by AppDownloader and
 * DownLoadReceiver. The folder is download_pref inside the app's external cache directory. It is
 * returned only when FileUtils.checkFolder accepts both the cache directory and the folder;
 * otherwise the result is null.
 */
package com.renbenix.camera360.app.download;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;

/**
 * 工具函数
 */
public final class Utils {

    private Utils() {
    }

    /**
     * 获取下载配置文件夹
     *
     * @return 文件夹路径
     */
    protected static String getDownloadPrefPath() {
        String path = null;
        File dir = PushUtils.getExternalCacheDir(PgCameraApplication.getAppContext());
        if (dir == null) {
            return null;
        } else if (!FileUtils.checkFolder(dir)) {
            return null;
        } else {
            path = dir.getAbsolutePath() + File.separator + "download_pref";
        }
        return FileUtils.checkFolder(path) ? path : null;
    }
}
