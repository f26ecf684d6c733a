/*
 * Forwards each edit-screen event, such as a back press from camera or gallery, a child effect use
 * or a return to the original, to one matching static call on the statistics Edit class. Each
 * method is a one-line pass-through, so callers depend on these names rather than on the
 * statistics API.
 */
package us.renbenix.androidsdk.pgedit;

import com.renbenix.camera360.lib.umeng.UmengStatistics;

public class PGEditCountManager {

    public static void countEditClickBackFromCamera() {
        UmengStatistics.Edit.editCancelFromCamera();
    }

    public static void countEditClickBackFromGallery() {
        UmengStatistics.Edit.editCancelFromGallery();
    }

    /**
     * The effect name is passed on unchanged as the event's value.
     */
    public static void countEditUseChildEffect(String pgEffect) {
        UmengStatistics.Edit.editUseChildEffect(pgEffect);
    }

    public static void countUseBackOrg() {
        UmengStatistics.Edit.editUseBackOrg();
    }

    public static void countUseEditFromCamera() {
        UmengStatistics.Edit.editUseFromCamera();
    }

    public static void countUseEditFromGallery() {
        UmengStatistics.Edit.editUseFromGallery();
    }

    public static void countUseEditFromOther() {
        UmengStatistics.Edit.editUseFromOther();
    }

    public static void countUseEditFromOtherGallery() {
        UmengStatistics.Edit.editUseFromOtherGallery();
    }

    public static void countUseOtherEditItem() {
        UmengStatistics.Edit.editUseOther();
    }

    public static void countUsePeopleEdit() {
        UmengStatistics.Edit.editUsePeople();
    }
}
