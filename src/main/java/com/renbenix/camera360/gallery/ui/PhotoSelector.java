/*
 * Tracks a photo selection by setting check flags directly on a shared list of slot positions and
 * on the sort tags that group those slots into consecutive index ranges. The slot and tag lists
 * arrive through setTagsAndSlotPos and are changed in place, so whatever else holds them sees
 * every change. Most methods do nothing or report zero until both lists are set. In album mode the
 * count and paths come from checked slots, or from every slot while select-all is on; otherwise
 * the single path from setCurrentPhotoPath is the selection. Mode changes and toggles are reported
 * to the optional listener.
 */
package com.renbenix.camera360.gallery.ui;

import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoSelector implements IPhotoSelector {

    private MediaSet mSourceMediaSet;
    /**
     * Each tag covers slots index through index + count - 1; findTag relies on this list being
     * ordered by ascending index.
     */
    private ArrayList<MediaSet.SortTag> mTags;
    private ArrayList<BaseSlotLayout.SlotPos> mSlotPos;
    private SelectionListener mListener;
    private boolean mInSelectionMode;
    /**
     * Set by selectAll: while true, every slot counts as selected whatever its own flag says.
     */
    private boolean mInverseSelection;

    /**
     * The only selection outside album mode; it is not read when mIsAlbum is true.
     */
    private Path mCurrentPath;
    private boolean mIsAlbum = true;

    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    /**
     * Returns the tag whose range holds slotIndex: the tag just before the first one that starts
     * after it, or the last tag if none does. With tags starting at 0, 5 and 9, slot 7 first meets
     * 7 < 9 at j = 2 and gets the tag at 5, while slot 10 reaches the last tag. Returns null when
     * either list is unset or there are no tags.
     */
    private MediaSet.SortTag findTag(int slotIndex) {
        if(mSlotPos == null || mTags == null) return null;

        MediaSet.SortTag tag = null;
        for(int j = 0; j < mTags.size(); j++) {
            if(slotIndex < mTags.get(j).index) {
                tag = mTags.get(j -1);
            } else if(j == mTags.size() - 1) {
                tag = mTags.get(j);
            }
            if(tag != null) break;
        }
        return tag;
    }
    
    /**
     * The activity argument is not kept; only the album flag is stored.
     */
    public  PhotoSelector(AlbumActivity activity, boolean isAlbum) {
        mIsAlbum = isAlbum;

    }

    public boolean isNeedShowSelectAllBtn() {
        return true;
    }

    public ArrayList<Path> getSelected(boolean expandSet) {
        return null;
    }
    /**
     * -1 means no media set has been given yet, which callers can tell apart from an empty set.
     */
    public int getTotalCount() {
        if (mSourceMediaSet == null)  return -1;
        return mSourceMediaSet.getMediaItemCount();
    }
    public boolean inSelectAllMode() {
        return mInverseSelection;
    }
    
    public void clear() {
        resetAllSCheckSetDate();
    }
    /**
     * The inverse flag is set before enterSelectionMode, so a listener reacting to
     * ENTER_SELECTION_MODE already sees select-all; SELECT_ALL_MODE is sent afterwards as well.
     */
    public void selectAll() {
        mInverseSelection = true;
        enterSelectionMode();
        enableAllSCheckSetDate();
        if (mListener != null) mListener.onSelectionModeChange(SELECT_ALL_MODE);
    }
    
    /**
     * Stays in selection mode with nothing checked, setting the flag directly so no
     * ENTER_SELECTION_MODE event is sent.
     */
    public void deSelectAll() {
        mInverseSelection = false;
        mInSelectionMode = true;
        resetAllSCheckSetDate();
        if (mListener != null) mListener.onSelectionModeChange(SELECT_ALL_MODE);
    }
    
    public void toggle(Path path) {}
       
    public void enterSelectionMode() {
        if (mInSelectionMode) return;

        mInSelectionMode = true;
        if (mListener != null) mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
    }
    
    public void leaveSelectionMode() {
        // Cleared before the early return, so select-all is dropped even when selection mode was
        // already off.
        mInverseSelection = false;

        if (mInSelectionMode == false) return;
        mInSelectionMode = false;
        resetAllSCheckSetDate();

        if (mListener != null) mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
    }
    
    public boolean inSelectionMode() {
        return mInSelectionMode;
    }
    
    /**
     * Returns 0 whenever the slot or tag list is unset, in either mode.
     */
    public int getSelectedCount() {
        if (mSlotPos == null || mTags == null)
            return 0;
        
        if (mIsAlbum) {
            // Under select-all every slot counts: 12 slots give 12 even if only 3 flags are set.
            if (mInverseSelection)
                return mSlotPos.size();
            
            int c = 0;
            for(Iterator iter = mSlotPos.iterator(); iter.hasNext();){
                BaseSlotLayout.SlotPos sp = (BaseSlotLayout.SlotPos)iter.next();
                if (sp.isChecked) c++;
            }
            
            return c;
        } else {
            if (mCurrentPath != null)
                return 1;
            else
                return 0;
        }
    }
    
    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    /**
     * Select-all wins even outside selection mode; otherwise an index past the end of the slot
     * list reads as unselected.
     */
    public boolean isItemSelected(Path item, int itemIndex) {
        if (mInverseSelection) return true;
        if (mSlotPos == null || !mInSelectionMode)  return false;
        
        if (itemIndex < mSlotPos.size()) {
            if (mSlotPos.get(itemIndex).isChecked)
                return true;
        }
        
        return false;
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
    }
    
    public void setTagsAndSlotPos(ArrayList<MediaSet.SortTag> tags, ArrayList<BaseSlotLayout.SlotPos> slotPos) {
        mTags = tags;
        mSlotPos = slotPos;
    }
    
    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }
    
    public ArrayList<Path> getSelectedPaths() {
        // Album mode passes the whole slot list and the checked count to the media set to resolve
        // paths, or returns null while the lists are unset. Other modes return a new list holding
        // zero or one path.
        if (mIsAlbum) {
            if (mSlotPos != null && mTags != null) 
                return mSourceMediaSet.getMediaItem(mSlotPos, getSelectedCount());
            else
                return null;
        } else {
            ArrayList<Path> paths = new ArrayList<Path>();
            if (mCurrentPath != null)
                paths.add(mCurrentPath);
            return paths;
        }
    }

    /**
     * Clears every slot flag and every tag flag in place; selection mode and the inverse flag are
     * left unchanged.
     */
    public void resetAllSCheckSetDate() {
        if(mSlotPos == null || mTags == null) return;
        Iterator<BaseSlotLayout.SlotPos> iterator = mSlotPos.iterator();

        while(iterator.hasNext()) {
            iterator.next().isChecked = false;
        }
        Iterator<MediaSet.SortTag> iterator1 = mTags.iterator();
        while(iterator1.hasNext()) {
            iterator1.next().checked = false;
        }
    }

    /**
     * A tag is checked only when every slot in its range is checked. The scan runs from the last
     * slot down and stops at the first unchecked one; for a tag with index 4 and count 3 it tests
     * slots 6, 5, then 4.
     */
    public void modifyTagCheckedState(int slotIndex) {
        if(mSlotPos == null || mTags == null) return;
        MediaSet.SortTag sortTag = findTag(slotIndex);
        for(int i = (sortTag.index + sortTag.count - 1); i >= sortTag.index; i--) {
            if(!mSlotPos.get(i).isChecked) {
                sortTag.checked = false;
                return;
            }
        }
        sortTag.checked = true;
    }

    public void enableAllSCheckSetDate() {
        if(mSlotPos == null || mTags == null) return;
        Iterator<BaseSlotLayout.SlotPos> iterator = mSlotPos.iterator();
        while(iterator.hasNext()) {
            iterator.next().isChecked = true;
        }
        Iterator<MediaSet.SortTag> iterator1 = mTags.iterator();
        while(iterator1.hasNext()) {
            iterator1.next().checked = true;
        }
    }

    /**
     * Flips one slot and recomputes its tag, then notifies: onSelectionChange goes to any
     * listener, and onSlotSelectionChange only to a SlotSelectionListener.
     */
    public void toggleSlot(int slotIndex) {
            if(mSlotPos == null || mTags == null) return;
            boolean checked = !mSlotPos.get(slotIndex).isChecked;
            mSlotPos.get(slotIndex).isChecked = checked;
            modifyTagCheckedState(slotIndex);
            if (mListener != null) {
                mListener.onSelectionChange();
                if (mListener instanceof SlotSelectionListener) {
                    ((SlotSelectionListener)mListener).onSlotSelectionChange(checked, slotIndex);
                }
            }
            // Checking a slot enters selection mode. Unchecking one under select-all drops
            // select-all and reports SELECT_ALL_MODE; SelectionManager's constant has the same
            // value, 3, as this class's.
            if(checked) {
                enterSelectionMode();
            }else if(mInverseSelection) {
                mInverseSelection = false;
                if (mListener != null)
                    mListener.onSelectionModeChange(SelectionManager.SELECT_ALL_MODE);
            }
    }

    /**
     * Sets every slot in the tag's range to the given state. The batch callback receives the list
     * of indices, for example [4, 5, 6] for index 4 and count 3.
     */
    public void toggleTag(int tagIndex, boolean checked) {
            if(mSlotPos == null || mTags == null) return;
            MediaSet.SortTag sortTag = mTags.get(tagIndex);
            for(int i = sortTag.index; i < (sortTag.index + sortTag.count); i++) {
                mSlotPos.get(i).isChecked = checked;
            }
            if (mListener != null) {
                mListener.onSelectionChange();
                if (mListener instanceof SlotSelectionListener) {
                    ArrayList<Integer> slots = new ArrayList<Integer>();
                    for (int i = sortTag.index; i < (sortTag.index + sortTag.count); i++) {
                        slots.add(i);
                    }
                    ((SlotSelectionListener)mListener).onBatchSlotSelectionChange(checked, slots);
                }
            }
            // Mode follow-up is the same as in toggleSlot.
            if(checked) {
                enterSelectionMode();
            }else if(mInverseSelection) {
                mInverseSelection = false;
                if (mListener != null)
                    mListener.onSelectionModeChange(SelectionManager.SELECT_ALL_MODE);
            }
    }

    public void setCurrentPhotoPath(Path path) {
        mCurrentPath = path;
    }
    public void toggle(Path path, boolean isAdd) {}
    /**
     * Maps the selected paths to their path ids; a null from getSelectedPaths becomes an empty
     * list.
     */
    public ArrayList<String> getSelectedFilePaths() {
        ArrayList<Path> selectedPaths = getSelectedPaths();
        if (selectedPaths == null) return new ArrayList<String>();
        ArrayList<String> selectedFilePaths = new ArrayList<String>(selectedPaths.size());
        
        for (Path path : selectedPaths) {
            selectedFilePaths.add(path.getPathId());
        }
        
        return selectedFilePaths;
    }
}
