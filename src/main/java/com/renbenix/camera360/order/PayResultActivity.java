/*
 * Shows the result of paying for one order. The order id arrives as an intent extra, and the
 * activity asks the order model to verify it in the background. On success it fills the content
 * box with status, amount, date and delivery details; on failure it shows a retry box whose
 * spinning button starts verification again. At most one verification is tracked at a time, since
 * a new request or destroying the activity cancels the previous future, and destroying it also
 * clears the shared Transaction singleton.
 */
package com.renbenix.camera360.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.order.model.Order;
import com.renbenix.camera360.order.model.Transaction;
import com.renbenix.camera360.order.model.store.v1.ApiVerifyOrder;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import mineRio.Android.Camera360.R;

public class PayResultActivity extends Activity implements View.OnClickListener{
    private static final String TAG = PayResultActivity.class.getSimpleName();

    public static final String EXTRA_KEY_ORDER_ID = "oid";

    protected ImageView mBackToCamera;
    protected Order mPgOrder;

    /**
     * Pending verification, kept so that a retry or onDestroy can cancel it before it delivers
     * into a replaced request or a finished activity.
     */
    private AsyncFuture<ApiVerifyOrder.Response> mVerifyFuture;
    /**
     * Last dialog shown with showProgress true, dismissed in onDestroy in case the screen closes
     * before a callback dismisses it.
     */
    private BSProgressDialog mProgressDialog;

    /**
     * Forwarded to the order detail screen as the "back" extra; nothing in this class sets it, so
     * here it stays false.
     */
    protected boolean mBackToCameraFlag = false;
    private View mContentBox;
    private View mRetryBox;
    ImageView mNetworkIV;
    Animation mNetworkRefreshAnim;

