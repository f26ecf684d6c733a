/*
 * Stand-in for the Umeng exchange SDK's SwipeView (an ad service, not rebuilt here): pages side by
 * side of which one shows; a horizontal swipe or smoothScrollToPage turns to another page and tells
 * the OnItemSelectedListener, and a PageControl follows the pages.
 */
package com.umeng.newxp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeView extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int last, int current);
    }

    /** A page indicator. */
    public interface PageControl {
        void setPageCount(int count);

        void setCurrentPage(int page);
    }

    private static final int SWIPE_PX = 50;

    private int mCurrent = 0;
    private float mDownX;
    private OnItemSelectedListener mListener;
    private PageControl mPageControl;

    public SwipeView(Context context) {
        super(context);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setVisibility(getChildCount() - 1 == mCurrent ? View.VISIBLE : View.GONE);
    }

    public void setOnPageChangedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public PageControl getPageControl() {
        return mPageControl;
    }

    public void setPageControl(PageControl pageControl) {
        mPageControl = pageControl;
        if (mPageControl != null) {
            mPageControl.setPageCount(getChildCount());
            mPageControl.setCurrentPage(mCurrent);
        }
    }

    public int getCurrentPage() {
        return mCurrent;
    }

    public void smoothScrollToPage(int page) {
        if (page < 0 || page >= getChildCount() || page == mCurrent) {
            return;
        }
        int last = mCurrent;
        getChildAt(last).setVisibility(View.GONE);
        getChildAt(page).setVisibility(View.VISIBLE);
        mCurrent = page;
        if (mPageControl != null) {
            mPageControl.setCurrentPage(page);
        }
        if (mListener != null) {
            mListener.onItemSelected(last, page);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > SWIPE_PX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (dx < -SWIPE_PX) {
                    smoothScrollToPage(mCurrent + 1);
                } else if (dx > SWIPE_PX) {
                    smoothScrollToPage(mCurrent - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
