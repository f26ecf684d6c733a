/*
 * Wraps one content view so that dragging past its top or bottom edge reveals a loading header or
 * footer and can trigger a refresh. Touches reach dispatchTouchEvent, where interceptTouchEvent
 * decides from the touch slop and the content's isBegin/isEnd whether a vertical pull has begun;
 * once it has, the child's touch target is cancelled and onTouch feeds pullEvent, which turns
 * finger travel into the shared offset mScrollRelatePos. setState moves through the State enum and
 * updates both loading layouts, while smoothScrollTo animates the offset with a Scroller that
 * render advances on each frame. setContentView must be called before layout, because onLayout
 * uses mContentView directly.
 */
package com.renbenix.album.surpport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.GLBaseView;

import mineRio.Android.Camera360.R;

public class GLPullToRefreshView extends GLBaseView {

    static final String LOG_TAG = "GLPullToRefreshView";
    public static final int SMOOTH_SCROLL_DURATION_MS = 200;
    static final float FRICTION = 3.0f;
    /**
     * Pull distance in pixels that separates PULL_TO_REFRESH from RELEASE_TO_REFRESH at the top,
     * and the offset where the header rests while refreshing; the tail length below plays the same
     * role at the bottom.
     */
    private static final int HEAD_REFRESH_LENGTH = PGAlbumUtils.dpToPixel(70);
    private static final int TAIL_REFRESH_LENGTH = PGAlbumUtils.dpToPixel(55);
    /**
     * Only one of these values is ever stored in mMode; it selects which edge pullEvent, onTouch
     * and onRefreshing act on.
     */
    public static final int MODE_PULL_START = 0x01;
    public static final int MODE_PULL_END = 0x02;
    private Handler mUIHandler;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * Offset captured when a drag is recognised, so that a drag begun while a refresh is showing
     * continues from that resting position instead of from zero.
     */
    private float mLastScrollRelatePos;
    /**
     * Current pull offset: negative reveals the header above the content, positive reveals the
     * footer below it. render draws the content shifted by minus this value, and
     * dispatchTouchEvent shifts incoming touches by plus this value to match.
     */
    private int mScrollRelatePos;
    private boolean mIsBeingDragged = false;
    /**
     * When false, every touch during a refresh is swallowed by both interceptTouchEvent and
     * onTouch.
     */
    private boolean mScrollingWhileRefreshingEnabled = true;
    private State mState = State.RESET;
    private int mMode = MODE_PULL_START;
    private Scroller mScroller;
    private OnRefreshListener mOnRefreshListener;
    private OnSmoothScrollFinishedListener mScrollFinishedListener;
    private GLPullLoadingLayout mHeadLayout;
    private GLPullLoadingLayout mTailLayout;
    private GLBaseView mContentView;
    private boolean mEnablePullStart = true;
    private boolean mEnablePullEnd = true;

