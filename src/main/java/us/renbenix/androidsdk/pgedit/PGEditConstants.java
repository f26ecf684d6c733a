/*
 * Holds the intent extra keys, entry types, layout name, animation times, photo qualities and
 * layout sizes that the editor's classes share. Package-private members are reachable only inside
 * this package, while public ones can be used from other packages.
 */
package us.renbenix.androidsdk.pgedit;

import android.view.Gravity;

/**
 * Contains some constants of PGEdit
 */
public class PGEditConstants {

    static final boolean SHOW_LOG = true;

    /**
     * 清除缓存的名称
     */
    public static final String EDIT_CACHE_NAME = "pgEditCache";
    /**
     * finish pgEdit广播
     */
    public static String EDIT_FINISH_BROADCAST = "us.renbenix.androidsdk.edit.Finish";
    /**
     * 两种状态切换的动画时长
     */
    public static final long EFFECT_ANIMATION_TIME = 250;
    /**
     * 两种列表切换的动画时长
     */
    public static final long EFFECT_BOTTOM_ANIMATION_TIME = 125;
    /**
     * Layout name given as a string, resolved at runtime through PGEditTools.getLayout in
     * PGEditActivity rather than through a generated resource id.
     */
    static final String MAIN_LAYOUT = "pg_sdk_edit_main";
    /**
     * Prefix joined to an effect name to form an SDK effect string, e.g. Effect=LightZ_HSL in
     * PGEditApi.checkLightHSL.
     */
    static final String PG_SDK_EFFECT_PREFIX = "Effect=";
    /**
     * Entry types read from the ENTRY_TYPE extra by PGEditActivity; 0 is also the default when the
     * extra is absent, and each other value picks its own controller.
     */
    static final int ENTRY_TYPE_FOR_NORMAL = 0;
    public static final int ENTRY_TYPE_FOR_CAMERA360 = 1;
    public static final int ENTRY_TYPE_FOR_PREVIEW = 2;
    public static final int ENTRY_TYPE_FOR_FACE = 3;
    public static final int TEMP_PHOTO_QUALITY = 100;
    public static final int PHOTO_QUALITY_FOR_SAVE = 95;
    public static final int MAKE_PHOTO_MIN_SIZE = 161;
    /**
     * Gravity flags combined with bitwise OR: bottom edge, centred horizontally.
     */
    static final int SCREEN_BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    static final int ORG_TEXT_TOP_MARGIN_PHOTO = 5;
    static final int PHOTO_MARGIN_LEFT_RIGHT = 10;
    static final int PHOTO_MARGIN_TOP_BOTTOM = 14;
    static final int REPLACE_MARGING_RIGHT = 26;
    static final int REPLACE_LEFT_PART_WIDTH = 20;
    static final int LEAST_SHOW_WIDTH = 10;
    static final int BOTTOM_ICON_SIZE = 42;
    /**
     * Top edge, centred horizontally.
     */
    public static final int SCREEN_TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    /**
     * Key for the effect name carried by shop intents; PGEditApi.startEditFromShop writes it and
     * PGEditActivity.onNewIntent reads it.
     */
    public static final String EFFECT_TYPE_KEY = "effect_type_key";
    public static final String EFFECT_KEY = "effect_key";
    public static final String PHOTO_PATH = "photo_path";
    public static final String ENTRY_TYPE = "entry_type";
    public static final String ROTATION = "rotation";
    public static final String IS_CAMERA360 = "is_camera360";
    public static final String INPUT = "input";
    public static final String PRE_INPUT = "pre_input";
    public static final String INDEX = "index";
    public static final String ORG_PATH = "org_path";
    public static final String IS_SHOW_ORG = "is_show_org";
    public static final String SHARE_PATH = "share_path";
    public static final String PG_SDK_EDIT_FIRST_MENU = "pg_sdk_edit_first_menu";
    public static final String OPACITY = "opacity";
    static final int PHOTO_QUALITY = 100;

}
