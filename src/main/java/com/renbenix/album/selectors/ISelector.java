/*
 * Declares the selection contract: a source media set, a change listener, entering and leaving
 * selection mode, select-all and deselect-all, plus queries for mode and selected count.
 */
package com.renbenix.album.selectors;

import com.renbenix.album.data.MediaSet;

/**
 * A interface for select operation.
 *
 */
public interface ISelector {
    /**
     * Mode codes passed to the listener's onSelectionModeChange callback.
     */
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    void setSourceMediaSet(MediaSet mediaSet);

    void setSelectionListener(SelectionListener selectionlistener);

    void enterSelectionMode();

    void leaveSelectionMode();

    void selectAll();

    void deSelectAll();

    boolean inSelectAllMode();

    boolean inSelectionMode();

    int getSelectedCount();
}
