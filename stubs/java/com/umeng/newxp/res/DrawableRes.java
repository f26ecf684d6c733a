/*
 * Stand-in for the Umeng exchange SDK's DrawableRes (an ad service, not rebuilt here): the in-tree
 * resources.DrawableIds is this lookup, under the other name its callers use.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.newxp.resources.DrawableIds;

public class DrawableRes {

    public static int getLoadingDrawable(Context context) {
        return DrawableIds.getLoading(context);
    }
}
