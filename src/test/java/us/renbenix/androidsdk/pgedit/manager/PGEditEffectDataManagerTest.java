package us.renbenix.androidsdk.pgedit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.PGEditSharedPreferences;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;

/**
 * The menu tree built from the array resources: order, children, their beans, and the icons and
 * names that each entry looks up by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PGEditEffectDataManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static List<Enum> effects(List<PGEditMenuBean> beans) {
        List<Enum> list = new ArrayList<Enum>();
        for (PGEditMenuBean bean : beans) {
            list.add(bean.getEffect());
        }
        return list;
    }

    @Test
    public void menusComeFromTheArraysWithTheirIconsAndNames() {
        List<PGEditMenuBean> menus = PGEditEffectDataManager.getEditMenusBeanArray(mApp);
        assertEquals(10, menus.size());
        assertEquals(firstMenu.effectClass, menus.get(0).getEffect());
        for (PGEditMenuBean menu : menus) {
            assertNotNull(menu.getEffect() + " icon", menu.getIcon());
            assertNotNull(menu.getEffect() + " name", menu.getName());
            for (PGEditMenuBean child : menu.getChildList()) {
                // HSL items are drawn in their colour; rotate and tilt-shift items have no name.
                if (menu.getEffect() != firstMenu.hslClass) {
                    assertNotNull(child.getEffect() + " icon", child.getIcon());
                }
                if (((secondMenu) child.getEffect()).getStringId() != null) {
                    assertNotNull(child.getEffect() + " name", child.getName());
                }
                if (child instanceof PGEditMenuBean.PGEditCropMenuBean && ((secondMenu) child.getEffect()).getPersonalString() != null) {
                    assertNotNull(((PGEditMenuBean.PGEditCropMenuBean) child).getFlipIcon());
                    assertNotNull(((PGEditMenuBean.PGEditCropMenuBean) child).getFlipName());
                }
                if (child.getChildList() != null) {
                    for (PGEditMenuBean art : child.getChildList()) {
                        assertNotNull(art.getIcon());
                        assertNotNull(art.getName());
                    }
                }
            }
        }
        PGEditMenuBean face = menus.get(effects(menus).indexOf(firstMenu.faceClass));
        assertTrue(face.getChildList().get(0) instanceof PGEditMenuBean.PGEditFacePortraitSkinMenuBean);
        assertTrue(face.getChildList().get(2) instanceof PGEditMenuBean.PGEditFacePortraitArtMenuBean);
        PGEditMenuBean light = menus.get(effects(menus).indexOf(firstMenu.lightzoneClass));
        assertEquals(13, light.getChildList().size());
        assertTrue(light.getChildList().get(effects(light.getChildList()).indexOf(secondMenu.enhance))
                instanceof PGEditMenuBean.PGEditLightzoneEnhanceMenuBean);
    }

    @Test
    public void hslAndTintAreLeftOutWhenTheDeviceCannotRunThem() {
        PGEditSharedPreferences.hideHSL(mApp);
        List<Enum> menus = effects(PGEditEffectDataManager.getEditMenusBeanArray(mApp));
        assertEquals(8, menus.size());
        assertFalse(menus.contains(firstMenu.hslClass));
        assertFalse(menus.contains(firstMenu.tintClass));
    }
}
