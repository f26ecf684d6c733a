/*
 * Holds loaded try effects in two HashMaps, one from each pack key to its effect list and one from
 * each item key to a single effect. It also supplies a comparator that orders the effects within a
 * pack.
 */
package com.renbenix.camera360.shop.model.tri;

import com.renbenix.camera360.effect.model.EffectDict;
import com.renbenix.camera360.effect.model.entity.Effect;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TryEffectDict {
    private static final String TAG = EffectDict.class.getSimpleName();

    // the key is pack key
    private Map<String, List<Effect>> mEffectPackMap = new HashMap<>();

    // the key is item key
    private Map<String, Effect> mEffectMap;

    public TryEffectDict() {
        mEffectMap = new HashMap<>();
    }

    public Map<String, Effect> getEffectMap() {
        return mEffectMap;
    }

    public Map<String, List<Effect>> getEffectPackMap() {
        return mEffectPackMap;
    }

    /**
     * Orders by ascending idxInPack: indices 2 and 5 give -3, so the effect with 2 sorts first.
     */
    public static class TryEffectComparator implements Comparator<Effect>, Serializable {

        @Override
        public int compare(Effect lhs, Effect rhs) {
            return lhs.getIdxInPack() - rhs.getIdxInPack();
        }
    }

}
