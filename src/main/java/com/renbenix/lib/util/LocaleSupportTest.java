/*
 * Checks, through a minimal subclass built fresh before each test, how LocaleSupport turns a
 * Locale into an index and into a locale string, for exact language-country pairs and for
 * language-only fallbacks.
 */
package com.renbenix.lib.util;

import android.test.InstrumentationTestCase;

import java.util.Locale;

public class LocaleSupportTest extends InstrumentationTestCase {
    private LocaleClass mLoc;

    class LocaleClass extends LocaleSupport {

        /**
         * Returns null; the tests below assert only getIndex and getLocaleString results.
         */
        @Override
        public Object getLocaleObject(Locale locale) {
            return null;
        }
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        mLoc = new LocaleClass();
    }

    public void testFoundInMap() {
        // Exact pairs: zh_HK and zh_TW share index 1, so they must also share one locale string.
        assertEquals(0, mLoc.getIndex(new Locale("zh", "CN")));
        assertEquals(1, mLoc.getIndex(new Locale("zh", "HK")));
        assertEquals(1, mLoc.getIndex(new Locale("zh", "TW")));
        assertEquals(2, mLoc.getIndex(new Locale("en", "US")));
        assertEquals(3, mLoc.getIndex(new Locale("th", "TH")));
    }

    public void testNotDirectFound() {
        // With no country, zh lands on the same index as zh_TW, and an unlisted language such as
        // ja gets index 2, the en_US entry.
        assertEquals(1, mLoc.getIndex(new Locale("zh", "")));
        assertEquals(2, mLoc.getIndex(new Locale("en", "")));
        assertEquals(3, mLoc.getIndex(new Locale("th", "")));
        assertEquals(2, mLoc.getIndex(new Locale("ja", "")));
    }

    public void testGetLocString() {

        // Each index maps to one string, so zh_HK yields zh_TW and ja yields en_US.
        assertEquals("zh_CN", mLoc.getLocaleString(new Locale("zh", "CN")));
        assertEquals("zh_TW", mLoc.getLocaleString(new Locale("zh", "HK")));
        assertEquals("zh_TW", mLoc.getLocaleString(new Locale("zh", "TW")));
        assertEquals("en_US", mLoc.getLocaleString(new Locale("en", "US")));
        assertEquals("th_TH", mLoc.getLocaleString(new Locale("th", "TH")));

        assertEquals("zh_TW", mLoc.getLocaleString(new Locale("zh", "")));
        assertEquals("en_US", mLoc.getLocaleString(new Locale("en", "")));
        assertEquals("th_TH", mLoc.getLocaleString(new Locale("th", "")));
        assertEquals("en_US", mLoc.getLocaleString(new Locale("ja", "")));
    }
}
