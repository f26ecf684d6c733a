/*
 * Base for scrollable thumbnail grids: it tracks view size, scroll offset, thumbnail count and
 * cell size, and subclasses supply the geometry through initThumbnailParameters and
 * updateVisibleThumbnailRange. A change of size or count recomputes everything, while a scroll
 * change recomputes only the visible range. Each real change of that range goes to the renderer.
 * Content length is the height set by the subclass plus an extra bottom amount, and the scroll
 * queries compare it with the scroll offset plus the view height.
 */
package com.renbenix.album.views.layout;

import android.graphics.Rect;

import com.renbenix.album.animations.IntegerAnim;
import com.renbenix.album.views.ThumbnailView;

import java.util.ArrayList;

public  abstract class ThumbnailLayout {
    public final static int INDEX_NONE = -1;
    private static final String TAG = "ThumbnailLayout";
    public static boolean WIDE = false;

    protected ThumbnailLayoutSpec mSpec;
    protected ThumbnailView.Renderer mRenderer;

    protected int mWidth;
    protected int mHeight;

    protected int mScrollPosition;
    protected int mVisibleStart;
    protected int mVisibleEnd;
    private int mContentLength;
    protected int mExtraLengthInBottom;


    protected int mUnitCount;
    protected int mThumbnailCount;
    protected int mThumbnailGap;
    protected int mThumbnailWidth;
    protected int mThumbnailHeight;

    protected IntegerAnim mHorizontalPadding = new IntegerAnim();
    protected IntegerAnim mVerticalPadding = new IntegerAnim();

    /**
     * The non-short-circuit | advances both paddings on every call; with || the horizontal padding
     * would stall whenever the vertical one returned true. The result is the OR of both results.
     */
    public boolean advanceAnimation(long currentTimeMillis) {
        return mVerticalPadding.calculate(currentTimeMillis)
                | mHorizontalPadding.calculate(currentTimeMillis);
    }

    public int getContentLength() {

        return mExtraLengthInBottom + mContentLength;
    }

    /**
     * Never less than the view height, so short content still fills the view.
     */
    public int getGLContentLength() {
        if (getContentLength() < mHeight) {
            return mHeight;
        } else {
            return getContentLength();
        }
    }

    /**
     * Negative when the content is shorter than the view.
     */
    public int getScrollLimit() {
        return getContentLength() - mHeight;
    }


    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public abstract int getThumbnailIndexByPosition(float x, float y);

    public ArrayList<ThumbnailPos> getThumbnailPos() {
        return mThumbnailPositions;
    }

    protected ArrayList<ThumbnailPos> mThumbnailPositions;

    public abstract Rect getThumbnailRect(int index, Rect rect);

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }


    public int getVisibleEnd() {
        return mVisibleEnd;
    }

    public int getVisibleStart() {

        return mVisibleStart;

    }

    protected abstract void initThumbnailParameters();

    public boolean isBegin() {
        if (mScrollPosition == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only on exact equality; a position scrolled past the end gives false here and true in
     * isScrollPositionExpand.
     */
    public boolean isEnd() {
        if (mScrollPosition + mHeight == getContentLength()) {
            return true;
        }
        return false;
    }

    public boolean isLastThumbnailShow(){
        // True once the viewport bottom passes a point one thumbnail height plus the footer height
        // above the end of the grid content, with the extra bottom length left out.
        if(mScrollPosition + mHeight > getContentLength() - mThumbnailHeight - mSpec.footer_height - mExtraLengthInBottom){
            return true;
        }
        return false;
    }

    public boolean isScrollPositionExpand() {
        if (mScrollPosition + mHeight > getContentLength()) {
            return true;
        }
        return false;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public void setExtraLengthInBottom(int extraLengthInBottom) {
        mExtraLengthInBottom = extraLengthInBottom;
    }

    public void setRenderer(ThumbnailView.Renderer renderer) {
        mRenderer = renderer;
    }

    public void setScrollPosition(int position) {
        // Skipping a position that has not changed avoids recomputing the range on repeated scroll
        // events.
        if (mScrollPosition == position) return;
        mScrollPosition = position;
        updateVisibleThumbnailRange();
    }

    public void setThumbnailCount(int count) {
        mThumbnailCount = count;
        initThumbnailParameters();

    }

    public void setThumbnailViewSize(int width, int height) {

        mWidth = width;
        mHeight = height;
        initThumbnailParameters();
    }

    /**
     * An empty or inverted range collapses to 0..0, and the renderer hears only of real changes.
     * The end is exclusive, since subclasses clamp it to the thumbnail count.
     */
    protected void setVisibleRange(int start, int end) {
        if (start == mVisibleStart && end == mVisibleEnd) {
            return;
        }
        if (start < end) {
            mVisibleStart = start;
            mVisibleEnd = end;

        } else {
            mVisibleEnd = mVisibleStart = 0;
        }
        if (mRenderer != null) mRenderer.onVisibleRangeChanged(mVisibleStart, mVisibleEnd);
    }

    protected abstract void updateVisibleThumbnailRange();

    public static class ThumbnailPos {
        public boolean isChecked;
        public Rect rect;

        public ThumbnailPos(boolean isChecked, Rect rect) {
            this.isChecked = isChecked;
            this.rect = rect;
        }
    }

}
