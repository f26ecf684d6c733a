package com.renbenix.camera360.login;

import mineRio.Android.Camera360.R;

/**
 * The third-party sites offered on the login screen: icon, name and the site tag that
 * PGNewLoginActivity reads back from the tapped item. Mainland users get the Chinese sites.
 */
public class PGLoginConstants {

    public static final int[] THRID_BUTTON_ICON_FOR_ZH_CN = {
            R.drawable.pg_login_third_sina, R.drawable.pg_login_third_qzone, R.drawable.pg_login_third_kupan
    };

    public static final int[] THRID_BUTTON_NAME_FOR_ZH_CN = {
            R.string.pg_login_third_sina, R.string.pg_login_third_qzone, R.string.pg_login_third_kupan
    };

    public static final String[] THRID_BUTTON_TAG_FOR_ZH_CN = {
            "sina", "qzone", "kupan"
    };

    public static final int[] THRID_BUTTON_ICON_FOR_DEFAULT = {
            R.drawable.pg_login_third_facebook, R.drawable.pg_login_third_twitter
    };

    public static final int[] THRID_BUTTON_NAME_FOR_DEFAULT = {
            R.string.pg_login_third_facebook, R.string.pg_login_third_twitter
    };

    public static final String[] THRID_BUTTON_TAG_FOR_DEFAULT = {
            "facebook", "twitter"
    };

    private PGLoginConstants() {
    }
}
