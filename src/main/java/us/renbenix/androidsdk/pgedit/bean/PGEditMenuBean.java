/*
 * Menu item models for a photo-editing screen: each bean holds an effect enum, icon and name
 * resource names, a GPU command string usually of the form "Effect=...", and, per subclass, the
 * parameter keys and slider ranges (min, max, default, step, current value) that an editor reads
 * and writes. A caller constructs a bean with a Context, then calls setEffect, which fills icon,
 * name, gpuCmd and the subclass fields from the enum's drawable id, string id, effect value and
 * personal string; most subclasses cast the enum to secondMenu and split those strings on fixed
 * separators. getIcon and getName resolve the stored names into resources through PGEditTools and
 * the Context at read time, so the Context must stay usable for the bean's life. clone copies a
 * bean together with its child list so that menu trees can be duplicated and edited independently.
 */
package us.renbenix.androidsdk.pgedit.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.thirdMenu;
import us.renbenix.androidsdk.pgedit.PGEditTools;

/**
 * Base menu entry and parent of every nested bean below; subclasses inherit its fields, clone and
 * resource lookups, and most of them override setEffect to parse extra data from the enum.
 */
public class PGEditMenuBean  implements Cloneable {

    /**
     * Drawable resource name rather than an id; getIcon converts it to a Drawable on every call.
     */
    protected String icon;
    /**
     * String resource name; getName resolves it to text, and a null here makes getName return
     * null.
     */
    protected String name;
    /**
     * Full command string; setGpuCmd adds the "Effect=" prefix, while some subclasses assign this
     * field directly with the prefix already written.
     */
    protected String gpuCmd;
    /**
     * Typed as Enum so that the same field can hold firstMenu, secondMenu or thirdMenu constants,
     * depending on the subclass.
     */
    protected Enum effect;
    /**
     * Submenu entries; null means the item has no children, a case that clone checks before
     * copying.
     */
    protected ArrayList<PGEditMenuBean> childList;

    /**
     * Used by getIcon, getName and the crop flip getters to reach resources, so it must be
     * non-null before any of them is called.
     */
    protected Context mContext;

    public PGEditMenuBean (Context context) {
        mContext = context;
    }

    @Override
    public Object clone() {
        PGEditMenuBean o = null;
        try {
            o = (PGEditMenuBean)super.clone();
            // Without this copy the clone would share the ArrayList with the original, and adding
            // or removing children on one would change the other.
            if (o.childList != null) {
                o.childList = (ArrayList<PGEditMenuBean>) this.childList.clone();
                for (int i=0; i<o.childList.size(); i++) {
                    // Each child's clone runs this same method, so grandchildren are copied too,
                    // down to any depth of the tree.
                    o.childList.set(i, (PGEditMenuBean) this.childList.get(i).clone());
                }

            }
        } catch (CloneNotSupportedException e) {

        }
        // o stays null only if super.clone threw CloneNotSupportedException, which Object.clone
        // raises only for classes that do not implement Cloneable.
        return o;
    }

    public ArrayList<PGEditMenuBean> getChildList() {
        return childList;
    }

    public Enum getEffect() {
        return effect;
    }

    public String getGpuCmd() {
        return gpuCmd;
    }

    /**
     * The resource id is looked up by name on each call; a result of 0 is treated as "not found"
     * and yields null instead of asking Resources for id 0.
     */
    public Drawable getIcon() {
        int resourceId = PGEditTools.getDrawable(mContext, icon);
        if (resourceId!=0) {
            return mContext.getResources().getDrawable(resourceId);
        }
        return null;
    }

    public String getName() {
        if (null==name) {
            return null;
        }
        // name holds a resource name, so PGEditTools.getString first maps it to a string id and
        // the Context then returns the localized text.
        return mContext.getString(PGEditTools.getString(mContext, name));
    }

    public void setChildList(ArrayList<PGEditMenuBean> childList) {
        this.childList = childList;
    }

    /**
     * Copies the enum's drawable and string ids into icon and name for each of the three menu enum
     * types. Any other Enum, or null, leaves icon and name as they were, but the value is still
     * stored in effect.
     */
    public void setEffect(Enum effect) {
        if (effect instanceof firstMenu) {
            icon = ((firstMenu) effect).getDrawableId();
            name = ((firstMenu) effect).getStringId();
        } else if (effect instanceof secondMenu) {
            icon = ((secondMenu) effect).getDrawableId();
            name = ((secondMenu) effect).getStringId();
        } else if (effect instanceof thirdMenu) {
            icon = ((thirdMenu) effect).getDrawableId();
            name = ((thirdMenu) effect).getStringId();
        }
        this.effect = effect;
    }

    public void setGpuCmd(String value) {
        // Prepends "Effect=" to the given value, so setGpuCmd("Normal") yields "Effect=Normal";
        // passing text that already starts with "Effect=" would produce the prefix twice.
        gpuCmd = "Effect" + "=" + value;
    }

