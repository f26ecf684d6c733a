package com.renbenix.camera360.effect.model.entity;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of effects (one row of effect_type) with its effects in display order.
 */
public class EffectType implements Cloneable {

    private EffectTypeBean mBean;
    private String mResourceDir;
    private List<Effect> mEffects = new ArrayList<Effect>();

    public EffectType(EffectTypeBean bean) {
        mBean = bean;
    }

    public EffectTypeBean getBean() {
        return mBean;
    }

    public String getKey() {
        return mBean.key;
    }

    public String getType() {
        return mBean.type;
    }

    public String getName() {
        return mBean.name;
    }

    public long getOptime() {
        return mBean.optime;
    }

    public void setIsNew(int isNew) {
        mBean.isNew = isNew;
    }

    /**
     * The type colour; grey when the row has none or it does not parse.
     */
    public int getColor() {
        try {
            return Color.parseColor(mBean.color);
        } catch (RuntimeException e) {
            return 0xff888888;
        }
    }

    public void setResourceDir(String resourceDir) {
        mResourceDir = resourceDir;
    }

    /**
     * The icon as an image loader URL: the bean's icon file in the resource (icon) directory.
     */
    public String getIcon() {
        if (mBean.icon == null || mBean.icon.isEmpty()) {
            return null;
        }
        if (mResourceDir == null || mBean.icon.contains("://")) {
            return mBean.icon;
        }
        return "file://" + mResourceDir + File.separator + mBean.icon;
    }

    public List<Effect> getEffects() {
        return mEffects;
    }

    public void setEffects(List<Effect> effects) {
        mEffects = effects;
    }

    public void addEffect(Effect effect) {
        mEffects.add(effect);
    }

    /**
     * The position of the effect with the given key in this type; -1 when it is not here.
     */
    public int getIndexOfEffectName(String effectKey) {
        for (int i = 0; i < mEffects.size(); i++) {
            if (mEffects.get(i).getKey().equals(effectKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The effect at index, counted round the list: -1 is the last one, size() the first.
     */
    public Effect getEffect(int index) {
        int size = mEffects.size();
        return mEffects.get(((index % size) + size) % size);
    }

    /**
     * What the type asks of the camera, from the type's requirement JSON (resText1):
     * frame is the picture frame it shoots in ("1x1" or "None").
     */
    public RequirementType getRequirementType() {
        RequirementType requirement = new RequirementType();
        if (mBean.resText1 != null && !mBean.resText1.isEmpty()) {
            try {
                requirement.frame = new JSONObject(mBean.resText1).optString("frame", requirement.frame);
            } catch (JSONException e) {
                // no requirement
            }
        }
        return requirement;
    }

    public static class RequirementType {
        public String frame = "None";
    }

    /**
     * A shallow copy: the bean and the effect list are shared until setEffects replaces the list.
     */
    @Override
    public EffectType clone() {
        try {
            return (EffectType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
