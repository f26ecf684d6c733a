/*
 * Keeps one coupon info on disk as JSON in the app's files directory. create reads that file back,
 * and save and delete write or remove it. A CachedCoupon always holds a non-null Info, but its
 * data field is null when nothing usable was stored. The context passed in is kept so that save
 * and delete can find the same file later.
 */
package com.renbenix.camera360.order.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Cached coupon.
 */
public class CachedCoupon {
    
    private static final String TAG = CachedCoupon.class.getSimpleName();
    
    private static final String LOCAL_CACHE_PATH = "/coupon.json";

    /**
     * Wrapper that Gson serializes as a whole, so the stored JSON holds the coupon under a "data"
     * key.
     */
    public static class Info {
        public Coupon.Info data;
    }
    public Info mInfo;
    private Context mContext;
    
    public CachedCoupon(Context context, Info info) {
        mContext = context;
        mInfo = info;
    }
    
    /**
     * Falls back to an empty Info when the file is missing, cannot be read, holds malformed JSON,
     * or parses to null (as Gson does for empty content), so callers never get null.
     */
    public static CachedCoupon create(Context context) {

        // Get from cache
        File f = new File(context.getFilesDir() + LOCAL_CACHE_PATH);
        if (f.exists()) {
            try {
                String str = FileUtils.getFileContent(f);
                Info parsed = new Gson().fromJson(str, Info.class);
                if (parsed != null) {
                    return new CachedCoupon(context, parsed);
                }
            } catch (IOException ioe) {
                GLogger.e(TAG, ioe.getMessage());
            } catch (JsonSyntaxException jse) {
                GLogger.e(TAG, jse.getMessage());
            }
        }

        Info info = new Info();
        return new CachedCoupon(context, info);
    }
    
    /**
     * A file that is already missing is not treated as an error.
     */
    public void delete() {
        String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_CACHE_PATH;
        File f = new File(filePath);
        f.delete();
    }
    
    /**
     * An IOException is only logged, so the caller cannot tell whether the write succeeded.
     */
    public void save() {
        try {
            String str = new Gson().toJson(mInfo);
            String filePath = mContext.getFilesDir().getAbsolutePath() + LOCAL_CACHE_PATH;
            FileUtils.saveFile(str.getBytes(), filePath);
        } catch (IOException e) {
            GLogger.e(TAG, e);
        }
    }
}
