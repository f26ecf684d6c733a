/*
 * Checks the edit menu tree that PGEditEffectDataManager.getEditMenusBeanArray builds from the
 * application context. The full tree has ten first-level entries, each with an icon and a name,
 * and the lightzone entry has thirteen children. After PGEditSharedPreferences.hideHSL, the tree
 * has eight entries, without the HSL and tint entries. The menus helper reduces the first level to
 * its effect enums, so entries can be found with indexOf or contains.
 */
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

/** The menu tree built from the array resources, with the icons and names each entry looks up by name. */
@RunWith(RobolectricTestRunner.class)
public class PGEditEffectDataManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Calls the builder anew on each use, so it reflects the preferences set before that call.
     */
    private List<Enum> menus() {
        List<Enum> list = new ArrayList<Enum>();
        for (PGEditMenuBean bean : PGEditEffectDataManager.getEditMenusBeanArray(mApp)) {
            list.add(bean.getEffect());
        }
        return list;
    }

    @Test
    public void everyEntryFindsItsIconAndName() {
        List<PGEditMenuBean> menus = PGEditEffectDataManager.getEditMenusBeanArray(mApp);
        assertEquals(10, menus.size());
        for (PGEditMenuBean menu : menus) {
            assertNotNull(menu.getEffect() + " icon", menu.getIcon());
            assertNotNull(menu.getEffect() + " name", menu.getName());
            for (PGEditMenuBean child : menu.getChildList()) {
                // HSL items are drawn in their colour; rotate and tilt-shift items have no name
                assertTrue(child.getEffect() + " icon", menu.getEffect() == firstMenu.hslClass || child.getIcon() != null);
                // The cast requires every child effect to be a secondMenu. A child whose string id
                // is null passes without a name.
                assertTrue(child.getEffect() + " name", ((secondMenu) child.getEffect()).getStringId() == null || child.getName() != null);
            }
        }
        // Finds the lightzone entry by its position in the enum list. If the entry is missing,
        // indexOf gives -1 and get throws, which fails the test.
        assertEquals(13, menus.get(menus().indexOf(firstMenu.lightzoneClass)).getChildList().size());
    }

    @Test
    public void hslAndTintAreLeftOutWhenTheDeviceCannotRunThem() {
        // Set before menus() is called, so the build sees HSL as unavailable. Ten entries minus
        // hsl and tint gives the eight checked below.
        PGEditSharedPreferences.hideHSL(mApp);
        List<Enum> menus = menus();
        assertEquals(8, menus.size());
        assertFalse(menus.contains(firstMenu.hslClass) || menus.contains(firstMenu.tintClass));
    }
}
