/*
 * Wraps one catalogue row and turns its stored texts into usable parts on demand. getPreCmds,
 * getGpuCmds, getTexture and getParamItem each parse the bean's JSON text on first use and keep
 * the result in a field. getIcon and getTexture build file paths from the directory given to
 * setResourceDir. compareTo gives the display order within a type, and subclasses such as Lighting
 * fix the type name through setType.
 */
package com.renbenix.camera360.effect.model.entity;

import com.renbenix.camera360.effect.model.entity.param.ParamFloatItem;
import com.renbenix.camera360.effect.model.entity.param.ParamItem;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.effect.model.entity.texture.TextureItem;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One effect of the catalogue. It wraps its database row (EffectBean) and parses the command,
 * texture and parameter texts of the row on first use. Effects of one type sort by their index
 * in the type, then by their index in the pack.
 */
public class Effect implements Comparable<Effect>, Cloneable {
    private static final String TAG = Effect.class.getSimpleName();

    /**
     * The kinds of effect; the name is the "type" column and, in lower case, the install
     * directory.
     */
    public enum Type {
        Filter,
        CameraFilter,
        Lighting,
        Frame
    }

    /**
     * Marks a picture whose effect was made in the editor, and one that the editor saved back
     * unchanged; they are never in the catalogue.
     */
    public static final Effect EFFECT_EDIT = new Effect(makeBean("C360_Edit"));
    public static final Effect EFFECT_EDIT_ORG = new Effect(makeBean("C360_Edit_Org"));

    private EffectBean mBean;
    /**
     * Kept apart from mBean.type but copied from it in the constructor; setType writes both, so
     * they stay equal.
     */
    private String mType;
    private String mResourceDir;
    private boolean mIsTry = false;

    /**
     * Parse caches, where null means not parsed yet. The command arrays and the parameter list are
     * never reset, so later edits to the bean's text are not seen.
     */
    private String[] mPreCmds;
    private String[] mGpuCmds;
    private Texture mTexture;
    private List<ParamItem> mParamItems;

    public Effect(EffectBean bean) {
        mBean = bean;
        mType = bean.type;
    }

    /**
     * Beans made here carry only a key and a name, so such effects have no commands, texture,
     * parameters, type key or pack key.
     */
    private static EffectBean makeBean(String key) {
        EffectBean bean = new EffectBean();
        bean.key = key;
        bean.name = key;
        return bean;
    }

    public EffectBean getBean() {
        return mBean;
    }

    public String getKey() {
        return mBean.key;
    }

    public String getName() {
        return mBean.name;
    }

    public String getTypeKey() {
        return mBean.typeKey;
    }

    public String getPackKey() {
        return mBean.packKey;
    }

    public int getIdxInPack() {
        return mBean.idxInPack;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
        mBean.type = type;
    }

    public void setResourceDir(String resourceDir) {
        mResourceDir = resourceDir;
        // textureDir is derived from mResourceDir when the texture is parsed, so the cache is
        // dropped to let the next getTexture use the new directory.
        mTexture = null;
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

    public void setIsNew(int isNew) {
        mBean.isNew = isNew;
    }

    public void setIsTry(boolean isTry) {
        mIsTry = isTry;
    }

    public String[] getPreCmds() {
        if (mPreCmds == null) {
            mPreCmds = parseCmds(mBean.preCmdStr);
        }
        return mPreCmds;
    }

    public String[] getGpuCmds() {
        if (mGpuCmds == null) {
            mGpuCmds = parseCmds(mBean.gpuCmdStr);
        }
        return mGpuCmds;
    }

    public String getCpuCmd() {
        return mBean.cpuCmd;
    }

    public boolean havePreCmd() {
        return getPreCmds().length > 0;
    }

    public boolean haveGPUCmd() {
        return getGpuCmds().length > 0;
    }

    /**
     * Reads the bean text directly on each call; the CPU command is a single plain string and is
     * not parsed.
     */
    public boolean haveCpuCmd() {
        return mBean.cpuCmd != null && !mBean.cpuCmd.isEmpty();
    }

    /**
     * The effect's texture; its directory is texture/&lt;effect key&gt; beside the icon directory.
     * Null when the effect has none.
     */
    public Texture getTexture() {
        // A texture that fails to parse leaves mTexture null, so each later call tries the text
        // again. A missing or empty textureStr gives null.
        if (mTexture == null && mBean.textureStr != null && !mBean.textureStr.isEmpty()) {
            try {
                JSONObject json = new JSONObject(mBean.textureStr);
                Texture texture = new Texture();
                texture.type = json.optInt("type", Texture.Rule.FIRST.value());
                texture.items = new ArrayList<TextureItem>();
                JSONArray items = json.optJSONArray("items");
                // A missing items array leaves an empty item list rather than none.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject itemJson = items.getJSONObject(i);
                    TextureItem item = new TextureItem();
                    item.index = itemJson.optInt("index");
                    item.name = itemJson.optString("name");
                    item.type = itemJson.optInt("type", TextureItem.Type.NORMAL.value());
                    texture.items.add(item);
                }
                if (mResourceDir != null) {
                    // The texture directory is the resource directory's sibling: /d/filter/icon
                    // for effect K gives /d/filter/texture/K. With no resource directory,
                    // textureDir stays unset, yet the texture is cached until setResourceDir
                    // clears it.
                    texture.textureDir = new File(new File(mResourceDir).getParentFile(),
                            "texture" + File.separator + getKey()).getAbsolutePath();
                }
                mTexture = texture;
            } catch (JSONException e) {
                GLogger.e(TAG, "Bad texture of " + getKey() + ": " + mBean.textureStr);
            }
        }
        return mTexture;
    }

