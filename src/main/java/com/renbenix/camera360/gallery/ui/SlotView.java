/*
 * Rebuilds the BaseSlotLayout on onLayout and setSlotCount, then clamps the scroll and recomputes
 * the visible slot range, passing slot size and range to the renderer. Touches go through a
 * GestureDetector: a show-press marks the down slot, a tap goes to a header before a slot, a
 * scroll moves the view directly, and a fling drives an OverScroller that render advances on each
 * frame. render draws the headers and slots in view, applies the current SlotAnimation to each
 * slot, and asks for another frame while scrolling, animating, or when the renderer asks for one.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.renbenix.album.animations.CanvasAnim;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;

/**
 * The scrolling grid of the gallery pages. Type 0 shows photos under section headers (tags),
 * type 1 shows albums. It lays the slots out (BaseSlotLayout), turns touches into slot and tag
 * events for its Listener, scrolls, and asks its SlotRenderer to draw each visible slot.
 */
public class SlotView extends GLBaseView {
    /**
     * TYPE_ALBUM builds a layout with section headers; any other type builds one without them.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_ALBUM_SET = 1;
    /**
     * Length of the scatter and rise animations in milliseconds.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * Grid sizes in pixels, read from resources by UIConfig.
     */
    public static class Spec {
        /**
         * The layout turns a column count below one into a single column.
         */
        public int columsLand = -1;
        public int columsPort = -1;
        public int slotGap = -1;
        /**
         * Height of a section header in the photo grid, and of the label strip added under each
         * slot in the album grid.
         */
        public int tagHeight = 0;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int header_bar_height;
        /**
         * Added to the content length, giving extra scroll room after the last row.
         */
        public int rooter_bar_height;
    }

    public interface SlotRenderer {
        public void prepareDrawing();

        public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd);

        public void onSlotSizeChanged(int width, int height);

