/*
 * Receives trial preview angles and the final choice of whether to save one.
 */
package com.renbenix.camera360.adjustOrientation;

public interface AdjustPreviewListener {
    public void adjustPreview(int degree);

    public void finishAdjustPreview(boolean isFinish, int degree);
}
