/*
 * Turns an Effect into engine command strings. getEffectAppend picks the extra-parameter class for
 * the two keys that have one. getGPUCmd builds the GPU command from the effect's first GPU command
 * plus that class's preview parameters. getPreCmd builds the other command, choosing mirror and
 * lighting variants by orientation and the prev flag. Both paths first redirect skin keys through
 * a fixed name table, and both make sure the result starts with "Effect=".
 */
package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.effect.model.entity.Effect;

import java.util.HashMap;
import java.util.Map;

public final class EffectFactory {

    /**
     * Effect keys that get special handling below; the plain and Other form of each mirror pair
     * are treated alike.
     */
    public static final String C360_TILTSHIFT_OTHER_LINE = "C360_TiltShift_Other_Line";
    public static final String C360_GHOST = "C360_Ghost_Normal";
    public static final String C360_Funny_Other_TOPMIRROR = "C360_Funny_Other_TopMirror";
    public static final String C360_Funny_TOPMIRROR = "C360_Funny_TopMirror";
    public static final String C360_Funny_Other_BOTTOMMIRROR = "C360_Funny_Other_BottomMirror";
    public static final String C360_Funny_BOTTOMMIRROR = "C360_Funny_BottomMirror";
    public static final String C360_Funny_Other_LEFTMIRROR = "C360_Funny_Other_LeftMirror";
    public static final String C360_Funny_LEFTMIRROR = "C360_Funny_LeftMirror";
    public static final String C360_Funny_Other_RIGHTMIRROR = "C360_Funny_Other_RightMirror";
    public static final String C360_Funny_RIGHTMIRROR = "C360_Funny_RightMirror";
    public static final String C360_LIGHTCOLOR_LIGHTING0 = "C360_LightColor_Lighting0";
    public static final String C360_LIGHTCOLOR_LIGHTING1 = "C360_LightColor_Lighting1";

    /**
     * Shared prefix for both lighting keys; it ends with "Effect=", so an orientation-specific
     * lighting command becomes the last pipe-separated stage.
     */
    public static final String C360_LIGHTCOLOR_PARAM = "Portrait_AutoLevel|Effect=SkinSoft;Curve0=<A>10=0,127=145</A>;whiteLevel=0.0;guassFrame=<PyramidLevel>4</PyramidLevel><StandLength>400</StandLength><StandAmount>5</StandAmount>|Effect=";

    /**
     * Maps both the plain and the _Other_ skin keys to the plain name, for example
     * C360_Skin_Other_Sweet to C360_Skin_Sweet. It is filled once in the static block and only
     * read afterwards.
     */
    private static final Map<String, String> EFFECT_SKIN_ADAPTER_MAP = new HashMap<String, String>();

    private EffectFactory() {
    }

