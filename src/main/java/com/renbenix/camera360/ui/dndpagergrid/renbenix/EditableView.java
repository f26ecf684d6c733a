/*
 * Views that can hand out the child view used to delete them.
 */
package com.renbenix.camera360.ui.dndpagergrid.renbenix;

import android.view.View;

public interface EditableView {
    public View getDeleteView();
}
