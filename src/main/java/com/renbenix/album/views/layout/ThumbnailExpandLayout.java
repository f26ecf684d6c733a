/*
 * initThumbnailParameters does all placement. From the view size, spec and tags it fixes the
 * columns and thumbnail size, resizes the position list to the count, lays out each section as a
 * label rect followed by its thumbnails row by row, and sets the content length.
 * updateVisibleThumbnailRange then compares every rect with a window of view height starting at
 * the scroll position. setSortTags only stores the list; the tag rects change at the next layout.
 */
package com.renbenix.album.views.layout;

import android.graphics.Rect;

import com.renbenix.album.data.MediaSet;

import java.util.ArrayList;

/**
 * The timeline grid: square thumbnails in rows, with a label row (spec.labelHeight high) before
 * each section, every section starting a new row. It sets each section's item count and keeps
 * one ThumbnailPos (rect and checked flag) per item; the list object stays the same across
 * layouts, so the checked flags live on.
 */
public class ThumbnailExpandLayout extends ThumbnailLayout {

    private ArrayList<MediaSet.SortTag> mTags = new ArrayList<MediaSet.SortTag>();
    /**
     * One rect per tag in content coordinates, rebuilt by each layout, so getTagCount lags behind
     * setSortTags until then.
     */
    private final ArrayList<Rect> mTagRects = new ArrayList<Rect>();
    private int mVisibleTagStart;
    private int mVisibleTagEnd;

    public ThumbnailExpandLayout(ThumbnailLayoutSpec spec) {
        mSpec = spec;
        mThumbnailPositions = new ArrayList<ThumbnailPos>();
    }

    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        mTags = tags != null ? tags : new ArrayList<MediaSet.SortTag>();
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mTags;
    }

    public int getTagCount() {
        return mTagRects.size();
    }

    public Rect getTagRect(int index) {
        return mTagRects.get(index);
    }

    public int getVisibleTagStart() {
        return mVisibleTagStart;
    }

    public int getVisibleTagEnd() {
        return mVisibleTagEnd;
    }

    @Override
    protected void initThumbnailParameters() {
        mThumbnailGap = Math.max(0, mSpec.thumbnailGap);
        int columns = mWidth < mHeight ? mSpec.rowsLand : mSpec.rowsPort;
        mUnitCount = Math.max(1, columns);
        // For example, width 1080, 4 columns and gap 4 give (1080 - 3*4) / 4 = 267; thumbnails are
        // square.
        mThumbnailWidth = Math.max(1, (mWidth - (mUnitCount - 1) * mThumbnailGap) / mUnitCount);
        mThumbnailHeight = mThumbnailWidth;
        if (mRenderer != null) {
            mRenderer.onThumbnailSizeChanged(mThumbnailWidth, mThumbnailHeight);
        }

        int tagHeight = mSpec.labelHeight;
        int count = mThumbnailCount;
        // Trimming from the end and growing with unchecked entries keeps the existing entries, and
        // so their checked flags.
        while (mThumbnailPositions.size() > count) {
            mThumbnailPositions.remove(mThumbnailPositions.size() - 1);
        }
        while (mThumbnailPositions.size() < count) {
            mThumbnailPositions.add(new ThumbnailPos(false, new Rect()));
        }
        mTagRects.clear();
        int y = 0;
        int next = 0;
        // One pass runs past the last tag. With no tags it lays every item out as a single section
        // without a label; with tags it stops there.
        for (int t = 0; t <= mTags.size(); t++) {
            int end = t + 1 < mTags.size() ? mTags.get(t + 1).index : count;
            if (t < mTags.size()) {
                MediaSet.SortTag tag = mTags.get(t);
                // Clamping keeps each section inside [tag.index, count]. For example, tags at 0
                // and 5 with count 3 give counts 3 and 0, and the second label still gets its row.
                end = Math.min(Math.max(end, tag.index), count);
                tag.count = Math.max(0, end - tag.index);
                mTagRects.add(new Rect(0, y, mWidth, y + tagHeight));
                y += tagHeight;
                next = Math.min(tag.index, count);
            } else if (!mTags.isEmpty()) {
                break;
            }
            int col = 0;
            for (; next < end; next++) {
                int x = col * (mThumbnailWidth + mThumbnailGap);
                mThumbnailPositions.get(next).rect.set(x, y, x + mThumbnailWidth, y + mThumbnailHeight);
                if (++col == mUnitCount) {
                    col = 0;
                    y += mThumbnailHeight + mThumbnailGap;
                }
            }
            // A part-filled last row still advances y, so the next label starts on a fresh line.
            if (col != 0) {
                y += mThumbnailHeight + mThumbnailGap;
            }
        }
        // Footer height is added below the last row; a negative value counts as 0.
        setContentLength(y + Math.max(0, mSpec.footer_height));
        updateVisibleThumbnailRange();
    }

    @Override
    protected void updateVisibleThumbnailRange() {
        int top = mScrollPosition;
        int bottom = mScrollPosition + mHeight;
        // If no rect meets the window, start stays at the list size and end at 0, so a loop
        // between them runs no times.
        int start = mThumbnailPositions.size();
        int end = 0;
        for (int i = 0; i < mThumbnailPositions.size(); i++) {
            Rect r = mThumbnailPositions.get(i).rect;
            // Half-open overlap: with the window 0 to 1920, a rect from 1900 to 2167 counts and
            // one starting at 1920 does not.
            if (r.bottom > top && r.top < bottom) {
                start = Math.min(start, i);
                end = i + 1;
            }
        }
        setVisibleRange(start, end);

        int tagStart = mTagRects.size();
        int tagEnd = 0;
        for (int i = 0; i < mTagRects.size(); i++) {
            Rect r = mTagRects.get(i);
            if (r.bottom > top && r.top < bottom) {
                tagStart = Math.min(tagStart, i);
                tagEnd = i + 1;
            }
        }
        // An empty tag range is stored as 0 to 0.
        if (tagStart >= tagEnd) {
            tagStart = tagEnd = 0;
        }
        // The renderer hears only about changes.
        if (tagStart != mVisibleTagStart || tagEnd != mVisibleTagEnd) {
            mVisibleTagStart = tagStart;
            mVisibleTagEnd = tagEnd;
            if (mRenderer != null) mRenderer.onVisibleTagRangeChanged(tagStart, tagEnd);
        }
    }

    /**
     * x, y in view coordinates (the scroll position is added).
     */
    @Override
    public int getThumbnailIndexByPosition(float x, float y) {
        int px = Math.round(x);
        // The first rect that contains the point wins; every call scans the whole list.
        int py = Math.round(y) + mScrollPosition;
        for (int i = 0; i < mThumbnailPositions.size(); i++) {
            if (mThumbnailPositions.get(i).rect.contains(px, py)) return i;
        }
        return INDEX_NONE;
    }

    public int getTagIndexByPosition(float x, float y) {
        int px = Math.round(x);
        int py = Math.round(y) + mScrollPosition;
        for (int i = 0; i < mTagRects.size(); i++) {
            if (mTagRects.get(i).contains(px, py)) return i;
        }
        return INDEX_NONE;
    }

    @Override
    public Rect getThumbnailRect(int index, Rect rect) {
        // Copies into the caller's rect, so the stored one can't be changed through it.
        rect.set(mThumbnailPositions.get(index).rect);
        return rect;
    }
}
