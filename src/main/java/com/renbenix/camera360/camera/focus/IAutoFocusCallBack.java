/*
 * Operations a focus flow calls back into: cancel and run autofocus, set focus parameters, size
 * and area, capture, and show start, success, fail or clear.
 */
package com.renbenix.camera360.camera.focus;

import android.graphics.Point;

public interface IAutoFocusCallBack
{
    void cancelAutoFocus();

    void setFocusParameters();

    Point getFocusSize();

    void onSetFocusSize(int width, int height);

    void onSetFocusArea(int x, int y, int touchableWidth, int touchableHeight);

    void onResetFocusArea();

    void autoFocus();

    boolean capture();

    void showStart();

    void showFail(boolean timeout);

    void showSuccess(boolean timeout);

    void clear();
}
