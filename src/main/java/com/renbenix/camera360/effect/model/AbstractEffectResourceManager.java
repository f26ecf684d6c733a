/*
 * Base for effect resource managers: it fetches effect packs from assets or HTTP into a download
 * directory, unzips them into a per-effect folder, and keeps the installed-effect tree of type
 * folders with icon and texture subfolders. download and unzip must get the same sdcardFirst
 * value, because both derive their directory from it and unzip reads the file download wrote.
 * mEffectRootPath is not set here and must be set before the installed-dir methods run. install
 * and clearNewFlagInDB only return false at this level.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.SDCardUtils;
import com.renbenix.lib.util.UnzipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public abstract class AbstractEffectResourceManager implements IEffectResourceManager {

    /**
     * Locale.ENGLISH keeps lowercasing independent of the device locale, so folder names are the
     * same on every device.
     */
    protected static final String[] EFFECT_TYPE_DIRS = new String[] {
            Effect.Type.Filter.name().toLowerCase(Locale.ENGLISH),
            Effect.Type.Lighting.name().toLowerCase(Locale.ENGLISH),
            Effect.Type.Frame.name().toLowerCase(Locale.ENGLISH)
    };

    protected static final String[] EFFECT_SUB_DIRS = new String[] {
            "icon", "texture"
    };

    protected Context mContext;
    protected String mEffectRootPath;

    private static final String TAG = AbstractEffectResourceManager.class.getSimpleName();

    public static final String LOAD_BACKGROUND_FILE_NAME = "load_background.jpg";
    public static final String FRONT_IMAGE_FILE_NAME = "frontImage.jpg";

    public AbstractEffectResourceManager(final Context context) {
        mContext = context;
    }

    /**
     * Only ASCII digits count; null or empty input gives false.
     */
    private boolean isAllNum(String str){
        if (str == null || str.isEmpty()) return false;
        for (int i = 0,len = str.length();i<len;i++){
            char ch = str.charAt(i);
            if(ch < '0' || ch > '9'){
                return false;
            }
        }
        return true;
    }

    protected String getZipFileName(String zipUrl) {
        if (zipUrl == null || zipUrl.isEmpty()) {
            return "";
        }
        String temp = zipUrl;
        int last = zipUrl.lastIndexOf('?');
        if (last != -1) {
            temp = zipUrl.substring(0, last);
        }

        if (!temp.endsWith(".zip")) {
            return "";
        }

        last = temp.lastIndexOf('/');
        if (last != -1) {
            if (last + 1 >= temp.length() - 4) {
                return "";
            }
            temp = temp.substring(last + 1, temp.length() - 4);
        }

        last = temp.lastIndexOf('_');
        if (last != -1) {
            // A suffix that is not all digits, as in "soft_v2", is kept.
            if(last+1<temp.length() && isAllNum(temp.substring(last+1))){
                temp = temp.substring(0, last);
            }

        } else {
            return temp + ".zip";
        }

        return temp + ".zip";
    }

    @Override
    public boolean clearNewFlagInDB(String typeName, String zipUrl) {
        return false;
    }

    /**
     * If the requested type folder is missing, the whole installed tree is recreated; the folder
     * is returned either way.
     */
    public File getEffectInstalledDir(String type) {
        File typeFolder = new File(mEffectRootPath + File.separator
                + type.toLowerCase(Locale.ENGLISH) + File.separator);
        if (!typeFolder.exists()) {
            initEffectInstalledDir();
        }
        return typeFolder;
    }

    @Override
    public boolean install(EffectPackage effectPack, BaseModel.Callback listener) {
        return false;
    }

    /**
     * Picks the external "download" directory or the app cache; a null directory means external
     * storage cannot be used.
     */
    public boolean download(String url, String fileName, boolean sdcardFirst) {
        GLogger.i(TAG, "Enter download");
        File dir;
        if (sdcardFirst) {
            dir = SDCardUtils.getSDCardDir(mContext, "download");
        } else {
            dir = mContext.getCacheDir();
        }
        if (dir == null) {
            GLogger.e(TAG, "Download dir unavailable");
            return false;
        }
        File file = new File(dir.getPath() + File.separator + fileName);
        GLogger.d(TAG, "Download zip: " + url);
        String[] urlSplits = url.split("://");
        if (urlSplits.length < 1) {
            GLogger.e(TAG, "Param error, url:" + url);
            return false;
        }
        String type = urlSplits[0];

        GLogger.d(TAG, "Download file from " + url + " to " + file.getAbsolutePath());

        // A file modified within the last second (0 < delta < 1000 ms) is taken to be the download
        // just made and is reused; anything older, or with a future timestamp, is deleted and
        // fetched again.
        if (file.exists()) {
            long delta = System.currentTimeMillis() - file.lastModified();
            if (Math.abs(delta) < 1000 && delta > 0) {
                GLogger.d(TAG, file.getAbsolutePath() + " exist for " + delta + " ms, reuse it");
                return true;
            } else {
                FileUtils.deleteFile(file);
                GLogger.d(TAG, file.getAbsolutePath() + " exist, delete first");
            }
        }

        try {
            if (type.equals("assets")) {
                String filePath = urlSplits[1];
                AssetsUtils.copyAssetsFileTo(mContext, filePath, file);
            } else if (type.equals("http") || type.equals("https")) {
                // The download directory also serves as the temp dir, so the rename onto the
                // target stays within one directory.
                DownLoadTool.download(url, file, dir);
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Without external storage, both the archive and its extraction live in the cache directory.
     */
    public File unzip(String fileName, boolean sdcardFirst) throws IOException {
        File dir, unzipToDir;
        if (sdcardFirst) {
            dir = SDCardUtils.getSDCardDir(mContext, "download");
            unzipToDir = SDCardUtils.getSDCardDir(mContext, "unzipped");
        } else {
            dir = mContext.getCacheDir();
            unzipToDir = mContext.getCacheDir();
        }
        String[] fileNameSplits = fileName.split("\\.");
        if (fileNameSplits.length < 1) {
            GLogger.e(TAG, "Unzip fail, bad effect pack file name: " + fileName);
            return null;
        }
        // The text before the first dot names the folder, so "filter.zip" gives "filter" and
        // "a.b.zip" gives "a".
        String effectName = fileNameSplits[0];
        File targetDir = new File(unzipToDir.getAbsolutePath() + File.separator + effectName + File.separator);
        // An old extraction is removed so that files dropped from a newer pack do not linger.
        if (targetDir.exists() && targetDir.isDirectory()) {
            FileUtils.deleteFile(targetDir);
            GLogger.d(TAG, "Target dir: " + targetDir.getAbsolutePath() + " exists, delete it before unzipping");
        }
        // The archive is extracted into unzipToDir itself; the returned targetDir exists only if
        // the archive's entries sit under a top folder with the effect's name.
        UnzipUtils.unzip(new File(dir.getPath() + File.separator + fileName).getAbsolutePath(), unzipToDir.getAbsolutePath() + File.separator);

        return targetDir;
    }

    /**
     * Creates, for each of the three types, the type folder and its icon and texture subfolders.
     */
    protected void initEffectInstalledDir() {
        for (String type : EFFECT_TYPE_DIRS) {
            String path = mEffectRootPath + File.separator + type + File.separator;
            FileUtils.checkFolder(path);
            for (String subDir : EFFECT_SUB_DIRS) {
                FileUtils.checkFolder(path + subDir + File.separator);
            }
        }
    }

    /**
     * Converts bytes done to a percent with integer division: rate 50 of totalByte 200 reports 25.
     * totalByte must be nonzero.
     */
    protected void publishProcess(final BaseModel.Callback listener, int rate, int totalByte) {
        if (listener != null) {
            listener.onExecute(rate * 100 / totalByte);
        }
    }

    /**
     * True when the external "download" directory can be obtained.
     */
    public boolean isSDCardAvalable() {
        File dir = SDCardUtils.getSDCardDir(mContext, "download");
        return dir != null;
    }
}
