/*
 * Adds, in vertical mode, an upload head bar above a scrolling view's content and hides the head's
 * height from subclasses. Internally the scroll offset and scroller position count from the top of
 * the head. getScrollY, setScrollY and the scroller wrappers add or remove the head height, so
 * subclasses work in content coordinates. onTouch routes a down that lands on a visible head to
 * the head. Other gestures go through a GestureDetector, whose listener calls the abstract event
 * hooks with positions shifted into content coordinates.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.surpport.GLCloudUploadBar;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.utils.ViewScrollerHelper;

public abstract class GLAbsScrollWithHeadView extends GLBaseView {
    private GestureDetector mGestureDetector;
    /**
     * Works in the internal frame, where position 0 shows the whole head; the scroller wrappers
     * below convert to and from content positions.
     */
    private ViewScrollerHelper mScroller;

    private GLCloudUploadBar mHeadView;
    /**
     * Set on a down the head accepted; until the matching up or cancel, the head gets the gesture
     * instead of the gesture detector.
     */
    private boolean mIsHandleByHead;
    /**
     * True when a down stopped a running scroll, so that gesture's tap or long press is ignored.
     */
    private boolean mDownInScrolling;

    public GLAbsScrollWithHeadView(Context context) {
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
        mScroller = new ViewScrollerHelper(context);
    }

    /**
     * Shifts the event in place while the head shows: with a head 100 high and internal scroll 40,
     * content starts at screen y 60, so y 200 becomes 140.
     */
    private MotionEvent formatEventWithHead(MotionEvent event) {
        if(isScrollVertical() && mHeadView != null && super.getScrollY() < mHeadView.getHeight()) {
            event.offsetLocation(0, super.getScrollY() - mHeadView.getHeight());
        }
        return event;
    }

    /**
     * offsetLocation changes the event itself, so this undoes formatEventWithHead; it relies on
     * the scroll offset not having changed in between.
     */
    private MotionEvent formatEventBack(MotionEvent event) {
        if(isScrollVertical() && mHeadView != null && super.getScrollY() < mHeadView.getHeight()) {
            event.offsetLocation(0, mHeadView.getHeight() - super.getScrollY());
        }
        return event;
    }

    @Override
    public void detachFromRoot() {
        super.detachFromRoot();
        if(mHeadView != null) {
            mHeadView.onDetachFromRoot();
        }
    }

    protected abstract void eventCancelDown(boolean fromLongPress);

    protected abstract void eventFling();

    protected abstract void eventLongPress(MotionEvent event);

    protected abstract void eventScroll(int position);

    protected abstract boolean eventShowPress(MotionEvent event);

    protected abstract void eventSingleTapUp(MotionEvent event);

    protected abstract int getScrollLimit(boolean horizontal);

    protected int getScrollLimitWithHead() {
        // Adds the head height to the content limit and floors the sum at 0, e.g. content limit
        // 500 and head 100 give 600.
        int limit = (isScrollVertical() && mHeadView != null) ? (getScrollLimit(true) + mHeadView.getHeight()) : getScrollLimit(true);
        return limit < 0 ? 0 : limit;
    }

    @Override
    protected int getScrollY() {
        // With a head of 100, internal 40 reads as -60, and internal 100 reads as 0, where the
        // head has just left the screen.
        return (isScrollVertical() && mHeadView != null) ? (super.getScrollY() - mHeadView.getHeight()) : super.getScrollY();
    }

    @Override
    public boolean isBegin() {
        // Compares the internal offset, so with a head this is true only when the head is fully
        // shown.
        return super.getScrollY() == 0;
    }

    protected abstract boolean isScrollVertical();

    @Override
    public void onAttachToRoot(GLController rootPane) {
        super.onAttachToRoot(rootPane);
        if(mHeadView != null) {
            mHeadView.onAttachToRoot(getGLController());
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Force-finishing stops a fling on touch; the flag records whether one was still
                // running.
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished();
                mIsHandleByHead = false;
                // The head sees the down only while part of it is on screen, and its return value
                // decides who owns the rest of the gesture.
                if(isScrollVertical() && mHeadView != null && super.getScrollY() < mHeadView.getHeight()) {
                    mIsHandleByHead = mHeadView.dispatchTouchEvent(event);
                }
                break;
            }
        }

        if(mIsHandleByHead) {
            // The down was already delivered above, so it is not sent twice.
            if(event.getAction() != MotionEvent.ACTION_DOWN) {
                mHeadView.dispatchTouchEvent(event);
            }
        } else {
            mGestureDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsHandleByHead = false;
                break;
            }
        }
        return true;
    }

    protected boolean renderParent(GLESCanvas canvas) {
        boolean result = false;
        if (isScrollVertical() && mHeadView != null && super.getScrollY() < mHeadView.getHeight()) {
            // Render the head view while it is still visible
            canvas.save(2);
            // Translating by the full internal offset moves the head up until it leaves the screen
            // at an offset equal to its height.
            canvas.translate(-super.getScrollX(), -super.getScrollY());
            mHeadView.layout(0, 0, getWidth(), mHeadView.getMeasuredHeight());
            mHeadView.render(canvas);
            canvas.restore();
            // Returns the head's inAnim result, or false when the head is not drawn.
            result = mHeadView.inAnim();
        }
        return result;
    }

    protected final boolean scrollerAdvanceAnimation(long currentTimeMillis) {
        return mScroller.advanceAnimation(currentTimeMillis);
    }

    protected final int scrollerGetPosition() {
        int pos = mScroller.getPosition();
        // Clamps in the internal range before removing the head height, e.g. head 100, raw 700 and
        // internal limit 600 give 500.
        pos = Utils.clamp(pos, 0, getScrollLimitWithHead());
        if(isScrollVertical() && mHeadView != null) {
            pos -= mHeadView.getHeight();
        }
        return pos;
    }

    protected final float scrollerGetVelocity() {
        return mScroller.getCurrVelocity();
    }

    protected final void scrollerSetOverfling(boolean enabled) {
        mScroller.setOverfling(enabled);
    }

    protected final void scrollerSetPosition(int position) {
        if(isScrollVertical() && mHeadView != null) {
            // Content position 0 maps to internal 0, showing the whole head, rather than to the
            // head height where the head would be hidden.
            if(position == 0) {
                mScroller.setPosition(0);
            } else {
                mScroller.setPosition(position + mHeadView.getHeight());
            }
        } else {
            mScroller.setPosition(position);
        }
    }

    public void setHeadView(GLCloudUploadBar headView) {
        mHeadView = headView;
        if(mHeadView != null) {
            mHeadView.onAttachToRoot(getGLController());
        }
    }

    @Override
    protected void setScrollY(int scrollY) {
        if(isScrollVertical() && mHeadView != null) {
            super.setScrollY(scrollY + mHeadView.getHeight());
        } else {
            super.setScrollY(scrollY);
        }
    }

    protected void setScrollYNotInAnimation(int y) {
        // As in scrollerSetPosition, 0 reveals the head instead of putting the content top at the
        // screen top.
        if(y == 0) {
            super.setScrollY(0);
        } else {
            setScrollY(y);
        }
    }

    private class MyGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Set when eventShowPress accepts a press; cancelDown clears it so eventCancelDown runs
         * once per press.
         */
        private boolean mIsDown;

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            cancelDown(false);
            int limit = getScrollLimitWithHead();
            if(limit == 0) {
                return false;
            }
            float velocity = isScrollVertical() ? velocityY : velocityX;
            // The velocity is negated because a downward fling must lower the scroll offset.
            mScroller.fling((int) -velocity, 0, limit);
            eventFling();
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown(true);
            if(mDownInScrolling) {
                return;
            }
            lockRendering();
            try {
                eventLongPress(formatEventWithHead(e));
            } finally {
                unlockRendering();
            }
            formatEventBack(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            cancelDown(false);
            float deltaF = isScrollVertical() ? distanceY : distanceX;
            int delta = Math.round(deltaF);
            // The returned position is passed to eventScroll without removing the head height.
            int position = mScroller.startScroll(delta, 0, getScrollLimitWithHead());
            eventScroll(position);
            invalidate();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            lockRendering();
            try {
                if(mIsDown) {
                    return;
                }
                if(eventShowPress(formatEventWithHead(e))) {
                    mIsDown = true;
                }
            } finally {
                unlockRendering();
            }
            formatEventBack(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cancelDown(false);
            if(mDownInScrolling) {
                return true;
            }
            eventSingleTapUp(formatEventWithHead(e));
            formatEventBack(e);
            return true;
        }

        private void cancelDown(boolean byLongPress) {
            if (!mIsDown) {
                return;
            }
            mIsDown = false;
            eventCancelDown(byLongPress);
        }
    }
}
