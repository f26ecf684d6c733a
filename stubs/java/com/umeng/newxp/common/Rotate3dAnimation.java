/*
 * Stand-in for the Umeng exchange SDK's Rotate3dAnimation (an ad service, not rebuilt here): the
 * in-tree FlipAnimation is this animation, under the name its callers use.
 */
package com.umeng.newxp.common;

public class Rotate3dAnimation extends FlipAnimation {

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            boolean reverse, boolean vertical) {
        super(fromDegrees, toDegrees, centerX, centerY, reverse, vertical);
    }
}
