/*
 * Declares two getters, each returning an android.graphics.Rect.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Rect;

public interface PreviewRectInterface {

    public Rect getFrameRect();

    public Rect getTouchTapRect();
}
