/*
 * Builds the editor's two-level menu from array resources and keeps a per-key opacity map in one
 * shared instance. getEditMenusBeanArray reads the top-level array and maps each entry name to a
 * firstMenu value. It skips entries hidden by a preference or by device model, and reads each kept
 * entry's own array into typed child menu beans. The opacity map exists only after init, so
 * setEffectOpacity and getEffectOpacity need init to have been called on the instance first.
 */
package us.renbenix.androidsdk.pgedit.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.PGEditSharedPreferences;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;

public class PGEditEffectDataManager {
    /**
     * Maps an effect key to an opacity; it is null until init runs.
     */
    private Map<String, Integer> mEffectMap;
    private static final PGEditEffectDataManager DATA_MANAGER = new PGEditEffectDataManager();

    private PGEditEffectDataManager() {

    }

    public static List<PGEditMenuBean> getEditMenusBeanArray(Context context) {
        Resources resources = context.getResources();

        // The top-level array holds resource ids. Each id's entry name picks the firstMenu value,
        // and the same id is then opened as that menu's child array.
        TypedArray allMenuTypedArray = resources.obtainTypedArray(PGEditTools.getArray(context, "pg_sdk_edit_first_menu"));
        List<PGEditMenuBean> pgMenuList = new ArrayList<PGEditMenuBean>();
        firstMenu[] firstMenus = firstMenu.values();
        int resId;
        firstMenu mFirstMenu;
        for (int i = 0; i < allMenuTypedArray.length(); i++) {
            resId = allMenuTypedArray.getResourceId(i, 1);
            mFirstMenu = firstMenu.getFirstMenuForAnotherName(resources.getResourceEntryName(resId), firstMenus);
            // HSL and tint entries are dropped when the HSL preference is off, and tilt-shift is
            // dropped on the SM-T210 model; names that map to no firstMenu give null and are
            // skipped by the check below.
            if ((!PGEditSharedPreferences.isShowHSL(context) && (mFirstMenu == firstMenu.hslClass || mFirstMenu == firstMenu.tintClass))
                    || (Build.MODEL.equals("SM-T210") && mFirstMenu == firstMenu.tiltshiftClass)) {
                continue;
            }
            if (null != mFirstMenu) {
                PGEditMenuBean pgMenuBean = new PGEditMenuBean(context);
                pgMenuList.add(pgMenuBean);
                pgMenuBean.setEffect(mFirstMenu);

                ArrayList<PGEditMenuBean> childList = new ArrayList<PGEditMenuBean>();
                PGEditMenuBean childPGMenuBean;
                secondMenu[] secondMenus = mFirstMenu.getChildArray();
                TypedArray childTypedArray = resources.obtainTypedArray(resId);
                for (int j = 0; j < childTypedArray.length(); j++) {
                    String name;
                    // For these menu classes the child array holds plain strings used directly as
                    // names; for all others it holds resource references whose entry names are
                    // used.
                    if (mFirstMenu == firstMenu.lightzoneClass || mFirstMenu == firstMenu.hslClass
                            || mFirstMenu == firstMenu.cropClass || mFirstMenu == firstMenu.rotateClass || mFirstMenu == firstMenu.tiltshiftClass
                            || mFirstMenu == firstMenu.faceClass || mFirstMenu == firstMenu.tintClass) {
                        name = childTypedArray.getString(j);
                    } else {
                        name = resources.getResourceEntryName(childTypedArray.getResourceId(j, 1));
                    }

                    secondMenu mSecondMenu = secondMenu.getSecondMenuForAnotherName(name, secondMenus);
                    // Children whose name matches no secondMenu of this parent are skipped, so the
                    // child list can be shorter than the resource array.
                    if (null == mSecondMenu) {
                        continue;
                    }
                    // The bean subclass depends on the parent class and, for lightzone and face,
                    // on the child kind. A lightzone child that maps to enhance gets the enhance
                    // bean, and any other lightzone child gets the plain lightzone bean.
                    if (mFirstMenu == firstMenu.lightzoneClass) {
                        if (mSecondMenu == secondMenu.enhance) {
                            childPGMenuBean = new PGEditMenuBean.PGEditLightzoneEnhanceMenuBean(context);
                        } else {
                            childPGMenuBean = new PGEditMenuBean.PGEditLightzoneMenuBean(context);
                        }
                    } else if (mFirstMenu == firstMenu.hslClass) {
                        childPGMenuBean = new PGEditMenuBean.PGEditHSLMenuBean(context);
                    } else if (mFirstMenu == firstMenu.cropClass) {
                        childPGMenuBean = new PGEditMenuBean.PGEditCropMenuBean(context);
                    } else if (mFirstMenu == firstMenu.tiltshiftClass) {
                        childPGMenuBean = new PGEditMenuBean.PGEditTiltShiftMenuBean(context);
                    } else if (mFirstMenu == firstMenu.faceClass) {
                        if (mSecondMenu == secondMenu.portraitSkin) {
                            childPGMenuBean = new PGEditMenuBean.PGEditFacePortraitSkinMenuBean(context);
                        } else if (mSecondMenu == secondMenu.portraitFaceLift) {
                            childPGMenuBean = new PGEditMenuBean.PGEditFacePortraitFaceLiftMenuBean(context);
                        } else if (mSecondMenu == secondMenu.portraitArt) {
                            childPGMenuBean = new PGEditMenuBean.PGEditFacePortraitArtMenuBean(context);
                        } else {
                            childPGMenuBean = null;
                        }
                    } else if (mFirstMenu == firstMenu.tintClass) {
                        childPGMenuBean = new PGEditMenuBean.PGEditTintMenuBean(context);
                    } else {
                        childPGMenuBean = new PGEditMenuBean(context);
                    }
                    childList.add(childPGMenuBean);
                    childPGMenuBean.setEffect(mSecondMenu);
                }
                pgMenuBean.setChildList(childList);
                // Each typed array is recycled after its last read: the child array inside the
                // loop, and the top-level array after it.
                childTypedArray.recycle();
            }
        }
        allMenuTypedArray.recycle();

        return pgMenuList;
    }

    public static PGEditEffectDataManager getInstance() {
        return DATA_MANAGER;
    }

    /**
     * Returns the stored opacity for the key, or the given default when none has been set.
     */
    public int getEffectOpacity(String key, int defalutValue) {

        Integer value = mEffectMap.get(key);
        if (null == value) {
            return defalutValue;
        } else {
            return value.intValue();
        }

    }

    public void init() {
        // A fresh map replaces any earlier one, so calling init again discards every stored
        // opacity.
        mEffectMap = new HashMap<String, Integer>();
    }

    public void setEffectOpacity(String key, int opacity) {
        // A later call for the same key overwrites the earlier value.
        mEffectMap.put(key, opacity);
    }
}
