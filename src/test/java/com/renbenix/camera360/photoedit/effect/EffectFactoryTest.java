/*
 * Checks how EffectFactory turns an effect's key and its JSON command lists into command strings
 * for the GPU and for the preview. The effect helper builds an Effect from a bean with only the
 * key and the two command strings set, so each case varies just those inputs. The preview command
 * also takes a rotation and a boolean flag.
 */
package com.renbenix.camera360.photoedit.effect;

import static org.junit.Assert.assertEquals;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectFactoryTest {

    private static Effect effect(String key, String preCmds, String gpuCmds) {
        EffectBean bean = new EffectBean();
        bean.key = key;
        bean.preCmdStr = preCmds;
        bean.gpuCmdStr = gpuCmds;
        return new Effect(bean);
    }

    @Test
    public void gpuCommandIsTheFirstCommandWithItsPrefix() {
        // A null effect, or empty command lists, falls back to Effect=Normal whatever the
        // rotation.
        assertEquals("Effect=Normal", EffectFactory.getGPUCmd(null, null, 0));
        assertEquals("Effect=Normal", EffectFactory.getGPUCmd(effect("C360_Plain", "", ""), null, 90));
        // Only the first list entry is used, and it gains the Effect= prefix. A | inside it is
        // kept exactly as written.
        assertEquals("Effect=Lomo|Effect=Vignette",
                EffectFactory.getGPUCmd(effect("C360_Lomo", "", "[\"Lomo|Effect=Vignette\",\"Other\"]"), null, 0));
        // For this key, the expected command is built from the key, and the listed command is
        // ignored.
        assertEquals("Effect=C360_Skin_Sweet",
                EffectFactory.getGPUCmd(effect("C360_Skin_Other_Sweet", "", "[\"Effect=Anything\"]"), null, 0));
    }

    @Test
    public void previewMirrorFollowsTheOrientation() {
        Effect top = effect("C360_Funny_TopMirror", "[\"Effect=Funny_Mirror\"]", "");
        // The mirror type depends on the key, the rotation and the flag. For the top mirror at 0
        // degrees the flag chooses 3 or 2, and at 90 degrees with the flag set the result is 1.
        assertEquals("Effect=Funny_Mirror;mirrorType=3", EffectFactory.getPreCmd(top, 0, true));
        assertEquals("Effect=Funny_Mirror;mirrorType=2", EffectFactory.getPreCmd(top, 0, false));
        assertEquals("Effect=Funny_Mirror;mirrorType=1", EffectFactory.getPreCmd(top, 90, true));
        Effect left = effect("C360_Funny_Other_LeftMirror", "[\"Effect=Funny_Mirror\"]", "");
        assertEquals("Effect=Funny_Mirror;mirrorType=3", EffectFactory.getPreCmd(left, 270, true));
        assertEquals("Effect=Funny_Mirror;mirrorType=0", EffectFactory.getPreCmd(left, 180, false));
        // A mirror key with no pre-command list still falls back to Effect=Normal, while a plain
        // entry only gains the prefix.
        assertEquals("Effect=Normal", EffectFactory.getPreCmd(effect("C360_Funny_TopMirror", "", ""), 0, true));
        assertEquals("Effect=Blur", EffectFactory.getPreCmd(effect("C360_Blur", "[\"Blur\"]", ""), 0, true));
    }
}
