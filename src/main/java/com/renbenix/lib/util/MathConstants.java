/*
 * Holds shared numeric constants: three float ratios for proportions, and full-turn and
 * quarter-turn angles in whole degrees.
 */
package com.renbenix.lib.util;

public final class MathConstants {

    public static final float RATIO_GOLDEN = 0.618f;     // golden ratio
    public static final float RATIO_HALF   = 0.5f;

    public static final float RATIO_MODERN = 0.7071f;    // modern ratio

    public static final int   DEGREE_ROUND = 360;

    public static final int   DEGREE_QUARTER_ROUND = 90;
}
