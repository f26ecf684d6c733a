/*
 * Stand-in for the Umeng exchange SDK's Ids (an ad service, not rebuilt here): view ids of the
 * exchange layouts, looked up by name.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class Ids {

    public static int imageShowId(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_image_show");
    }

    public static int largeGalleryImage(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_large_gallery_image");
    }

    public static int largeGalleryProgress(Context context) {
        return ResourceLookup.getInstance(context).getViewId("umeng_xp_large_gallery_progress");
    }
}