    public GLPullToRefreshView(Context context) {
        // A finger must move more than this many pixels vertically before interceptTouchEvent
        // starts a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trailing argument is 0 for the header and 1 for the footer; the string resources
        // supply its refreshing, pull and release labels.
        mHeadLayout = new GLPullLoadingLayout(context,
                R.string.pull_to_refresh_refreshing_label_start,
                R.string.pull_to_refresh_pull_label,
                R.string.pull_to_refresh_release_label, 0);
        mTailLayout = new GLPullLoadingLayout(context,
                R.string.pull_to_refresh_from_bottom_refreshing_label_end,
                R.string.pull_to_refresh_from_bottom_pull_label,
                R.string.pull_to_refresh_release_label_end, 1);
        // A decelerating interpolator makes the offset animations slow down as they reach their
        // target.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Bound to the main looper, so render's scroll-finished callback always runs on the main
        // thread, whatever thread calls render.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * after check exists refresh listener then call onPullDownToRefresh() or onPullUpToRefresh()
     */
    private void callRefreshListener() {
        if (null != mOnRefreshListener) {
            if (MODE_PULL_START == mMode) {
                mOnRefreshListener.onPullDownToRefresh();
            } else if (MODE_PULL_END == mMode) {
                mOnRefreshListener.onPullUpToRefresh();
            }
        }
    }

    /**
     * maximum pull distance: a third of the view height
     */
    private int getMaximumPullScroll() {
        // For example, a height of 900 gives a maximum pull of 300 pixels in either direction.
        return Math.round(getHeight() / 3.0f);
    }

    /**
     * if view isReadyForPullStart or isReadyForPullEnd
     */
    private boolean isReadyForPull() {
        if (isReadyForPullStart() || isReadyForPullEnd()) {
            return true;
        } else {
            return false;
        }
    }

    public void setEnablePullStart(boolean enablePullStart) {
        this.mEnablePullStart = enablePullStart;
    }

    public void setEnablePullEnd(boolean enablePullEnd) {
        this.mEnablePullEnd = enablePullEnd;
    }

    /**
     * Derives the new offset from the vertical distance between the down point and the latest move
     * point, divided by FRICTION. Example with pull start, not refreshing: the finger goes from y
     * 100 to 250, so 100 - 250 = -150, and -150 / 3 gives an offset of -50. A 70-pixel head length
     * then gives PULL_TO_REFRESH; moving on to y 340 gives -80, which turns it to
     * RELEASE_TO_REFRESH.
     */
    private void pullEvent() {
        int newScrollValue;
        int itemDimension;
        final float initialMotionValue;
        final float lastMotionValue;
        initialMotionValue = mInitialMotionY;
        lastMotionValue = mLastMotionY;
        switch (mMode) {
            case MODE_PULL_END:
                if (isRefreshing()) {
                    // While refreshing with the footer showing, the offset may only shrink back
                    // toward 0. From a resting 55, a 30-pixel move downward gives 55 - 10 = 45; a
                    // move upward is capped at 55 by the min.
                    if (mLastScrollRelatePos != 0) {
                        newScrollValue = Math.round(Math.min(mLastScrollRelatePos + (initialMotionValue - lastMotionValue)
                                / FRICTION, Math.round(mLastScrollRelatePos)));
                        newScrollValue = Math.max(newScrollValue, 0);
                    } else {
                        // While refreshing with nothing revealed yet, the footer can open only as
                        // far as its resting length.
                        newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
                        newScrollValue = Math.min(newScrollValue, TAIL_REFRESH_LENGTH);
                    }
                } else {
                    newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
                }
                itemDimension = TAIL_REFRESH_LENGTH;
                break;
            case MODE_PULL_START:
            default:
                if (isRefreshing()) {
                    if (mLastScrollRelatePos != 0) {
                        // Mirror of the tail case with signs reversed: the offset stays between
                        // the resting negative value and 0.
                        newScrollValue = Math.round(Math.max(mLastScrollRelatePos + (initialMotionValue - lastMotionValue)
                                / FRICTION, Math.round(mLastScrollRelatePos)));
                        newScrollValue = Math.min(newScrollValue, 0);
                    } else {
                        // Only upward travel (a negative value) counts here, limited to the head's
                        // resting length.
                        newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
                        newScrollValue = Math.max(newScrollValue, -HEAD_REFRESH_LENGTH);
                    }
                } else {
                    newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
                }
                itemDimension = HEAD_REFRESH_LENGTH;
                break;
        }
        // setHeaderScroll still clamps the value to a third of the view height.
        setHeaderScroll(newScrollValue);
        // The pull and release states change only when no refresh is running. A pull within the
        // edge's length moves any other state to PULL_TO_REFRESH, and a pull beyond it moves
        // PULL_TO_REFRESH to RELEASE_TO_REFRESH.
        if (newScrollValue != 0 && !isRefreshing()) {
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void renderHead(GLESCanvas canvas) {
        // The header fills a band at the top whose height equals the size of the offset.
        mHeadLayout.render(canvas, 0, 0, getWidth(), Math.abs(mScrollRelatePos));
    }

    private void renderTail(GLESCanvas canvas) {
        // The footer fills a band of the same height ending at the view's bottom edge.
        mTailLayout.render(canvas, 0, getHeight() - Math.abs(mScrollRelatePos), getWidth(), Math.abs(mScrollRelatePos));
    }

    /**
     * Jumps to the offset without animation; the next render draws it.
     */
    private final void scrollTo(int y) {
        mScrollRelatePos = y;
        invalidate();
    }

    private final void smoothScrollTo(int newScrollValue) {
        smoothScrollTo(newScrollValue, null);
    }

    /**
     * Any running animation is stopped at once so that its old target does not overwrite the new
     * one. A zero distance starts nothing and stores no listener.
     */
    private final void smoothScrollTo(int newScrollValue, OnSmoothScrollFinishedListener listener) {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        if (newScrollValue - mScrollRelatePos == 0) {
            return;
        }
        // The Scroller animates only y, from the current offset to the target over 200 ms. render
        // reads the current value each frame and uses invalidate to request the frames.
        mScroller.startScroll(0, mScrollRelatePos, 0, newScrollValue - mScrollRelatePos, SMOOTH_SCROLL_DURATION_MS);
        mScrollFinishedListener = listener;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once a pull is intercepted, the child that was receiving the gesture gets a copy of the
        // event turned into ACTION_CANCEL, and later events go to onTouch only.
        if (interceptTouchEvent(ev)) {
            GLBaseView motionTarget = mMotionTarget;
            if (motionTarget != null) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, (int) ev.getX(), (int) ev.getY(), motionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            }
            onTouch(ev);
        } else {
            // The event is shifted into the content's coordinates for the children and shifted
            // back afterwards, because the caller still owns the event.
            ev.offsetLocation(0, mScrollRelatePos);
            boolean handled = super.dispatchTouchEvent(ev);
            ev.offsetLocation(0, -mScrollRelatePos);
            return handled;
        }
        return true;
    }

    /**
     * Returns true once a vertical pull has started. Up and cancel report whether a drag was in
     * progress, and every other event of an ongoing drag is claimed at once.
     */
    protected boolean interceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            return mIsBeingDragged;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mScrollingWhileRefreshingEnabled == false && this.isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff, absDiff;
                    diff = y - mLastMotionY;
                    oppositeDiff = x - mLastMotionX;
                    absDiff = Math.abs(diff);
                    // The move must exceed the touch slop and be mostly vertical, so horizontal
                    // swipes reach the content.
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        // mInitialMotionY is not changed here, so the distance covered before the
                        // slop was reached still counts in pullEvent.
                        mLastScrollRelatePos = mScrollRelatePos;
                        // A downward pull at the top. If a footer refresh is running, the listener
                        // decides whether to cancel it. setState(RESET) clears mIsBeingDragged in
                        // onReset, so the drag flag is set only after that call.
                        if (diff >= 1f && isReadyForPullStart()) {
                            if (mState != State.TAIL_REFRESHING) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_START;
                            } else {
                                if (null != mOnRefreshListener && mOnRefreshListener.cancelWhenRefreshPull()) {
                                    mOnRefreshListener.onCancelRefresh();
                                    setState(State.RESET);
                                    mLastMotionY = y;
                                    mLastMotionX = x;
                                    mIsBeingDragged = true;
                                    mMode = MODE_PULL_START;
                                }
                            }
                        } else if (diff <= -1f && isReadyForPullEnd()) {
                            if (mState != State.HEAD_REFRESHING) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_END;
                            } else {
                                if (null != mOnRefreshListener && mOnRefreshListener.cancelWhenRefreshPull()) {
                                    mOnRefreshListener.onCancelRefresh();
                                    setState(State.RESET);
                                    mLastMotionY = y;
                                    mLastMotionX = x;
                                    mIsBeingDragged = true;
                                    mMode = MODE_PULL_END;
                                }
                            }
                        } else if (isRefreshing() && mScrollRelatePos != 0) {
                            if (isReadyForPullStart()) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_START;
                            } else if (isReadyForPullEnd()) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_END;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when a pull is possible; otherwise the old
                // point stays and no drag can begin until the next down.
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    mInitialMotionY = mLastMotionY = y;
                    mInitialMotionX = mLastMotionX = x;
                    mIsBeingDragged = false;
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * mContentView if is end
     */
    protected boolean isReadyForPullEnd() {
        // True when the content is at its end and bottom pulls are enabled, or while a footer
        // refresh is still revealed, so the footer can be pushed back.
        boolean safeCanScrollDown = mContentView != null && mContentView.isEnd() && mEnablePullEnd;
        if (safeCanScrollDown || (mState == State.TAIL_REFRESHING && mScrollRelatePos != 0)) {
            return true;
        }
        return false;
    }

