/*
 * Puts a PullToRefreshListView in a Robolectric activity, feeds it synthetic touch sequences and
 * records the mode of each refresh the listener reports. setUp builds a new view for every test,
 * and the record list belongs to that test's instance, so each test starts from no refreshes.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull past the threshold at the list's top starts a refresh and calls the listener; a short
 * pull or a disabled mode does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView mView;
    /**
     * Holds one entry per onRefresh call, so its size is the number of refreshes so far.
     */
    private final List<PullToRefreshBase.Mode> mRefreshes = new ArrayList<PullToRefreshBase.Mode>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new PullToRefreshListView(activity);
        activity.setContentView(mView);
        mView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mRefreshes.add(refreshView.getCurrentMode());
            }
        });
    }

    /**
     * Sends a down at y=10, a move to y=40, a move to y=10+distance and an up there, all with one
     * timestamp. The distance is measured from the down point, so pull(400) ends at y=410.
     */
    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 40, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    @Test
    public void aLongPullRefreshesUntilComplete() {
        // A 400-pixel pull from the top of the empty list gives exactly one refresh, reported in
        // PULL_FROM_START, and leaves the view refreshing.
        pull(400);

        assertEquals(1, mRefreshes.size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mRefreshes.get(0));
        assertTrue(mView.isRefreshing());

        // A second refresh is recorded only after onRefreshComplete clears the refreshing state.
        mView.onRefreshComplete();
        assertFalse(mView.isRefreshing());
        pull(400);
        assertEquals(2, mRefreshes.size());
    }

    @Test
    public void aShortPullOrADisabledModeDoesNotRefresh() {
        // A 60-pixel pull is too short to start a refresh.
        pull(60);
        assertEquals(0, mRefreshes.size());

        // With DISABLED, the same 400-pixel pull that refreshes in the other test starts nothing.
        mView.setMode(PullToRefreshBase.Mode.DISABLED);
        pull(400);
        assertEquals(0, mRefreshes.size());
        assertFalse(mView.isRefreshing());
    }
}
