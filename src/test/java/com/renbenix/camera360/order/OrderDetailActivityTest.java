package com.renbenix.camera360.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.feedback.Camera360FeedbackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * An order's page: what it holds, its delivery tracking and help; the payment result page that
 * checks an order with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private static AppHost open(Class<?> activity, String oid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        intent.putExtra("oid", oid);
        return AppHost.start(intent);
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void deliveredOrderShowsItsTrackingAndHelpCarriesIt() {
        // The server's delivered order 1505000008: two sets of 2 inch photos, sent by EMS.
        AppHost host = open(OrderDetailActivity.class, "1505000008");
        assertTrue(host.waitFor(30000, () -> host.find("order_detail_content_box").getVisibility() == View.VISIBLE));
        assertEquals("Delivered", text(host, "order_detail_status"));
        assertEquals("2 items", text(host, "order_detail_total_count"));
        assertEquals("￥36.00", text(host, "order_detail_total"));
        assertEquals("EM100000007", text(host, "order_detail_logistics_num"));
        assertEquals("SichuanChengduWuhou8 Garden Road", text(host, "order_detail_address"));

        host.tap("order_detail_logistics");
        assertEquals("com.renbenix.camera360.lib.ui.WebViewActivity", host.top().getClass().getName());
        assertTrue(host.top().getIntent().getStringExtra("web_view_url").endsWith("type=ems&postid=EM100000007"));
        host.back();

        host.tap("title_right_btn");
        assertEquals("com.renbenix.camera360.feedback.Camera360FeedbackActivity", host.top().getClass().getName());
        Camera360FeedbackData help = (Camera360FeedbackData) host.top().getIntent().getSerializableExtra("new_message_key");
        assertEquals("I need help with order 1505000008", help.getMessage());
        assertEquals("1505000008", help.getExtra().get("orderId"));
    }

    @Test
    public void paymentResultChecksTheOrderWithTheServer() {
        // Nothing was paid: the server answers the order as it stands.
        AppHost unpaid = open(PayResultActivity.class, "1505000012");
        assertTrue(unpaid.waitFor(30000, () -> unpaid.find("pay_result_content_box").getVisibility() == View.VISIBLE));
        assertEquals("Waiting for payment", text(unpaid, "order_result_status"));
        assertEquals("1505000012", text(unpaid, "order_result_oid"));
        unpaid.tap("pay_result_order_detail");
        unpaid.top(OrderDetailActivity.class);

        // An order the server doesn't know leaves the retry box.
        AppHost unknown = open(PayResultActivity.class, "1404000000");
        assertTrue(unknown.waitFor(30000, () -> unknown.find("pay_result_retry_box").getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, unknown.find("pay_result_content_box").getVisibility());
    }
}