    /**
     * mContentView if is begin
     */
    protected boolean isReadyForPullStart() {
        // True when the content is at its beginning and top pulls are enabled, or while a header
        // refresh is still revealed.
        boolean safeCanScrollUp = mContentView != null && mContentView.isBegin() && mEnablePullStart;
        if (safeCanScrollUp || (mState == State.HEAD_REFRESHING && mScrollRelatePos != 0)) {
            return true;
        }
        return false;
    }

    /**
     * is Refreshing
     */
    public boolean isRefreshing() {
        return State.isRefreshingState(mState);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content receives exactly the bounds given to this view.
        mContentView.layout(left, top, right, bottom);
    }

    protected void onPullToRefresh() {
        mHeadLayout.setState(State.PULL_TO_REFRESH);
        mTailLayout.setState(State.PULL_TO_REFRESH);
    }

    /**
     * Does nothing unless a refresh state is active; otherwise RESET hides the header or footer by
     * animating the offset to 0.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * Both layouts enter their refreshing look. With doScroll true, the view animates to the
     * resting offset of the current mode, and the refresh listener is called only after render
     * sees the animation end. With false, it is called at once.
     */
    protected void onRefreshing(final boolean doScroll) {
        mHeadLayout.setState(State.HEAD_REFRESHING);
        mTailLayout.setState(State.TAIL_REFRESHING);
        if (doScroll) {
            final OnSmoothScrollFinishedListener listener = new OnSmoothScrollFinishedListener() {
                @Override
                public void onSmoothScrollFinished() {
                    callRefreshListener();
                }
            };
            switch (mMode) {
                case MODE_PULL_END:
                    smoothScrollTo(TAIL_REFRESH_LENGTH, listener);
                    break;
                case MODE_PULL_START:
                default:
                    smoothScrollTo(-HEAD_REFRESH_LENGTH, listener);
                    break;
            }
        } else {
            callRefreshListener();
        }
    }