    static {
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Sweet", "C360_Skin_Sweet");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Sunshine", "C360_Skin_Sunshine");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_SoftWhitening", "C360_Skin_SoftWhitening");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Soft", "C360_Skin_Soft");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_RedLip", "C360_Skin_RedLip");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Greenish", "C360_Skin_Greenish");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_DepthWhitening", "C360_Skin_DepthWhitening");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_DepthClean", "C360_Skin_DepthClean");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_CleanBW", "C360_Skin_CleanBW");

        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_Sweet", "C360_Skin_Sweet");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_Sunshine", "C360_Skin_Sunshine");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_SoftWhitening", "C360_Skin_SoftWhitening");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_Soft", "C360_Skin_Soft");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_RedLip", "C360_Skin_RedLip");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_Greenish", "C360_Skin_Greenish");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_DepthWhitening", "C360_Skin_DepthWhitening");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_DepthClean", "C360_Skin_DepthClean");
        EFFECT_SKIN_ADAPTER_MAP.put("C360_Skin_Other_CleanBW", "C360_Skin_CleanBW");
    }

    /**
     * Unknown keys get null; a null json yields defaults for the tilt-shift line and random values
     * for the ghost.
     */
    public static EffectAppend getEffectAppend(String effKey, String json) {
        if (C360_TILTSHIFT_OTHER_LINE.equals(effKey)) {
            return EffectAppendTiltShiftLine.build(json);
        } else if (C360_GHOST.equals(effKey)) {
            return EffectAppendGhost.build(json);
        }
        return null;
    }

    public static String getGPUCmd(Effect effect, EffectAppend append, int orientation) {
        String[] cmds = null;
        String cmd = "Normal";
        // Without GPU commands cmd stays Normal; a null effect or key short-circuits to
        // Effect=Normal before the skin table is consulted.
        if (effect != null && effect.haveGPUCmd()) {
            cmds = effect.getGpuCmds();
            cmd = cmds[0];
        }
        String key = effect == null ? null : effect.getKey();
        if (key == null) {
            return "Effect=Normal";
        }

        // Skin keys bypass the effect's own command and any append parameters.
        String skinParam = EFFECT_SKIN_ADAPTER_MAP.get(key);
        if (null != skinParam) {
            return "Effect=" + skinParam;
        }

        // for MI3 去除美肤
        if (GAdapter.IS_MI_3 && cmd.contains("Effect=Portrait_Smooth")) {
            // When GAdapter.IS_MI_3 is set, pipe-separated stages mentioning Portrait_Smooth are
            // dropped, so A|Effect=Portrait_Smooth;x|B becomes A|B; if every stage is dropped, cmd
            // becomes Normal.
            String[] strs = cmd.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String str : strs) {
                if (!str.contains("Effect=Portrait_Smooth")) {
                    sb.append(str).append("|");
                }
            }
            // Removes the pipe added after the last kept stage.
            int len = sb.length();
            if (len > 0) {
                sb.deleteCharAt(len - 1);
                cmd = sb.toString();
            } else {
                cmd = "Normal";
            }
        }

        if (!cmd.startsWith("Effect=")) {
            cmd = "Effect=" + cmd;
        }

        if (append != null) {
            // Always requests preview parameters, passing the orientation and effect through; a
            // null result leaves cmd as it is.
            String param = append.getEffectAppendParam(true, orientation, effect);
            if (param != null) {
                cmd = cmd + ";" + param;
            }
        }
        return cmd;
    }

    public static String getGpuCmdForEdit(Effect efft) {
        // Orientation 0 and no append, so only the prefixed first GPU command or skin name comes
        // back.
        return getGPUCmd(efft, null, 0);
    }

    public static String getPreCmd(Effect effect, int orientation, boolean prev) {
        // Lighting strings begin with Portrait_AutoLevel and mirror strings with Funny_Mirror, so
        // both gain the Effect= prefix here.
        String preCmd = resetRenderEffectParam(orientation, effect, prev);
        if (!preCmd.startsWith("Effect=")) {
            preCmd = "Effect=" + preCmd;
        }
        return preCmd;
    }

    public static String getPreCmdForEdit(Effect efft) {
        // Uses orientation 0 and prev true, which selects the default branch and its prev variant.
        return getPreCmd(efft, 0, true);
    }

    public static String resetRenderEffectParam(int orientation, Effect effect, boolean prev) {
        String[] pres = null;
        String def = "Normal";
        // This check comes first, so even mirror and lighting keys return Normal when the effect
        // reports no pre commands.
        if (effect == null || !effect.havePreCmd())
            return def;

        String key = effect.getKey();
        if (key == null) {
            return "Normal";
        }

        String skinParam = EFFECT_SKIN_ADAPTER_MAP.get(key);
        if (null != skinParam) {
            return skinParam;
        }

        if (C360_Funny_Other_TOPMIRROR.equals(key) || C360_Funny_TOPMIRROR.equals(key)) {
            // Orientations 90, 180 and 270 have their own cases, and every other value, 0
            // included, takes the default. For each mirror key, prev changes the result in only
            // two of the four branches.
            switch (orientation) {
            case 180:
                if (prev)
                    return "Funny_Mirror;mirrorType=2";
                return "Funny_Mirror;mirrorType=3";
            case 270:
                return "Funny_Mirror;mirrorType=0";
            case 90:
                return "Funny_Mirror;mirrorType=1";
            default:
                if (prev)
                    return "Funny_Mirror;mirrorType=3";
                return "Funny_Mirror;mirrorType=2";
            }
        } else if (C360_Funny_Other_BOTTOMMIRROR.equals(key) || C360_Funny_BOTTOMMIRROR.equals(key)) {
            switch (orientation) {
            case 180:
                if (prev)
                    return "Funny_Mirror;mirrorType=3";
                return "Funny_Mirror;mirrorType=2";
            case 270:
                return "Funny_Mirror;mirrorType=1";
            case 90:
                return "Funny_Mirror;mirrorType=0";
            default:
                if (prev)
                    return "Funny_Mirror;mirrorType=2";
                return "Funny_Mirror;mirrorType=3";
            }
        } else if (C360_Funny_Other_LEFTMIRROR.equals(key) || C360_Funny_LEFTMIRROR.equals(key)) {
            switch (orientation) {
            case 180:
                return "Funny_Mirror;mirrorType=0";
            case 270:
                if (prev)
                    return "Funny_Mirror;mirrorType=3";
                return "Funny_Mirror;mirrorType=2";
            case 90:
                if (prev)
                    return "Funny_Mirror;mirrorType=2";
                return "Funny_Mirror;mirrorType=3";
            default:
                return "Funny_Mirror;mirrorType=1";
            }
        } else if (C360_Funny_Other_RIGHTMIRROR.equals(key) || C360_Funny_RIGHTMIRROR.equals(key)) {
            switch (orientation) {
            case 180:
                return "Funny_Mirror;mirrorType=1";
            case 270:
                if (prev)
                    return "Funny_Mirror;mirrorType=2";
                return "Funny_Mirror;mirrorType=3";
            case 90:
                if (prev)
                    return "Funny_Mirror;mirrorType=3";
                return "Funny_Mirror;mirrorType=2";
            default:
                return "Funny_Mirror;mirrorType=0";
            }
        }else if (C360_LIGHTCOLOR_LIGHTING0.equals(key)) {
            // Each lighting key appends one offset and direction pair per orientation after the
            // shared prefix.
            switch (orientation) {
            case 180:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=1,0;Direct=1";
            case 270:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=0,1;Direct=0";
            case 90:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=0,1;Direct=1";
            default:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=1,0;Direct=0";
            }
        }else if (C360_LIGHTCOLOR_LIGHTING1.equals(key)) {
            switch (orientation) {
            case 180:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=0,1;Direct=0";
            case 270:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=1,0;Direct=0";
            case 90:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=1,0;Direct=1";
            default:
                return C360_LIGHTCOLOR_PARAM + "LightColor_Lighting;Offset=0,1;Direct=1";
            }
        }

        // Fallback for all other keys: the first pre command, or Normal when the array is empty.
        pres = effect.getPreCmds();
        if (pres.length == 0)
            return def;
        else {
            return pres[0];
        }
    }
}
