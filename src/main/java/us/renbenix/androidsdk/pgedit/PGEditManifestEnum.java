/*
 * Defines a fixed, three-level menu table for a photo editing page as nested enums: each firstMenu
 * constant holds an array of secondMenu constants, and a secondMenu constant may hold an array of
 * thirdMenu constants. Every level carries a lookup name plus drawable and string resource names,
 * and the lower two levels add a parameter string and an engine effect string. A caller finds an
 * entry by passing its lookup name and the array to search to that level's static lookup method,
 * then reads the strings through getters. No state changes after class initialisation, and the
 * getters hand out the stored references themselves.
 */
package us.renbenix.androidsdk.pgedit;

/**
 * PGEdit 编辑页 UI 菜单枚举，定义有以下结构，写死在程序中，不能动态配置
 *   |--firstMenuEnum
 *       |--secondMenuEnum
 *           |--thirdMenuEnum
 */
public class PGEditManifestEnum {

    /**
     * name：用于解析后的定位(注意每一个级别必须唯一)
     * drawable：图片资源名
     * stringId：文字资源名
     * child：对应二级菜单
     */
    public enum firstMenu {
        /**
         * The only child, effectChild, has a lookup name and nothing else: its drawable, string,
         * parameter and effect values are all null.
         */
        effectClass("pg_sdk_edit_effect_class", "pg_sdk_edit_effect_class", "pg_sdk_edit_effect_class", new secondMenu[]{
                secondMenu.effectChild,
        }),
        /**
         * getChildArray returns these thirteen children in the order written here. That order is
         * set by this array and does not follow the declaration order inside secondMenu.
         */
        lightzoneClass("pg_sdk_edit_lightzone_class", "pg_sdk_edit_lightzone_class", "pg_sdk_edit_lightzone_class", new secondMenu[]{
                secondMenu.sharpen,
                secondMenu.highlight,
                secondMenu.shadow,
                secondMenu.exposure,
                secondMenu.contrast,
                secondMenu.saturation,
                secondMenu.temperature,
                secondMenu.hue,
                secondMenu.vibrance,
                secondMenu.vignetteStrong,
                secondMenu.centerStrong,
                secondMenu.enhance,
                secondMenu.skin
        }),
        /**
         * The first constructor argument is the lookup name, so it must stay unique among
         * firstMenu constants even where the drawable and string names repeat it or differ from
         * it, as they do here.
         */
        cropClass("pg_sdk_edit_crop_class", "pg_sdk_edit_tool_crop", "pg_sdk_edit_tool_crop", new secondMenu[]{
                secondMenu.crop11,
                secondMenu.crop23,
                secondMenu.crop34,
                secondMenu.crop916,
                secondMenu.cropFree
        }),
        /**
         * The children are listed as left, right, X, Y, but secondMenu declares rotateY before
         * rotateX. Code that walks secondMenu.values() instead of this array sees a different
         * order.
         */
        rotateClass("pg_sdk_edit_rotate_class", "pg_sdk_edit_tool_rotate", "pg_sdk_edit_tool_rotate", new secondMenu[]{
                secondMenu.rotateLeft,
                secondMenu.rotateRight,
                secondMenu.rotateX,
                secondMenu.rotateY
        }),
        /**
         * A null child array means getChildArray returns null here. A caller must check for that
         * before iterating it or passing it to getSecondMenuForAnotherName, whose for-each loop
         * would throw NullPointerException.
         */
        frameClass("pg_sdk_edit_frame_class", "pg_sdk_edit_frame_class", "pg_sdk_edit_frame_class", null),
        tiltshiftClass("pg_sdk_edit_tiltshift_class", "pg_sdk_edit_tiltshift_class", "pg_sdk_edit_tiltshift_class", new secondMenu[]{
                secondMenu.none,
                secondMenu.round,
                secondMenu.line
        }),
        faceClass("pg_sdk_edit_face_class", "pg_sdk_edit_face_class", "pg_sdk_edit_face_class", new secondMenu[]{
                secondMenu.portraitSkin,
                secondMenu.portraitFaceLift,
                secondMenu.portraitArt
        }),
        /**
         * The child array is null, as for frameClass, so the same null check applies.
         */
        lightingClass("pg_sdk_edit_lighting_class", "pg_sdk_edit_lighting_class", "pg_sdk_edit_lighting_class", null),
        hslClass("pg_sdk_edit_hsl_class", "pg_sdk_edit_hsl_class", "pg_sdk_edit_hsl_class", new secondMenu[]{
                secondMenu.red,
                secondMenu.orange,
                secondMenu.yellow,
                secondMenu.green,
                secondMenu.cyan,
                secondMenu.blue,
                secondMenu.purple,
                secondMenu.magenta
        }),
        /**
         * The children are listed as shadow, highlight, middle, while secondMenu declares
         * middleColor before highlightColor.
         */
        tintClass("pg_sdk_edit_tint_class", "pg_sdk_edit_tint_class", "pg_sdk_edit_tint_class", new secondMenu[]{
                secondMenu.shadowColor,
                secondMenu.highlightColor,
                secondMenu.middleColor
        });

