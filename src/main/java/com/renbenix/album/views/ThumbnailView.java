/*
 * Wraps a ThumbnailLayout in a vertically scrolling GL view. Each render call steps the scroller,
 * pushes the new position into the layout, and draws the layout's visible section rows and
 * thumbnails through the Renderer. It invalidates again while the scroller, parent, layout or
 * renderer reports more to animate. Size and count changes go to the layout, and
 * setThumbnailRenderer hands the renderer to the layout as well.
 */
package com.renbenix.album.views;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renbenix.album.data.MediaSet;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.layout.ThumbnailExpandLayout;
import com.renbenix.album.views.layout.ThumbnailLayout;

import java.util.ArrayList;

/**
 * The scrolling timeline grid of the cloud album, under the upload status bar (its head view).
 * Its layout places the thumbnails and section rows; it turns touches into thumbnail and section
 * events for its Listener, and asks its Renderer to draw each visible section and thumbnail.
 */
public class ThumbnailView extends GLAbsScrollWithHeadView {

    /**
     * Nonzero results from renderThumbnail and renderSortTag ask for another frame, because render
     * ORs them into its redraw flag.
     */
    public interface Renderer {
        public void prepareDrawing();

        public void onVisibleRangeChanged(int visibleStart, int visibleEnd);

        public void onVisibleTagRangeChanged(int startTag, int endTag);

        public void onThumbnailSizeChanged(int width, int height);

        /**
         * The canvas is already translated to the thumbnail's top-left, so the renderer draws in a
         * width by height box; this view always passes 0 for pass.
         */
        public int renderThumbnail(GLESCanvas canvas, int index, int pass, int width, int height);

        public int renderSortTag(GLESCanvas canvas, int index, int width, int height);
    }

    public interface Listener {
        public void onDown(int index);

        public void onUp(boolean followedByLongPress);

        public void onSingleTapUp(int index);

        public void onSingleTagTapUp(int tagIndex);

        public void onLongTap(int index);
    }

    /**
     * Empty bodies, so a caller overrides only the events it needs.
     */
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

    private final ThumbnailLayout mLayout;
    /**
     * Reused by render for every thumbnail rect, so no Rect is made per thumbnail per frame.
     */
    private final Rect mTempRect = new Rect();
    private Renderer mRenderer;
    private Listener mListener;

    public ThumbnailView(PGBaseFragment fragment, ThumbnailLayout layout) {
        super(fragment.getActivity());
        mLayout = layout;
    }

