package com.renbenix.camera360.gallery.ui.layout;

import android.graphics.Rect;

import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.ui.SlotView;

import java.util.ArrayList;

/**
 * Places the slots of a SlotView in content coordinates: a grid of square slots (albums add a
 * label strip under each), and for photo albums a header row before each section, every section
 * starting a new row. It also sets each section's item count, and keeps one SlotPos (rect and
 * checked flag) per item.
 */
public class BaseSlotLayout {
    public static final int INDEX_NONE = -1;

    /**
     * One item's place in the grid and whether it is checked.
     */
    public static class SlotPos {
        public boolean isChecked;
        public Rect rect;

        public SlotPos(boolean isChecked, Rect rect) {
            this.isChecked = isChecked;
            this.rect = rect;
        }
    }

    private final SlotView.Spec mSpec;
    private final boolean mWithTags;
    private int mWidth;
    private int mHeight;
    private int mSlotCount;
    private int mColumns = 1;
    private int mSlotWidth;
    private int mSlotHeight;
    private int mContentLength;
    private ArrayList<MediaSet.SortTag> mTags = new ArrayList<MediaSet.SortTag>();
    private final ArrayList<Rect> mTagRects = new ArrayList<Rect>();
    private ArrayList<SlotPos> mSlotPos = new ArrayList<SlotPos>();

    /**
     * withTags: a photo album (headers, square slots); otherwise an album list (label under each
     * slot, spec.tagHeight high).
     */
    public BaseSlotLayout(SlotView.Spec spec, boolean withTags) {
        mSpec = spec;
        mWithTags = withTags;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        relayout();
    }

    public void setSlotCount(int count, ArrayList<MediaSet.SortTag> tags) {
        mSlotCount = count;
        mTags = tags != null ? tags : new ArrayList<MediaSet.SortTag>();
        relayout();
    }

    private void relayout() {
        int gap = mSpec.slotGap;
        mColumns = Math.max(1, mWidth > mHeight ? mSpec.columsLand : mSpec.columsPort);
        mSlotWidth = Math.max(1, (mWidth - (mColumns - 1) * gap) / mColumns);
        mSlotHeight = mWithTags ? mSlotWidth : mSlotWidth + mSpec.tagHeight;

        ArrayList<SlotPos> slots = new ArrayList<SlotPos>(mSlotCount);
        mTagRects.clear();
        int y = 0;
        int next = 0;
        for (int t = 0; t <= mTags.size(); t++) {
            int end = t + 1 < mTags.size() ? mTags.get(t + 1).index : mSlotCount;
            if (t < mTags.size()) {
                MediaSet.SortTag tag = mTags.get(t);
                end = Math.min(Math.max(end, tag.index), mSlotCount);
                tag.count = end - tag.index;
                mTagRects.add(new Rect(0, y, mWidth, y + mSpec.tagHeight));
                y += mSpec.tagHeight;
                next = tag.index;
            } else if (!mTags.isEmpty()) {
                break;
            }
            int col = 0;
            for (; next < end; next++) {
                int x = col * (mSlotWidth + gap);
                slots.add(new SlotPos(false, new Rect(x, y, x + mSlotWidth, y + mSlotHeight)));
                if (++col == mColumns) {
                    col = 0;
                    y += mSlotHeight + gap;
                }
            }
            if (col != 0) y += mSlotHeight + gap;
        }
        mContentLength = Math.max(0, y - gap) + mSpec.rooter_bar_height;
        mSlotPos = slots;
    }

    public ArrayList<SlotPos> getSlotPos() {
        return mSlotPos;
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mTags;
    }

    public int getSlotCount() {
        return mSlotPos.size();
    }

    public int getSlotWidth() {
        return mSlotWidth;
    }

    public int getSlotHeight() {
        return mSlotHeight;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public int getScrollLimit() {
        return Math.max(0, mContentLength - mHeight);
    }

    public Rect getSlotRect(int index) {
        return new Rect(mSlotPos.get(index).rect);
    }

    public Rect getTagRect(int tagIndex) {
        return mTagRects.get(tagIndex);
    }

    public int getTagCount() {
        return mTagRects.size();
    }

    public int getSlotIndexByPosition(int x, int y) {
        for (int i = 0; i < mSlotPos.size(); i++) {
            if (mSlotPos.get(i).rect.contains(x, y)) return i;
        }
        return INDEX_NONE;
    }

    public int getTagIndexByPosition(int x, int y) {
        for (int i = 0; i < mTagRects.size(); i++) {
            if (mTagRects.get(i).contains(x, y)) return i;
        }
        return INDEX_NONE;
    }

    /**
     * The first slot whose bottom is below the top edge.
     */
    public int getVisibleStart(int scrollY) {
        for (int i = 0; i < mSlotPos.size(); i++) {
            if (mSlotPos.get(i).rect.bottom > scrollY) return i;
        }
        return mSlotPos.size();
    }

    /**
     * One past the last slot whose top is above the bottom edge.
     */
    public int getVisibleEnd(int scrollY) {
        int end = 0;
        for (int i = 0; i < mSlotPos.size(); i++) {
            if (mSlotPos.get(i).rect.top < scrollY + mHeight) end = i + 1;
        }
        return end;
    }
}
