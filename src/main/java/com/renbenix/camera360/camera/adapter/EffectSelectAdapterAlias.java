/*
 * Builds the same effect items as the base adapter and adds a selected-mark icon to each. Its
 * click listener has the take-picture flag cleared, so tapping the selected item posts no snap
 * event, while tapping another item still changes the selection.
 */
package com.renbenix.camera360.camera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import mineRio.Android.Camera360.R;

/**
 * 只用来展示的特效 不做拍照选择展示 (用在alias用的)
 */
public class EffectSelectAdapterAlias extends EffectSelectAdapter {

    /**
     * @param parentView              特效列表父视图
     * @param effectType              特效类型ID
     * @param defaultSelectedPosition 默认选择Position
     */
    public EffectSelectAdapterAlias(LinearHoriScrollView parentView, int effectType, int defaultSelectedPosition) {
        super(parentView, effectType, defaultSelectedPosition);
    }

    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        // getItem is virtual, so a subclass that shifts positions also shifts this lookup.
        Effect effect = getItem(position);
        //只用来展示的特效 不用作拍照选按钮
        View view = super.initView(parent, context, position);
        ImageView image = (ImageView) view.findViewById(R.id.effect_selected);
        image.setImageResource(R.drawable.ic_effect_selected);
        View imageContainer =  view.findViewById(R.id.effect_image_container);
        EffectItemClickListener listener = new EffectItemClickListener(effect, position);
        listener.setIsCameraTakePicture(false);
        // The listener set by the base class is replaced, so only the one with the flag cleared
        // stays on the image container.
        imageContainer.setOnClickListener(null);
        imageContainer.setOnClickListener(listener);
        return view;
    }
}
