package com.renbenix.camera360.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.album.views.GLRenderView;

/**
 * The gallery's GL root, the same view as the album's GLRenderView.
 */
public class GLRootView extends GLRenderView {
    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
