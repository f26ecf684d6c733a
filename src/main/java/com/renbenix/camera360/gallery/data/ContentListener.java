/*
 * Declares one callback to be told that watched content has changed.
 */
package com.renbenix.camera360.gallery.data;

public interface ContentListener {
    public void onContentDirty();
}
