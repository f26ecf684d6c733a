package com.renbenix.album.selectors;

/**
 * A interface for listen to select operation.
 *
 */
public interface SelectionListener {

    public void onSelectionModeChange(int mode);

    public void onSelectionChange();

}
