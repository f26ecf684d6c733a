/*
 * Stand-in for the Umeng exchange SDK's AnimationResolver (an ad service, not rebuilt here): the
 * exchange views' animations. The loading spin is the app's umeng_xp_loading_anim (looked up by
 * name); the moves and fades are the platform's own.
 */
package com.umeng.newxp.resources;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class AnimationResolver {

    public static int getLoadingAnimation(Context context) {
        return ResourceLookup.getInstance(context).getAnimId("umeng_xp_loading_anim");
    }

    public static int getEnterAnimation(Context context) {
        return android.R.anim.fade_in;
    }

    public static int getExitAnimation(Context context) {
        return android.R.anim.fade_out;
    }

    public static int getInAnimationRes(Context context) {
        return android.R.anim.fade_in;
    }

    public static int getOutAnimationRes(Context context) {
        return android.R.anim.fade_out;
    }

    public static int coverLeftIn(Context context) {
        return android.R.anim.slide_in_left;
    }

    public static int coverLeftOut(Context context) {
        return android.R.anim.fade_out;
    }

    public static int coverRightIn(Context context) {
        return android.R.anim.fade_in;
    }

    public static int coverRightOut(Context context) {
        return android.R.anim.slide_out_right;
    }

    public static int pushRightIn(Context context) {
        return android.R.anim.slide_in_left;
    }

    public static int pushRightOut(Context context) {
        return android.R.anim.slide_out_right;
    }

    public static int pushLeftIn(Context context) {
        return android.R.anim.slide_in_left;
    }

    public static int pushLeftOut(Context context) {
        return android.R.anim.slide_out_right;
    }

    public static int scaleIn(Context context) {
        return android.R.anim.fade_in;
    }

    public static int scaleOut(Context context) {
        return android.R.anim.fade_out;
    }
}
