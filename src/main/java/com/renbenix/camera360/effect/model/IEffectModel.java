package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.shop.model.entity.EffectPackage;

import java.io.File;
import java.util.List;

/**
 * The effect catalogue: lookups, installing and removing packs, and the shader resources.
 */
public interface IEffectModel {

    /**
     * Scene template effect keys that were renamed: sSceneEffectOldValue[i] is now
     * sSceneEffectNewValue[i].
     */
    String[] sSceneEffectOldValue = new String[]{};
    String[] sSceneEffectNewValue = new String[]{};

    /**
     * Scene template (CPU) effect values and the GPU effect command of each, index for index.
     */
    String[] sSceneCPUEffectValue = new String[]{"sketch_class,4"};
    String[] sSceneGPUEffectValue = new String[]{"Sketch_Class"};

    void clearEffectNewFlag(String key);

    void clearEffectTypeNewFlag(String key);

    void destroy();

    Effect getEffectByKey(String key);

    EffectType getEffectTypeByEffectKey(String effectKey);

    EffectType getEffectTypeByKey(String typeKey);

    List<EffectType> getEffectTypes(Effect.Type type);

    List<Effect> getEffects(EffectType effectType);

    List<Effect> getEffectsByPackKey(String packageKey);

    List<Effect> getEffectsByTypeKey(String typeKey);

    File getInstalledDir(String packKey);

    List<String> getPackKeyListInEffectType(EffectType effectType);

    String getShaderDir();

    boolean install(EffectPackage effectPackage, BaseModel.Callback callback);

    boolean uninstall(String packKey, BaseModel.Callback callback);

    boolean updateEffectTypeList(List<EffectType> newEffectTypes, List<EffectType> effectTypes);

    boolean updateFrontImage(String url, String crc32);
}