    /**
     * Takes a drawable resource name, as the fixed portrait-art children use, bypassing setEffect.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Takes a string resource name, which getName resolves later through the Context.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Crop entry that additionally carries a second icon and name for its flipped state, plus a
     * flip flag toggled by the editor.
     */
    public static class PGEditCropMenuBean extends PGEditMenuBean {

        private boolean flip;
        private String  flipIcon;
        private String  flipName;

        public PGEditCropMenuBean(Context context) {
            super(context);
        }

        /**
         * Resolves flipIcon the same way getIcon resolves icon but without the zero-id check, so
         * it relies on setEffect having filled flipIcon from the personal string.
         */
        public Drawable getFlipIcon() {
            return mContext.getResources().getDrawable(PGEditTools.getDrawable(mContext, flipIcon));
        }

        public String getFlipName() {
            return mContext.getString(PGEditTools.getString(mContext, flipName));
        }

        public boolean isFlip() {
            return flip;
        }

        @Override
        public void setEffect(Enum effect) {
            icon = ((secondMenu) effect).getDrawableId();
            name = ((secondMenu) effect).getStringId();
            if (((secondMenu) effect).getPersonalString() != null) {
                String[] temp = ((secondMenu) effect).getPersonalString().split(",");
                flipIcon = temp[0];
                flipName = temp[1];
            }
            this.effect = effect;
        }

        public void setFlip(boolean flip) {
            this.flip = flip;
        }
    }

    /**
     * Child of the portrait-art menu: one fixed filter command plus an opacity slider running from
     * 0 to 100 in steps of 1.
     */
    public static class PGEditFacePortraitArtChildMenuBean extends PGEditMenuBean{
        /**
         * Parameter name under which the opacity value is passed, kept apart from the filter's own
         * command string.
         */
        private String  effectOpacity = "EffectOpacity";
        private int     maxOpacity = 100;
        private int     minOpacity = 0;
        /**
         * Field initializers run in declaration order, so this reads minOpacity's 0 and
         * valueOpacity below reads maxOpacity's 100; moving these two lines above minOpacity and
         * maxOpacity would leave both at 0.
         */
        private int     noEffectOpacity = minOpacity;
        private int     stepOpacity = 1;
        private int     valueOpacity = maxOpacity;

        public PGEditFacePortraitArtChildMenuBean(Context context) {
            super(context);
        }

        public String getEffectOpacity() {
            return effectOpacity;
        }

        public int getMaxOpacity() {
            return maxOpacity;
        }

        public int getMinOpacity() {
            return minOpacity;
        }

        public int getNoEffectOpacity() {
            return noEffectOpacity;
        }

        public int getStepOpacity() {
            return stepOpacity;
        }

        public int getValueOpacity() {
            return valueOpacity;
        }

        /**
         * Stores the value as given, with no clamping to the min and max above.
         */
        public void setValueOpacity(int valueOpacity) {
            this.valueOpacity = valueOpacity;
        }
    }

    /**
     * Portrait-art menu whose children are a fixed list of filters, built in setEffect rather than
     * taken from the enum.
     */
    public static class PGEditFacePortraitArtMenuBean extends PGEditMenuBean {

        public PGEditFacePortraitArtMenuBean(Context context) {
            super(context);
        }

