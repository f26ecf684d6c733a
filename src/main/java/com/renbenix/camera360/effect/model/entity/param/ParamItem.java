package com.renbenix.camera360.effect.model.entity.param;

/**
 * One adjustable parameter of an effect (from the effect's paramStr).
 */
public abstract class ParamItem {
    /**
     * The effect (command) the parameter belongs to.
     */
    public String effectKey;
    public String key;
}
