/*
 * Callbacks that start a timed shot, cancel, fail, or finish with an angle and a mirror flag.
 */
package com.renbenix.camera360.adjustOrientation;

public interface AdjustPictureListener {
    public void onAdjustStart();

    public void onAdjustCancel();

    public void onAdjustFailed();

    public void onAdjustFinish(int degree, boolean isMirror);
}