        /**
         * The arguments are stored as given, and the child array is kept by reference rather than
         * copied.
         */
        firstMenu(String t_anotherName, String t_drawableId, String t_stringId, secondMenu[] t_childArray) {
            mAnotherName = t_anotherName;
            mDrawableId = t_drawableId;
            mStringId = t_stringId;
            mChildArray = t_childArray;
        }

        /**
         * Scans condArray from index 0 and returns the first constant whose lookup name equals
         * anotherName, or null when none matches. A null anotherName just yields null because
         * equals(null) is false. A null condArray throws NullPointerException. Because the first
         * match wins, a duplicate lookup name would hide the later entry.
         */
        public static firstMenu getFirstMenuForAnotherName(String anotherName, firstMenu[] condArray) {
            for (firstMenu con : condArray) {
                if (con.getAnotherName().equals(anotherName)) {
                    return con;
                }
            }
            return null;
        }

        public String getAnotherName() {
            return mAnotherName;
        }

        public String getDrawableId() {
            return mDrawableId;
        }

        /**
         * Returns the same array held by the constant, not a copy, so any write to it changes the
         * menu for every later caller. It is null for frameClass and lightingClass.
         */
        public secondMenu[] getChildArray() {
            return mChildArray;
        }

        public String getStringId() {
            return mStringId;
        }

        /**
         * Every firstMenu constant passes non-null values for these three string fields, so the
         * getters for them never return null. Only mChildArray can be null.
         */
        private String mAnotherName;
        private String mDrawableId;
        private String mStringId;
        private secondMenu[] mChildArray;
    }

