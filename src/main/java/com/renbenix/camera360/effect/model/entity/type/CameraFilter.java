/*
 * Effect subclass for a camera filter. The constructor wraps an EffectBean and tags the effect
 * with the CameraFilter type name, and clone prefers Object-level copying.
 */
package com.renbenix.camera360.effect.model.entity.type;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

public class CameraFilter extends Effect{

    private static final String TAG = CameraFilter.class.getSimpleName();

    /**
     * Parameter key under which this effect's opacity value is stored.
     */
    public static final String PARAM_KEY_OPACITY = "EffectOpacity";

    public CameraFilter(EffectBean bean) {
        super(bean);
        setType(Effect.Type.CameraFilter.name());
    }

    /**
     * If super.clone throws, the exception is only printed. A new CameraFilter is then built from
     * the same bean through the constructor instead of being copied.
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

        return new CameraFilter(getBean());
    }
}