    /**
     * The parameter with the given key, for the given effect key; null when there is none.
     */
    public ParamItem getParamItem(String key, String effectKey) {
        for (ParamItem item : getParamItems()) {
            // A null effectKey matches a parameter of any effect, and the first match in paramStr
            // order wins.
            if (item.key.equals(key) && (effectKey == null || effectKey.equals(item.effectKey))) {
                return item;
            }
        }
        return null;
    }

    private List<ParamItem> getParamItems() {
        if (mParamItems == null) {
            List<ParamItem> items = new ArrayList<ParamItem>();
            if (mBean.paramStr != null && !mBean.paramStr.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(mBean.paramStr);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        ParamFloatItem item = new ParamFloatItem();
                        // A missing key throws and ends the loop, but the items already added are
                        // kept and cached.
                        item.key = json.getString("key");
                        item.effectKey = json.optString("effectKey", getKey());
                        item.min = (float) json.optDouble("min", 0);
                        item.max = (float) json.optDouble("max", 100);
                        item.step = (float) json.optDouble("step", 1);
                        // With defaults, {"key":"Opacity"} alone gives range 0 to 100, step 1,
                        // value 100 (the max) and noEffectValue 0 (the min), all under this
                        // effect's own key.
                        item.value = (float) json.optDouble("value", item.max);
                        item.noEffectValue = (float) json.optDouble("noEffectValue", item.min);
                        items.add(item);
                    }
                } catch (JSONException e) {
                    GLogger.e(TAG, "Bad params of " + getKey() + ": " + mBean.paramStr);
                }
            }
            // The list is cached even when it is empty or was cut short by an error, so the text
            // is parsed only once.
            mParamItems = items;
        }
        return mParamItems;
    }

    /**
     * A JSON array of commands, or a single plain command; empty text gives no command.
     */
    private static String[] parseCmds(String cmdStr) {
        if (cmdStr == null || cmdStr.trim().isEmpty()) {
            return new String[0];
        }
        // Text not starting with [ is one command, kept untrimmed: Effect=Normal gives the single
        // command Effect=Normal.
        if (!cmdStr.trim().startsWith("[")) {
            return new String[]{cmdStr};
        }
        try {
            JSONArray array = new JSONArray(cmdStr);
            List<String> cmds = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String cmd = array.getString(i);
                // Empty strings in the array are dropped, so ["","A"] yields one command.
                if (!cmd.isEmpty()) {
                    cmds.add(cmd);
                }
            }
            return cmds.toArray(new String[cmds.size()]);
        } catch (JSONException e) {
            GLogger.e(TAG, "Bad commands: " + cmdStr);
            // Bad JSON counts as no command, so havePreCmd and haveGPUCmd report false.
            return new String[0];
        }
    }

    @Override
    public int compareTo(Effect another) {
        // Orders by idxInType, then by idxInPack: (1, 5) comes before (2, 0), and equal pairs
        // compare as 0.
        if (mBean.idxInType != another.mBean.idxInType) {
            return mBean.idxInType < another.mBean.idxInType ? -1 : 1;
        }
        return mBean.idxInPack < another.mBean.idxInPack ? -1 : (mBean.idxInPack == another.mBean.idxInPack ? 0 : 1);
    }
}