        @Override
        public void setEffect(Enum effect) {
            icon = ((secondMenu) effect).getDrawableId();
            name = ((secondMenu) effect).getStringId();
            this.effect = effect;

            childList = new ArrayList<PGEditMenuBean>();
            PGEditFacePortraitArtChildMenuBean pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            // The first child is the no-filter entry; setGpuCmd turns "Normal" into
            // "Effect=Normal".
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("Normal");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_none");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_none");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_Sweet_Fast");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_sweet");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_sweet");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            // Extra filter parameters travel in the same string after a semicolon; setGpuCmd only
            // adds the prefix, giving "Effect=CustomCurve;ColorCurve=..." with the rest unchanged.
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("CustomCurve;ColorCurve=<A>10=0,127=155</A><R>0=19,255=245</R><G>120=137</G><B>0=19,255=245</B>");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_custom_curve");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_custom_curve");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_Sweet");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_light_color_sweet");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_light_color_sweet");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("SkinPlus_Lab");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_skin_plus_lab");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_skin_plus_lab");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("SkinPlus_Sunshine;Curve0=<A>10=0,127=150</A><R>121=134</R><G>255=224</G><B>15=0,120=136,232=255</B>");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_skin_plus_sunshine");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_skin_plus_sunshine");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_Lighting;Offset=0,1");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_light_color_lighting");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_light_color_lighting");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("SkinPlus_RedClear");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_skin_plus_red_clear");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_skin_plus_red_clear");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_Sweet;ColorBalance0=0,0,0,0,0,-50,0,0,0,1");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_light_color_sweet_color_balance");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_light_color_sweet_color_balance");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_LowGreen");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_light_color_low_green");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_light_color_low_green");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("LightColor_ColorBlue");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_light_color_color_blue");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_light_color_color_blue");
            childList.add(pgEditFacePortraitArtChildMenuBean);

            pgEditFacePortraitArtChildMenuBean = new PGEditFacePortraitArtChildMenuBean(mContext);
            pgEditFacePortraitArtChildMenuBean.setGpuCmd("SkinPlus_BW");
            pgEditFacePortraitArtChildMenuBean.setIcon("pg_sdk_edit_face_art_skin_plus_bw");
            pgEditFacePortraitArtChildMenuBean.setName("pg_sdk_edit_face_art_skin_plus_bw");
            childList.add(pgEditFacePortraitArtChildMenuBean);
        }
    }

    /**
     * Face-lift menu that also carries a second, skin-smoothing ("moulding") command with its own
     * keys, and three sliders for contrast, thin level and eye, each ranging from 0 to 100 and
     * starting at 0.
     */
    public static class PGEditFacePortraitFaceLiftMenuBean extends PGEditMenuBean {

        /**
         * Same value as the skin bean's EFFECT_KEY, and MOULDING_KEY names the Contrast parameter
         * that appears in mouldingGpuCmd.
         */
        public static final String MOULDING_EFFECT_KEY  = "Portrait_Skin";
        public static final String MOULDING_KEY         = "Contrast";
        /**
         * Resource names of the three sub-items, in the order moulding, eye, edge.
         */
        private static final String[] itemArray = {
                "pg_sdk_edit_face_portrait_face_lift_moulding",
                "pg_sdk_edit_face_portrait_face_lift_eye",
                "pg_sdk_edit_face_portrait_face_lift_edge"};

        // 面部矫正相关变量
        private String  effectKey;
        private String  eyeKey;
        private String  key;
        private float   maxContrast;
        private float   maxEye;
        private float   maxThinLevel;
        private float   minContrast;
        private float   minEye;
        private float   minThinLevel;

        // 面部磨皮相关变量
        private String mouldingEffectKey;
        private int mouldingFirstMaxSize;
        private String mouldingFirstGpuCmd;
        private String mouldingGpuCmd;
        private String mouldingKey;

        private float   defContrast;
        private float   defEye;
        private float   defThinLevel;
        private float   stepContrast;
        private float   stepEye;
        private float   stepThinLevel;
        private float   valueContrast;
        private float   valueEye;
        private float   valueThinLevel;

        /**
         * Slider ranges are set here, while the keys and command strings stay null until setEffect
         * runs, so getEffectKey or getMouldingGpuCmd return null on a bean whose effect was never
         * set.
         */
        public PGEditFacePortraitFaceLiftMenuBean(Context context) {
            super(context);

            minContrast = 0.f;
            maxContrast = 100.f;
            defContrast = 0.f;
            // Each slider has its own step (contrast 0.004, thin level 1, eye 0.0021) even though
            // all three share the 0 to 100 range.
            stepContrast= 0.004f;
            valueContrast = defContrast;

            minThinLevel= 0.f;
            maxThinLevel= 100.f;
            defThinLevel= 0.f;
            stepThinLevel = 1.f;
            valueThinLevel = defThinLevel;

            minEye      = 0.f;
            maxEye      = 100.f;
            defEye      = 0.f;
            stepEye     = 0.0021f;
            valueEye    = defEye;

            mouldingFirstMaxSize = 400;
        }

        public float getDefContrast() {
            return defContrast;
        }

        public float getDefEye() {
            return defEye;
        }

        public float getDefThinLevel() {
            return defThinLevel;
        }

        public String getEffectKey() {
            return effectKey;
        }

        public String getEyeKey() {
            return eyeKey;
        }

        /**
         * Returns the shared static array itself, so writing into it changes the items for every
         * instance of this class.
         */
        public String[] getItemArray() {
            return itemArray;
        }

        public String getKey() {
            return key;
        }

        public float getMaxContrast() {
            return maxContrast;
        }

        public float getMaxEye() {
            return maxEye;
        }

        public float getMaxThinLevel() {
            return maxThinLevel;
        }

        public float getMinContrast() {
            return minContrast;
        }

        public float getMinEye() {
            return minEye;
        }

        public float getMinThinLevel() {
            return minThinLevel;
        }

        public String getMouldingEffectKey() {
            return mouldingEffectKey;
        }

        public String getMouldingFirstGpuCmd() {
            return mouldingFirstGpuCmd;
        }

        public int getMouldingFirstMaxSize() {
            return mouldingFirstMaxSize;
        }

        public String getMouldingGpuCmd() {
            return mouldingGpuCmd;
        }

        public String getMouldingKey() {
            return mouldingKey;
        }

        public float getStepContrast() {
            return stepContrast;
        }

        public float getStepEye() {
            return stepEye;
        }

        public float getStepThinLevel() {
            return stepThinLevel;
        }

        public float getValueContrast() {
            return valueContrast;
        }

        public float getValueEye() {
            return valueEye;
        }

        public float getValueThinLevel() {
            return valueThinLevel;
        }

        @Override
        public void setEffect(Enum effect) {
            setGpuCmd("Portrait_FaceLift;leftEdgeStrong=0;rightEdgeStrong=0;eyeStrong=0");
            effectKey   = "Portrait_FaceLift";
            mouldingGpuCmd = "Effect=Portrait_Skin;Curve0=<A>127=160</A>;whiteLevel=0;skinColor=0;Strong=0;Contrast=0";
            mouldingEffectKey = MOULDING_EFFECT_KEY;
            mouldingKey = MOULDING_KEY;
            mouldingFirstGpuCmd = "Effect=Portrait_SkinTexture";
            eyeKey      = "eyeStrong";

            icon        = ((secondMenu) effect).getDrawableId();
            name        = ((secondMenu) effect).getStringId();
            this.effect = effect;
        }

        /**
         * Like the other two value setters, stores the value without checking it against the min
         * and max fields.
         */
        public void setValueContrast(float valueContrast) {
            this.valueContrast = valueContrast;
        }

        public void setValueEye(float valueEye) {
            this.valueEye = valueEye;
        }

        public void setValueThinLevel(float valueThinLevel) {
            this.valueThinLevel = valueThinLevel;
        }
    }

    /**
     * Skin-smoothing menu with three sliders whose keys match parameter names inside its command:
     * Strong from 0 to 1 in steps of 0.01, whiteLevel from 0 to 1 in steps of 0.01, and skinColor
     * from -30 to 30 in steps of 0.3, all starting at 0.
     */
    public static class PGEditFacePortraitSkinMenuBean extends PGEditMenuBean {

        // 磨皮
        public static final String   EFFECT_KEY     = "Portrait_Skin";
        public static final String   WHITE_LEVEL_KEY= "whiteLevel";
        public static final String   SKIN_COLOR_KEY = "skinColor";
        public static final String   STRONG_KEY     = "Strong";
        private static final String[] itemArray = {"pg_sdk_edit_face_portrait_skin_strong",
                "pg_sdk_edit_face_portrait_skin_white_level", "pg_sdk_edit_face_portrait_skin_skin_color"};
        /**
         * Keys are filled from the constants at construction, so unlike the face-lift bean they
         * are available before setEffect is called.
         */
        private String  effectKey = EFFECT_KEY;
        private String  strongKey = STRONG_KEY;
        private String whiteLevelKey = WHITE_LEVEL_KEY;
        private String skinColorKey  = SKIN_COLOR_KEY;
        /**
         * firstMaxSize and firstGpuCmd remain 0 and null until setEffect assigns them.
         */
        private int firstMaxSize;
        private String firstGpuCmd;
        private float minStrong = 0.f;
        private float maxStrong;
        private float defStrong;
        private float stepStrong;
        private float valueStrong;

        private float minWhiteLevel;
        private float maxWhiteLevel;
        private float defWhiteLevel;
        private float stepWhiteLevel;
        private float valueWhiteLevel;

        private float minSkinColor;
        private float maxSkinColor;
        private float defSkinColor;
        private float stepSkinColor;
        private float valueSkinColor;

        public PGEditFacePortraitSkinMenuBean(Context context) {
            super(context);
            maxStrong = 1.f;
            stepStrong = 0.01f;
            defStrong = 0;
            valueStrong = defStrong;
            minWhiteLevel = 0.f;
            maxWhiteLevel = 1.f;
            stepWhiteLevel = 0.01f;
            defWhiteLevel = 0;
            valueWhiteLevel = defWhiteLevel;
            minSkinColor = -30.f;
            maxSkinColor = 30.f;
            stepSkinColor = 0.3f;
            defSkinColor = 0;
            valueSkinColor = defSkinColor;
        }

        public float getDefSkinColor() {
            return defSkinColor;
        }

        public float getDefStrong() {
            return defStrong;
        }

        public float getDefWhiteLevel() {
            return defWhiteLevel;
        }

        public String getEffectKey() {
            return effectKey;
        }

        public String getFirstGpuCmd() {
            return firstGpuCmd;
        }

        public int getFirstMaxSize() {
            return firstMaxSize;
        }

        public String[] getItemArray() {
            return itemArray;
        }

        public float getMaxSkinColor() {
            return maxSkinColor;
        }

        public float getMaxStrong() {
            return maxStrong;
        }

        public float getMaxWhiteLevel() {
            return maxWhiteLevel;
        }

        public float getMinSkinColor() {
            return minSkinColor;
        }

        public float getMinStrong() {
            return minStrong;
        }

        public float getMinWhiteLevel() {
            return minWhiteLevel;
        }

        public String getSkinColorKey() {
            return skinColorKey;
        }

        public float getStepSkinColor() {
            return stepSkinColor;
        }

        public float getStepStrong() {
            return stepStrong;
        }

        public float getStepWhiteLevel() {
            return stepWhiteLevel;
        }

        public String getStrongKey() {
            return strongKey;
        }

        public float getValueSkinColor() {
            return valueSkinColor;
        }

        public float getValueStrong() {
            return valueStrong;
        }

        public float getValueWhiteLevel() {
            return valueWhiteLevel;
        }

        public String getWhiteLevelKey() {
            return whiteLevelKey;
        }

        @Override
        public void setEffect(Enum effect) {
            // 磨皮
            setGpuCmd("Portrait_Skin;Curve0=<A>127=160</A>;whiteLevel=0;skinColor=0;Strong=0;Contrast=0");
            firstGpuCmd = "Effect=Portrait_SkinTexture";
            firstMaxSize = 400;

            icon        = ((secondMenu) effect).getDrawableId();
            name        = ((secondMenu) effect).getStringId();
            this.effect = effect;
        }

        public void setValueSkinColor(float valueSkinColor) {
            this.valueSkinColor = valueSkinColor;
        }

        public void setValueStrong(float valueStrong) {
            this.valueStrong = valueStrong;
        }

        public void setValueWhiteLevel(float valueWhiteLevel) {
            this.valueWhiteLevel = valueWhiteLevel;
        }
    }

    /**
     * HSL menu whose three slider ranges and command keys all come from the enum's strings instead
     * of constants, so every value here depends on setEffect being called first.
     */
    public static class PGEditHSLMenuBean extends PGEditMenuBean {
        // 颜色
        private String effectKey;
        private String key;
        private float minHue;
        private float maxHue;
        private float defHue;
        private float stepHue;
        private float valueHue;
        private float minSaturation;
        private float maxSaturation;
        private float defSaturation;
        private float stepSaturation;
        private float valueSat;
        private float minLight;
        private float maxLight;
        private float defLight;
        private float stepLight;
        private float valueLight;

        public PGEditHSLMenuBean(Context context) {
            super(context);
        }

        /**
         * Returns the icon field, i.e. the unresolved drawable-id string taken from the enum, not
         * a Drawable.
         */
        public String getBackgroundColor() {
            return icon;
        }

        public float getDefHue() {
            return defHue;
        }

        public float getDefLight() {
            return defLight;
        }

        public float getDefSat() {
            return defSaturation;
        }

        public String getEffectKey() {
            return effectKey;
        }

        public String getKey() {
            return key;
        }

        public float getMaxHue() {
            return maxHue;
        }

        public float getMaxLight() {
            return maxLight;
        }

        public float getMaxSat() {
            return maxSaturation;
        }

        public float getMinHue() {
            return minHue;
        }

        public float getMinLight() {
            return minLight;
        }

        public float getMinSat() {
            return minSaturation;
        }

        public float getStepHue() {
            return stepHue;
        }

        public float getStepLight() {
            return stepLight;
        }

        public float getStepSat() {
            return stepSaturation;
        }

        public float getValueHue() {
            return valueHue;
        }

        public float getValueLight() {
            return valueLight;
        }

        public float getValueSat() {
            return valueSat;
        }

        @Override
        public void setEffect(Enum effect) {
            icon        = ((secondMenu)effect).getDrawableId();
            name        = ((secondMenu)effect).getStringId();
            String[] temp = ((secondMenu)effect).getPersonalString().split("&");
            String[] temp2;
            for (int i=0; i<temp.length; i++) {
                temp2 = temp[i].split(",");
                for (int j=0; j<temp2.length; j++) {
                    if (i==0) {
                        minHue = Float.parseFloat(temp2[0]);
                        maxHue = Float.parseFloat(temp2[1]);
                        defHue = Float.parseFloat(temp2[2]);
                        stepHue= Float.parseFloat(temp2[3]);
                        // Each setEffect call resets the current value to the parsed default,
                        // discarding any earlier user adjustment.
                        setValueHue(defHue);
                    } else if (i==1) {
                        minSaturation = Float.parseFloat(temp2[0]);
                        maxSaturation = Float.parseFloat(temp2[1]);
                        defSaturation = Float.parseFloat(temp2[2]);
                        stepSaturation= Float.parseFloat(temp2[3]);
                        setValueSat(defSaturation);
                    } else if (i==2) {
                        minLight = Float.parseFloat(temp2[0]);
                        maxLight = Float.parseFloat(temp2[1]);
                        defLight = Float.parseFloat(temp2[2]);
                        stepLight= Float.parseFloat(temp2[3]);
                        setValueLight(defLight);
                    }
                }
            }
            // The effect value is "command&key&effectKey": for "X&Y&Z" gpuCmd becomes "Effect=X",
            // key "Y" and effectKey "Z". It needs at least three groups.
            temp = ((secondMenu)effect).getEffectValue().split("&");
            setGpuCmd(temp[0]);
            key         = temp[1];
            effectKey   = temp[2];
            this.effect = effect;
        }

        public void setValueHue(float valueHue) {
            this.valueHue = valueHue;
        }

        public void setValueLight(float valueLight) {
            this.valueLight = valueLight;
        }

        public void setValueSat(float valueSat) {
            this.valueSat = valueSat;
        }
    }

    /**
     * Light-zone entry that drives three parameters from one slider: its own key plus a highlight
     * parameter and a level parameter, each paired with its own effect key.
     */
    public static class PGEditLightzoneEnhanceMenuBean extends PGEditLightzoneMenuBean {

        private String  highLightKey;
        private String  hightLightEffectKey;
        private String  levelKey;
        private String  levelEffectKey;

        public PGEditLightzoneEnhanceMenuBean(Context context) {
            super(context);
        }

        @Override
        public void clearParams(MakePhotoBean makePhotoBean) {
            makePhotoBean.clearParams(getEffectKey(), getKey());
            makePhotoBean.clearParams(hightLightEffectKey, highLightKey);
            makePhotoBean.clearParams(levelEffectKey, levelKey);
        }

        @Override
        public void setEffect(Enum effect) {
            this.effect = effect;
            icon        = ((secondMenu)effect).getDrawableId();
            name        = ((secondMenu)effect).getStringId();
            String[] temp = ((secondMenu)effect).getEffectValue().split(",");
            setGpuCmd(temp[0]);
            String[] temp2 = temp[1].split(";");
            key     = temp2[0];
            highLightKey = temp2[1];
            levelKey = temp2[2];
            temp2   = temp[2].split(";");
            effectKey   = temp2[0];
            hightLightEffectKey = temp2[1];
            levelEffectKey = temp2[2];
            temp2 = ((secondMenu)effect).getPersonalString().split(",");
            min   = Float.parseFloat(temp2[0]);
            max   = Float.parseFloat(temp2[1]);
            def   = Float.parseFloat(temp2[2]);
            step  = Float.parseFloat(temp2[3]);
            index = Integer.parseInt(temp2[4]);
            value = def;
        }

        @Override
        public void setParams(MakePhotoBean makePhotoBean, float setValue) {
            makePhotoBean.setParams(getEffectKey(), getKey(), String.valueOf(setValue));
            makePhotoBean.setParams(hightLightEffectKey, highLightKey, String.valueOf(setValue));
            makePhotoBean.setParams(levelEffectKey, levelKey, String.valueOf(Math.abs(setValue*2)));
        }
    }

    /**
     * Light-zone slider entry: one key under one effect key, with min, max, default, step and an
     * index read from the enum, and a current value the editor pushes into a MakePhotoBean through
     * setParams.
     */
    public static class PGEditLightzoneMenuBean extends PGEditMenuBean {

        /**
         * Protected so that the enhance subclass can fill these fields directly from its own
         * setEffect.
         */
        protected String    key;
        protected String    effectKey;

        protected float     min;
        protected float     max;
        protected float     def;
        protected float     step;
        protected float     value;

        /**
         * Parsed as the fifth field of the personal string; it is only exposed through getIndex
         * here.
         */
        protected int       index;

        public PGEditLightzoneMenuBean(Context context) {
            super(context);
        }

        public void clearParams(MakePhotoBean makePhotoBean) {
            makePhotoBean.clearParams(getEffectKey(), getKey());
        }

        public float getDef() {
            return def;
        }

        public String getEffectKey() {
            return effectKey;
        }

        public int getIndex() {
            return index;
        }

        public String getKey() {
            return key;
        }

        public float getMax() {
            return max;
        }

        public float getMin() {
            return min;
        }

        public float getStep() {
            return step;
        }

        public float getValue() {
            return value;
        }

        @Override
        public void setEffect(Enum effect) {
            this.effect = effect;
            icon        = ((secondMenu)effect).getDrawableId();
            name        = ((secondMenu)effect).getStringId();
            String[] temp = ((secondMenu)effect).getEffectValue().split(",");
            setGpuCmd(temp[0]);
            key     = temp[1];
            effectKey   = temp[2];
            temp = ((secondMenu)effect).getPersonalString().split(",");
            min   = Float.parseFloat(temp[0]);
            max   = Float.parseFloat(temp[1]);
            def   = Float.parseFloat(temp[2]);
            step  = Float.parseFloat(temp[3]);
            index = Integer.parseInt(temp[4]);
            value = def;
        }

        /**
         * Sends the argument rather than the stored value field, so callers that want getValue to
         * match must also call setValue.
         */
        public void setParams(MakePhotoBean makePhotoBean, float setValue) {
            makePhotoBean.setParams(getEffectKey(), getKey(), String.valueOf(setValue));
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * Tilt-shift blur entry with two modes picked by the secondMenu constant: a circle given by a
     * center and inner and outer radii, or a line given by a point, an angle, a width and a
     * progress value. Each mode has a pre command, a first blur command, a fast sharpen command
     * and a main command, plus a strength tag.
     */
    public static class PGEditTiltShiftMenuBean extends PGEditMenuBean {

        /**
         * Tags and Values are parallel arrays by index; the default strongTag is Tags[2], "F1.4",
         * whose entry in Values is 1.0.
         */
        public static final String[] Tags   = new String[] { "F1.0", "F1.2", "F1.4", "F2.0", "F2.8", "F3.2"};
        public static final float[]  Values = new float[] { 1.5F, 1.25F, 1.0F, 0.8F, 0.55F, 0.3F};

        private float centerX;
        private float centerY;
        private float insideCircleR;
        private float outsideCircleR;

        private float param1X;
        private float param1Y;
        private float param2Degree;
        private float param2Width;
        private float param2Progress;

        private String key;
        private String effectKey;

        private String param1Key;
        private String param2Key;

        private String preGpuCmd;
        private String preEffectKey;

        private String firstGpuCmd;
        private String firstEffectKey;
        private int    firstMaxSize;

        private String fastGpuCmd;

        private String      strongKey = "Strong";
        private String      strongTag = Tags[2];
        private String      strongValue;

        public PGEditTiltShiftMenuBean(Context context) {
            super(context);

            firstMaxSize = 500;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public String getEffectKey() {
            return effectKey;
        }

        public String getFastGpuCmd() {
            return fastGpuCmd;
        }

        public String getFirstEffectKey() {
            return firstEffectKey;
        }

        public String getFirstGpuCmd() {
            return firstGpuCmd;
        }

        public int getFirstMaxSize() {
            return firstMaxSize;
        }

        public float getInsideCircleR() {
            return insideCircleR;
        }

        public String getKey() {
            return key;
        }

        public float getOutsideCircleR() {
            return outsideCircleR;
        }

        public String getParam1Key() {
            return param1Key;
        }

        public float getParam1X() {
            return param1X;
        }

        public float getParam1Y() {
            return param1Y;
        }

        public float getParam2Degree() {
            return param2Degree;
        }

        public String getParam2Key() {
            return param2Key;
        }

        public float getParam2Progress() {
            return param2Progress;
        }

        public float getParam2Width() {
            return param2Width;
        }

        public String getPreEffectKey() {
            return preEffectKey;
        }

        public String getPreGpuCmd() {
            return preGpuCmd;
        }

        public String getStrongKey() {
            return strongKey;
        }

        public String getStrongTag() {
            return strongTag;
        }

        public String getStrongValue() {
            return strongValue;
        }

        /**
         * Overwrites all four circle values that round mode read from the personal string in
         * setEffect.
         */
        public void setCircleValue(float centerX, float centerY, float insideCircleR, float outsideCircleR) {
            this.centerX        = centerX;
            this.centerY        = centerY;
            this.insideCircleR  = insideCircleR;
            this.outsideCircleR = outsideCircleR;
        }

        @Override
        public void setEffect(Enum effect) {
            if (effect==secondMenu.round) {
                String[] temp = secondMenu.round.getPersonalString().split(",");
                centerX = Float.parseFloat(temp[0]);
                centerY = Float.parseFloat(temp[1]);
                insideCircleR = Float.parseFloat(temp[2]);
                outsideCircleR= Float.parseFloat(temp[3]);
                temp    = secondMenu.round.getEffectValue().split("&");
                // Builds the prefix by hand, so a first entry "X" gives "Effect=X".
                preGpuCmd   = "Effect" + "=" + temp[0];
                preEffectKey= temp[1];
                key         = temp[4];
                firstGpuCmd = "Effect=TiltShiftCircle_BBlur";
                fastGpuCmd  = "Effect=FastSharpen;sharpness=0.5";
                gpuCmd      = "Effect=TiltShiftCircle_Single";
                firstEffectKey = "TiltShiftCircle_BBlur";
                effectKey      = "TiltShiftCircle_Single";
            } else if (effect==secondMenu.line) {
                // Line mode starts from these fixed defaults, which setLineValue later replaces.
                param1X     = 0.5F;
                param1Y     = 0.5F;
                param2Degree= 0.f;
                param2Width = 0.001f;
                param2Progress = 0.3f;
                String[] temp = secondMenu.line.getEffectValue().split("&");
                preGpuCmd   = "Effect" + "=" + temp[0];
                preEffectKey= temp[1];
                key         = temp[4];
                firstGpuCmd = "Effect=TiltShiftLine_BBlur";
                fastGpuCmd  = "Effect=FastSharpen;sharpness=0.5";
                gpuCmd      = "Effect=TiltShiftLine_Single";
                firstEffectKey = "TiltShiftLine_BBlur";
                effectKey   = "TiltShiftLine_Single";
                // Only line mode sets the two parameter keys; round and none leave them null on a
                // fresh bean.
                param1Key   = "tiltShiftLineParam1";
                param2Key   = "tiltShiftLineParam2";
            } else if (effect==secondMenu.none) {
                preGpuCmd   = "Effect=Normal";
            }
            icon        = ((secondMenu) effect).getDrawableId();
            name        = ((secondMenu) effect).getStringId();
            this.effect = effect;
        }

        public void setLineValue(float param1X, float param1Y, float param2Degree, float param2Width, float param2Progress) {
            this.param1X        = param1X;
            this.param1Y        = param1Y;
            this.param2Degree   = param2Degree;
            this.param2Width    = param2Width;
            this.param2Progress = param2Progress;
        }

        public void setStrongTag(String strongTag) {
            this.strongTag = strongTag;
        }

        public void setStrongValue(String strongValue) {
            this.strongValue = strongValue;
        }
    }

    /**
     * Color-tint entry for shadow, middle and highlight colors, each with green, red and yellow
     * sliders from -100 to 100 in steps of 1 starting at 0, all sent under the effect key
     * "LightZ_HSL".
     */
    public static class PGEditTintMenuBean extends PGEditMenuBean {

        // 色调
        private String effectKey;
        private String key;
        private float greenMax;
        private float greenDef;
        private float greenValue;
        private float greenStep;
        /**
         * Set at declaration while the other minimums are set in the constructor; both paths give
         * -100.
         */
        private float greenMin = -100;
        private float redMin;
        private float redMax;
        private float redDef;
        private float redValue;
        private float redStep;
        private float yellowMin;
        private float yellowMax;
        private float yellowDef;
        private float yellowValue;
        private float yellowStep;

        public PGEditTintMenuBean(Context context) {
            super(context);
            greenMax = 100;
            greenDef = 0;
            greenValue= greenDef;
            greenStep = 1;
            redMin = -100;
            redMax = 100;
            redDef = 0;
            redValue= redDef;
            redStep = 1;
            yellowMin = -100;
            yellowMax = 100;
            yellowDef = 0;
            yellowValue= yellowDef;
            yellowStep = 1;
        }

        public String getEffectKey() {
            return effectKey;
        }

        /**
         * Returns 0 only for highlightColor and 1 for any other effect, including null before
         * setEffect has run.
         */
        public float getFouthValue() {
            if (secondMenu.highlightColor==effect)
                return 0.f;
            return 1.f;
        }

        public float getGreenDef() {
            return greenDef;
        }

        public float getGreenMax() {
            return greenMax;
        }

        public float getGreenMin() {
            return greenMin;
        }

        public float getGreenStep() {
            return greenStep;
        }

        public float getGreenValue() {
            return greenValue;
        }

        public String getKey() {
            return key;
        }

        public float getRedDef() {
            return redDef;
        }

        public float getRedMax() {
            return redMax;
        }

        public float getRedMin() {
            return redMin;
        }

        public float getRedStep() {
            return redStep;
        }

        public float getRedValue() {
            return redValue;
        }

        public float getYellowDef() {
            return yellowDef;
        }

        public float getYellowMax() {
            return yellowMax;
        }

        public float getYellowMin() {
            return yellowMin;
        }

        public float getYellowStep() {
            return yellowStep;
        }

        public float getYellowValue() {
            return yellowValue;
        }

        @Override
        public void setEffect(Enum effect) {
            icon        = ((secondMenu)effect).getDrawableId();
            name        = ((secondMenu)effect).getStringId();
            effectKey   = "LightZ_HSL";
            setGpuCmd(((secondMenu)effect).getEffectValue());
            this.effect = effect;
            if (effect==secondMenu.shadowColor) {
                key = "ShadowColor";
            } else if (effect==secondMenu.middleColor) {
                key = "MiddleColor";
            } else if (effect==secondMenu.highlightColor) {
                key = "HighlightColor";
            }
        }

        /**
         * The color setters store values without clamping them to the -100 to 100 range.
         */
        public void setGreenValue(float greenValue) {
            this.greenValue = greenValue;
        }

        public void setRedValue(float redValue) {
            this.redValue = redValue;
        }

        public void setYellowValue(float yellowValue) {
            this.yellowValue = yellowValue;
        }
    }
}
