/*
 * Wraps one inflated layout and animates an image inside it. The constructor inflates the layout
 * once and keeps the view; every later call works on that same view. showImage finds the image
 * child through a resource-resolved id, makes it visible and starts a linear animation whose
 * listener is given this item, while hideImage removes the image from layout.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.umeng.newxp.res.Anims;
import com.umeng.newxp.res.Ids;

/**
 * 为每个Item 设置动画
 */

public class AnimatedItemView {
    private Context context;
    private int layoutId = 0;
    private View view;

    /**
     * 
     * @param context
     * @param id
     *            view layout id
     */
    public AnimatedItemView(Context context, int id) throws Exception {
        this.context = context;
        layoutId = id;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // A null root means the view is inflated detached from any parent, so the caller must
            // attach the returned view itself.
            view = inflater.inflate(layoutId, null);
            if (null == view) {
                throw new Exception("Failed to inflate " + layoutId);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 
     * @return the inflated view
     */
    public View getView() {
        return view;
    }

    public void setClickListener(OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * 显示图片并播放动画
     */
    public void showImage() {
        final ImageView si = (ImageView) view.findViewById(Ids.imageShowId(context));
        // If the layout has no such image, the call returns silently instead of failing.
        if (null == si) {
            return;
        }

        si.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, Anims.itemAnimation(context));

        // This replaces any interpolator set in the animation resource, so the animation runs at a
        // constant rate.
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new ItemAnimationListener(this));
        si.startAnimation(anim);

    }

    // 隐藏图片
    void hideImage() {
        final ImageView si = (ImageView) view.findViewById(Ids.imageShowId(context));
        if (null == si) {
            return;
        }

        // GONE also frees the image's space in the layout, unlike INVISIBLE.
        si.setVisibility(View.GONE);

    }

}
