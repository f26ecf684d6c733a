/*
 * Keeps a process-wide map of camera parameter strings behind a lazily created singleton. Callers
 * fill it with set, empty it with reset and read raw values with get. Each getSupport method reads
 * the value stored under the key it is given and splits it on commas into a list, or returns null
 * when that key has no value.
 */
package com.renbenix.camera360.sony;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SonyCameraParameters {

    private static volatile SonyCameraParameters mSonySonyCameraParameters;

    public static final String KEY_FOCUS_MODE = "focus-mode";

    public static final String KEY_FNUMBER = "fnumber";

    public static final String KEY_SHOOT_MODE = "shoot-mode";

    public static final String KEY_STILL_SIZE = "still-size";

    public static final String KEY_POST_VIEW = "post-view";

    public static final String SUPPORTED_VALUES_SUFFIX = "-values";

    /**
     * Backing store shared by every user of the singleton; set replaces any earlier value under
     * the same key.
     */
    private HashMap<String, String> mMap = new HashMap<String, String>(64);

    private SonyCameraParameters() {
    }

    /**
     * The whole check-and-create runs inside the class lock, so concurrent first callers still end
     * up with a single instance.
     */
    public static SonyCameraParameters getInstance() {
        synchronized (SonyCameraParameters.class) {
            if (mSonySonyCameraParameters == null) {
                mSonySonyCameraParameters = new SonyCameraParameters();
            }
            return mSonySonyCameraParameters;
        }
    }

    /**
     * Returns null for null input, so a missing key reaches the getSupport callers as null rather
     * than as an empty list; "a,b" yields ["a", "b"].
     */
    private ArrayList<String> split(final String str) {
        if (str == null) {
            return null;
        }
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
        splitter.setString(str);
        ArrayList<String> substrings = new ArrayList<String>();
        for (String s : splitter) {
            substrings.add(s);
        }
        return substrings;
    }

    /**
     * Same split as above, but each piece goes through Integer.parseInt, which throws
     * NumberFormatException on a non-numeric piece; an empty result also becomes null.
     */
    @SuppressWarnings("unused")
    private ArrayList<Integer> splitInt(final String str) {
        if (str == null) {
            return null;
        }
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
        splitter.setString(str);
        ArrayList<Integer> substrings = new ArrayList<Integer>();
        for (String s : splitter) {
            substrings.add(Integer.parseInt(s));
        }
        if (substrings.size() == 0) {
            return null;
        }
        return substrings;
    }

    public String get(final String key) {
        return mMap.get(key);
    }

    /**
     * All five getSupport methods share the same body, split(get(key)), so they differ only by the
     * key the caller passes in.
     */
    public List<String> getSupportFocusMode(final String key) {
        return split(get(key));
    }

    public List<String> getSupportPostViewSize(final String key) {
        return split(get(key));
    }

    public List<String> getSupportShoot(final String key) {
        return split(get(key));
    }

    public List<String> getSupportStillSize(final String key) {
        return split(get(key));
    }

    public List<String> getSuppportFNumber(final String key) {
        return split(get(key));
    }

    public void reset() {
        mMap.clear();
    }

    public void set(final String key, final String value) {
        mMap.put(key, value);
    }
}
