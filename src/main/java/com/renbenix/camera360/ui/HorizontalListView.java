package com.renbenix.camera360.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right: one row view per adapter position, in a horizontally
 * scrolling strip. The rows are rebuilt whenever the adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void fillViews() {
        // Old rows are handed back to the adapter for reuse, position by position.
        int oldCount = mContainer.getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = mContainer.getChildAt(i);
        }
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, i < oldCount ? old[i] : null, mContainer);
            mContainer.addView(child);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /**
     * Scrolls so that the row at position is in view; positions out of range are ignored.
     */
    public void setSelection(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position < 0 || position >= mContainer.getChildCount()) {
                    return;
                }
                View child = mContainer.getChildAt(position);
                int x = getScrollX();
                if (child.getLeft() < x) {
                    smoothScrollTo(child.getLeft(), 0);
                } else if (child.getRight() > x + getWidth()) {
                    smoothScrollTo(child.getRight() - getWidth(), 0);
                }
            }
        });
    }
}
