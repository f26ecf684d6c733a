/*
 * Drives the order list screen against the server under a signed-in account. It waits for a first
 * page of ten orders, checks that each belongs to the user and that they run newest first, loads
 * more rows with a synthetic upward drag, switches the title-bar menu to delivered orders, and
 * opens one order's detail screen. The second test saves a changed token for the user and expects
 * the empty-list panel instead. Each test stores its AppHost in a field so the @After step can
 * back out of the screens it opened. The helpers read orders straight from the list adapter rather
 * than from the visible rows.
 */
package com.renbenix.camera360.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbenix.album.CloudTestSupport;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.order.model.OrderBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/**
 * The signed-in user's order list from the server: pages of ten, the status filters, and an order
 * opened; a login the server no longer takes sees none.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * Set by each test when it starts the app. It stays null if a test fails before that, and
     * tearDown checks for this.
     */
    private AppHost mHost;

    /** Closes the screens, so the list leaves the event bus it joined. */
    @After
    public void tearDown() {
        // Backs out at most five times, so a screen that never closes cannot loop forever. It
        // stops early once there is no host or no activity on top.
        for (int i = 0; i < 5 && mHost != null && mHost.top() != null; i++) {
            mHost.back();
        }
    }

    /**
     * The id names the pull-to-refresh wrapper, but the adapter and item positions belong to the
     * ListView inside it.
     */
    private static ListView list(AppHost host) {
        return ((PullToRefreshListView) host.find("lv_order_list")).getRefreshableView();
    }

    /**
     * The ListView's adapter can include header or footer positions. Keeping only OrderBean items
     * means just real orders count toward the sizes the tests wait on.
     */
    private static List<OrderBean> orders(AppHost host) {
        ListAdapter adapter = list(host).getAdapter();
        List<OrderBean> orders = new ArrayList<OrderBean>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof OrderBean) {
                orders.add((OrderBean) adapter.getItem(i));
            }
        }
        return orders;
    }

    /** Drags the list up past its end, as a finger does to load more. */
    private static void pullUp(AppHost host) {
        ListView list = list(host);
        // Scrolls to the last adapter position first, so the upward drag below pulls past the end
        // of the list instead of scrolling rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.idle();
        View ptr = host.find("lv_order_list");
        // Every event shares one down time, as a single gesture does, and the event times step
        // forward 10 ms per move.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // Starts 20 px above the bottom edge. Ten moves of 30 px drag it 300 px up, and the UP
        // event lands on that same final point (y - 300).
        float y = ptr.getHeight() - 20f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        host.idle();
    }

    /** Taps the row of the topmost list (the menu dialog's) that shows this text. */
    private static void tapMenuItem(AppHost host, String text) {
        // The last window in the host's list is taken as the topmost, which is the menu dialog.
        // findList returns its first ListView.
        List<View> windows = host.windows();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView label = (TextView) row.findViewById(AppHost.id("tv_list_item_dialog_bottom_menu"));
            if (text.equals(label.getText().toString())) {
                // A child index counts only the rows on screen, so the first visible position is
                // added to get the adapter position. For example, child 2 with first visible
                // position 3 is position 5.
                int position = menu.getFirstVisiblePosition() + i;
                menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
                host.idle();
                return;
            }
        }
        // Only rows that are laid out are searched, so a label scrolled out of view also ends up
        // here.
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Searches depth first, in child order, and returns the first ListView at or below v, or null
     * if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ordersAreListedPagedFilteredAndOpened() throws Exception {
        // me is the account that every listed order must belong to.
        User.Info me = CloudTestSupport.login();
        AppHost host = mHost = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        // Exactly ten orders means the first page has arrived. The wait fails if the list never
        // reaches that count.
        assertTrue(host.waitFor(30000, () -> orders(host).size() == 10));
        // The account's own orders, newest first.
        List<OrderBean> page = orders(host);
        for (OrderBean o : page) {
            assertEquals(me.userId, o.userId);
        }
        // Compares only the two ends of the page, which is enough to catch a list sorted oldest
        // first.
        assertTrue(page.get(0).createTime > page.get(9).createTime);

        // The next page starts after the last order shown.
        pullUp(host);
        assertTrue(host.waitFor(30000, () -> orders(host).size() > 10));
        // With ten on the first page and fewer than twenty in all, the second page held between
        // one and nine orders. The total is kept to prove that the filter narrows the list.
        int all = orders(host).size();
        assertTrue(all < 20);

        // The filter menu: delivered orders only.
        host.tap("title_right_img_btn");
        tapMenuItem(host, "Delivered");
        // Waits for a list that is both non-empty and smaller than before. This avoids reading the
        // old list while the filtered one is still loading.
        assertTrue(host.waitFor(30000, () -> !orders(host).isEmpty() && orders(host).size() < all));
        for (OrderBean o : orders(host)) {
            // The status is passed as the assertion message, so a failure shows the unexpected
            // code.
            assertTrue(o.status, o.status.equals("104") || o.status.equals("107"));
        }
        assertEquals("Delivered", ((TextView) host.find("title_text_title")).getText().toString());

        // An order opens on its details.
        OrderBean first = orders(host).get(0);
        ListView list = list(host);
        // Position getHeaderViewsCount() is the first order row after any headers. The click goes
        // to the list's item listener with a null view and an id of 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        host.idle();
        host.top(OrderDetailActivity.class);
        assertTrue(host.waitFor(30000, () -> host.find("order_detail_content_box").getVisibility() == View.VISIBLE));
        // The detail screen must show the order that was first in the filtered list.
        assertEquals(first.oid, ((TextView) host.find("order_detail_oid")).getText().toString());
        assertEquals("Delivered", ((TextView) host.find("order_detail_status")).getText().toString());
    }

    @Test
    public void staleLoginSeesNoOrders() throws Exception {
        // The account signed in again elsewhere: the server refuses the phone's old token (422).
        User.Info me = CloudTestSupport.login();
        // The prefix keeps the token non-empty but changes it from the one the login returned.
        // save() then stores it as the user's.
        me.token = "stale" + me.token;
        new User(RuntimeEnvironment.getApplication(), me).save();
        AppHost host = mHost = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        // With the token refused, the no-order panel must become visible and the adapter must hold
        // no orders.
        assertTrue(host.waitFor(30000, () -> host.find("ly_order_list_no_order").getVisibility() == View.VISIBLE));
        assertTrue(orders(host).isEmpty());
    }
}
