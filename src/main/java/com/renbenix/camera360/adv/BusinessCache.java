/*
 * Reads the stored banner file once, in the constructor, and answers later queries from that
 * in-memory string. isAvailable reports whether any text was read, getItems parses the text with
 * Gson into the data list, and getVersion reads the top-level version with org.json. A read
 * failure leaves an empty string, so all three then give their empty results: false, an empty list
 * and 0.
 */
package com.renbenix.camera360.adv;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCache {

    public static final String TAG = BusinessCache.class.getSimpleName();
    private String mBannerJson;

    public boolean isAvailable() {
        if (TextUtils.isEmpty(mBannerJson)) {
            return false;
        } else {
            return true;
        }
    }

    public BusinessCache(Context context) {

        String filePath = context.getFilesDir().getAbsolutePath() + BusinessUpdateTask.LOCAL_RELATIVE_PATH;
        try {
            // The bytes are decoded with the platform default charset; the path is the same file
            // that BusinessUpdateTask writes.
            mBannerJson = new String(FileUtils.getFileData(filePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
            mBannerJson = "";
        }
    }

    public String getCache() {
        return mBannerJson;
    }

    /**
     * Parses again on every call and returns the whole data list. When the text is empty,
     * malformed or has no data, it returns a new empty list instead.
     */
    public List<Business.Item> getItems(String guid) {
        List<Business.Item> business = new ArrayList<Business.Item>();
        if (!TextUtils.isEmpty(mBannerJson)) {
            Gson gson = new Gson();
            Business business1;
            try {
                business1 = gson.fromJson(mBannerJson, Business.class);
            } catch (JsonSyntaxException e) {
                GLogger.e(TAG, e);
                return business;
            }
            if (business1 != null && business1.data != null) {
                return business1.data;
            }
        }
        return business;
    }

    /**
     * Reads the top-level version (beside the data list). Returns 0 when nothing is cached or the
     * JSON lacks that field.
     */
    public int getVersion() {

        if (mBannerJson.isEmpty())
            return 0;
        try {
            JSONObject data = new JSONObject(mBannerJson);
            return data.getInt("version");
        } catch (JSONException e) {
            GLogger.e(TAG, e);
            return 0;
        }
    }

}
