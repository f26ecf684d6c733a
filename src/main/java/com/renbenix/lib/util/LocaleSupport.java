/*
 * Maps any Locale onto one of four supported locales by a fixed index, and picks a localized line
 * from newline-separated text. getIndex first tries an exact match in sLocaleMap, then a match on
 * language, then falls back to English. getLocaleString turns that index into the supported
 * locale's name through sSupportLocales. Subclasses supply getLocaleObject to build a value of
 * type T for a locale.
 */
package com.renbenix.lib.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @used 本地话支持库，处理不支持的国家向国家的映射
 */
public abstract class LocaleSupport<T> {

    public static final Locale zh_CN = new Locale("zh", "CN");
    /**
     * Each index constant must equal its locale's position in sSupportLocales, because
     * getLocaleString indexes that array with the value getIndex returns.
     */
    private static final int zh_CN_INDEX = 0;

    public static final Locale zh_HK = new Locale("zh", "HK");

    public static final Locale zh_TW = new Locale("zh", "TW");
    private static final int zh_TW_INDEX = 1;

    public static final Locale en_US = new Locale("en", "US");
    private static final int en_US_INDEX = 2;

    public static final Locale th_TH = new Locale("th", "TH");
    private static final int th_TH_INDEX = 3;

    public static final Locale[] sSupportLocales;

    /**
     * The pipe is escaped because String.split takes a regex, in which a bare | means alternation.
     */
    public static final String LOCAL_SEPERATOR = "\\|";

    private static Map<Locale, Integer> sLocaleMap;

    public static final  Set<String> sSupportLocaleNames;
    static {
        sSupportLocales = new Locale[] {zh_CN,zh_TW,en_US,th_TH};
        sLocaleMap = new HashMap<Locale, Integer>();
        sLocaleMap.put(zh_CN, zh_CN_INDEX);
        sLocaleMap.put(zh_TW, zh_TW_INDEX);
        sLocaleMap.put(en_US, en_US_INDEX);
        sLocaleMap.put(th_TH, th_TH_INDEX);

        // This is built after sLocaleMap is filled because getLocaleString calls getIndex. The set
        // ends up holding "zh_CN", "zh_TW", "en_US" and "th_TH".
        sSupportLocaleNames = new HashSet<String>();
        for (Locale locale : sSupportLocales) {
            sSupportLocaleNames.add(getLocaleString(locale));
        }
    }

    public static int getIndex(Locale locale) {
        Integer index = sLocaleMap.get(locale);
        if (index != null) {
            return index;
        }
        // With no exact match, a locale such as zh_HK has language "zh" and gets index 1, so
        // getLocaleString(zh_HK) returns "zh_TW".
        if (locale.getLanguage().equals(zh_TW.getLanguage())) {
            return zh_TW_INDEX;
        }
        if (locale.getLanguage().equals(en_US.getLanguage())) {
            return en_US_INDEX;
        }
        if (locale.getLanguage().equals(th_TH.getLanguage())) {
            return th_TH_INDEX;
        }
        // Any other language, for example fr_FR, gets the English index.
        return en_US_INDEX;
    }

    public abstract T getLocaleObject(Locale locale);

    public static String getLocaleString(Locale locale) {
        int index = getIndex(locale);
        return sSupportLocales[index].toString();
    }

    public static String getLocaleString(Locale locale, String sLocalStrings) {
        Map<String, String> locales = new HashMap<String, String>();

        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        String ret = locales.get(language + "_" + country);
        if (ret != null) {
            return ret;
        }

        ret = locales.get(language);
        if (ret != null) {
            return ret;
        }
        return locales.get("def");
    }

    /**
     * @return 获取当前语言对用的字符串，如果在列表中找不到直接返回英文
     */
    @Deprecated
    public static String getOldLocaleString(String sLocalStrings) {
        if (sLocalStrings == null) {
            return "UNKNOW";
        }
        String[] localArray = sLocalStrings.split("\\n");

        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        if ("zh_CN".equals(language + "_" + country) && localArray.length > 0) {
            return localArray[0];
        }
        if ("zh".equals(language) && localArray.length > 1) {
            return localArray[1];
        }
        if ("th".equals(language) && localArray.length > 4) {
            return localArray[4];
        }
        if (localArray.length > 3) {
            return localArray[3];
        }
        return "UNKNOW";
    }
}
