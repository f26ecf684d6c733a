/*
 * Picks the default share sites for the device's region and turns them into display beans and icon
 * bitmaps. getDefShareBitmapList calls getDefShareWebList. That method asks DefaultWeb.getShowWeb
 * for the region's ordered site list, wraps each site in a WebSiteInfoBean named from a string
 * resource, and passes the bean to BindSharedPreferences.getBindIcon. The bitmap list then takes
 * the on-state bitmap of the first maxCount beans.
 */
package com.renbenix.share.website;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.util.ShareModuleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

public class WebSiteDefaultControl {
    public static final String MSG_SITE_CODE = "noto";
    public static final String WX_SITE_CODE = "weixin";
    public static final String WX_FRIENDS_SITE_CODE = "circle";

    /**
     * 得到每个默认微博图片
     *
     * @param context Context
     * @param maxCount 最多返回的图片数
     * @return 默认微博图片列表
     */
    public static ArrayList<Bitmap> getDefShareBitmapList(Context context, int maxCount) {
        ArrayList<Bitmap> webSiteInfoBeanList = new ArrayList<Bitmap>();

        List<WebSiteInfoBean> webList = getDefShareWebList(context);
        // Clamps to the sites available: with maxCount 5 and three region sites, three bitmaps are
        // taken; with maxCount 0 or negative, the empty list returns at once.
        int defultWebCount = Math.min(maxCount, webList.size());
        if (defultWebCount <= 0) {
            return webSiteInfoBeanList;
        }

        for (int i = 0; i < defultWebCount; i++) {
            webSiteInfoBeanList.add(webList.get(i).getOnBitmap());
        }
        return webSiteInfoBeanList;

    }

    /**
     * 得到每个默认微博
     *
     * @param context Context
     * @return 默认微博列表
     */
    public static List<WebSiteInfoBean> getDefShareWebList(Context context) {
        List<WebSiteInfoBean> webSiteInfoBeanList = new ArrayList<WebSiteInfoBean>();

        List<DefaultWeb> showWeb = DefaultWeb.getShowWeb();
        for (int i = 0; i < showWeb.size(); i++) {
            // Each bean gets the enum code as site_code and the localized name read through the
            // Context, so context must be non-null.
            WebSiteInfoBean model = new WebSiteInfoBean(showWeb.get(i).getCode(), showWeb.get(i).getName(context));
            BindSharedPreferences.getBindIcon(null, model, context, false);
            webSiteInfoBeanList.add(model);
        }
        return webSiteInfoBeanList;

    }

    /**
     * Each constant pairs a site code with the string resource of its display name; getShowWeb
     * picks among them by the region string.
     */
    public enum DefaultWeb {
        QZONE("qzone", R.string.website_qzone),
        SINA("sina", R.string.website_sina),
        RENREN("renren", R.string.website_renren),
        QQ("qq", R.string.website_qq),

        FACEBOOK("facebook", R.string.website_facebook),
        TWITTER("twitter", R.string.website_twitter),
        FLICKER("flickr", R.string.website_flickr);


        /**
         * Region tables of site codes; their order, not the enum's, decides the order of
         * getShowWeb's result.
         */
        private static final String[] OTHERS = new String[]{"facebook", "twitter", "flickr"};

        private static final String[] ZH_CN = new String[]{"sina", "qzone", "renren"};
        private static final String[] ZH_Hk_TW = new String[]{"sina", "qzone", "facebook"};
        /**
         * Static and rewritten on every getShowWeb call, so it holds only the table chosen by the
         * latest call.
         */
        private static String[] showArray = null;
        
        private String site_code;

        private int site_name;

        DefaultWeb(String site_code, int resId) {
            this.site_code = site_code;
            this.site_name = resId;
        }

        public static List<DefaultWeb> getShowWeb() {
            // Lowercased with an English locale, so "ZH-CN" matches "zh-cn" whatever the device's
            // default locale.
            String mWhereForShow = ShareModuleUtil.getLocationInfo().toLowerCase(Locale.ENGLISH);
            /*
             * ZH-CN => 新浪、QQ、人人 ZH-HK or ZH-TW => 新浪、QQ、Facebook
             * OTHERS => Facebook、Twitter、Flickr
             */
            showArray = null;


            if ("zh-cn".equals(mWhereForShow)) {
                showArray = ZH_CN;
            } else if ("zh-hk".equals(mWhereForShow)) {
                showArray = ZH_Hk_TW;
            } else if ("zh-tw".equals(mWhereForShow)) {
                showArray = ZH_Hk_TW;
            } else {
                // Any other value, including a bare "zh", falls to the three non-Chinese sites.
                showArray = OTHERS;
            }

            List<DefaultWeb> list = new ArrayList<DefaultWeb>();

            for (String s : showArray) {
                // Linear scan for each code; the break keeps at most one enum per code, and a code
                // with no matching constant is left out.
                for (DefaultWeb dm : DefaultWeb.values()) {
                    if (s.equals(dm.getCode())) {
                        list.add(dm);
                        break;
                    }
                }
            }

            return list;
        }

        public String getCode() {
            return site_code;
        }

        public String getName(Context context) {
            return context.getString(site_name);
        }

    }
}
