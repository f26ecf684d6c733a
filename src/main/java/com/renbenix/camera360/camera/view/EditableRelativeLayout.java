/*
 * A RelativeLayout that reports its child with id editable_delete as its delete view, for use by
 * the editable grid.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbenix.camera360.ui.dndpagergrid.renbenix.EditableView;

import mineRio.Android.Camera360.R;

/**
 * @see com.renbenix.camera360.ui.dndpagergrid.renbenix.EditableView
 *
 */
public class EditableRelativeLayout extends RelativeLayout implements EditableView {
    public EditableRelativeLayout(Context context) {
        // Passes -1 as the default style attribute.
        super(context, null, -1);
    }

    public EditableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public EditableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getDeleteView() {
        // Returns null when no child carries that id.
        return findViewById(R.id.editable_delete);
    }
}
