/*
 * Stand-in for the handmark Android-PullToRefresh library (not served by any registry): a small
 * working replacement written from this app's calls. A vertical layout holding a header, the
 * refreshable view and a footer. Pulling the view down at its top (or up at its end) past a
 * threshold and letting go shows "Refreshing..." and calls the OnRefreshListener, which ends the
 * refresh with onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    static final String TEXT_PULL = "Pull to refresh";
    static final String TEXT_RELEASE = "Release to refresh";
    static final String TEXT_REFRESHING = "Refreshing...";
    /** pulled distance counts half of the finger's way */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mScrollingWhileRefreshingEnabled;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeader, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Children given in a layout go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    private TextView indicator() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooter : mHeader;
    }

    private void showIndicator(int height, String text) {
        TextView view = indicator();
        view.setText(text);
        view.getLayoutParams().height = height;
        view.setVisibility(height > 0 ? VISIBLE : GONE);
        view.requestLayout();
    }

    /**
     * Starts a drag once the finger has moved past the touch slop in a direction the mode allows
     * and the view is at that end.
     */
    private boolean checkStartDrag(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            // While refreshing the view scrolls only if allowed; no new pull starts.
            return !mScrollingWhileRefreshingEnabled;
        }
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkStartDrag(event);
            default:
                return mBeingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return mRefreshing;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Reached only when no child took the touch, for example over an empty list.
            mInitialY = event.getY();
            mBeingDragged = false;
            return true;
        }
        if (!mBeingDragged && (event.getAction() != MotionEvent.ACTION_MOVE || !checkStartDrag(event))) {
            return false;
        }
        int pulled = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showIndicator(pulled, pulled >= mRefreshHeight ? TEXT_RELEASE : TEXT_PULL);
                return true;
            case MotionEvent.ACTION_UP:
                mBeingDragged = false;
                if (pulled >= mRefreshHeight) {
                    startRefreshing();
                } else {
                    showIndicator(0, "");
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                showIndicator(0, "");
                return true;
            default:
                return true;
        }
    }

    /**
     * Hides the refreshing header or footer; the view takes pulls again.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Starts a refresh from the top as a pull would, calling the listener.
     */
    public final void setRefreshing() {
        mCurrentMode = mMode.permitsPullFromEnd() && !mMode.permitsPullFromStart() ? Mode.PULL_FROM_END
                : Mode.PULL_FROM_START;
        startRefreshing();
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    private void startRefreshing() {
        mRefreshing = true;
        showIndicator(mRefreshHeight, TEXT_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
