/*
 * Stand-in for the Umeng exchange SDK's Layouts (an ad service, not rebuilt here): layouts of the
 * exchange views, looked up by name.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class Layouts {

    public static int largeGalleryPage(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_large_gallery_page");
    }
}
