/*
 * Callback for choosing an effect, or an effect type by name.
 */
package com.renbenix.camera360.camera.controller;

import com.renbenix.camera360.effect.model.entity.Effect;

public interface OnEffectItemSelectListener {
    void onEffectSelect(Effect effect, int source);

    boolean onEffectTypeSelect(String effectTypeName);
}
