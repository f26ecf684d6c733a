package com.renbenix.camera360.effect.model.entity;

/**
 * One row of the effect_type table (and the type part of a pack's index/pack.json).
 */
public class EffectTypeBean {
    public String key;
    /**
     * The Effect.Type name, e.g. "Filter"; also the install directory (lower case).
     */
    public String type;
    public String name;
    public String tag;
    public String description;
    public String icon;
    public long optime;
    public int isNew;
    public String resText1;
    /**
     * The type colour as "#RRGGBB" (stored in resText2).
     */
    public String color;
}
