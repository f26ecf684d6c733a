/*
 * Stand-in for the Umeng exchange SDK's Anims (an ad service, not rebuilt here).
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.newxp.resources.AnimationResolver;

public class Anims {

    public static int itemAnimation(Context context) {
        return AnimationResolver.getEnterAnimation(context);
    }
}
