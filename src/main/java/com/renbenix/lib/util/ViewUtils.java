/*
 * Helpers that fade, hide, dim and enable Android views. The fade helpers run a view-level
 * AlphaAnimation and change visibility, and they skip the call when the view is already in the
 * requested state. setViewAlpha applies a fixed alpha. The clickable helpers change click state
 * either at once or after a delay on the calling thread's Looper.
 */
package com.renbenix.lib.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class ViewUtils {
    private static final float ALPHA_TRANSLUCENT = 0.5f;        // alpha 50%
    public static final float ALPHA_10P = 0.18F;                // alpha 18%
    public static final float ALPHA_OPAQUE = 1.0f;            // alpha 100% 不透明

    private static final int COLOR_NORMAL = Color.rgb(171, 178, 186);    //正常状态
    private static final int COLOR_DISABLE = Color.rgb(112, 125, 120);    //禁用状态


    public static void fadeIn(View v) {
        fadeIn(v, 0.0f, 1.0f, 400, null);
    }

    public static void fadeIn(View v, float fromAlpha, float toAlpha, long duration, Animation.AnimationListener l) {
        // A view that is already visible is left alone, so repeated calls don't restart the fade.
        // Visibility is set before the animation starts so that the animation is drawn.
        if (v.getVisibility() == View.VISIBLE) return;
        v.setVisibility(View.VISIBLE);
        Animation a = new AlphaAnimation(fromAlpha, toAlpha);
        if (null != l) {
            a.setAnimationListener(l);
        }
        a.setDuration(duration);
        v.startAnimation(a);
    }

    public static void fadeOut(View v) {
        fadeOutWithListener(v, null);
    }

    public static void fadeOutWithInvisiable(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        Animation a = new AlphaAnimation(1.0f, 0);
        a.setDuration(400);
        v.startAnimation(a);
        // INVISIBLE keeps the view's layout space, unlike fadeOutWithListener, which sets GONE and
        // lets siblings take that space.
        v.setVisibility(View.INVISIBLE);
    }

    public static void fadeOutWithListener(View v, Animation.AnimationListener l) {
        if (v.getVisibility() != View.VISIBLE) return;
        Animation a = new AlphaAnimation(1.0f, 0);
        if (null != l) a.setAnimationListener(l);
        a.setDuration(400);
        v.startAnimation(a);
        v.setVisibility(View.GONE);
    }

    public static void setDelayedClickable(final View v, final boolean clickable, int delay) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, typically the UI thread. delay is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(clickable);
            }
        }, delay);
    }

    @SuppressLint("NewApi")
    public static void setViewAlpha(View contentView, float alpha) {
        if (null == contentView)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentView.setAlpha(alpha);
        } else {
            // Before Honeycomb, View has no setAlpha, so a zero-length animation from alpha to
            // alpha with fill-after keeps the value applied after it ends.
            AlphaAnimation a = new AlphaAnimation(alpha, alpha);
            a.setDuration(0);
            a.setFillEnabled(true);
            a.setFillAfter(true);
            contentView.startAnimation(a);
        }
    }

    /**
     * @param tv 需要同时修改文本颜色和响应事件状态的View
     * @param clickable 如果为true，文本颜色恢复正常并允许点击事件 ；
     *                    如果为false，文本颜色变为禁用色且禁止点击事件.
     */
    public static void setViewClickable(TextView tv, boolean clickable) {
        if (null == tv) {
            return;
        }
        if (clickable) {
            tv.setTextColor(COLOR_NORMAL);
        } else {
            tv.setTextColor(COLOR_DISABLE);
        }
        tv.setClickable(clickable);
    }
}
