/*
 * Stand-in for the handmark Android-PullToRefresh library (not served): a ListView that can be
 * pulled to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context);
        view.setId(android.R.id.list);
        // the library's list holds its loading header as a first, unselectable row, so the
        // rows of the adapter start at position 1 (AtActivity counts on it)
        view.addHeaderView(new FrameLayout(context), null, false);
        return view;
    }
}
