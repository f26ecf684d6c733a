/*
 * Stand-in for the Umeng exchange SDK's ViewIds (an ad service, not rebuilt here): view ids of the
 * exchange layouts, looked up by name.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.common.ResourceLookup;
import com.umeng.newxp.resources.IdResolver;

public class ViewIds {

    private static int id(Context context, String name) {
        return ResourceLookup.getInstance(context).getViewId(name);
    }

    public static int firstSlot(Context context) {
        return id(context, "umeng_xp_first_slot");
    }

    public static int secondSlot(Context context) {
        return id(context, "umeng_xp_second_slot");
    }

    public static int bannerBackground(Context context) {
        return id(context, "umeng_xp_banner_background");
    }

    public static int flipper(Context context) {
        return id(context, "umeng_xp_flipper");
    }

    public static int adIcon(Context context) {
        return IdResolver.getIconId(context);
    }

    public static int title(Context context) {
        return IdResolver.getTitleId(context);
    }

    public static int size(Context context) {
        return IdResolver.getSizeId(context);
    }

    public static int adWords(Context context) {
        return IdResolver.getAdWordsId(context);
    }

    public static int switcher(Context context) {
        return id(context, "umeng_xp_switcher");
    }

    public static int getSwitcherId(Context context) {
        return switcher(context);
    }

    public static int getFirstGridId(Context context) {
        return id(context, "umeng_xp_first_grid");
    }

    public static int getSecondGridId(Context context) {
        return id(context, "umeng_xp_second_grid");
    }

    public static int getGridViewId(Context context) {
        return id(context, "umeng_xp_grid_view");
    }

    public static int getIconId(Context context) {
        return IdResolver.getIconId(context);
    }

    public static int getTitleId(Context context) {
        return IdResolver.getTitleId(context);
    }
}
