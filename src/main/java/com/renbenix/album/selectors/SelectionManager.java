package com.renbenix.album.selectors;

import android.content.Context;

/**
 * The selection of the full-image screen: the PhotoSelector's rules, for one photo (isAlbum
 * false) or the timeline.
 */
public class SelectionManager extends PhotoSelector {
    public SelectionManager(Context context, boolean isAlbum) {
        super(isAlbum);
    }
}