    /**
     * Both layouts always receive the same state; render shows only the one matching the offset's
     * sign.
     */
    protected void onReleaseToRefresh() {
        mHeadLayout.setState(State.RELEASE_TO_REFRESH);
        mTailLayout.setState(State.RELEASE_TO_REFRESH);
    }

    /**
     * Clearing the drag flag here means a reset always ends any drag in progress.
     */
    protected void onReset() {
        mIsBeingDragged = false;
        mHeadLayout.setState(State.RESET);
        mTailLayout.setState(State.RESET);
        smoothScrollTo(0);
    }

    @Override
    protected boolean onTouch(final MotionEvent event) {
        if (mScrollingWhileRefreshingEnabled == false && isRefreshing()) {
            return true;
        }
        // A down event that starts on a screen edge (non-zero edge flags) is not handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release past the threshold starts a refresh only when a listener is set;
                    // without one, the code falls through to reset.
                    if (mState == State.RELEASE_TO_REFRESH
                            && null != mOnRefreshListener) {
                        switch (mMode) {
                            case MODE_PULL_END:
                                setState(State.TAIL_REFRESHING, true);
                                break;
                            case MODE_PULL_START:
                            default:
                                setState(State.HEAD_REFRESHING, true);
                                break;
                        }
                        return true;
                    }
                    // A refresh that is already running is not stopped. The view settles at the
                    // resting offset if the drag went past it, and otherwise scrolls fully back to
                    // 0.
                    if (isRefreshing()) {
                        if (mMode == MODE_PULL_END && Math.abs(mScrollRelatePos) >= TAIL_REFRESH_LENGTH) {
                            smoothScrollTo(TAIL_REFRESH_LENGTH);
                        } else if (mMode == MODE_PULL_START && Math.abs(mScrollRelatePos) >= HEAD_REFRESH_LENGTH) {
                            smoothScrollTo(-HEAD_REFRESH_LENGTH);
                        } else {
                            smoothScrollTo(0);
                        }
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Only the latest position is stored; pullEvent measures again from the
                    // original down point each time.
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    mInitialMotionY = mLastMotionY = y;
                    mInitialMotionX = mLastMotionX = x;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void render(GLESCanvas canvas) {
        // The finished flag is read before computeScrollOffset, so the frame in which the
        // animation ends can be detected.
        boolean isFinished = mScroller.isFinished();
        boolean scrolling = mScroller.computeScrollOffset();
        if (scrolling) {
            mScrollRelatePos = mScroller.getCurrY();
        }
        // The listener fires once, on the frame where the Scroller changes from running to
        // finished. It is copied to a local first so that the posted runnable keeps it even if a
        // later smoothScrollTo replaces the field.
        if (mScroller.isFinished() && !isFinished && null != mScrollFinishedListener) {
            final OnSmoothScrollFinishedListener finishedListener = mScrollFinishedListener;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishedListener.onSmoothScrollFinished();
                }
            });
        }
        // Frames keep being requested while the Scroller runs or while a visible header or footer
        // is playing its loading animation.
        boolean isInAnimation = (mHeadLayout.inLoadingAnimation() && mScrollRelatePos < 0) || scrolling;
        isInAnimation = (mTailLayout.inLoadingAnimation() && mScrollRelatePos > 0) || isInAnimation;