        /**
         * The view always passes 0 for pass; a nonzero return makes it schedule another frame.
         */
        public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height);

        public void renderSortTag(GLESCanvas canvas, int tagIndex, int width, int height);
    }

    public interface Listener {
        public void onDown(int index);

        public void onUp(boolean followedByLongPress);

        public void onSingleTapUp(int index);

        public void onSingleTagTapUp(int tagIndex);

        public void onLongTap(int index);
    }

    public static class SimpleListener implements Listener {
        public void onDown(int index) {
        }

        public void onUp(boolean followedByLongPress) {
        }

        public void onSingleTapUp(int index) {
        }

        public void onSingleTagTapUp(int tagIndex) {
        }

        public void onLongTap(int index) {
        }
    }

    private final BaseSlotLayout mLayout;
    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private SlotRenderer mRenderer;
    private Listener mListener;
    private SlotAnimation mAnimation;
    /**
     * Set when a touch lands while a fling is running; that touch only stops the fling, and its
     * tap or long press is not reported.
     */
    private boolean mDownInScrolling;
    private int mVisibleStart;
    private int mVisibleEnd;
    /**
     * The slot reported to onDown, or INDEX_NONE; cancelDown sends onUp only while it is set, so
     * each onDown gets exactly one onUp.
     */
    private int mStartIndex = BaseSlotLayout.INDEX_NONE;

    public SlotView(AlbumActivity activity, Spec spec, int type) {
        // Headers are used only for TYPE_ALBUM.
        mLayout = new BaseSlotLayout(spec, type == TYPE_ALBUM);
        mGestureDetector = new GestureDetector(activity.getAndroidContext(), new MyGestureListener());
        mScroller = new OverScroller(activity.getAndroidContext());
    }

    public void setSlotRenderer(SlotRenderer renderer) {
        mRenderer = renderer;
        if (renderer != null) {
            // Size and range are otherwise sent only when they change, so a renderer set later
            // gets the current values here.
            renderer.onSlotSizeChanged(mLayout.getSlotWidth(), mLayout.getSlotHeight());
            renderer.onVisibleSlotRangeChanged(mVisibleStart, mVisibleEnd);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * New data: the item count and, for photo albums, the section headers.
     */
    public void setSlotCount(int count, ArrayList<MediaSet.SortTag> tags) {
        mLayout.setSlotCount(count, tags);
        // The new count can shrink the content, so the scroll is clamped again; for example a
        // scroll of 2000 with a new limit of 800 becomes 800.
        setScrollPosition(getScrollY());
        onLayoutChanged();
    }

    public int getSlotCount() {
        return mLayout.getSlotCount();
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        return mLayout.getSortTags();
    }

    public ArrayList<BaseSlotLayout.SlotPos> getSlotPos() {
        return mLayout.getSlotPos();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mLayout.setSize(r - l, b - t);
        setScrollPosition(getScrollY());
        onLayoutChanged();
    }

    private void onLayoutChanged() {
        if (mRenderer != null) {
            mRenderer.onSlotSizeChanged(mLayout.getSlotWidth(), mLayout.getSlotHeight());
        }
        updateVisibleRange();
        invalidate();
    }

    private void updateVisibleRange() {
        int start = mLayout.getVisibleStart(getScrollY());
        // Keeps the range from being inverted: a start of 6 with an end of 3 becomes the empty
        // range 6..6.
        int end = Math.max(start, mLayout.getVisibleEnd(getScrollY()));
        if (start == mVisibleStart && end == mVisibleEnd) return;
        mVisibleStart = start;
        mVisibleEnd = end;
        if (mRenderer != null) mRenderer.onVisibleSlotRangeChanged(start, end);
    }

    public void setScrollPosition(int position) {
        // Clamped to 0..scroll limit; the limit is 0 when all content fits, which pins the view at
        // the top.
        position = Utils.clamp(position, 0, mLayout.getScrollLimit());
        setScrollY(position);
        updateVisibleRange();
        invalidate();
    }

    @Override
    public int getScrollX() {
        return super.getScrollX();
    }

    @Override
    public int getScrollY() {
        return super.getScrollY();
    }

    public Rect getSlotRect(int index) {
        return mLayout.getSlotRect(index);
    }

    public int getVisibleSlotStart() {
        return mVisibleStart;
    }

    public int getVisibleSlotEnd() {
        return mVisibleEnd;
    }

    /**
     * Scrolls as little as needed to show the slot.
     */
    public void makeSlotVisible(int index) {
        // Indexes outside the current slots are ignored.
        if (index < 0 || index >= mLayout.getSlotCount()) return;
        Rect rect = mLayout.getSlotRect(index);
        int top = getScrollY();
        int bottom = top + getHeight();
        int position = top;
        // Example: with the view covering 0..1000 and the slot at 1100..1300, the position becomes
        // 300, so the slot's bottom meets the view's bottom edge.
        if (rect.top < top) {
            position = rect.top;
        } else if (rect.bottom > bottom) {
            position = rect.bottom - getHeight();
        }
        setScrollPosition(position);
    }

    /**
     * The slots fly in from the given point (an album opened from its tile).
     */
    public void startScatteringAnimation(RelativePosition position) {
        mAnimation = new ScatteringAnimation(position);
        mAnimation.start();
        invalidate();
    }

    /**
     * The slots rise back into place (a page on top was closed).
     */
    public void startRisingAnimation() {
        mAnimation = new RisingAnimation();
        mAnimation.start();
        invalidate();
    }

    private int indexAt(MotionEvent e) {
        // Only y is shifted by the scroll, turning a view coordinate into a content coordinate;
        // the grid never scrolls sideways.
        return mLayout.getSlotIndexByPosition((int) e.getX(), (int) e.getY() + getScrollY());
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Read before forceFinished, which would make the scroller look finished.
            mDownInScrolling = !mScroller.isFinished();
            mScroller.forceFinished(true);
        }
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any lift or cancel ends a pending down with onUp(false).
                cancelDown(false);
                break;
        }
        return true;
    }

    private void cancelDown(boolean byLongPress) {
        if (mStartIndex == BaseSlotLayout.INDEX_NONE) return;
        mStartIndex = BaseSlotLayout.INDEX_NONE;
        if (mListener != null) mListener.onUp(byLongPress);
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);
        if (mRenderer == null) return;
        boolean more = false;
        // Advances a running fling by one step per frame.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            setScrollPosition(mScroller.getCurrY());
            more = true;
        }
        long now = SystemClock.uptimeMillis();
        if (mAnimation != null) {
            more |= mAnimation.calculate(now);
        }
        mRenderer.prepareDrawing();
        canvas.translate(-getScrollX(), -getScrollY());
        for (int i = 0, n = mLayout.getTagCount(); i < n; i++) {
            Rect rect = mLayout.getTagRect(i);
            // Headers wholly above or below the view are skipped.
            if (rect.bottom < getScrollY() || rect.top > getScrollY() + getHeight()) continue;
            canvas.translate(rect.left, rect.top);
            mRenderer.renderSortTag(canvas, i, rect.width(), rect.height());
            canvas.translate(-rect.left, -rect.top);
        }
        // Slots are drawn from last to first, so lower indexes end up on top where animated slots
        // overlap.
        for (int i = mVisibleEnd - 1; i >= mVisibleStart; i--) {
            Rect rect = mLayout.getSlotRect(i);
            // The save lets the animation's move and fade affect only this slot.
            canvas.save(GLESCanvas.SAVE_FLAG_ALPHA | GLESCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(rect.left, rect.top);
            if (mAnimation != null && mAnimation.isActive()) {
                mAnimation.applySlot(canvas, rect);
            }
            int requestFlags = mRenderer.renderSlot(canvas, i, 0, rect.width(), rect.height());
            canvas.restore();
            more |= requestFlags != 0;
        }
        canvas.translate(getScrollX(), getScrollY());
        // A finished animation is dropped only after its last frame has been drawn.
        if (mAnimation != null && !mAnimation.isActive()) mAnimation = null;
        if (more) invalidate();
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // The lookup and the listener call run between lockRendering and unlockRendering; the
            // finally releases the lock even if the listener throws.
            lockRendering();
            try {
                // Only the first show-press of a gesture marks a slot.
                if (mStartIndex != BaseSlotLayout.INDEX_NONE) return;
                int index = indexAt(e);
                if (index != BaseSlotLayout.INDEX_NONE) {
                    mStartIndex = index;
                    if (mListener != null) mListener.onDown(index);
                }
            } finally {
                unlockRendering();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cancelDown(false);
            // A tap that only stopped a fling, or with no listener, is swallowed.
            if (mDownInScrolling || mListener == null) return true;
            int y = (int) e.getY() + getScrollY();
            int tag = mLayout.getTagIndexByPosition((int) e.getX(), y);
            // Headers are hit-tested before slots.
            if (tag != BaseSlotLayout.INDEX_NONE) {
                mListener.onSingleTagTapUp(tag);
                return true;
            }
            int index = indexAt(e);
            if (index != BaseSlotLayout.INDEX_NONE) mListener.onSingleTapUp(index);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ends the pending down with onUp(true), telling the listener a long press follows.
            cancelDown(true);
            if (mDownInScrolling || mListener == null) return;
            lockRendering();
            try {
                int index = indexAt(e);
                if (index != BaseSlotLayout.INDEX_NONE) mListener.onLongTap(index);
            } finally {
                unlockRendering();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            cancelDown(false);
            // distanceY is positive when the finger moves up, which scrolls further down the
            // content.
            setScrollPosition(getScrollY() + Math.round(distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            cancelDown(false);
            int limit = mLayout.getScrollLimit();
            // With nothing to scroll, the fling is refused.
            if (limit == 0) return false;
            // Velocity is negated because the scroll offset moves against the finger; the fling is
            // bounded to 0..limit.
            mScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, limit);
            invalidate();
            return true;
        }
    }

    /**
     * A CanvasAnim that moves each slot as it draws.
     */
    private abstract static class SlotAnimation extends CanvasAnim {
        protected float mProgress;

        SlotAnimation() {
            setDuration(ANIMATION_DURATION);
            // Factor 4 gives a strong ease-out: most of the movement happens early.
            setInterpolator(new DecelerateInterpolator(4));
        }

        @Override
        public int getCanvasSaveFlags() {
            return GLESCanvas.SAVE_FLAG_MATRIX;
        }

        /**
         * Left empty because the movement is applied per slot in applySlot.
         */
        @Override
        public void apply(GLESCanvas canvas) {
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = progress;
        }

        abstract void applySlot(GLESCanvas canvas, Rect slot);
    }

    private class ScatteringAnimation extends SlotAnimation {
        private final RelativePosition mCenter;

        ScatteringAnimation(RelativePosition center) {
            mCenter = center;
        }

        @Override
        void applySlot(GLESCanvas canvas, Rect slot) {
            // The offset shrinks with (1 - progress), so at 0 each slot is centred on mCenter and
            // at 1 it is in place; adding the scroll turns mCenter's y into a content coordinate.
            float dx = (mCenter.getX() - slot.centerX()) * (1 - mProgress);
            float dy = (mCenter.getY() + getScrollY() - slot.centerY()) * (1 - mProgress);
            canvas.translate(dx, dy);
            canvas.multiplyAlpha(mProgress);
        }
    }

    private class RisingAnimation extends SlotAnimation {
        @Override
        void applySlot(GLESCanvas canvas, Rect slot) {
            // Slots start a quarter of the view height lower; with a height of 1200 at progress
            // 0.5 they are 150 pixels below their place.
            canvas.translate(0, getHeight() * (1 - mProgress) / 4);
            canvas.multiplyAlpha(mProgress);
        }
    }
}
