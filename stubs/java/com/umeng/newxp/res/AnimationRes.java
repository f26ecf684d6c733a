/*
 * Stand-in for the Umeng exchange SDK's AnimationRes (an ad service, not rebuilt here): the same
 * animations as resources.AnimationResolver, under the names its callers use.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.newxp.resources.AnimationResolver;

public class AnimationRes {

    public static int getLoadingAnim(Context context) {
        return AnimationResolver.getLoadingAnimation(context);
    }

    public static int getFadeAnim(Context context) {
        return AnimationResolver.getEnterAnimation(context);
    }

    public static int getAnimIn1(Context context) {
        return AnimationResolver.coverLeftIn(context);
    }

    public static int getAnimOut1(Context context) {
        return AnimationResolver.coverLeftOut(context);
    }

    public static int getAnimIn2(Context context) {
        return AnimationResolver.coverRightIn(context);
    }

    public static int getAnimOut2(Context context) {
        return AnimationResolver.coverRightOut(context);
    }

    public static int getAnimIn3(Context context) {
        return AnimationResolver.pushRightIn(context);
    }

    public static int getAnimOut3(Context context) {
        return AnimationResolver.pushRightOut(context);
    }

    public static int getAnimIn4(Context context) {
        return AnimationResolver.pushLeftIn(context);
    }

    public static int getAnimOut4(Context context) {
        return AnimationResolver.pushLeftOut(context);
    }

    public static int getAnimIn6(Context context) {
        return AnimationResolver.scaleIn(context);
    }

    public static int getAnimOut6(Context context) {
        return AnimationResolver.scaleOut(context);
    }
}
