/*
 * Shows one order's details, fetched by the order id passed in the launching intent, and lets the
 * user open a logistics page, pay, or ask for help. onCreate wires the title bar and buttons and
 * starts the first load. updateOrderDetail owns the single pending request in mOrderDetailFuture
 * and reports to one of two callbacks. On success, updateOrderDetailView fills the content box and
 * stores the carrier code and tracking number that onClick and canShowDelivery later read. On
 * error the content box is swapped for a retry box, and the retry button reloads without the modal
 * dialog. onDestroy cancels the pending request and dismisses the dialog.
 */
package com.renbenix.camera360.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.feedback.Camera360FeedbackActivity;
import com.renbenix.camera360.feedback.Camera360FeedbackData;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.camera360.order.adapter.OrderDetailProductListAdapter;
import com.renbenix.camera360.order.model.Order;
import com.renbenix.camera360.order.model.Transaction;
import com.renbenix.camera360.order.model.store.v1.ApiOrderDetail;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.Camera360Lib.utils.TimeUtils;
import com.renbenix.lib.util.Util;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Intent extra keys callers set: the order id to load, and a flag that makes leaving this
     * screen start the camera activity.
     */
    public static final String ORDER_DETAIL_OID_KEY = "oid";
    public static final String ORDER_DETAIL_BACK_KEY = "back";
    /**
     * Its two %s slots take the carrier code and the tracking number, in that order.
     */
    private static final String LOGISTICS_URL = "http://m.kuaidi100.com/index_all.html?type=%s&postid=%s";
    private static final String TAG = OrderDetailActivity.class.getSimpleName();

    private Order mPgOrder;

    private Button mLogisticsBtn;
    private Button mPayBtn;

    /**
     * Both start empty and stay empty until a detail response arrives. canShowDelivery reads an
     * empty number as "nothing to track".
     */
    private String mCompanyCode = "";
    private String mLogisticsNum = "";

    private boolean mBackToCameraFlag;
    /**
     * Limits the prefilled help message to the first help tap in this activity instance.
     */
    private boolean mHelpMessageSent = false;

    /**
     * The load starts only when an oid extra is present. Without one the screen keeps its layout
     * defaults, and the pay button stays hidden when the business setting's passport state is off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detail);
        final TitleView titleBar = (TitleView) this.findViewById(R.id.order_detail_title_bar);
        titleBar.setTiTleText(R.string.order_detail_title);
        titleBar.setRightBtnText(R.string.order_detail_help);
        titleBar.showRightBtn();
        titleBar.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                if (mBackToCameraFlag) {
                    PgCameraApplication.startCameraActivity(OrderDetailActivity.this);
                } else {
                    finish();
                }
            }

            @Override
            public void onRightBtnClick() {
                // The first tap attaches a feedback message built from the order id, tagged with
                // feedbackType "order". Later taps open the feedback screen with only the
                // can_login_flag extra.
                Intent intent = new Intent(OrderDetailActivity.this, Camera360FeedbackActivity.class);
                if (!mHelpMessageSent) {
                    String format = getString(R.string.order_detail_help_message);
                    Camera360FeedbackData data = new Camera360FeedbackData(String.format(format, mPgOrder.mInfo.mOrderId), "me", -1L, 0);
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("feedbackType", "order");
                    extra.put("orderId", mPgOrder.mInfo.mOrderId);
                    data.setExtra(extra);
                    intent.putExtra("new_message_key", data);
                    mHelpMessageSent = true;
                }
                intent.putExtra("can_login_flag", false);
                startActivity(intent);
            }
        });
        mPgOrder = new Order(getApplicationContext());
        String oid = getIntent().getStringExtra(ORDER_DETAIL_OID_KEY);
        if (oid != null) {
            mPgOrder.mInfo.mOrderId = oid;
            updateOrderDetail(true);
        }
        mBackToCameraFlag = getIntent().getBooleanExtra(ORDER_DETAIL_BACK_KEY, false);

        mLogisticsBtn = (Button) findViewById(R.id.order_detail_logistics);
        mLogisticsBtn.setOnClickListener(this);
        mPayBtn = (Button) findViewById(R.id.order_detail_pay);
        mPayBtn.setOnClickListener(this);
        if (!CameraBusinessSettingModel.instance().getIdPassportOpenState()) {
            mPayBtn.setVisibility(View.GONE);
        }

        mContentBoxView = findViewById(R.id.order_detail_content_box);
        mRetryBoxView = findViewById(R.id.order_detail_retry_box);
        mNetworkIV = (ImageView) findViewById(R.id.order_detail_retry_btn);
        mNetworkIV.setOnClickListener(this);
        initAnim();
    }

    /**
     * Maps the status code, compared as a string, to its icon drawable. For example, 106 gives
     * order_detail_remake_ic2. Several codes share the finished icon, and any code not listed also
     * falls back to it.
     */
    private int getStatusIcon(String status) {
        if (status.equals("1")) {
            return R.drawable.order_detail_wait_pay_ic2;
        }
        if (status.equals("102")) {
            return R.drawable.order_detail_wait_make_ic2;
        }
        if (status.equals("104")) {
            return R.drawable.order_detail_delived_ic2;
        }
        if (status.equals("109")) {
            return R.drawable.order_detail_finished_ic2;
        }
        if (status.equals("108")) {
            return R.drawable.order_detail_pay_back_ic2;
        }
        if (status.equals("107")) {
            return R.drawable.order_detail_redeliver_ic2;
        }
        if (status.equals("103")) {
            return R.drawable.order_detail_making_ic2;
        }
        if (status.equals("106")) {
            return R.drawable.order_detail_remake_ic2;
        }
        if (status.equals("101")) {
            return R.drawable.order_detail_finished_ic2;
        }
        if (status.equals("2")) {
            return R.drawable.order_detail_finished_ic2;
        }
        if (status.equals("105")) {
            return R.drawable.order_detail_finished_ic2;
        }
        if (status.equals("3")) {
            return R.drawable.order_detail_pay_back_ic2;
        }
        return R.drawable.order_detail_finished_ic2;
    }

    Animation mNetworkRefreshAnim;

    /**
     * The linear interpolator keeps the retry icon turning at a constant speed through each cycle
     * of the rotate animation, instead of easing in and out.
     */
    private void initAnim() {
        mNetworkRefreshAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mNetworkRefreshAnim.setInterpolator(lin);
    }

    /**
     * When the flag is set, the camera activity is started first; super.onBackPressed then still
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (mBackToCameraFlag) {
            PgCameraApplication.startCameraActivity(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        GLogger.i(TAG, "onDestroy");
        // Cancelling the pending request and dismissing the dialog keeps a late response from
        // updating this screen's views after it is gone. It also keeps the dialog from outliving
        // the activity window.
        if (mOrderDetailFuture != null) {
            mOrderDetailFuture.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Direct-control cities skip the province. With province P, city C, district D and address A,
     * the text is CDA for such a city and PCDA otherwise.
     */
    private void setAddressTextView(ApiOrderDetail.Response.Data.Deliver deliver) {
        TextView addressTV = (TextView) findViewById(R.id.order_detail_address);
        if (Util.isDirectControlCity(deliver.city)) {
            addressTV.setText((new StringBuilder()).append(deliver.city).append(deliver.district).append(deliver.address).toString());
        } else {
            addressTV.setText((new StringBuilder()).append(deliver.province).append(deliver.city).append(deliver.district).append(deliver.address).toString());
        }
    }

    /**
     * Only the first load shows a non-cancelable progress dialog; retries pass false and rely on
     * the spinning retry icon instead. Any earlier request is cancelled before a new one is
     * started, and the dialog reference is captured as final so each callback dismisses the dialog
     * of its own call.
     */
    private void updateOrderDetail(boolean showDialog) {
        final BSProgressDialog dialog;
        if (showDialog) {
            dialog = new BSProgressDialog(this);
            dialog.setProgressStyle(6);
            dialog.setCancelable(false);
            dialog.show();
            mProgressDialog = dialog;
        } else {
            dialog = null;
        }
        if (mOrderDetailFuture != null) {
            mOrderDetailFuture.cancel(true);
        }
        mOrderDetailFuture = Transaction.getInstance().getDetail(mPgOrder.mInfo.mOrderId);
        mOrderDetailFuture.get(new AsyncResult<ApiOrderDetail.Response>() {
            @Override
            public void onError(Exception e) {
                GLogger.e(TAG, e);
                // Stops the retry spin, shows the retry box and hides the content, so one of the
                // two boxes is visible at a time.
                mNetworkIV.clearAnimation();
                mRetryBoxView.setVisibility(View.VISIBLE);
                if (mContentBoxView.getVisibility() == View.VISIBLE) {
                    mContentBoxView.setVisibility(View.GONE);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ApiOrderDetail.Response response) {
                mNetworkIV.clearAnimation();
                ApiOrderDetail.Response.Data data = response.data;
                updateOrderDetailView(data);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private AsyncFuture<ApiOrderDetail.Response> mOrderDetailFuture;
    private BSProgressDialog mProgressDialog;

    private View mRetryBoxView, mContentBoxView;
    private ImageView mNetworkIV;

    /**
     * True only for statuses 104, 105, 107, 108 and 109 when a tracking number is known. Because
     * it reads mLogisticsNum, it gives the right answer only after updateOrderDetailView has set
     * that field from the latest response.
     */
    boolean canShowDelivery(int status) {
        if ((status == 104 || status == 105 || status == 109 || status == 107 || status == 108) && !TextUtils.isEmpty(mLogisticsNum)) {
            return true;
        } else {
            return false;
        }
    }

    public void updateOrderDetailView(final ApiOrderDetail.Response.Data data) {
        mContentBoxView.setVisibility(View.VISIBLE);
        if (mRetryBoxView.getVisibility() == View.VISIBLE) {
            mRetryBoxView.setVisibility(View.GONE);
        }
        TextView oidTV = (TextView) findViewById(R.id.order_detail_oid);
        oidTV.setText(data.oid);
        ImageView statusIC = (ImageView) findViewById(R.id.order_detail_status_icon);
        statusIC.setBackgroundResource(getStatusIcon(String.valueOf(data.status)));
        TextView statusTV = (TextView) findViewById(R.id.order_detail_status);
        statusTV.setText(data.showStatus);
        TextView createTimeTV = (TextView) findViewById(R.id.order_detail_create_time);
        // The L suffix keeps the multiplication by 1000 in long arithmetic before the value is
        // formatted as a date.
        createTimeTV.setText(TimeUtils.getStringDate(data.createTime * 1000L, "yyyy-MM-dd HH:mm:ss"));

        ListView productListLV = (ListView) findViewById(R.id.order_detail_product_list);
        OrderDetailProductListAdapter adapter = new OrderDetailProductListAdapter(this);
        adapter.addAll(data.detail);
        productListLV.setAdapter(adapter);

        // A zero discount leaves the coupon row as it was. A discount of 250 is divided by 100 and
        // shown as ￥2.50.
        if (data.discountAmount != 0) {
            View couponBoxView = findViewById(R.id.order_detail_coupon_box);
            couponBoxView.setVisibility(View.VISIBLE);
            TextView couponTV = (TextView) findViewById(R.id.order_detail_coupon);
            couponTV.setText(String.format("￥%.2f", data.discountAmount / 100.0));
        }
        // The header count is the sum of buyCount over all detail lines, so lines with counts 2
        // and 3 show 5, not 2.
        int totalProdCount = 0;
        for (int i = 0; i < data.detail.size(); i++) {
            totalProdCount += data.detail.get(i).buyCount;
        }
        TextView totalProductCountTV = (TextView) findViewById(R.id.order_detail_total_count);
        totalProductCountTV.setText(String.format(getString(R.string.order_total_product_count), totalProdCount));

        TextView totalMoneyTV = (TextView) findViewById(R.id.order_detail_total);
        // The same divide-by-100 rule applies here: an amount of 1999 shows as ￥19.99.
        totalMoneyTV.setText(String.format("￥%.2f", data.amount / 100.0));

        // The last entry of the deliver list is the one shown. An empty list gets a blank Deliver,
        // so the reads below have an object to work on.
        ApiOrderDetail.Response.Data.Deliver deliver = null;
        if (data.deliver.size() > 0) {
            deliver = data.deliver.get(data.deliver.size() - 1);
        } else {
            deliver = new ApiOrderDetail.Response.Data.Deliver();
        }

        // The values are trimmed and nulls become empty strings, so the tracking URL and the
        // visibility checks never see null or padding.
        mCompanyCode = deliver.companyCode == null ? "" : deliver.companyCode.trim();
        mLogisticsNum = deliver.logisticsNo == null ? "" : deliver.logisticsNo.trim();

        if (canShowDelivery(data.status) && !TextUtils.isEmpty(mLogisticsNum)) {
            View logisticsNumBoxView = findViewById(R.id.order_detail_logistics_num_box);
            logisticsNumBoxView.setVisibility(View.VISIBLE);
            TextView logisticsNumTV = (TextView) findViewById(R.id.order_detail_logistics_num);
            logisticsNumTV.setText(mLogisticsNum);
        }

        TextView consigneeTV = (TextView) findViewById(R.id.order_detail_consignee);
        consigneeTV.setText(deliver.consignee);
        TextView mobileTV = (TextView) findViewById(R.id.order_detail_mobile);
        mobileTV.setText(deliver.mobile);
        setAddressTextView(deliver);

        // Status 1 is the only case that offers payment, and only while the passport setting is
        // on; the logistics button is hidden then. Every other status hides pay and shows
        // logistics only when canShowDelivery allows it.
        if (data.status == 1) {
            if (CameraBusinessSettingModel.instance().getIdPassportOpenState()) {
                mPayBtn.setVisibility(View.VISIBLE);
            }
            mLogisticsBtn.setVisibility(View.GONE);
        } else {
            mPayBtn.setVisibility(View.GONE);
            mLogisticsBtn.setVisibility(canShowDelivery(data.status) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.order_detail_logistics:
                intent = new Intent(this, WebViewActivity.class);
                // The title-bar extra carries the title string itself, which WebViewActivity
                // receives alongside the formatted tracking URL.
                intent.putExtra("web_view_has_title_bar", getResources().getString(R.string.order_logistic_title));
                String url = String.format(LOGISTICS_URL, mCompanyCode, mLogisticsNum);
                intent.putExtra("web_view_url", url);
                startActivity(intent);
                break;
            case R.id.order_detail_retry_btn:
                // The spin started here is cleared in either callback of the reload.
                mNetworkIV.startAnimation(mNetworkRefreshAnim);
                updateOrderDetail(false);
                break;
        }
    }
}
