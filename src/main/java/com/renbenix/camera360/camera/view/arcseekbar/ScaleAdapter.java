/*
 * Supplies indexed scale entries, each with a text and a drawable, plus separate counts for scales
 * and scale views.
 */
package com.renbenix.camera360.camera.view.arcseekbar;

import android.graphics.drawable.Drawable;

public interface ScaleAdapter<T extends ScaleAdapter.Scale> {

    public int getScaleCount();

    public int getScaleViewCount();

    public T getScale(int position);

    public static interface Scale {

        String getText();

        Drawable getDrawable();

    }

}
