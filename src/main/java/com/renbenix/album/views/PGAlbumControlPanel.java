package com.renbenix.album.views;

import android.support.v4.app.FragmentManager;

/**
 * The album screen's fragments, as its activity's fragment manager holds them.
 */
public class PGAlbumControlPanel {
    private final FragmentManager mFragmentManager;

    public PGAlbumControlPanel(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }
}
