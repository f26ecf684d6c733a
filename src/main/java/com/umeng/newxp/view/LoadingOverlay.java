/*
 * Shows an animated loading image centred over a parent view group and removes it when the
 * animation finishes. The constructor builds the overlay once. show attaches it to the parent and
 * starts the animation, whose OverlayAnimationListener calls hide at the end. The visible flag
 * keeps show and hide idempotent, so repeated calls never add or remove the overlay twice.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.common.util.DisplayUtil;
import com.umeng.newxp.res.AnimationRes;
import com.umeng.newxp.res.DrawableRes;

/**
 * 在view上显示一个loading的指示标示, 动画结束后自动移除
 */
public class LoadingOverlay {

    private RelativeLayout overlay;
    private ImageView imageView;
    private Context context;
    private boolean visible;
    private ViewGroup parent;

    public LoadingOverlay(Context context, ViewGroup parent) {
        this.parent = parent;
        this.context = context;
        imageView = new ImageView(this.context);
        imageView.setImageDrawable(this.context.getResources().getDrawable(
                DrawableRes.getLoadingDrawable(context)));
        visible = false;

        new DisplayUtil(this.context);
        // The image is a 60 dp square centred in the overlay.
        int size = DisplayUtil.dpToPx(60);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay = new RelativeLayout(this.context);
        overlay.addView(imageView, params);
    }

    public void show() {
        if (visible)
            return;

        visible = true;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // The overlay is added to the parent at full width and height.
        parent.addView(overlay, params);
        overlay.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context,
                AnimationRes.getLoadingAnim(context));
        // A linear interpolator keeps the animation's speed constant.
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new OverlayAnimationListener(this));
        imageView.startAnimation(animation);
    }

    /**
     * 关闭本view
     */
    public void hide() {
        if (!visible)
            return;

        visible = false;
        // When hide runs at the animation's end after a manual hide, or the other way round, the
        // second call does nothing because of the flag.
        parent.removeView(overlay);
    }
}
