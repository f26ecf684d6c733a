/*
 * Stand-in for the Umeng exchange SDK's IdResolver (an ad service, not rebuilt here): the view ids
 * of the exchange layouts, looked up by name.
 */
package com.umeng.newxp.resources;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class IdResolver {

    public static int getListViewId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_list_view");
    }

    public static int getFooterTextId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_footer_text");
    }

    public static int getFooterImageId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_footer_image");
    }

    public static int getIconId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_icon");
    }

    public static int getTitleId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_title");
    }

    public static int getAdWordsId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_ad_words");
    }

    public static int getSizeId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_size");
    }

    public static int getActionId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_action");
    }
}
