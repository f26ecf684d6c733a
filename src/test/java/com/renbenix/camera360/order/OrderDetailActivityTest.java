package com.renbenix.camera360.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.camera360.feedback.Camera360FeedbackData;
import com.renbenix.camera360.login.AccountTestSupport;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.order.model.Transaction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;

/**
 * An order's page: what it holds, its delivery tracking and help; the payment result page that
 * checks an order with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /** The order transaction is the app's singleton on the app it was made with (and its user). */
    @Before
    public void forget() {
        ReflectionHelpers.setStaticField(Transaction.class, "mInstance", null);
    }

    private static AppHost open(Class<?> activity, String oid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        intent.putExtra("oid", oid);
        return AppHost.start(intent);
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The newest of the user's orders in that status, as the server lists them. */
    private static String oid(User.Info me, int status) throws Exception {
        JSONObject list = new JSONObject(AccountTestSupport.read(AccountTestSupport.send(
                "https://shop.example/v1/order/list",
                "userId=" + me.userId + "&token=" + me.token + "&status=" + status).getInputStream()));
        return list.getJSONArray("data").getJSONObject(0).getString("oid");
    }

    @Test
    public void deliveredOrderShowsItsTrackingAndHelpCarriesIt() throws Exception {
        // The account's newest delivered order on the server: two sets of 2 inch photos, sent by EMS.
        String oid = oid(CloudTestSupport.login(), 104);
        AppHost host = open(OrderDetailActivity.class, oid);
        assertTrue(host.waitFor(30000, () -> host.find("order_detail_content_box").getVisibility() == View.VISIBLE));
        assertTrue("shown under the title bar", host.find("order_detail_content_box").getHeight() > 0);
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
        assertEquals("I need help with order " + oid, help.getMessage());
        assertEquals(oid, help.getExtra().get("orderId"));
    }

    @Test
    public void paymentResultChecksTheOrderWithTheServer() throws Exception {
        // Nothing was paid: the server answers the order as it stands.
        String oid = oid(CloudTestSupport.login(), 1);
        AppHost unpaid = open(PayResultActivity.class, oid);
        assertTrue(unpaid.waitFor(30000, () -> unpaid.find("pay_result_content_box").getVisibility() == View.VISIBLE));
        assertEquals("Waiting for payment", text(unpaid, "order_result_status"));
        assertEquals(oid, text(unpaid, "order_result_oid"));
        unpaid.tap("pay_result_order_detail");
        unpaid.top(OrderDetailActivity.class);

        // An order the server doesn't know leaves the retry box.
        AppHost unknown = open(PayResultActivity.class, "1404000000");
        assertTrue(unknown.waitFor(30000, () -> unknown.find("pay_result_retry_box").getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, unknown.find("pay_result_content_box").getVisibility());
    }
}