    /**
     * Loads the rotation played on the retry button while a retry runs; linear interpolation keeps
     * the spin at an even speed instead of easing at each repeat.
     */
    private void initAnim() {

        mNetworkRefreshAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mNetworkRefreshAnim.setInterpolator(lin);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.order_back_to_camera_btn:
                PgCameraApplication.startCameraActivity(this);
                break;
            case R.id.pay_result_order_detail: {
                // SINGLE_TOP reuses a detail activity already at the top of the stack, and this
                // screen finishes so Back does not return to the payment result.
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("oid", mPgOrder.mInfo.mOrderId);
                intent.putExtra("back", mBackToCameraFlag);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } break;
            case R.id.pay_result_confirm: {
                finish();
            }
            break;
            case R.id.pay_result_retry_btn: {
                // No progress dialog here; the spin runs until either verification callback clears
                // it.
                mNetworkIV.startAnimation(mNetworkRefreshAnim);
                verifyOrder(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_result);
        mPgOrder = new Order(getApplicationContext());
        // Without an order id no verification starts, and both boxes keep their layout defaults.
        String oid = getIntent().getStringExtra(EXTRA_KEY_ORDER_ID);
        if (oid != null) {
            mPgOrder.mInfo.mOrderId = oid;
            // This runs before the views below are looked up, while both callbacks use mNetworkIV
            // and mRetryBox, so they rely on the result arriving after onCreate returns.
            verifyOrder(true);
        }
        mBackToCamera = (ImageView) findViewById(R.id.order_back_to_camera_btn);
        mBackToCamera.setOnClickListener(this);
        ((Button) findViewById(R.id.pay_result_order_detail)).setOnClickListener(this);
        ((Button) findViewById(R.id.pay_result_confirm)).setOnClickListener(this);
        mContentBox = findViewById(R.id.pay_result_content_box);
        mRetryBox = findViewById(R.id.pay_result_retry_box);
        mNetworkIV = (ImageView) findViewById(R.id.pay_result_retry_btn);
        mNetworkIV.setOnClickListener(this);
        initAnim();

        // The statistics event is recorded on each creation unless the shared transaction reports
        // coupon type 1.
        if( Transaction.getInstance().getCouponType() != 1) {
            UmengStatistics.Passport.passportPromoUseSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        GLogger.i(TAG, "onDestroy");
        if (mVerifyFuture != null) {
            mVerifyFuture.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clearing the singleton here ends the transaction state together with this screen, so
        // later flows do not see it.
        Transaction.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Called only from the success callback; swaps the retry box for the content box and fills the
     * fields from the response. The amount is divided by 100 and shown with two decimals, e.g.
     * 1999 becomes 19.99. createTime is multiplied by 1000L into milliseconds for the date
     * formatter.
     */
    public void updateOrderInfo(ApiVerifyOrder.Response res) {
        mRetryBox.setVisibility(View.GONE);
        mContentBox.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.order_result_status)).setText(res.data.orderInfo.showStatus);
        ((TextView)findViewById(R.id.order_result_oid)).setText(res.data.orderInfo.oid);
        ((TextView) findViewById(R.id.order_result_pay_amount)).setText(String.format("\uffe5%.2f", res.data.orderInfo.amount / 100.0));
        ((TextView)findViewById(R.id.order_result_create_time)).setText(TimeUtils.getStringDate(res.data.orderInfo.createTime * 1000L, "yyyy-MM-dd"));
        // Only the first delivery entry is shown; with an empty list the consignee, mobile and
        // address views keep their layout text. The address is province, city, district and street
        // joined with no separators.
        if (res.data.orderInfo.deliver.size() > 0) {
            ((TextView) findViewById(R.id.order_result_consignee)).setText(res.data.orderInfo.deliver.get(0).consignee);
            ((TextView)findViewById(R.id.order_result_mobile)).setText(res.data.orderInfo.deliver.get(0).mobile);
            ApiVerifyOrder.Response.Data.OrderInfo.Deliver deliver = res.data.orderInfo.deliver.get(0);
            ((TextView) findViewById(R.id.order_result_address)).setText(new StringBuilder()
                    .append(deliver.province)
                    .append(deliver.city)
                    .append(deliver.district)
                    .append(deliver.address).toString());
        }

    }

    /**
     * Starts or restarts verification of mPgOrder. With showProgress true, a non-cancelable dialog
     * blocks the screen until a callback dismisses it; retries pass false and rely on the spinning
     * button instead. The dialog is held in a final local so that each callback dismisses its own
     * request's dialog, not one made later.
     */
    protected void verifyOrder(boolean showProgress) {
        final BSProgressDialog fprogressDialog = showProgress ? new BSProgressDialog(this)  : null;
        if (fprogressDialog != null) {
            BSProgressDialog progressDialog = fprogressDialog;
            progressDialog.setProgressStyle(6);
            progressDialog.setCancelable(false);
            progressDialog.show();
            mProgressDialog = progressDialog;
        }

        // Cancelling before replacing the future leaves at most one tracked request able to update
        // the views.
        if (mVerifyFuture != null) {
            mVerifyFuture.cancel(true);
        }
        mVerifyFuture = mPgOrder.verify();
        mVerifyFuture.get(new AsyncResult<ApiVerifyOrder.Response>() {
            @Override
            public void onSuccess(ApiVerifyOrder.Response response) {
                UmengStatistics.Passport.passportPayFinishDialogShow();
                mNetworkIV.clearAnimation();
                updateOrderInfo(response);
                if (fprogressDialog != null) {
                    fprogressDialog.dismiss();
                }
            }

            @Override
            public void onError(Exception e) {
                if (mRetryBox.getVisibility() != View.VISIBLE) {
                    mRetryBox.setVisibility(View.VISIBLE);
                }
                if (fprogressDialog != null) {
                    fprogressDialog.dismiss();
                }
                // Clearing the animation in both callbacks stops the retry spin whatever the
                // outcome.
                mNetworkIV.clearAnimation();
            }
        });
    }

}
