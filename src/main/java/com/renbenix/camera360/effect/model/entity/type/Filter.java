/*
 * Effect subclass for a plain filter. The constructor wraps an EffectBean and tags the effect with
 * the Filter type name, and clone prefers Object-level copying.
 */
package com.renbenix.camera360.effect.model.entity.type;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

/**
 * Description ：滤镜(普通)
 */
public class Filter extends Effect{
    private static final String TAG = Filter.class.getSimpleName();

    /**
     * Parameter key under which this effect's opacity value is stored.
     */
    public static final String PARAM_KEY_OPACITY = "EffectOpacity";

    public Filter(EffectBean bean) {
        super(bean);
        setType(Effect.Type.Filter.name());
    }

    /**
     * If super.clone throws, the exception is only printed. A new Filter is then built from the
     * same bean through the constructor instead of being copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object newItem = null;
        try {
            newItem = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if(newItem != null)return newItem;

        return new Filter(getBean());
    }
}
