package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded effect catalogue: every effect type and every installed effect by key.
 */
public class EffectDict {

    // the key is type key
    private Map<String, EffectType> mEffectTypeMap = new HashMap<String, EffectType>();

    // the key is effect key
    private Map<String, Effect> mEffectMap = new HashMap<String, Effect>();

    public Map<String, EffectType> getEffectTypeMap() {
        return mEffectTypeMap;
    }

    public Map<String, Effect> getEffectMap() {
        return mEffectMap;
    }

    /**
     * The types of the given kind in opTime order, oldest first; reordering rewrites opTime so
     * that this order follows the user's list.
     */
    public List<EffectType> getEffectTypeList(Effect.Type type) {
        List<EffectType> effectTypes = new ArrayList<EffectType>();
        for (EffectType effectType : mEffectTypeMap.values()) {
            if (type.name().equalsIgnoreCase(effectType.getType())) {
                effectTypes.add(effectType);
            }
        }
        Collections.sort(effectTypes, new OptimeComparator());
        return effectTypes;
    }

    private static class OptimeComparator implements Comparator<EffectType>, Serializable {
        @Override
        public int compare(EffectType lhs, EffectType rhs) {
            return lhs.getOptime() < rhs.getOptime() ? -1 : (lhs.getOptime() == rhs.getOptime() ? 0 : 1);
        }
    }
}
