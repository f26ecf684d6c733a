/*
 * Lays thumbnails out in row-major order as a grid with a fixed pitch: each cell is a square image
 * plus a label strip, and a uniform gap separates cells. When the size or count changes, cell size
 * comes from the spec's column count and the column count is derived back from that size. The
 * content height and the visible range follow from these. Hit-testing and cell rectangles reuse
 * the same dimensions plus the animated paddings.
 */
package com.renbenix.album.views.layout;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.renbenix.album.common.PGLog;

public class ThumbnailContractLayout extends ThumbnailLayout {

    private static final String TAG = "ThumbnailContractLayout";


    public ThumbnailContractLayout(ThumbnailLayoutSpec spec) {
        mSpec = spec;
    }

    private void initThumbnailLayoutParameters(int h, int w, int thHeight, int thWidth) {

        // Counts the cells that fit, gaps included; for example, a width of 1080, a cell of 264
        // and a gap of 8 give 1088/272 = 4 columns.
        int colCount = (w + mThumbnailGap) / (thWidth + mThumbnailGap);

        if (colCount == 0) {
            colCount = 1;
        }
        mUnitCount = colCount;
        int totalWidth = Math.min(mUnitCount, mThumbnailCount) * thWidth + (Math.min(mUnitCount, mThumbnailCount) - 1) * mThumbnailGap;

        int imageCount = mThumbnailCount + mUnitCount;
        // This is count divided by columns, rounded up; for example, 9 thumbnails in 4 columns
        // give (13-1)/4 = 3 rows.
        int rowCount = (imageCount - 1) / mUnitCount;
        int contentHeight = rowCount * thHeight + (rowCount - 1) * mThumbnailGap;
        setContentLength(contentHeight);

        PGLog.i(TAG, " initLayoutParameters rows:" + rowCount + " column;" + colCount);

    }

    @Override
    public int getThumbnailIndexByPosition(float x, float y) {
        int px = 0 + Math.round(x);
        int py = Math.round(y) + mScrollPosition;
        px = px - mHorizontalPadding.get();
        py = py - mVerticalPadding.get();

        if (px >= 0 && py >= 0) {
            int col = px / (mThumbnailWidth + mThumbnailGap);
            int row = py / (mThumbnailHeight + mThumbnailGap);

            if (col < mUnitCount && px % (mThumbnailWidth + mThumbnailGap) < mThumbnailWidth && py % (mThumbnailHeight + mThumbnailGap) < mThumbnailHeight) {
                int index = row * mUnitCount + col;
                if (index >= mThumbnailCount) {
                    return INDEX_NONE;
                }
                return index;
            }
        }

        return INDEX_NONE;
    }

    @Override
    public Rect getThumbnailRect(int index, Rect rect) {

        int row = index / mUnitCount;
        int col = index - row * mUnitCount;
        int x = mHorizontalPadding.get() + col * (mThumbnailWidth + mThumbnailGap);
        int y = mVerticalPadding.get() + row * (mThumbnailHeight + mThumbnailGap);

        rect.set(x, y, x + mThumbnailWidth, y + mThumbnailHeight);

        return rect;
    }


    @Override
    protected void initThumbnailParameters() {
        mThumbnailGap = mSpec.thumbnailGap;

        int colCount = 0;
        if (mWidth < mHeight) {
            colCount = mSpec.rowsLand;
        } else {

            colCount = mSpec.rowsPort;
        }

        //init thumbnailWidth.
        mThumbnailWidth = Math.max(1, (mWidth - (colCount - 1) * mThumbnailGap) / colCount);
        mThumbnailHeight = mThumbnailWidth + mSpec.labelHeight;

        if (mRenderer != null) {
            mRenderer.onThumbnailSizeChanged(mThumbnailWidth, mThumbnailHeight);
        }

        initThumbnailLayoutParameters(mHeight, mWidth, mThumbnailHeight, mThumbnailWidth);

        if (mVerticalPadding.isEnabled()) {
            mVerticalPadding.setInterpolator(new DecelerateInterpolator());
            mVerticalPadding.startAnimateTo(mHeight + mThumbnailGap);
        }

        updateVisibleThumbnailRange();
    }

    @Override
    protected void updateVisibleThumbnailRange() {
        int position = mScrollPosition;
        // The start is the first index of the row at the scroll offset, and the end rounds the
        // viewport bottom up to a whole row. For example, a pitch of 272, a scroll of 300 and a
        // height of 1000 give rows 1 to 5, which is indices 4 to 20 with 4 columns.
        int visibleStart = Math.max(0, position / (mThumbnailHeight + mThumbnailGap) * mUnitCount);
        int visibleEnd = Math.min(mThumbnailCount, (position + mHeight + mThumbnailHeight + mThumbnailGap - 1) / (mThumbnailHeight + mThumbnailGap) * mUnitCount);
        setVisibleRange(visibleStart, visibleEnd);

    }
}
