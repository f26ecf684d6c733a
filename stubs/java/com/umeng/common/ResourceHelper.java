/*
 * Stand-in for the Umeng common SDK's ResourceHelper (the exchange SDK is an ad service, not
 * rebuilt here): the same name lookup as ResourceLookup, under the other name its callers use.
 */
package com.umeng.common;

import android.content.Context;

public class ResourceHelper {

    private final ResourceLookup mLookup;

    private ResourceHelper(ResourceLookup lookup) {
        mLookup = lookup;
    }

    public static ResourceHelper getInstance(Context context) {
        return new ResourceHelper(ResourceLookup.getInstance(context));
    }

    public int getLayoutId(String name) {
        return mLookup.getLayoutId(name);
    }
}