    public void setThumbnailRenderer(Renderer renderer) {
        mRenderer = renderer;
        mLayout.setRenderer(renderer);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setBackgroundColorInt(int color) {
        setBackgroundColor(Utils.intColorToFloatARGBArray(color));
    }

    public void setSortTags(ArrayList<MediaSet.SortTag> tags) {
        if (mLayout instanceof ThumbnailExpandLayout) {
            ((ThumbnailExpandLayout) mLayout).setSortTags(tags);
        }
    }

    public ArrayList<MediaSet.SortTag> getSortTags() {
        if (mLayout instanceof ThumbnailExpandLayout) {
            return ((ThumbnailExpandLayout) mLayout).getSortTags();
        }
        // For other layouts a fresh empty list comes back on each call, so adding to it changes
        // nothing.
        return new ArrayList<MediaSet.SortTag>();
    }

    public void setThumbnailCount(int count) {
        mLayout.setThumbnailCount(count);
        // Hands the current scroll position to the layout again, since the count just changed,
        // then redraws.
        setScrollPosition(getScrollY());
        invalidate();
    }

    public ArrayList<ThumbnailLayout.ThumbnailPos> getThumbnailPos() {
        return mLayout.getThumbnailPos();
    }

    public void setExtraLengthInBottom(int length) {
        mLayout.setExtraLengthInBottom(length);
        invalidate();
    }

    /**
     * position: the content's scroll position (negative while the head view shows).
     */
    private void setScrollPosition(int position) {
        // The view keeps the raw value but the layout gets it clamped at 0. At -40 the content is
        // drawn 40 pixels lower while the layout works out visibility as if at the top.
        setScrollY(position);
        mLayout.setScrollPosition(Math.max(0, position));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout sizes its grid from these, e.g. 1080 by 1920. The scroller's position is then
        // reapplied so that view and layout agree after the change.
        mLayout.setThumbnailViewSize(right - left, bottom - top);
        setScrollPosition(scrollerGetPosition());
    }

    @Override
    public boolean isEnd() {
        return getScrollY() >= mLayout.getScrollLimit();
    }

    @Override
    protected int getScrollLimit(boolean horizontal) {
        return mLayout.getScrollLimit();
    }

    @Override
    protected boolean isScrollVertical() {
        return true;
    }

    @Override
    public void render(GLESCanvas canvas) {
        renderBackground(canvas);
        long now = SystemClock.uptimeMillis();
        // The scroller is stepped before its position is read, so this frame shows where the fling
        // is now.
        boolean more = scrollerAdvanceAnimation(now);
        setScrollPosition(scrollerGetPosition());
        more |= renderParent(canvas);
        more |= mLayout.advanceAnimation(now);
        // Without a renderer nothing is drawn, but frames keep coming while the scroll or the
        // layout still animates.
        if (mRenderer == null) {
            if (more) invalidate();
            return;
        }
        mRenderer.prepareDrawing();
        // Layout rects are in content coordinates; shifting by the negative scroll puts them on
        // screen, and the matching translate after the loops undoes it.
        canvas.translate(-getScrollX(), -getScrollY());
        if (mLayout instanceof ThumbnailExpandLayout) {
            ThumbnailExpandLayout layout = (ThumbnailExpandLayout) mLayout;
            // Only the tag range the layout last found visible is drawn, and tags are drawn before
            // thumbnails.
            for (int i = layout.getVisibleTagStart(); i < layout.getVisibleTagEnd(); i++) {
                Rect rect = layout.getTagRect(i);
                canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
                canvas.translate(rect.left, rect.top);
                more |= mRenderer.renderSortTag(canvas, i, rect.width(), rect.height()) != 0;
                canvas.restore();
            }
        }
        // Runs from the last visible index down to the first, so lower indices are drawn later and
        // end up on top where they overlap.
        for (int i = mLayout.getVisibleEnd() - 1; i >= mLayout.getVisibleStart(); i--) {
            Rect rect = mLayout.getThumbnailRect(i, mTempRect);
            // Alpha is saved too, so an alpha the renderer sets for one thumbnail does not carry
            // into the next.
            canvas.save(GLESCanvas.SAVE_FLAG_ALPHA | GLESCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(rect.left, rect.top);
            more |= mRenderer.renderThumbnail(canvas, i, 0, rect.width(), rect.height()) != 0;
            canvas.restore();
        }
        canvas.translate(getScrollX(), getScrollY());
        if (more) invalidate();
    }

    private int indexAt(MotionEvent e) {
        return mLayout.getThumbnailIndexByPosition(e.getX(), e.getY());
    }

    @Override
    protected void eventCancelDown(boolean fromLongPress) {
        if (mListener != null) mListener.onUp(fromLongPress);
    }

    @Override
    protected void eventFling() {
        invalidate();
    }

    @Override
    protected void eventLongPress(MotionEvent event) {
        int index = indexAt(event);
        if (index != ThumbnailLayout.INDEX_NONE && mListener != null) {
            mListener.onLongTap(index);
        }
    }

    @Override
    protected void eventScroll(int position) {
        invalidate();
    }

    @Override
    protected boolean eventShowPress(MotionEvent event) {
        // A press off any thumbnail returns false; one on a thumbnail returns true even with no
        // listener set.
        int index = indexAt(event);
        if (index == ThumbnailLayout.INDEX_NONE) {
            return false;
        }
        if (mListener != null) mListener.onDown(index);
        return true;
    }

    @Override
    protected void eventSingleTapUp(MotionEvent event) {
        if (mListener == null) {
            return;
        }
        // Section rows are tested first, and a hit returns at once, so such a tap never reaches
        // onSingleTapUp.
        if (mLayout instanceof ThumbnailExpandLayout) {
            int tag = ((ThumbnailExpandLayout) mLayout).getTagIndexByPosition(event.getX(), event.getY());
            if (tag != ThumbnailLayout.INDEX_NONE) {
                mListener.onSingleTagTapUp(tag);
                return;
            }
        }
        int index = indexAt(event);
        if (index != ThumbnailLayout.INDEX_NONE) {
            mListener.onSingleTapUp(index);
        }
    }
}
