package com.renbenix.camera360.gallery.ui;

import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pages and the action bar ask of a selection: PhotoSelector keeps it in the grid's
 * slot flags (photos), SelectionManager as a set of paths (albums).
 */
public interface IPhotoSelector {

    /**
     * Told when selection mode is entered (1), left (2) or all items change at once (3), and
     * when the selection changes.
     */
    public interface SelectionListener {
        public void onSelectionModeChange(int mode);

        public void onSelectionChange();
    }

    /**
     * Also told which slots changed.
     */
    public interface SlotSelectionListener extends SelectionListener {
        public void onSlotSelectionChange(boolean isSelect, int index);

        public void onBatchSlotSelectionChange(boolean isSelect, List<Integer> indexes);
    }

    public boolean isNeedShowSelectAllBtn();

    public ArrayList<Path> getSelected(boolean expandSet);

    public int getTotalCount();

    public boolean inSelectAllMode();

    public void clear();

    public void selectAll();

    public void deSelectAll();

    public void toggle(Path path);

    public void toggle(Path path, boolean isAdd);

    public void enterSelectionMode();

    public void leaveSelectionMode();

    public boolean inSelectionMode();

    public int getSelectedCount();

    public MediaSet getSourceMediaSet();

    public boolean isItemSelected(Path item, int itemIndex);

    public void setSourceMediaSet(MediaSet set);

    public void setSelectionListener(SelectionListener listener);

    public ArrayList<Path> getSelectedPaths();

    public void setTagsAndSlotPos(ArrayList<MediaSet.SortTag> tags,
            ArrayList<BaseSlotLayout.SlotPos> slotPos);

    public void toggleTag(int tagIndex, boolean checked);

    public void resetAllSCheckSetDate();

    public void toggleSlot(int slotIndex);

    public void modifyTagCheckedState(int slotIndex);

    public void setCurrentPhotoPath(Path path);

    public ArrayList<String> getSelectedFilePaths();
}
