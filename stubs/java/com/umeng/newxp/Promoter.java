/*
 * Stand-in for the Umeng exchange SDK's Promoter (an ad service, not rebuilt here): one promoted
 * app as the stand-in's promoter list gives it, read under the keys of CommonKeys.
 */
package com.umeng.newxp;

import com.umeng.newxp.common.CommonKeys;

import org.json.JSONObject;

public class Promoter {

    public String promoter;
    public String title;
    public String ad_words;
    public String icon;
    public String img;
    public String url;
    public String app_package_name;
    /** In bytes. */
    public long size;
    /** 0 an icon item, 1 a picture item, 2 a text link. */
    public int display_type;
    public int anim_in;
    public int layoutType;
    public String text_size;
    public String text_color;

    public Promoter(JSONObject json) {
        promoter = json.optString(CommonKeys.promoter);
        title = json.optString(CommonKeys.title);
        ad_words = json.optString(CommonKeys.adWords);
        icon = json.optString(CommonKeys.icon);
        img = json.optString(CommonKeys.img);
        url = json.optString(CommonKeys.url);
        app_package_name = json.optString(CommonKeys.appPackageName);
        size = json.optLong(CommonKeys.size);
        display_type = json.optInt(CommonKeys.displayType);
        anim_in = json.optInt(CommonKeys.animIn);
        layoutType = json.optInt(CommonKeys.layoutType);
        text_size = json.optString(CommonKeys.textSize);
        text_color = json.optString(CommonKeys.textColor);
    }

    @Override
    public String toString() {
        return promoter + ":" + title;
    }
}
