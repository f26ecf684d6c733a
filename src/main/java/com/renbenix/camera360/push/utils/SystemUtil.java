package com.renbenix.camera360.push.utils;

import com.renbenix.lib.util.Util;

import java.util.Locale;

/**
 * The phone's language and region.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * True when the phone's language is Chinese.
     */
    public static boolean isZh() {
        return Util.isZhForNow();
    }

    /**
     * True for Chinese in mainland China (zh-CN).
     */
    public static boolean isZhCn() {
        return isZh() && "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * The phone's language and country, e.g. "zh-CN" (only the language when no country is set).
     */
    public static String getLocationInfo() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country == null || country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }
}
