/*
 * Loads the saved banner JSON from the app's files directory once, when the object is constructed,
 * and returns that text unchanged from getCache. If the read fails, the error is logged and an
 * empty string is kept instead.
 */
package com.renbenix.camera360.adv;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.IOException;

public class AdvertisementCache {

    public static final String TAG = AdvertisementCache.class.getSimpleName();

    private String mBannerJson;
    public AdvertisementCache(final Context context) {
        String dsFilePath = context.getFilesDir().getAbsolutePath() + AdvertisementUpdateTask.LOCAL_RELATIVE_PATH;
        try {
            mBannerJson = new String(FileUtils.getFileData(dsFilePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
            mBannerJson = "";
            return;
        }
    }

    public String getCache() {
        return mBannerJson;
    }
}
