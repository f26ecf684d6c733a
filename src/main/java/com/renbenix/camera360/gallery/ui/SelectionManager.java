/*
 * Tracks a selection over a media set as a set of clicked paths, read relative to a select-all
 * flag. Normally the set holds the selected paths; under select-all it holds the ones left out.
 * The selectable units are the items of the source set or, in album-set mode, its sub sets, and
 * getTotalCount gives the total the complement is taken against. Toggles turn into select-all once
 * every unit is picked, and mode changes go to the optional listener.
 */
package com.renbenix.camera360.gallery.ui;

import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectionManager implements IPhotoSelector {
    private static final String TAG = "SelectionManager";

    private boolean mInverseSelection;
    /**
     * Paths whose state differs from the default that mInverseSelection sets.
     */
    private Set<Path> mClickedSet;
    private MediaSet mSourceMediaSet;
    private boolean mInSelectionMode;
    private SelectionListener mListener;
    private DataManager mDataManager;
    private boolean mIsAlbumSet;
    /**
     * Cached unit count; -1 means not yet computed, and setSourceMediaSet resets it to -1.
     */
    private int mTotal;
    /**
     * A toggle leaves selection mode on reaching zero selected only when this is true.
     */
    private boolean mAutoLeave = false;
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    public boolean isNeedShowSelectAllBtn() {
        return true;
    }

    /**
     * Appends paths depth first: each sub set's items come before the set's own items, which are
     * read in batches of 50. For 120 items the reads are (0,50), (50,50) and (100,20).
     */
    private static void expandMediaSet(ArrayList<Path> items, MediaSet set) {
        for (int i = 0, n = set.getSubMediaSetCount(); i < n; i++) {
            expandMediaSet(items, set.getSubMediaSet(i));
        }
        int total = set.getMediaItemCount();
        int batch = 50;
        for (int i = 0; i < total;) {
            int count = i+batch < total ? batch : total -i ;
            ArrayList<MediaItem> list = set.getMediaItem(i, count);
            for (MediaItem item : list) {
                items.add(item.getPath());
            }
            i += batch;
        }
    }
    
    /**
     * With expandSet, each chosen album becomes the paths of all its items; without it, the album
     * paths themselves are returned.
     */
    public ArrayList<Path> getSelected(boolean expandSet) {
        ArrayList<Path> selected = new ArrayList<Path>();
        if (mIsAlbumSet) {
            // Under select-all, each sub set from 0 up to the total is taken unless its path was
            // clicked.
            if (mInverseSelection) {
                int total = getTotalCount();
                GLogger.i(TAG, "toatal ="+total);
                for (int i=0; i<total; i++) {
                    MediaSet set = mSourceMediaSet.getSubMediaSet(i);
                    Path id = set.getPath();
                    if (!mClickedSet.contains(id)) {
                        if (expandSet)
                        	expandMediaSet(selected, set);
                        else
                        	selected.add(id);
                    }
                }
            } else {
                for (Path id : mClickedSet) {
                    // Clicked albums are looked up by path through the data manager before
                    // expanding.
                    if (expandSet)
						expandMediaSet(selected, mDataManager.getMediaSet(id, ""));
					else 
						selected.add(id);
                }
            }
        } else {
            // Items are read 500 at a time and kept unless clicked; 1200 items need reads of 500,
            // 500 and 200.
            if (mInverseSelection) {
                int total = getTotalCount();
                int index = 0;
                int batch = 500;
                while(index < total) {
                    int count = Math.min(total  - index, batch);
                    ArrayList<MediaItem> list = mSourceMediaSet.getMediaItem(index, count);
                    for (MediaItem item : list) {
                        Path id = item.getPath();
                        if (!mClickedSet.contains(id)) {
                            selected.add(id);
                        }
                    }
                    index += count;
                }
                
            } else {
                for (Path id : mClickedSet) {
                    selected.add(id);
                }
            }
        }

        return selected;
    }

    public int getTotalCount() {
        if (mSourceMediaSet == null)  return -1;
        // Item counts are cached, but in album-set mode the sub set count is read again on every
        // call.
        if (mTotal < 0 || mIsAlbumSet) {
            mTotal = mIsAlbumSet
                    ? mSourceMediaSet.getSubMediaSetCount()
                    : mSourceMediaSet.getMediaItemCount();
        }
        return mTotal;
    }
    
    public SelectionManager(AlbumActivity activity, boolean isAlbumSet) {
        mDataManager = activity.getDataManager();
        mClickedSet = new HashSet<Path>();
        mIsAlbumSet = isAlbumSet;
        
        mTotal = -1;
    }

    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    /**
     * XOR of the flag and set membership: under select-all a clicked path is unselected, otherwise
     * it is selected. The index is not used.
     */
    public boolean isItemSelected(Path item, int itemIndex) {
        return mInverseSelection ^ mClickedSet.contains(item);
    }

    public void clear() {
    }

    /**
     * Flips the path's membership, which under select-all excludes or restores it. When the count
     * then equals the total, as with the third of three items, it switches to selectAll, which
     * empties the set. The listener hears of the change before any automatic leave.
     */
    public void toggle(Path path) {
        if (mClickedSet.contains(path)) {
            mClickedSet.remove(path);
        } else {
            enterSelectionMode();
            mClickedSet.add(path);
        }

        int count = getSelectedCount();
        if(count == getTotalCount()) {
            selectAll();
        }
        if (mListener != null) mListener.onSelectionChange();
        if (count == 0 && mAutoLeave) {
            leaveSelectionMode();
        }
    }

    /**
     * Starting from an empty exclusion set makes every unit selected.
     */
    public void selectAll() {
        mInverseSelection = true;
        mClickedSet.clear();
        enterSelectionMode();
        if (mListener != null) mListener.onSelectionModeChange(SELECT_ALL_MODE);
    }
    
    /**
     * Stays in selection mode with nothing selected and sends no ENTER_SELECTION_MODE event.
     */
    public void deSelectAll() {
        mInSelectionMode = true;
        mInverseSelection = false;
        mClickedSet.clear();
        if (mListener != null) mListener.onSelectionModeChange(SELECT_ALL_MODE);
    }
    
    public boolean inSelectAllMode() {
        return mInverseSelection;
    }
    
    public void enterSelectionMode() {
        if (mInSelectionMode) return;
        
        mInSelectionMode = true;
        if (mListener != null) mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
    }
    
    public void leaveSelectionMode() {
        // Does nothing, not even clearing the set, unless selection mode is on.
        if (mInSelectionMode == false) return;
        
        mInSelectionMode = false;
        mInverseSelection = false;
        mClickedSet.clear();
        
        if (mListener != null) mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
    }
    
    public boolean inSelectionMode() {
        return mInSelectionMode;
    }
    
    /**
     * Under select-all the count is the total minus the exclusions: 10 items with 3 clicked give
     * 7. Each call logs and may read the total again.
     */
    public int getSelectedCount() {
        int count = mClickedSet.size();
        GLogger.i("WQL", "mInverseSelection = "+mInverseSelection+" getTotalCount = "+getTotalCount()+" count = "+count);
        if (mInverseSelection) {
            count = getTotalCount() - count;
        }
        return count;
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
        mTotal = -1;
    }
    
    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }
    
    public ArrayList<Path> getSelectedPaths() {
        return getSelected(false);
    }

    /**
     * Slot and tag bookkeeping does nothing here; the selection lives only in the clicked set.
     */
    @Override
    public void setTagsAndSlotPos(ArrayList<MediaSet.SortTag> tags,
            ArrayList<BaseSlotLayout.SlotPos> slotPos) {
    }

    @Override
    public void toggleTag(int tagIndex, boolean checked) {
    }
    public void resetAllSCheckSetDate() {
    }

    @Override
    public void toggleSlot(int index) {
    }

    @Override
    public void modifyTagCheckedState(int slotIndex) {
    }

    
    /**
     * Works like toggle(Path), but isAdd gives the outcome instead of flipping. Adding enters
     * selection mode and puts the path in the set, which under select-all excludes it.
     */
    @Override
    public void toggle(Path id, boolean isAdd) {
        if (!isAdd) {
            mClickedSet.remove(id);
        } else {
            enterSelectionMode();
            mClickedSet.add(id);
        }

        int count = getSelectedCount();
        if(count == getTotalCount()) {
            selectAll();
        }
        if (mListener != null) mListener.onSelectionChange();
        if (count == 0 && mAutoLeave) {
            leaveSelectionMode();
        }
    }

    @Override
    public void setCurrentPhotoPath(Path path) {
    }

    /**
     * Returns null rather than an empty list.
     */
    @Override
    public ArrayList<String> getSelectedFilePaths() {
        return null;
    }
}