    /**
     * name：用于解析后的定位(注意每一个级别必须唯一)
     * drawable：图片资源名（HSL 各项为颜色值）
     * stringId：文字资源名
     * child：对应三级菜单
     * personal：菜单项的附加参数串
     * effect：引擎参数串
     */
    public enum secondMenu {
        /**
         * The parameter string holds five comma-separated numbers. The effect string splits on
         * commas into three parts: a parameter block, the key "sharpness", and the effect name,
         * which repeats the block's leading name.
         */
        sharpen("sharpen", "pg_sdk_edit_lightzone_sharpen", "pg_sdk_edit_lightzone_sharpen", null, "0,1,0,0.01,2", "FastSharpen_AutoFit;sharpness=0,sharpness,FastSharpen_AutoFit"),
        /**
         * highlight and shadow share the same LightZ_HSL parameter block and differ only in the
         * middle key, Highlight or Shadow.
         */
        highlight("highlight", "pg_sdk_edit_lightzone_highlight", "pg_sdk_edit_lightzone_highlight", null, "-100,100,0,1,4", "LightZ_HSL;Highlight=0;Shadow=0,Highlight,LightZ_HSL"),
        shadow("shadow", "pg_sdk_edit_lightzone_shadow", "pg_sdk_edit_lightzone_shadow", null, "-100,100,0,1,4", "LightZ_HSL;Highlight=0;Shadow=0,Shadow,LightZ_HSL"),
        /**
         * The six LightZ_Base entries, exposure through vibrance, carry the same parameter block
         * listing all six keys at 0. Each one differs only in the middle key naming its own
         * parameter, so exposure uses Exposure.
         */
        exposure("exposure", "pg_sdk_edit_lightzone_exposure", "pg_sdk_edit_lightzone_exposure", null, "-5,5,0,0.05,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Exposure,LightZ_Base"),
        contrast("contrast", "pg_sdk_edit_lightzone_contrast", "pg_sdk_edit_lightzone_contrast", null, "-100,100,0,1,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Contrast,LightZ_Base"),
        saturation("saturation", "pg_sdk_edit_lightzone_saturation", "pg_sdk_edit_lightzone_saturation", null, "-100,100,0,1,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Saturation,LightZ_Base"),
        temperature("temperature", "pg_sdk_edit_lightzone_temperature", "pg_sdk_edit_lightzone_temperature", null, "-100,100,0,1,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Temperature,LightZ_Base"),
        hue("hue", "pg_sdk_edit_lightzone_hue", "pg_sdk_edit_lightzone_hue", null, "-100,100,0,1,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Hue,LightZ_Base"),
        vibrance("vibrance", "pg_sdk_edit_lightzone_vibrance", "pg_sdk_edit_lightzone_vibrance", null, "-100,100,0,1,3", "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0,Vibrance,LightZ_Base"),
        /**
         * vignetteStrong and centerStrong share one LightZ_Vignette block and differ only in the
         * middle key.
         */
        vignetteStrong("vignetteStrong", "pg_sdk_edit_lightzone_vignette_strong", "pg_sdk_edit_lightzone_vignette_strong", null, "0,1,0,0.01,5", "LightZ_Vignette;vignetteRange=0.9;vignetteStrong=0;centerStrong=0,vignetteStrong,LightZ_Vignette"),
        centerStrong("centerStrong", "pg_sdk_edit_lightzone_center_strong", "pg_sdk_edit_lightzone_center_strong", null, "0,1,0,0.01,5", "LightZ_Vignette;vignetteRange=0.9;vignetteStrong=0;centerStrong=0,centerStrong,LightZ_Vignette"),
        /**
         * The parameter block chains several effects separated by '|'. The second and third comma
         * parts are semicolon lists of three keys and three effect names, not a single key and
         * name. The first number of its parameter string is -1, where the other zero-based entries
         * start at 0.
         */
        enhance("enhance", "pg_sdk_edit_lightzone_enhance", "pg_sdk_edit_lightzone_enhance", null, "-1,1,0,0.01,1", "Enhance_AutoLevel;Level=0|Effect=RGB2HSV|Effect=HDR_Light_L;Shadow=0;Highlight=0|Effect=HSV2RGB,Shadow;Highlight;Level,HDR_Light_L;HDR_Light_L;Enhance_AutoLevel"),
        /**
         * The block contains "<A>127=150</A>", which has no comma, so the effect string still
         * splits on commas into exactly three parts.
         */
        skin("skin", "pg_sdk_edit_lightzone_skin", "pg_sdk_edit_lightzone_skin", null, "0,1,0,0.01,0", "Portrait_Skin_Full;Curve0=<A>127=150</A>;Strong=0;whiteLevel=0,Strong,Portrait_Skin_Full"),

