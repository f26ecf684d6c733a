/*
 * Contract for the component that installs and uninstalls effect packages, sets up and releases
 * its resources, and clears stored new flags.
 */
package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.shop.model.entity.EffectPackage;

public interface IEffectResourceManager {

    long ZIP_FILE_RESERVE_TIME_MS = 1000;

    void init();

    void destroy();

    boolean install(EffectPackage effectPackage, BaseModel.Callback callback);

    boolean uninstall(String packKey);

    boolean clearNewFlagInDB(String tableName, String key);
}
