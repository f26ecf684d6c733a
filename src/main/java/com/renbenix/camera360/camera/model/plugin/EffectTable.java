/*
 * Static lookup tables for the built-in effect packs, filled once by the static block when the
 * class is first used. A guid can be turned into the asset path of its shop icon. An asset path of
 * a built-in pack zip can be turned into its guid. A collection effect name can be turned into a
 * string resource id for its scene. Lookups are exact string matches: the first two return null
 * for an unknown key, and getCollectionEffectScene returns -1; no method of the class changes the
 * maps after initialisation.
 */
package com.renbenix.camera360.camera.model.plugin;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

/**
 * 对本地效果包做的一些数据
 * 
 */
public class EffectTable {

    /**
     * Guid constants. Each one is a value of sInnerEffectPackGuid, and most also key
     * sEffectShopIconPathMap, so a caller's string must equal one character for character to be
     * found.
     */
    public static final String EFFECT_LAS = "e48e4101dca8819aba7806dcd4206acc";

    public static final String EFFECT_HAZE = "5d254454877b55dfef9c731bcf9e17b3";

    public static final String EFFECT_TIMER = "9029a5ba8947ed6ca9d7ca47e0891011";

    public static final String EFFECT_RETRO = "4c37834d86924fb636fed78f17b37ebe";

    public static final String EFFECT_LIGHT_COLOR = "d76c0f4354ae1e34cb471e64f6419b56";

    public static final String EFFECT_FILE_FLEX = "a6c7cbeabe2ef1175906a33cd0f24069";

    public static final String EFFECT_SKIN = "489b9bee40b961e356b2dee50ab59d22";

    public static final String EFFECT_ENHANCE = "842edc51b2b03d7552b3f3d42f5e39c3";

    public static final String EFFECT_LOFT = "d5988196f538e4d2fa2608efd6ed44d3";

    public static final String EFFECT_LOMO = "74adc1cd62d80653ad71cb6e95d9f646";

    public static final String EFFECT_HDR = "20ee65cfe99571d9fd706f65c2ce0a2d";

    public static final String EFFECT_SKETCH = "e421d34bffc71a5c50ed00f124df3aa0";

    public static final String EFFECT_SHIFT_COLOR = "83e5582ed76a93a4f100e57bbed3e551";

    public static final String EFFECT_COLORFUL = "fe8e571960cb0dba3665b5f7c58f7295";

    public static final String EFFECT_BW = "f6eaa9ee199c862c4e750babd0dd54de";

    public static final String EFFECT_DREAM = "fcd5530df7a943931f825a8fce03792e";

    public static final String EFFECT_OLD = "a51be7da18b5a7da2e470c81c3f27953";

    public static final String EFFECT_GHOST = "276fa38b035fa3200ba8b10d0ec53ea2";

    public static final String EFFECT_BIGHEAD = "a52046858eab47618be0ce306543d61a";

    /**
     * EFFECT_MAGIC has a built-in pack entry but no shop icon entry, so
     * getEffectShopIconLocalPathByGuid returns null for it.
     */
    public static final String EFFECT_MAGIC = "bdb9988ff850c9a5ae7c1e819d1186c6";

    public static final String EFFECT_FUNNY = "c46d8cc4b2d17b28e698a898d910df0e";

    public static final String EFFECT_NIGHT = "74a09079c499c5a5a616d9d31c4eff1e";

    public static final String EFFECT_HALLOWEEN = "64f8c94ffd5bdfa4636d86af9fd5088a";

    /**
     * EFFECT_COLLECTION likewise has a pack entry and no shop icon entry.
     */
    public static final String EFFECT_COLLECTION = "37907758b8077090dcd9705311e03687";

    private static Map<String, String> sEffectShopIconPathMap = new HashMap<String, String>();

    /**
     * Pack asset path to guid. It has no initialiser and is created inside the static block, which
     * finishes before any static method of the class can run.
     */
    private static Map<String, String> sInnerEffectPackGuid;

    /**
     * 获取效果商店的外层Icon
     * 
     * @param effectGuid 效果的guid
     * @return "assets://icon/effect_type_icon_shop/eft_filmflex.png"
     */
    public static String getEffectShopIconLocalPathByGuid(String effectGuid) {
        // Returns null for any string that is not one of the 22 guids given an icon, null
        // included.
        return sEffectShopIconPathMap.get(effectGuid);
    }

    /**
     * 获取内置效果包的guide(uuid)
     * 
     * @param packPath 内置包的路径
     * @return effect guid
     */
    public static String getEffectGuideByInnerPackPath(String packPath) {
        return sInnerEffectPackGuid.get(packPath);
    }

    /**
     * 收藏类型效果对应的场景文字资源
     */
    private static Map<String, Integer> mCollectionEffectScene = new HashMap<String, Integer>(); 

    /**
     * 收藏类型的效果
     * 
     * @param effectName 效果名
     * @return 场景文字的资源id，没有时为-1
     */
    public static int getCollectionEffectScene(String effectName) {
        // -1 is the no-scene result, returned for a null name or a name not in the map.
        int result = -1;
        if (mCollectionEffectScene != null && effectName != null) {
            Integer value = mCollectionEffectScene.get(effectName);
            // Unboxing only after this null check keeps an unknown name from throwing
            // NullPointerException.
            if (value != null) {
                result = value;
            }
        }
        return result;
    }