        renderBackground(canvas);
        // The saved state covers only the content's translation; it is restored before the header
        // and footer are drawn, so those are placed in the view's own coordinates.
        canvas.save(2);
        canvas.translate(0, -mScrollRelatePos);
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            GLBaseView content = getComponent(i);
            renderChild(canvas, content);
        }
        canvas.restore();

        // Only one band can show at a time, because the offset's sign picks the header or the
        // footer.
        if (mScrollRelatePos < 0) {
            renderHead(canvas);
        }

        if (mScrollRelatePos > 0) {
            renderTail(canvas);
        }

        if (isInAnimation) {
            invalidate();
        }
    }

    /**
     * Passing the current content again is a no-op; any other view replaces every existing
     * component, so there is only ever one child.
     */
    public void setContentView(GLBaseView focusable) {
        if (mContentView == focusable) {
            return;
        }
        if (getComponentCount() > 0) {
            removeAllComponents();
        }
        mContentView = focusable;
        addComponent(mContentView);
    }

    /**
     * Clamps to plus or minus a third of the height: with a maximum of 300, -420 becomes -300 and
     * 120 stays 120.
     */
    protected final void setHeaderScroll(int scrollPos) {
        final int maximumPullScroll = getMaximumPullScroll();
        scrollTo(Math.min(maximumPullScroll, Math.max(-maximumPullScroll, scrollPos)));
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Stores the state, then runs its hook. The refreshing states read params[0] as the doScroll
     * flag, so callers must pass it for those states.
     */
    final void setState(State state, final boolean... params) {
        mState = state;
        switch (mState) {
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case HEAD_REFRESHING:
            case TAIL_REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params[0]);
                break;
            case RESET:
                onReset();
                break;
        }
    }

    /**
     * cancelWhenRefreshPull is asked when the user pulls the opposite edge during a refresh;
     * returning true leads to onCancelRefresh, a reset and a new pull on that edge.
     */
    public static interface OnRefreshListener {

        public boolean cancelWhenRefreshPull();

        public void onCancelRefresh();

        public void onPullDownToRefresh();

        public void onPullUpToRefresh();
    }

    /**
     * Each state carries an int code; the three refreshing codes are the ones isRefreshingState
     * accepts.
     */
    public static enum State {

        RESET(0x0),
        PULL_TO_REFRESH(0x1),
        RELEASE_TO_REFRESH(0x2),
        HEAD_REFRESHING(0x8),
        TAIL_REFRESHING(0x9),
        MANUAL_REFRESHING(0x10);
        public static boolean isRefreshingState(State s) {
            return s == HEAD_REFRESHING || s == TAIL_REFRESHING || s == MANUAL_REFRESHING;
        }
        /**
         * A linear search over every constant; a code that matches none, such as 0x3, falls back
         * to RESET, while 0x9 gives TAIL_REFRESHING.
         */
        static State mapIntToValue(final int stateInt) {
            for (final State value : values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return RESET;
        }

        private int mIntValue;

        private State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

    }

    /**
     * Called on the main thread, through mUIHandler, after a smoothScrollTo animation that was
     * given this listener has ended.
     */
    static interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }
}
