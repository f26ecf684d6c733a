package com.renbenix.camera360.effect.model.entity.param;

/**
 * A number parameter: its range, its step, its default value and the value that shows no effect.
 */
public class ParamFloatItem extends ParamItem {
    public float min;
    public float max;
    public float step;
    public float value;
    public float noEffectValue;
}