        /**
         * The drawable field holds a color string here instead of a resource name. The effect
         * parts are joined with '&' because the values inside the block, such as Hue_Red=0,0,0,
         * contain commas. The parameter string is three '&'-separated groups of four numbers. The
         * eight entries differ only in color, string name, and the Hue_ key in the middle part.
         */
        red("red", "#d24444", "pg_sdk_edit_hsl_red", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Red&LightZ_HSL"),
        orange("orange", "#e87a43", "pg_sdk_edit_hsl_orange", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Orange&LightZ_HSL"),
        yellow("yellow", "#cec04e", "pg_sdk_edit_hsl_yellow", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Yellow&LightZ_HSL"),
        green("green", "#4ea552", "pg_sdk_edit_hsl_green", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Green&LightZ_HSL"),
        cyan("cyan", "#4fb6ab", "pg_sdk_edit_hsl_cyan", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Cyan&LightZ_HSL"),
        blue("blue", "#4585c4", "pg_sdk_edit_hsl_blue", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Blue&LightZ_HSL"),
        purple("purple", "#8b5db6", "pg_sdk_edit_hsl_purple", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Purple&LightZ_HSL"),
        magenta("magenta", "#bf58ab", "pg_sdk_edit_hsl_magenta", null, "-100,100,0,1&-100,100,0,1&-100,100,0,1", "LightZ_HSL;Hue_Red=0,0,0;Hue_Orange=0,0,0;Hue_Yellow=0,0,0;Hue_Green=0,0,0;Hue_Cyan=0,0,0;Hue_Blue=0,0,0;Hue_Purple=0,0,0;Hue_Magenta=0,0,0&Hue_Magenta&LightZ_HSL"),

        /**
         * cropFree and crop11 have no parameter string. All five crop entries use the effect value
         * "Normal".
         */
        cropFree("cropFree", "pg_sdk_edit_crop_crop_free", "pg_sdk_edit_crop_cropFree", null, null, "Normal"),
        crop11("crop11", "pg_sdk_edit_crop_crop11", "pg_sdk_edit_crop_crop11", null, null, "Normal"),
        /**
         * The parameter string is a pair of resource names separated by a comma, the first ending
         * in "_selected". crop34 and crop916 follow the same layout.
         */
        crop23("crop23", "pg_sdk_edit_crop_crop23", "pg_sdk_edit_crop_crop23", null, "pg_sdk_edit_crop_crop32_selected,pg_sdk_edit_crop_crop32", "Normal"),
        crop34("crop34", "pg_sdk_edit_crop_crop34", "pg_sdk_edit_crop_crop34", null, "pg_sdk_edit_crop_crop43_selected,pg_sdk_edit_crop_crop43", "Normal"),
        crop916("crop916", "pg_sdk_edit_crop_crop916", "pg_sdk_edit_crop_crop916", null, "pg_sdk_edit_crop_crop169_selected,pg_sdk_edit_crop_crop169", "Normal"),

        /**
         * The four rotate entries pass null as the string name, so getStringId returns null for
         * them. Their effect value is "Normal".
         */
        rotateLeft("rotateLeft", "pg_sdk_edit_rotate_left", null, null, null, "Normal"),
        rotateRight("rotateRight", "pg_sdk_edit_rotate_right", null, null, null, "Normal"),
        rotateY("rotateY", "pg_sdk_edit_rotate_y", null, null, null, "Normal"),
        rotateX("rotateX", "pg_sdk_edit_rotate_x", null, null, null, "Normal"),

        /**
         * This effect string starts with "Effect=" and has no comma-separated key and name parts.
         * It differs in form from the lightzone skin entry even though both name a skin effect.
         */
        portraitSkin("portraitSkin", "pg_sdk_edit_face_portrait_skin", "pg_sdk_edit_face_portrait_skin", null, null, "Effect=Portrait_Skin;Curve0=<A>127=160</A>;whiteLevel=0.2;skinColor=0;Strong=0.5;Contrast=0.3"),
        portraitFaceLift("portraitFaceLift", "pg_sdk_edit_face_portrait_face_lift", "pg_sdk_edit_face_portrait_face_lift", null, null, "Normal"),
        portraitArt("portraitArt", "pg_sdk_edit_face_portrait_art", "pg_sdk_edit_face_portrait_art", null, null, "Normal"),

        /**
         * Every field except the lookup name and drawable is null, including the effect value.
         */
        none("none", "pg_sdk_edit_tiltshift_none", null, null, null, null),
        /**
         * The four parameter numbers are the same values written twice as tiltShiftCircleParam
         * inside the effect string. The effect string has five '&' parts: the mask block and name,
         * the blur block and name, and the key.
         */
        round("round", "pg_sdk_edit_tiltshift_round", null, null, "0.5,0.5,0.025,0.225", "TiltShiftCircle_Mask;tiltShiftCircleParam=0.5,0.5,0.025,0.225&TiltShiftCircle_Mask&TiltShiftCircle_BBlur;tiltShiftCircleParam=0.5,0.5,0.025,0.225&TiltShiftCircle_BBlur&tiltShiftCircleParam"),
        /**
         * The parameter string holds ten numbers that do not match the tiltShiftLineParam values
         * in the effect string. The last '&' part names two keys separated by a semicolon.
         */
        line("line", "pg_sdk_edit_tiltshift_line", null, null, "300,800,550,0.5,0.5,0,1,0.125,90.8,0.1", "TiltShiftLine_Mask;tiltShiftLineParam1=0.5,0.5;tiltShiftLineParam2=0.0,0.001,0.3&TiltShiftLine_Mask&TiltShiftLine_BBlur;tiltShiftLineParam1=0.5,0.5;tiltShiftLineParam2=0.0,0.001,0.3&TiltShiftLine_BBlur&tiltShiftLineParam1;tiltShiftLineParam2"),

        /**
         * Every field except the lookup name is null, so callers that read its drawable, string or
         * effect get null.
         */
        effectChild("effectChild", null, null, null, null, null),

        /**
         * All three tint entries carry the identical effect string and a null parameter string.
         * The effect string has no key or name part, so nothing in it tells the three entries
         * apart.
         */
        shadowColor("shadowColor", "pg_sdk_edit_tint_shadow_color", "pg_sdk_edit_tint_shadow_color", null, null, "LightZ_HSL;ShadowColor=0,0,0,1;MiddleColor=0,0,0,1;HighlightColor=0,0,0,0"),
        middleColor("middleColor", "pg_sdk_edit_tint_middle_color", "pg_sdk_edit_tint_middle_color", null, null, "LightZ_HSL;ShadowColor=0,0,0,1;MiddleColor=0,0,0,1;HighlightColor=0,0,0,0"),
        highlightColor("highlightColor", "pg_sdk_edit_tint_high_light_color", "pg_sdk_edit_tint_high_light_color", null, null, "LightZ_HSL;ShadowColor=0,0,0,1;MiddleColor=0,0,0,1;HighlightColor=0,0,0,0");

        /**
         * The argument order is parameter string before effect value. thirdMenu's constructor
         * takes them the other way round, so copying a constant between the two enums needs the
         * last two arguments swapped.
         */
        secondMenu(String t_anotherName, String t_drawableId, String t_stringId, thirdMenu[] t_childArray, String t_personalString, String t_effectValue) {
            mAnotherName = t_anotherName;
            mDrawableId = t_drawableId;
            mStringId = t_stringId;
            mChildArray = t_childArray;
            mPersonalString = t_personalString;
            mEffectValue = t_effectValue;
        }

        /**
         * Works like the firstMenu lookup: linear, first match wins, and null when nothing
         * matches. The array passed in comes from the caller, so looking up a name in one parent's
         * child array will not find a child of another parent.
         */
        public static secondMenu getSecondMenuForAnotherName(String anotherName, secondMenu[] condArray) {
            for (secondMenu con : condArray) {
                if (con.getAnotherName().equals(anotherName)) {
                    return con;
                }
            }
            return null;
        }

        public String getAnotherName() {
            return mAnotherName;
        }

        public String getDrawableId() {
            return mDrawableId;
        }

        /**
         * Every secondMenu constant here passes null, so this currently returns null for all of
         * them.
         */
        public thirdMenu[] getChildArray() {
            return mChildArray;
        }

        public String getStringId() {
            return mStringId;
        }

        /**
         * Returns null for every entry that passed no parameter string, such as the rotate, face,
         * tint and effectChild entries.
         */
        public String getPersonalString() {
            return mPersonalString;
        }

        public String getEffectValue() {
            return mEffectValue;
        }

        private String mAnotherName;
        private String mDrawableId;
        private String mStringId;
        private String mPersonalString;
        private String mEffectValue;
        private thirdMenu[] mChildArray;
    }

    /**
     * name：用于解析后的定位(注意每一个级别必须唯一)
     * drawable：图片资源名
     * stringId：文字资源名
     * effect：引擎参数串
     */
    public enum thirdMenu {
        /**
         * Arguments are lookup name, drawable, string, effect value, then parameter value. The
         * effect and parameter positions are the reverse of secondMenu's.
         */
        skinSoft("skinSoft", "pg_sdk_edit_texture_item1", "pg_sdk_edit_crop", "C360_Skin_Soft", null);

        thirdMenu(String t_anotherName, String t_drawableId, String t_stringId, String t_effectValue, String t_personalValue) {
            mAnotherName = t_anotherName;
            mDrawableId = t_drawableId;
            mStringId = t_stringId;
            mEffectValue = t_effectValue;
            mPersonalValue = t_personalValue;
        }

        /**
         * Same linear first-match search as the other two levels, returning null on no match and
         * throwing on a null array.
         */
        public static thirdMenu getThirdMenuForAnotherName(String anotherName, thirdMenu[] condArray) {
            for (thirdMenu con : condArray) {
                if (con.getAnotherName().equals(anotherName)) {
                    return con;
                }
            }
            return null;
        }

        public String getAnotherName() {
            return mAnotherName;
        }

        public String getDrawableId() {
            return mDrawableId;
        }

        public String getStringId() {
            return mStringId;
        }

        public String getEffectValue() {
            return mEffectValue;
        }

        /**
         * Returns null for skinSoft, the only constant, which passes null here.
         */
        public String getPersonalValue() {
            return mPersonalValue;
        }

        private String mAnotherName;
        private String mDrawableId;
        private String mStringId;
        private String mEffectValue;
        private String mPersonalValue;
    }
}
