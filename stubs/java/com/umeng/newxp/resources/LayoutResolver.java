/*
 * Stand-in for the Umeng exchange SDK's LayoutResolver (an ad service, not rebuilt here): the
 * exchange layouts, looked up by name.
 */
package com.umeng.newxp.resources;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class LayoutResolver {

    public static int getFooterLayout(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_list_footer");
    }

    public static int getListItemLayout(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_list_item");
    }
}
