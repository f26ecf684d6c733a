package com.renbenix.album.selectors;

import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.MediaSet.SortTag;
import com.renbenix.album.views.layout.ThumbnailLayout.ThumbnailPos;

import java.util.ArrayList;
import java.util.List;

/**
 * A selector to define the select operation.
 *
 */
public class PhotoSelector implements ISelector {

    private SelectionListener mListener;
    private MediaSet mSourceMediaSet;

    // tag used for have tag view
    private ArrayList<SortTag> mTags;
    // sort poses
    private ArrayList<ThumbnailPos> mSlotPos;

    // if current view is in selection mode
    private boolean mInSelectionMode;

    // current path used for apapter
    private MediaPath mCurrentPath;

    // mInverseSelection is used to handle selectall/deselectall.
    private boolean mInverseSelection = false;

    // Indicate auto leave selection mode when there is no selected items.
    private boolean mAutoLeave = false;

    // true for album view and false for photoview
    private boolean mIsAlbum = true;

    public PhotoSelector(boolean isAlbum) {
        this.mIsAlbum = isAlbum;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.mListener = listener;
    }

    /**
     * @param tagIndex The sort tag which is checked
     * @param isChecked Indicate the new status of this tag
     */
    public void toggleTag(int tagIndex, boolean isChecked) {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        SortTag tag = mTags.get(tagIndex);
        for (int i = tag.index; i < tag.index + tag.count; i++) {
            mSlotPos.get(i).isChecked = isChecked;
        }
        if (mListener != null) {
            mListener.onSelectionChange();
        }
        if (isChecked) {
            enterSelectionMode();
        } else if (getSelectedCount() == 0 && mAutoLeave) {
            leaveSelectionMode();
        }
    }

    /**
     * @param position The pos of the tag
     * @return the tag by giving the position
     */
    private SortTag findTag(int position) {
        SortTag tag = null;
        if (mSlotPos == null || mTags == null) {
            return tag;
        }
        for (int i = 0; i < mTags.size(); i++) {
            if (position < mTags.get(i).index) {
                tag = mTags.get(i - 1);
            } else if (i == mTags.size() - 1) {
                tag = mTags.get(i);
            }
            if (tag != null) {
                break;
            }
        }
        return tag;
    }

    /**
     * after check a slot, we need to check if we need to modify the checked
     * state of tag
     * @param position The pos of new checked slot
     */
    private void modifyTagCheckedState(int position) {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        SortTag tag = findTag(position);
        for (int i = tag.index + tag.count - 1; i >= tag.index; i--) {
            if (!mSlotPos.get(i).isChecked) {
                tag.checked = false;
                return;
            }
        }
        tag.checked = true;
    }

    /**
     * Reset the checked state of all slots and tags.
     */
    private void resetAllSCheckedState() {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        for (ThumbnailPos pos : mSlotPos) {
            pos.isChecked = false;
        }
        for (SortTag tag : mTags) {
            tag.checked = false;
        }
    }

    /**
     * Toggle the position slot status by given pos.
     * @param position The slot pos which need to change the state
     */
    public void toggleThumbnail(int position) {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        boolean isCheck;

        isCheck = (mSlotPos.get(position).isChecked) ? false : true;
        mSlotPos.get(position).isChecked = isCheck;

        boolean needUpdate = true;

        modifyTagCheckedState(position);

        if (isCheck) {
            enterSelectionMode();
        } else if (getSelectedCount() == 0 && mAutoLeave) {
            leaveSelectionMode();
            needUpdate = false;
        }

        if (needUpdate && mListener != null) {
            mListener.onSelectionChange();
        }
    }

    public void setTagsAndSlotPos(ArrayList<SortTag> tags,
            ArrayList<ThumbnailPos> slotPos) {
        this.mTags = tags;
        this.mSlotPos = slotPos;
    }

    @Override
    public void setSourceMediaSet(MediaSet mediaSet) {
        this.mSourceMediaSet = mediaSet;
    }

    @Override
    public void enterSelectionMode() {
        if (!mInSelectionMode) {
            mInSelectionMode = true;
            if (mListener != null) {
                mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
            }
        }
    }

    @Override
    public void leaveSelectionMode() {
        if (mInSelectionMode) {
            mInSelectionMode = false;
            mInverseSelection = false;
            resetAllSCheckedState();
            if (mListener != null) {
                mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
            }
        }
    }

    @Override
    public void selectAll() {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        mInverseSelection = true;
        for (ThumbnailPos pos : mSlotPos) {
            pos.isChecked = true;
        }

        for (SortTag tag : mTags) {
            tag.checked = true;
        }
        enterSelectionMode();
        if (mListener != null) {
            mListener.onSelectionModeChange(SELECT_ALL_MODE);
        }
    }

    @Override
    public void deSelectAll() {
        mInverseSelection = false;
        if (mSlotPos == null || mTags == null) {
            return;
        }
        for (ThumbnailPos pos : mSlotPos) {
            pos.isChecked = false;
        }

        for (SortTag tag : mTags) {
            tag.checked = false;
        }
        if (mListener != null) {
            mListener.onSelectionModeChange(SELECT_ALL_MODE);
        }
    }

    public void clear() {
        if (mSlotPos == null || mTags == null) {
            return;
        }
        for (ThumbnailPos pos : mSlotPos) {
            pos.isChecked = false;
        }

        for (SortTag tag : mTags) {
            tag.checked = false;
        }
    }

    @Override
    public boolean inSelectAllMode() {
        return mInverseSelection;
    }

    @Override
    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    /**
     * For the photoview, on to get the selected status
     * @param mediaPath The current path
     * @param pos The current pos in the adapter
     * @return If the item is selected, return true, else will return false from
     *         photoselector
     */
    public boolean isItemSelected(MediaPath mediaPath, int pos) {
        boolean result = false;
        if (mSlotPos == null || !mInSelectionMode) {
            return result;
        }
        if (pos < mSlotPos.size()) {
            result = mSlotPos.get(pos).isChecked;
        }
        return result;
    }

    @Override
    public int getSelectedCount() {
        if (mSlotPos == null || mTags == null) {
            return 0;
        }
        int count = 0;
        if (mIsAlbum) {
            for (ThumbnailPos pos : mSlotPos) {
                if (pos.isChecked) {
                    count++;
                }
            }
        } else {
            count = mCurrentPath != null ? 1 : 0;
        }
        return count;
    }

    public ArrayList<MediaItem> getSelectedMediaItems() {
        if (!mIsAlbum || mSlotPos == null || mTags == null) {
            return null;
        }
        List<MediaPath> paths = mSourceMediaSet.getMediaItem(mSlotPos,
                getSelectedCount());
        MediaPath[] simps = paths.toArray(new MediaPath[paths.size()]);
        return mSourceMediaSet.getMediaItemByIds(simps);
    }

    /**
     * @return get the selected path
     */
    public ArrayList<MediaPath> getSelectedPaths() {
        if (!mIsAlbum) {
            ArrayList<MediaPath> simps = new ArrayList<MediaPath>();
            simps.add(mCurrentPath);
            return simps;
        } else if (mSlotPos == null || mTags == null) {
            return null;
        }
        return mSourceMediaSet.getMediaItem(mSlotPos, getSelectedCount());
    }

    public void setAutoLeaveSelectionMode(boolean autoLeave) {
        mAutoLeave = autoLeave;
    }

    public void setCurrentPhotoPath(MediaPath path) {
        this.mCurrentPath = path;
    }

    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

}
