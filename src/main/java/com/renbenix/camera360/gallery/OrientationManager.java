package com.renbenix.camera360.gallery;

import android.app.Activity;

/**
 * The gallery's orientation manager, the same as the album's.
 */
public class OrientationManager extends com.renbenix.album.OrientationManager {
    public OrientationManager(Activity activity) {
        super(activity);
    }
}
