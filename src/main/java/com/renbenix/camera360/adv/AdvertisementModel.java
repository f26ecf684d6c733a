/*
 * Serves advertisement items for an area id by reading the banner JSON stored on disk, and falls
 * back to built-in items when nothing usable is found. createInstance creates the single shared
 * instance, and getInstance only returns it, so getInstance gives null until createInstance has
 * run. getItems parses the stored file and keeps the areas whose guid matches and whose time
 * window is open. getValidItemsIfNotExistUpdate then keeps only the items whose interaction URI
 * passes Interaction's check. update runs the download task on a new background thread, and that
 * task rewrites the same file that getItems reads.
 */
package com.renbenix.camera360.adv;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.adv.interaction.Interaction;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class AdvertisementModel {
    private static final String UPDATION_KEY = "shop_banner";

    public static final String TAG =  AdvertisementModel.class.getSimpleName();

    public static final int DEFAULT_INTERVAL = 5;

    /**
     * Number of seconds in one day. shouldUpdate uses it as the refresh interval when the stored
     * JSON has no readable interval, and multiplies it by 1000 to get milliseconds.
     */
    public static final int ONEDAY_INTERVAL = 86400;

    /**
     * Area ids are opaque strings. getItems matches them against each area's guid field in the
     * stored JSON, and getDefaultItems uses them to choose the fallback items.
     */
    public static final String HOME_EXTERIOR_ADV = "bb425f536b1a274674527bcadfec8b46";

    public static final String HOME_INTERIOR_ADV = "83d9ebed5f5ca4f9669f31820359530c";

    public static final String HOME_BACKGROUND = "538d2c3af0e01e6237df89cf966c0a2c";

    public static final String HOME_TITLE = "ea3106f3edbd57c79fc7a6bddf85c324";

    public static final String HOME_CAMERA_SHOP = "8fc365d800b4f2a3930f50c78cdbaba0";

    public static final String HOME_APP_STORE = "35a503379347210fe13b3bb107b7420e";

    public static final String RECOMMEND_APP_BANNER_AREA = "ec830992736c66df10aae7ba5381bec5";

    public static final String CAMERA_EFFECT_SHOP_BANNER_AREA = "1479bb9995f248098041e500c49fb069";

    public static final String CAMERA_MODE_SHOP_BANNER_AREA = "b794d9510b54453c87bb3177e170c05a";

    public static final String ORDER_COUPON_SHOP_BANNER_AREA = "41fc0e30803144cec27dd0600075672b";

    private static int sRecommendAppCount = 0;

    /**
     * One displayable banner entry. imgDefault holds a drawable resource id and is set only on
     * some built-in items. It stays 0 on items parsed from JSON.
     */
    public static class Item {
        public String areaId;
        public String name;
        public int nameDefault = 0;
        public String description;
        public String imgUrl;
        public int imgDefault = 0;
        public String interactionUri;
        public int interval;

        /**
         * Compares all eight fields: string fields through StringUtils.strEquals and int fields
         * directly. Two items built from separate parses with the same content are therefore
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof Item)) {
                return false;
            }
            Item item = (Item)obj;
            if (!StringUtils.strEquals(areaId, item.areaId)
                    || !StringUtils.strEquals(name, item.name)
                    || !StringUtils.strEquals(description, item.description)
                    || nameDefault != item.nameDefault
                    || !StringUtils.strEquals(imgUrl, item.imgUrl)
                    || imgDefault != item.imgDefault
                    || !StringUtils.strEquals(interactionUri, item.interactionUri)
                    || interval != item.interval) {
                return false;
            }
            return true;
        }

        /**
         * Turns each HTML line-break tag into a newline. A null or empty description gives the
         * empty string, never null.
         */
        public String getEscapedDescription() {
            String description2 = "";
            if (!TextUtils.isEmpty(this.description)) {
                description2 = this.description.replace("<br />", "\n");
            }
            return description2;
        }
    }

    /**
     * Used to find the files directory and to load localized strings for the default items.
     */
    private Context mContext;

    private AdvertisementUpdateTask mUpdationTask = null;

    /**
     * Set by createInstance. It keeps the first caller's Context for as long as the instance
     * lives.
     */
    private static AdvertisementModel mAdvertisementModel;

    private AdvertisementModel(Context context) {
        mContext = context;
        mUpdationTask = new AdvertisementUpdateTask(context);
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AdvertisementModel createInstance(Context context) {
        if (null == mAdvertisementModel) {
            mAdvertisementModel = new AdvertisementModel(context);
        }
        return mAdvertisementModel;
    }

    /**
     * Returns null until createInstance has been called.
     */
    public static AdvertisementModel getInstance() {
        return mAdvertisementModel;
    }

    /**
     * Builds fallback items without reading any file. Three areas get an empty list: recommend app
     * banner, home title and home exterior. The camera effect shop area gets two effect banners,
     * and home interior, home app store and home camera shop get one item each. Any other id gets
     * one generic default banner image. areaId must be non-null, because equals is called on it
     * first.
     */
    public List<Item> getDefaultItems(String areaId) {
        List<Item> itemList = new ArrayList<Item>();
        if (areaId.equals(RECOMMEND_APP_BANNER_AREA) || HOME_TITLE.equals(areaId)
                || HOME_EXTERIOR_ADV.equals(areaId)) {
            return itemList;
        }
        Locale locale = Locale.getDefault();
        // Only the language part is checked, so zh_CN and zh_TW both count as Chinese and switch
        // some links and images.
        boolean isZh = "zh".equals(locale.getLanguage());
        if (areaId.equals(CAMERA_EFFECT_SHOP_BANNER_AREA)) {
            Item item1 = new Item();
            item1.areaId = "default_camera_effect_1";
            item1.name = "default camera effect 1";
            item1.imgUrl = "";
            item1.imgDefault = R.drawable.camera_effect_default_banner_img1;
            item1.interactionUri = "app://camera360/effect?effectId=74a09079c499c5a5a616d9d31c4eff1e";
            item1.interval = DEFAULT_INTERVAL;
            itemList.add(item1);

            Item item2 = new Item();
            item2.areaId = "default_camera_effect_2";
            item2.name = "default camera effect 2";
            item2.imgUrl = "";
            item2.imgDefault = R.drawable.camera_effect_default_banner_img2;
            if (isZh) {
                item2.interactionUri = "app://camera360/effect?effectId=e48e4101dca8819aba7806dcd4206acc";
            } else {
                item2.interactionUri = "app://camera360/effect?effectId=a6c7cbeabe2ef1175906a33cd0f24069";
            }
            item2.interval = DEFAULT_INTERVAL;
            itemList.add(item2);
        } else if (areaId.equals(HOME_INTERIOR_ADV)) {
            Item item1 = new Item();
            item1.areaId = "default home interior adv";
            item1.description = "";
            item1.interval = DEFAULT_INTERVAL;
            if (isZh) {
                // This item gives its image as a drawable URI string in imgUrl instead of through
                // imgDefault.
                item1.imgUrl = "drawable://2130837882";
                item1.interactionUri = "app://camera360/effect?effectId=e48e4101dca8819aba7806dcd4206acc";
            } else {
                item1.imgUrl = "drawable://2130837881";
                item1.interactionUri = "app://camera360/effect?effectId=74a09079c499c5a5a616d9d31c4eff1e";
            }
            itemList.add(item1);
        } else if (areaId.equals(HOME_APP_STORE)) {
            Item item1 = new Item();
            item1.areaId = "home title";
            // The description comes from a localized string resource. This item has neither imgUrl
            // nor imgDefault set.
            item1.description = mContext.getString(R.string.home_camera_shop);
            item1.interval = DEFAULT_INTERVAL;
            item1.interactionUri = "app://camera360/applist";
            itemList.add(item1);
        } else if (areaId.equals(HOME_CAMERA_SHOP)) {
            Item item = new Item();
            item.areaId = "default_banner_image";
            item.name = "default banner image";
            item.imgUrl = "";
            item.imgDefault = R.drawable.default_img_banner;
            item.interactionUri = "";
            item.interval = DEFAULT_INTERVAL;
            item.description = mContext.getString(R.string.home_camera_shop);
            itemList.add(item);
        } else {
            Item item = new Item();
            item.areaId = "default_banner_image";
            item.name = "default banner image";
            item.imgUrl = "";
            item.imgDefault = R.drawable.default_img_banner;
            item.interactionUri = "";
            item.interval = DEFAULT_INTERVAL;
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Reads the stored file again on every call, with no in-memory copy. It collects items from
     * each area whose guid equals areaId and whose time window contains now. Each imageList entry
     * becomes one item, and an area with no images still gives one item that carries only its name
     * and description. If the list ends up empty, getDefaultItems is used instead. This covers a
     * missing file, a file with no match, and JSON that fails before any item was added.
     */
    public List<Item> getItems(String areaId) {
        List<Item> itemList;
        String dsFilePath = mContext.getFilesDir().getAbsolutePath() + AdvertisementUpdateTask.LOCAL_RELATIVE_PATH;
        String bannerJson = "";
        try {
            bannerJson = new String(FileUtils.getFileData(dsFilePath));
        } catch (IOException e) {
            GLogger.e(TAG, e.getMessage());
            // A read failure on a file that exists is reported to statistics with code 4. A file
            // that is simply absent is only logged.
            File file = new File(dsFilePath);
            if (file.exists()) {
                UmengStatistics.Another.anotherStoreBannerError(4);
            }
        }
        if (bannerJson.isEmpty()) {
            itemList = getDefaultItems(areaId);
        } else {
            itemList = new ArrayList<Item>();
            try {
                JSONObject jsonObjectFeed = new JSONObject(bannerJson);
                JSONArray jsonArray = jsonObjectFeed.getJSONObject("data").getJSONArray("area");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String guid = jsonArray.getJSONObject(i).getString("guid");
                    if (guid.equals(areaId)) {
                        // Times are in seconds and both bounds are inclusive. For example, with
                        // opTimeStamp 900 and expireTimeStamp 1100, a current time of 1000 or 1100
                        // keeps the area, while 1200 skips it.
                        long timestamp = System.currentTimeMillis() / 1000;
                        long opTimestamp = jsonArray.getJSONObject(i).getLong("opTimeStamp");
                        long expTimestamp = jsonArray.getJSONObject(i).getLong("expireTimeStamp");
                        if (timestamp < opTimestamp || timestamp > expTimestamp) {
                            // Skips only this area; later areas with the same guid are still
                            // checked.
                            continue;
                        }

                        String name = jsonArray.getJSONObject(i).getString("name");
                        String areaIdTemp = jsonArray.getJSONObject(i).getString("areaId");
                        String description = jsonArray.getJSONObject(i).getString("description");
                        JSONArray imgJsonArray = jsonArray.getJSONObject(i).getJSONArray("imageList");
                        for (int j = 0; j < imgJsonArray.length(); ++j) {
                          /* json style
                           {
                              "desc":"...",
                              "name":"...",
                              "areaId":"...",
                              "maxNum":"3",
                              "imageList":[
                                  {"imageUrl":"...","confId":"...","clickUrl":"app://camera360/effect?effectId=...","cid":"...","interval":1}
                                ]
                            },
                          */
                            JSONObject imgJsonObj = imgJsonArray.getJSONObject(j);
                            Item item = new Item();
                            item.areaId = areaIdTemp;
                            // Every image after the first gets an index suffix: name, name-1,
                            // name-2 and so on.
                            item.name = name + (j == 0 ? "" : "-" + String.valueOf(j));
                            item.description = description;
                            item.imgUrl = imgJsonObj.getString("imageUrl");
                            item.interactionUri = imgJsonObj.getString("clickUrl");
                            // A missing imageUrl, clickUrl or interval throws and ends the whole
                            // parse. Items added before that point stay in the list.
                            item.interval = imgJsonObj.getInt("interval");
                            itemList.add(item);
                        }

                        // An area with an empty imageList still gives one item. Its imgUrl and
                        // interactionUri are null and its interval is 0.
                        if (imgJsonArray.length() == 0) {
                            Item item = new Item();
                            item.areaId = areaIdTemp;
                            item.name = name;
                            item.description = description;
                            itemList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                GLogger.e(TAG, e);
                // Parse errors are reported with code 5. The items collected before the error are
                // kept and returned if there are any.
                UmengStatistics.Another.anotherStoreBannerError(5);
            }
            if (itemList.isEmpty()) {
                itemList = getDefaultItems(areaId);
            }
        }

        return itemList;
    }

    /**
     * 筛选有效的活动，同时更新无效的活动
     *
     * @param Area 一次只更新一个“位置”
     * @param listener 更新回调
     * @return 有效的活动
     */
    public List<Item> getValidItemsIfNotExistUpdate(String Area, Interaction.InteractionUpdateListener listener) {
        // Each item's interactionUri goes to Interaction.asyncValidAndUpdate together with the
        // caller's listener, and only the items for which it returns true are kept. The input
        // comes from getItems, so it may already be default items.
        List<Item> bannerList = getItems(Area);
        List<Item> resultList = new ArrayList<>();

        // 所有活动中找有效的，包括刚更新的
        for (Item item : bannerList) {
            // 筛选有效
            boolean isValid = Interaction.asyncValidAndUpdate(item.interactionUri, listener);

            // 去无效
            if (isValid) {
                resultList.add(item);
            }
        }
        // 没有有效的活动使用默认的活动
        if (resultList.isEmpty()) {
            // These default items are returned without going through the validity check.
            resultList = getDefaultItems(Area);
        }
        return resultList;
    }

    /**
     * 触发更新，通过网络请求数据并保存
     *
     * @param force 是否强制刷新
     * @param needValid 是否需要校验
     */
    public void update(final boolean force, final boolean needValid) {
        // Nothing happens when there is no network, or when the refresh interval has not passed
        // and force is false (see shouldUpdate). Each call that qualifies starts a new thread, so
        // the download and the file write never block the caller.
        if (null != mUpdationTask && mUpdationTask.shouldUpdate(force)) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // needValid becomes schedule's needCheckUri. The text schedule returns is
                    // dropped; its lasting effect is the rewritten file.
                    mUpdationTask.schedule(needValid);
                }
            };
            thread.start();
        }
    }
}
