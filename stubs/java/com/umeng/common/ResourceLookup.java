/*
 * Stand-in for the Umeng common SDK's ResourceLookup (the exchange SDK is an ad service, not
 * rebuilt here): finds the app's resources by name, 0 when there is none of that name.
 */
package com.umeng.common;

import android.content.Context;

public class ResourceLookup {

    private final Context mContext;

    protected ResourceLookup(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static ResourceLookup getInstance(Context context) {
        return new ResourceLookup(context);
    }

    public int getId(String type, String name) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getDrawableId(String name) {
        return getId("drawable", name);
    }

    public int getStringId(String name) {
        return getId("string", name);
    }

    public int getLayoutId(String name) {
        return getId("layout", name);
    }

    public int getViewId(String name) {
        return getId("id", name);
    }

    public int getAnimId(String name) {
        return getId("anim", name);
    }
}
