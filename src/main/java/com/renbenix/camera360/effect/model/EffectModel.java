/*
 * Keeps the camera effects and effect types in memory as one shared instance, built from an effect
 * dictionary that a resource manager loads for the default locale. Most lookups reload the
 * dictionary first if it has been cleared, then read its effect or type maps. Many of them return
 * an empty list or a "none" entry instead of null. Install, uninstall, reordering and the front
 * image are handed to the resource manager, which init creates and destroy tears down, so init
 * must run before any of them. Two static maps translate older or CPU scene effect keys to newer
 * or GPU ones.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.os.AsyncTask;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.renbenix.cloudshare.support.HelperConsole;

public class EffectModel implements IEffectModel {

    /**
     * Criteria that drop an effect from filtered type lists: NO_SUPPORT_FOR_GPU drops effects
     * without a GPU command, and EFFECT_NONE drops the effect keyed "C360_None".
     */
    public enum Filter {
        NO_SUPPORT_FOR_GPU,
        EFFECT_NONE
    }

    private final String TAG = EffectModel.class.getSimpleName();

    private static EffectModel sInstance;

    /**
     * Created in init and torn down in destroy; every install, uninstall, dictionary load and
     * front image call goes through it.
     */
    private EffectResourceManager mEffectResourceManager;
    /**
     * Null until loaded and after invalidEffectDict, which is why each accessor checks it and
     * calls loadEffectDict first.
     */
    private EffectDict mEffectDict;
    /**
     * Makes init a no-op on repeat calls until destroy resets it.
     */
    private boolean mInitialized = false;

    private EffectModel() {

    }

    private static Map<String, String> sSceneEffectConvertMap = new HashMap<String, String>();

    private static Map<String, String> sSceneGPUEffectConvertMap = new HashMap<String, String>();

    static {
        // map old scene effect keys to new ones
        int effectLen = sSceneEffectOldValue.length;
        // The old and new key arrays are paired by index and cut to the shorter length, so surplus
        // entries in the longer array are never mapped.
        if (sSceneEffectOldValue.length > sSceneEffectNewValue.length) {
            effectLen = sSceneEffectNewValue.length;
        }

        for (int i = 0; i < effectLen; i++) {
            sSceneEffectConvertMap.put(sSceneEffectOldValue[i], sSceneEffectNewValue[i]);
        }
        {
            //map camera gpu effects
            int GPUEffectLen = sSceneCPUEffectValue.length;
            if (sSceneCPUEffectValue.length > sSceneGPUEffectValue.length) {
                GPUEffectLen = sSceneGPUEffectValue.length;
            }

            for (int i = 0; i < GPUEffectLen; i++) {
                sSceneGPUEffectConvertMap.put(sSceneCPUEffectValue[i], sSceneGPUEffectValue[i]);
            }
        }
    }


    /**
     * Returns the GPU scene key paired with the given CPU key, or null when the key has no pair.
     */
    public static String getEffectParam(String key) {
        return sSceneGPUEffectConvertMap.get(key);
    }

    public static String getEffectParamByOldParam(String key) {
        return sSceneEffectConvertMap.get(key);
    }

    /**
     * init runs on every call, not only on creation; it returns at once once initialized, and it
     * rebuilds the model after destroy.
     */
    public static EffectModel getInstance() {
        synchronized (EffectModel.class) {
            if (null == sInstance) {
                sInstance = new EffectModel();
            }

            sInstance.init(PgCameraApplication.getAppContext());

            return sInstance;
        }
    }

    /**
     * Returns true as soon as any one filter matches, so the filters act as an OR. For example,
     * with EFFECT_NONE and NO_SUPPORT_FOR_GPU, an effect with a GPU command is still removed if
     * its key is "C360_None".
     */
    private boolean isEffectFiltered(Effect effect, Filter[] filters) {
        boolean removed = false;

        for (Filter filter : filters) {
            switch (filter) {
                case NO_SUPPORT_FOR_GPU:
                    removed = !effect.haveGPUCmd();
                    break;
                case EFFECT_NONE:
                    removed = effect.getKey().equals("C360_None");
                    break;
                default:
                    break;
            }

            if (removed) {
                break;
            }
        }

        return removed;
    }

    /**
     * Clears the flag in memory at once and writes it to the database on a background task, so
     * readers see the change before the write finishes.
     */
    @Override
    public void clearEffectNewFlag(final String key) {
        if (mEffectDict == null) {
            loadEffectDict();
        }
        Effect effect = mEffectDict.getEffectMap().get(key);
        if (effect != null) {
            effect.setIsNew(0);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mEffectResourceManager.clearNewFlagInDB("effect", key);
                    return null;
                }
            }.execute();

        }
    }

    @Override
    public void clearEffectTypeNewFlag(final String key) {
        if (mEffectDict == null) {
            loadEffectDict();
        }
        EffectType effectType = mEffectDict.getEffectTypeMap().get(key);
        if (effectType != null) {
            effectType.setIsNew(0);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mEffectResourceManager.clearNewFlagInDB("effect_type", key);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The dictionary is dropped without a reload, since a reload would go through the resource
     * manager that was just destroyed. mInitialized is reset so the next getInstance builds
     * everything again.
     */
    @Override
    public void destroy() {
        synchronized (this) {
            mEffectResourceManager.destroy();
            invalidEffectDict(false);
            mInitialized = false;
        }
    }


    /**
     * The clone starts with an empty list and gets back only the effects that pass the filters.
     * With EFFECT_NONE, a type holding [C360_None, A, B] comes back holding [A, B].
     */
    protected EffectType doEffectTypeFilter(EffectType effectType, Filter[] filters) {
        EffectType filteredEffectType = effectType.clone();

        filteredEffectType.setEffects(new ArrayList<Effect>());
        for (Effect effect : effectType.getEffects()) {
            if (!isEffectFiltered(effect, filters)) {
                filteredEffectType.addEffect(effect);
            }
        }

        return filteredEffectType;
    }


    @Override
    public Effect getEffectByKey(String key) {

        if (mEffectDict == null) {
            loadEffectDict();
        }

        Effect effect = null;

        if (mEffectDict != null) {
            effect = mEffectDict.getEffectMap().get(key);
        }

        // Unknown keys fall back to the "C360_None" effect. The recursion ends because that call's
        // key equals "C360_None", and the result is null only if that effect is missing too.
        if (effect == null && !"C360_None".equals(key)) {
            effect = getEffectByKey("C360_None");
        }

        return effect;
    }

    @Override
    public EffectType getEffectTypeByEffectKey(String effectKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        EffectType effectType = null;

        if (mEffectDict != null) {
            Effect effect = mEffectDict.getEffectMap().get(effectKey);
            if (effect != null) {
                effectType = mEffectDict.getEffectTypeMap().get(effect.getTypeKey());
            }
        }
        // Falls back to the "C360_Type_None" type when the effect or its type is unknown. That
        // lookup has no fallback of its own, so it can still return null.
        if (effectType == null) {
            effectType = getEffectTypeByKey("C360_Type_None");
        }
        return effectType;
    }

    /**
     * Same lookup as getEffectTypeByEffectKey but without the "C360_Type_None" fallback, so
     * callers can tell an unknown key apart.
     */
    public EffectType getEffectTypeByEffectKeyEmptyReturnNull(String effectKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        EffectType effectType = null;

        if (mEffectDict != null) {
            Effect effect = mEffectDict.getEffectMap().get(effectKey);
            if (effect != null) {
                effectType = mEffectDict.getEffectTypeMap().get(effect.getTypeKey());
            }
        }
        return effectType;
    }

    @Override
    public EffectType getEffectTypeByKey(String typeKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        EffectType effectType = null;

        if (mEffectDict != null) {
            effectType = mEffectDict.getEffectTypeMap().get(typeKey);
        }

        return effectType;
    }

    /**
     * Never returns null: a missing dictionary or a missing list for the type gives a new empty
     * list.
     */
    @Override
    public List<EffectType> getEffectTypes(Effect.Type type) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        List<EffectType> effectTypes = null;

        if (mEffectDict != null) {
            effectTypes = mEffectDict.getEffectTypeList(type);
        }

        if (effectTypes == null) {
            effectTypes = new ArrayList<EffectType>();
        }

        return effectTypes;
    }

    /**
     * With no filters this returns exactly what getEffectTypes(type) returns. Otherwise it builds
     * new filtered types and drops any type that was empty to begin with or is left empty, so a
     * type holding only C360_None disappears under EFFECT_NONE.
     */
    public List<EffectType> getEffectTypes(Effect.Type type, Filter... filters) {
        List<EffectType> effectTypes;

        if (filters == null || filters.length == 0) {
            effectTypes = getEffectTypes(type);
        } else {
            effectTypes = new ArrayList<EffectType>();

            for (EffectType effectType : getEffectTypes(type)) {

                if (effectType.getEffects() == null || effectType.getEffects().size() <= 0) {
                    continue;
                }

                EffectType filteredEffectType = doEffectTypeFilter(effectType, filters);

                if (filteredEffectType != null && filteredEffectType.getEffects().size() > 0) {
                    effectTypes.add(filteredEffectType);
                }
            }
        }

        return effectTypes;
    }


    @Override
    public List<Effect> getEffects(EffectType effectType) {
        List<Effect> effects;

        // A null type gives an empty list without touching the dictionary.
        if (effectType == null) {
            effects = new ArrayList<Effect>();
        } else {
            if (mEffectDict == null) {
                loadEffectDict();
            }

            effects = null;

            if (mEffectDict != null) {
                effects = getEffectsByTypeKey(effectType.getKey());
            }

            if (effects == null) {
                effects = new ArrayList<Effect>();
            }
        }

        return effects;
    }

    /**
     * Scans every effect in the dictionary. Effects with a null pack key never match, even when
     * packageKey is null.
     */
    @Override
    public List<Effect> getEffectsByPackKey(String packageKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        List<Effect> effects = new ArrayList<Effect>();

        if (mEffectDict != null) {
            for (Effect effect : mEffectDict.getEffectMap().values()) {
                if (effect.getPackKey() != null && effect.getPackKey().equals(packageKey)) {
                    effects.add(effect);
                }
            }
        }

        return effects;
    }

    @Override
    public List<Effect> getEffectsByTypeKey(String typeKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        List<Effect> effects = null;

        if (mEffectDict != null) {
            EffectType effectType = mEffectDict.getEffectTypeMap().get(typeKey);

            if (effectType != null) {
                effects = effectType.getEffects();
            }
        }

        if (effects == null) {
            effects = new ArrayList<Effect>();
        }

        return effects;
    }

    @Override
    public File getInstalledDir(String packKey) {
        return mEffectResourceManager.getEffectInstalledDir(packKey);
    }

    /**
     * The HashSet removes duplicate pack keys but does not keep the effects' order. A null pack
     * key appears at most once.
     */
    @Override
    public List<String> getPackKeyListInEffectType(EffectType effectType) {
        List<String> packKeys = new ArrayList<String>();

        if (effectType != null && effectType.getEffects() != null) {
            Set<String> packKeySet = new HashSet<String>();
            for (Effect effect : effectType.getEffects()) {
                packKeySet.add(effect.getPackKey());
            }

            packKeys.addAll(packKeySet);
        }

        return packKeys;
    }

    /**
     * The shader directory is taken to be the folder that holds the front image file.
     */
    @Override
    public String getShaderDir() {
        return mEffectResourceManager.getFrontImageFile().getParentFile().getAbsolutePath();
    }

    public boolean haveEffectInDict(String key) {
        if (key == null) {
            return false;
        }
        if (mEffectDict == null) {
            loadEffectDict();
        }

        return (mEffectDict.getEffectMap().containsKey(key));
    }

    /**
     * Runs under the instance lock so that concurrent getInstance calls create the resource
     * manager and load the dictionary only once.
     */
    protected void init(Context context) {
        synchronized (this) {
            if (mInitialized) {
                GLogger.d(TAG, "EffectModel already initialized");
                return;
            }

            mEffectResourceManager = new EffectResourceManager(context, this);
            mEffectResourceManager.init();

            loadEffectDict();

            mInitialized = true;
        }
    }

    @Override
    public boolean install(EffectPackage effectPackage, BaseModel.Callback callback) {
        return mEffectResourceManager.install(effectPackage, callback);
    }

    /**
     * With reload false the dictionary stays null until the next accessor reloads it lazily.
     */
    public void invalidEffectDict(boolean reload) {
        synchronized (this) {
            GLogger.i(TAG, "Invalid effect dict");

            mEffectDict = null;
            if (reload) {
                loadEffectDict();
            }
        }
    }

    /**
     * With desc true the install times must never increase from one type to the next: [30, 20, 20,
     * 10] is in order, while [10, 20] is not. With desc false they must never decrease. A null
     * list is logged and counted as in order, as are lists of zero or one types.
     */
    protected boolean isInstallTimeInOrder(List<EffectType> reorderEffectTypes, boolean desc) {
        boolean isOrder = true;

        if (reorderEffectTypes != null) {

            List<Long> installTime = new ArrayList<Long>();

            for (EffectType effectType : reorderEffectTypes) {
                installTime.add(effectType.getOptime());
            }

            if (installTime.size() > 1) {
                int cursor = 0;
                for (int i = 1; i < installTime.size(); i++) {
                    if (desc) {
                        if (installTime.get(cursor) > installTime.get(i)) {
                            isOrder = false;
                            break;
                        }
                    } else {
                        if (installTime.get(cursor) < installTime.get(i)) {
                            isOrder = false;
                            break;
                        }
                    }

                    // cursor always trails i by one, so each check compares a pair of neighbours.
                    cursor++;
                }
            }
        } else {
            GLogger.e(TAG, "Reorder list is null");
        }

        return isOrder;
    }

    protected void loadEffectDict() {
        synchronized (this) {
            GLogger.e(TAG, "Load effect dict");

            EffectDict effectDict = mEffectResourceManager.loadEffectDict(Locale.getDefault());
            for (Map.Entry<String, EffectType> typeEntry : effectDict.getEffectTypeMap().entrySet()) {
                GLogger.e(TAG, "effect type:" + typeEntry.getKey());
            }

            // The field is assigned only after the whole dictionary has loaded, under the lock, so
            // other locked readers never see a half-built one.
            mEffectDict = effectDict;
        }
    }

    @Override
    public boolean uninstall(String packKey, BaseModel.Callback callback) {
        return mEffectResourceManager.uninstall(packKey);
    }

    @Override
    public boolean updateEffectTypeList(List<EffectType> newEffectTypes, List<EffectType> effectTypes) {

        // The old count covers only filter types. For example, 5 existing types pass with 2 new
        // and 3 others, but 2 and 2 fail.
        int oldEffectSize = getEffectTypes(Effect.Type.Filter).size();

        int newEffectSize = newEffectTypes == null ? 0 : newEffectTypes.size();

        int effectSize = effectTypes == null ? 0 : effectTypes.size();

        if (oldEffectSize != newEffectSize + effectSize) {
            GLogger.e(TAG, "Effect type number not equal after reorder");
            return false;
        }

        // An empty or null list of other types together with new types already in descending
        // install order means the reorder changes nothing, so no update is made.
        boolean reorder = effectTypes == null || effectTypes.size() == 0;

        boolean newEffectInOrder = isInstallTimeInOrder(newEffectTypes, true);
        if (!newEffectInOrder) {
            // A statistics event is recorded whenever the new types are not in descending install
            // order.
            UmengStatistics.Effect.effectLayFunction(1);
        }

        if (reorder && newEffectInOrder) {
            GLogger.e(TAG, "Reorder has no change and do nothing update");
            return false;
        }


        return mEffectResourceManager.doUpdateEffectTypeList(newEffectTypes, effectTypes);
    }

    @Override
    public boolean updateFrontImage(String url, String crc32) {
        // The image is downloaded to a temporary cache file so the current front image is replaced
        // only after its CRC32 has been checked.
        File tmpFile = new File(PgCameraApplication.getAppContext().getCacheDir(), "frontImage.jpg");

        GLogger.d(TAG, "Update front image from url : " + url + " to : "
                + mEffectResourceManager.getFrontImageFile().getAbsolutePath() + " by tmp file: " + tmpFile.getAbsolutePath());
        boolean result;
        try {
            DownLoadTool.download(url, tmpFile, PgCameraApplication.getAppContext().getCacheDir());

            String path = tmpFile.getAbsolutePath();
            long signature = HelperConsole.getCRC32forFile(path);
            // Long.toHexString gives lowercase hex without leading zeros. A checksum of 0x0a1b2c3d
            // becomes "a1b2c3d", so the expected string must be in that same form to match.
            if (Long.toHexString(signature).equals(crc32)) {

                GLogger.d(TAG, "Copy from: " + tmpFile.getAbsolutePath() + " to: "
                        + mEffectResourceManager.getFrontImageFile().getAbsolutePath());
                FileUtils.copySingleFile(tmpFile, mEffectResourceManager.getFrontImageFile());

                result = true;
            } else {
                GLogger.e(TAG, "Verify crc32 failed! Signature:" + crc32
                        + " but crc32:" + Long.toHexString(signature));
                result = false;
            }
        } catch (RuntimeException e) {
            GLogger.e(TAG, "Update front image failed!");
            GLogger.e(TAG, e);
            result = false;
        } catch (IOException e) {
            GLogger.e(TAG, "Update front image failed!");
            GLogger.e(TAG, e);
            result = false;
        } finally {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        return result;
    }
}
