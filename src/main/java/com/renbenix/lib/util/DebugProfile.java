/*
 * Holds a profiling tag with its raw increment and that increment formatted as a percentage, and
 * sorts profiles from largest increment down.
 */
package com.renbenix.lib.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class DebugProfile implements Comparable<DebugProfile> {
    public String tag;
    public String incPercent;
    public long inc;

    public DebugProfile(String tag, long inc, double incs) {
        this.tag = tag;
        this.inc = inc;
        percent = new DecimalFormat("0.00#%");
        // incs is a fraction: 0.1234 formats as "12.34%", and the optional third decimal shows in
        // 0.12345, which becomes "12.345%".
        this.incPercent = percent.format(incs);
    }

    private static NumberFormat percent = NumberFormat.getPercentInstance();

    @Override
    public int compareTo(DebugProfile another) {
        // reverse order: larger inc first
        return Long.compare(another.inc, inc);
    }

}
