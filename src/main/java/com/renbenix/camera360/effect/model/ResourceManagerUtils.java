package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.EffectTypeBean;
import com.renbenix.camera360.effect.model.entity.type.CameraFilter;
import com.renbenix.camera360.effect.model.entity.type.Filter;
import com.renbenix.camera360.effect.model.entity.type.Lighting;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Helpers shared by the effect resource managers: reading a pack's index/pack.json, the install
 * directories and copying a pack's resources into them.
 *
 * A pack zip holds one directory named as the zip, with index/pack.json, icon/ (the icons named
 * in pack.json) and texture/&lt;effect key&gt;/ (the texture images of each effect). pack.json is
 * the effect type with its effects:
 * {"key","type","name","tag","description","icon","color","requirement":{"frame"},"effects":[{"key","name","description",
 * "version","requirement","icon","realRender","preCmd":[..],"gpuCmd":[..],"cpuCmd","texture":{..},
 * "params":[..]}]}
 */
public final class ResourceManagerUtils {
    private static final String TAG = ResourceManagerUtils.class.getSimpleName();

    private ResourceManagerUtils() {
    }

    /**
     * Reads a pack's meta file into its effect type with the pack's effects; every effect gets
     * packKey as its pack key.
     */
    public static EffectType parseMetaJson(String packKey, File metaFile) throws IOException, JSONException {
        JSONObject json = new JSONObject(FileUtils.getFileContent(metaFile));

        EffectTypeBean typeBean = new EffectTypeBean();
        typeBean.key = json.getString("key");
        typeBean.type = json.optString("type", Effect.Type.Filter.name());
        typeBean.name = json.optString("name", typeBean.key);
        typeBean.tag = json.optString("tag");
        typeBean.description = json.optString("description");
        typeBean.icon = json.optString("icon");
        typeBean.color = json.optString("color");
        JSONObject requirement = json.optJSONObject("requirement");
        typeBean.resText1 = requirement == null ? "" : requirement.toString();

        EffectType effectType = new EffectType(typeBean);
        JSONArray effects = json.getJSONArray("effects");
        for (int i = 0; i < effects.length(); i++) {
            JSONObject effectJson = effects.getJSONObject(i);
            EffectBean bean = new EffectBean();
            bean.key = effectJson.getString("key");
            bean.type = typeBean.type;
            bean.name = effectJson.optString("name", bean.key);
            bean.description = effectJson.optString("description");
            bean.version = effectJson.optInt("version", 1);
            bean.requirementStr = effectJson.optString("requirement");
            bean.icon = effectJson.optString("icon");
            bean.realRender = effectJson.optInt("realRender", 1);
            bean.preCmdStr = arrayText(effectJson.optJSONArray("preCmd"));
            bean.gpuCmdStr = arrayText(effectJson.optJSONArray("gpuCmd"));
            bean.cpuCmd = effectJson.optString("cpuCmd");
            JSONObject texture = effectJson.optJSONObject("texture");
            bean.textureStr = texture == null ? "" : texture.toString();
            bean.typeKey = typeBean.key;
            bean.idxInType = effectJson.optInt("idxInType", i);
            bean.packKey = packKey;
            bean.idxInPack = i;
            bean.paramStr = arrayText(effectJson.optJSONArray("params"));
            effectType.addEffect(getEffectSubObjectByTypeKey(bean.type, bean));
        }
        return effectType;
    }

    private static String arrayText(JSONArray array) {
        return array == null ? "" : array.toString();
    }

    /**
     * The Effect class of the given type name; unknown types get a plain Effect.
     */
    public static Effect getEffectSubObjectByTypeKey(String type, EffectBean bean) {
        if (Effect.Type.Filter.name().equalsIgnoreCase(type)) {
            return new Filter(bean);
        } else if (Effect.Type.CameraFilter.name().equalsIgnoreCase(type)) {
            return new CameraFilter(bean);
        } else if (Effect.Type.Lighting.name().equalsIgnoreCase(type)) {
            return new Lighting(bean);
        }
        return new Effect(bean);
    }

    /**
     * The icon directory of an install (type) directory.
     */
    public static String getIconPathByType(File typeDir) {
        return new File(typeDir, "icon").getAbsolutePath();
    }

    /**
     * Copies the unzipped pack's icon and texture trees into the install (type) directory, over
     * files of the same name.
     */
    public static boolean copyResource(File installedDir, File unzippedDir) {
        try {
            for (String sub : AbstractEffectResourceManager.EFFECT_SUB_DIRS) {
                File from = new File(unzippedDir, sub);
                if (from.isDirectory()) {
                    copyTree(from, new File(installedDir, sub));
                }
            }
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Can't create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(to, child.getName()));
                }
            }
        } else {
            FileUtils.copySingleFile(from, to);
        }
    }
}