    static {
        // 效果外层的Icon
        sEffectShopIconPathMap.put(EffectTable.EFFECT_LAS,
                "assets://icon/effect_type_icon_shop/eft_las.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_HAZE,
                "assets://icon/effect_type_icon_shop/eft_haze.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_TIMER,
                "assets://icon/effect_type_icon_shop/eft_timer.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_LOFT,
                "assets://icon/effect_type_icon_shop/eft_loft.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_FILE_FLEX,
                "assets://icon/effect_type_icon_shop/eft_filmflex.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_SKIN,
                "assets://icon/effect_type_icon_shop/eft_skin.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_LIGHT_COLOR,
                "assets://icon/effect_type_icon_shop/eft_lightcolor.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_ENHANCE,
                "assets://icon/effect_type_icon_shop/eft_enhance.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_LOMO,
                "assets://icon/effect_type_icon_shop/eft_lomo.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_SKETCH,
                "assets://icon/effect_type_icon_shop/eft_sketch.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_RETRO,
                "assets://icon/effect_type_icon_shop/eft_retro.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_HDR,
                "assets://icon/effect_type_icon_shop/eft_hdr.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_SHIFT_COLOR,
                "assets://icon/effect_type_icon_shop/eft_shiftcolor.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_COLORFUL,
                "assets://icon/effect_type_icon_shop/eft_colorful.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_BW,
                "assets://icon/effect_type_icon_shop/eft_bw.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_OLD,
                "assets://icon/effect_type_icon_shop/eft_old.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_DREAM,
                "assets://icon/effect_type_icon_shop/eft_dream.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_BIGHEAD,
                "assets://icon/effect_type_icon_shop/eft_bighead.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_GHOST,
                "assets://icon/effect_type_icon_shop/eft_ghost.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_FUNNY,
                "assets://icon/effect_type_icon_shop/eft_funny.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_NIGHT,
                "assets://icon/effect_type_icon_shop/eft_night.png");
        sEffectShopIconPathMap.put(EffectTable.EFFECT_HALLOWEEN,
                "assets://icon/effect_type_icon_shop/eft_halloween.png");

        // 内置效果包中的guid.
        sInnerEffectPackGuid = new HashMap<String, String>();
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_collection.zip",
                EFFECT_COLLECTION);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_bighead.zip",
                EFFECT_BIGHEAD);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_bw.zip", EFFECT_BW);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_colorful.zip",
                EFFECT_COLORFUL);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_dream.zip",
                EFFECT_DREAM);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_enhance.zip",
                EFFECT_ENHANCE);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_filmflex.zip",
                EFFECT_FILE_FLEX);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_funny.zip",
                EFFECT_FUNNY);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_ghost.zip",
                EFFECT_GHOST);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_halloween.zip",
                EFFECT_HALLOWEEN);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_haze.zip",
                EFFECT_HAZE);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_hdr.zip", EFFECT_HDR);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_las.zip",
                EFFECT_LAS);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_lightcolor.zip",
                EFFECT_LIGHT_COLOR);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_loft.zip",
                EFFECT_LOFT);

        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_lomo.zip",
                EFFECT_LOMO);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_magic.zip",
                EFFECT_MAGIC);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_night.zip",
                EFFECT_NIGHT);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_old.zip",
                EFFECT_OLD);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_retro.zip",
                EFFECT_RETRO);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_shiftcolor.zip",
                EFFECT_SHIFT_COLOR);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_sketch.zip",
                EFFECT_SKETCH);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_skin.zip",
                EFFECT_SKIN);
        sInnerEffectPackGuid.put("assets://gen_data/filter/c360_timer.zip",
                EFFECT_TIMER);
        // 收藏类型的特效包的主题
        mCollectionEffectScene.put("C360_Collection_Enhance_Auto",
                R.string.effect_scene_landscape);
        // Eight collection names map onto four scene strings, two per scene: landscape, still,
        // person and food. Names are matched whole, so C360_Collection_FilmFlex_006 gives
        // effect_scene_landscape while C360_Collection_FilmFlex_005 gives effect_scene_food.
        mCollectionEffectScene.put("C360_Collection_FilmFlex_006",
                R.string.effect_scene_landscape);
        mCollectionEffectScene.put("C360_Collection_Enhance_Strong",
                R.string.effect_scene_still);
        mCollectionEffectScene.put("C360_Collection_Loft_002",
                R.string.effect_scene_still);
        mCollectionEffectScene.put("C360_Collection_Skin_Red",
                R.string.effect_scene_person);
        mCollectionEffectScene.put("C360_Collection_LightColor_Beauty",
                R.string.effect_scene_person);
        mCollectionEffectScene.put("C360_Collection_Enhance_Warm",
                R.string.effect_scene_food);
        mCollectionEffectScene.put("C360_Collection_FilmFlex_005",
                R.string.effect_scene_food);
    }

}
