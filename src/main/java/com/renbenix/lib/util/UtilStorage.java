package com.renbenix.lib.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Storage space and the phone's SD cards.
 */
public final class UtilStorage {

    private static final UtilStorage sInstance = new UtilStorage();

    private UtilStorage() {
    }

    public static UtilStorage getInstance() {
        return sInstance;
    }

    /**
     * Bytes free for the app under path (the folder is made if missing); 0 when it can't be used.
     */
    public long getAvailableStorage(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File dir = new File(path);
        if (!FileUtils.checkFolder(dir) || !dir.canWrite()) {
            return 0;
        }
        return dir.getUsableSpace();
    }

    /**
     * True when the primary external storage is mounted.
     */
    public boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Root of a removable SD card beside the primary storage, or null when there is none.
     */
    public String getExternalSdCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(secondary)) {
            return null;
        }
        for (String path : secondary.split(":")) {
            File f = new File(path);
            if (f.isDirectory() && f.canRead()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    public boolean isHasExternalSdCard() {
        return getExternalSdCardPath() != null;
    }
}
