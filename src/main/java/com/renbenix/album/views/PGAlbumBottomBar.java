package com.renbenix.album.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mineRio.Android.Camera360.R;

/**
 * The bottom bar of the album screens (share, download, delete), over the views of the
 * activity's bottom bar container; its taps go to the listener of the mode (0 the timeline's
 * selection, 1 one photo).
 */
public class PGAlbumBottomBar implements View.OnClickListener {
    private static final int[] BUTTONS = {R.id.share, R.id.download, R.id.delete};

    private final ViewGroup mContainer;
    private PGAlbumActionBar.OnActionModeListener mListener;
    private int mMode;

    public PGAlbumBottomBar(Activity activity, ViewGroup container) {
        mContainer = container;
        for (int id : BUTTONS) {
            View view = find(id);
            if (view != null) view.setOnClickListener(this);
        }
    }

    private View find(int id) {
        return mContainer == null ? null : mContainer.findViewById(id);
    }

    public void setOnActionMode(int mode, PGAlbumActionBar.OnActionModeListener listener) {
        mMode = mode;
        mListener = listener;
        updateBottomButton(mode != 0);
    }

    public void setVisible(int visibility, boolean animate) {
        if (mContainer != null) mContainer.setVisibility(visibility);
    }

    /**
     * The buttons work only when something is selected.
     */
    public void updateBottomButton(boolean enabled) {
        for (int id : BUTTONS) {
            View view = find(id);
            if (view != null) view.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
