package com.renbenix.lib.util;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Times the steps of a piece of work: start, mark after each step, end logs the steps, longest
 * first, with their share of the whole.
 */
public class DebugHelper {

    private static final String TAG = DebugHelper.class.getSimpleName();

    private String mName;
    private long mStart;
    private long mLast;
    private final List<String> mTags = new ArrayList<String>();
    private final List<Long> mIncs = new ArrayList<Long>();

    public void start(String name) {
        mName = name;
        mStart = System.currentTimeMillis();
        mLast = mStart;
        mTags.clear();
        mIncs.clear();
    }

    /**
     * Ends a step: the time since the last mark (or start) goes under tag.
     */
    public void mark(String tag) {
        long now = System.currentTimeMillis();
        mTags.add(tag);
        mIncs.add(now - mLast);
        mLast = now;
    }

    public void end() {
        long total = System.currentTimeMillis() - mStart;
        List<DebugProfile> profiles = new ArrayList<DebugProfile>();
        for (int i = 0; i < mTags.size(); i++) {
            long inc = mIncs.get(i);
            profiles.add(new DebugProfile(mTags.get(i), inc, total > 0 ? (double) inc / total : 0));
        }
        Collections.sort(profiles);
        GLogger.d(TAG, mName + " took " + total + " ms");
        for (DebugProfile p : profiles) {
            GLogger.d(TAG, mName + ": " + p.tag + " " + p.inc + " ms (" + p.incPercent + ")");
        }
    }
}
