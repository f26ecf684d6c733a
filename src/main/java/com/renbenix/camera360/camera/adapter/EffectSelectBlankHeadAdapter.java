/*
 * Puts one blank view at the front of the effect list, shifting every adapter position up by one.
 * The count, item lookup and color lookup subtract one before calling the base class, and the
 * starting selection adds one. For example, effect 0 sits at position 1.
 */
package com.renbenix.camera360.camera.adapter;

import android.content.Context;
import android.view.View;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import mineRio.Android.Camera360.R;

/**
 * 特效个数 + 1
 * 通过对父Adapter进行修饰
 */
public class EffectSelectBlankHeadAdapter extends EffectSelectAdapter {
    /**
     * @param parentView              特效列表父视图
     * @param effectType              特效类型ID
     * @param firstSelectedPosition   第一页默认选择的Position
     */
    public EffectSelectBlankHeadAdapter(LinearHoriScrollView parentView, int effectType, int firstSelectedPosition) {
        super(parentView, effectType, firstSelectedPosition+1);
    }

    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        if (position == 0) {
            // Position 0 returns before any item lookup, which would ask the base for index -1.
            return View.inflate(context, R.layout.layout_effect_select_empty, null);
        }
        return super.initView(parent, context, position);
    }

    @Override
    public int getCount() {
        // The base color cache is still sized by the base count, without the blank head, which
        // matches the shifted color lookup.
        return super.getCount()+1;
    }

    @Override
    protected int getColor(int position) {
        return super.getColor(position - 1);
    }

    @Override
    public Effect getItem(int position) {
        return super.getItem(position-1);
    }
}
