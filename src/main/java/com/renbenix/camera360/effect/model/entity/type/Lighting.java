/*
 * An Effect whose type, in both the wrapper and the bean, becomes Lighting whatever the row held.
 */
package com.renbenix.camera360.effect.model.entity.type;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

/**
 * Description ：光效
 */
public class Lighting extends Effect {

    public Lighting(EffectBean bean) {
        super(bean);
        setType(Effect.Type.Lighting.name());
    }
}
