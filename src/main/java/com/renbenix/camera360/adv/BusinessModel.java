/*
 * Serves banner items for a given guid and starts background refreshes of the stored banner file.
 * A single instance is kept in a static field, so createInstance must run first; getInstance
 * returns null until then. getItems re-reads and parses the file on each call and falls back to
 * one built-in item with a bundled image, so it never returns an empty list. update checks
 * BusinessUpdateTask.shouldUpdate on the calling thread and, when that holds, runs schedule on a
 * new thread.
 */
package com.renbenix.camera360.adv;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.api.BaseResponse;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusinessModel {

    public static final String TAG = BusinessModel.class.getSimpleName();

    private static BusinessModel mBusinessModel = null;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static BusinessModel createInstance(Context context) {
        if (mBusinessModel == null) {
            mBusinessModel = new BusinessModel(context);
        }
        return mBusinessModel;
    }

    public static BusinessModel getInstance() {
        return mBusinessModel;
    }

    public List<Business.Item> getItems(String guid) {

        String filePath = mContext.getFilesDir().getAbsolutePath() + BusinessUpdateTask.LOCAL_RELATIVE_PATH;
        String jsonData = "";
        // 读取存储的本地化信息
        try {
            jsonData = new String(FileUtils.getFileData(filePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
            /* 文件存在但读取失败，统计一次 */
            if (new File(filePath).exists()) {
                UmengStatistics.Another.anotherStoreBannerError(4);
            }
        }

        // parse json data
        Gson gson = new Gson();
        Business business = null;
        try {
            // An empty jsonData makes Gson return null, which the check below treats like a
            // missing list.
            business = gson.fromJson(jsonData, Business.class);
        } catch (JsonSyntaxException e) {
            GLogger.e(TAG, e);
        }
        List<Business.Item> targetBusinesses = new ArrayList<Business.Item>();

        if (business != null && business.data != null) {
            for (Business.Item d : business.data) {
                // guid must not be null; items whose guid is null never match.
                if (guid.equals(d.guid)) {
                    targetBusinesses.add(d);
                }
            }
        }

        // The fallback item sets only imageUrl; its other fields stay null or zero.
        if (targetBusinesses.isEmpty()) {
            //没有可用的资源时使用本地默认资源
            Business.Item defaultBI = new Business.Item();
            Business.ImageUrl iu = new Business.ImageUrl();
            // Only the language is compared, so both zh_CN and zh_TW pick the zh image.
            String locale = Locale.getDefault().getLanguage();
            if ((locale != null) && locale.equals("zh")) {
                iu.url = "assets://camera_cover/zh/ad_app_list_img.jpg";
            }
            else {
                iu.url = "assets://camera_cover/def/ad_app_list_img.jpg";
            }
            defaultBI.imageUrl = iu;
            targetBusinesses.add(defaultBI);
        }

        return targetBusinesses;
    }

    public static class BusinessResponse extends BaseResponse<Business> {
    }

    private Context mContext;

    private BusinessUpdateTask mUpdationTask = null;

    private BusinessModel(Context context) {
        mContext = context;
        mUpdationTask = new BusinessUpdateTask(mContext);
    }

    /**
     * Uses the interval stored in the file and skips the refresh when no network is available.
     */
    public void update() {
        if (mUpdationTask != null && mUpdationTask.shouldUpdate()) {
            new Thread() {
                @Override
                public void run() {
                    mUpdationTask.schedule();
                }
            }.start();
        }
    }

    /**
     * The caller supplies the interval in seconds here, and no network check is made before
     * fetching.
     */
    public void update(final int interval) {
        if (mUpdationTask != null && mUpdationTask.shouldUpdate(interval)) {
            new Thread() {
                @Override
                public void run() {
                    mUpdationTask.schedule();
                }
            }.start();
        }
    }

    static private int sRecommendAppCount = 0;

}
