/*
 * Base for puzzle fragments: subclasses return their drawn bitmap from save, and
 * onPhotoLoadSuccess is a no-op to override.
 */
package com.renbenix.camera360.puzzle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

public abstract class PuzzleFragment extends Fragment {
    public abstract Bitmap save();

    public void onPhotoLoadSuccess() {
    }
}
