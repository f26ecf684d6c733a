/*
 * Backs the order list with one row per OrderBean. Each row shows a title joined from the product
 * names, the display status, the creation time, an icon chosen from the status code, and a marker
 * when the order appears among the state-changed messages. Both lists are held by reference and
 * can be swapped through the setters, and a null list is treated as empty.
 */
package com.renbenix.camera360.order.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.mycenter.PGOrderMessage;
import com.renbenix.camera360.order.model.OrderBean;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.List;

import mineRio.Android.Camera360.R;

public class OrderListAdapter extends BaseAdapter {
    private final String TAG = OrderListAdapter.class.getSimpleName();
    private List<OrderBean> mOrderList;
    private List<PGOrderMessage> mStateChangedOrderList;
    private Activity mActivity;

    public OrderListAdapter(Activity activity, List<OrderBean> orders, List<PGOrderMessage> stateChangedOrders) {
        mOrderList = orders;
        mStateChangedOrderList = stateChangedOrders;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        if (mOrderList == null) {
            return 0;
        }
        return mOrderList.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end yields null.
        if (mOrderList != null && mOrderList.size() > i) {
            return mOrderList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Rows carry no stable id; every item reports 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The first use inflates the row and caches its child views in the tag; recycled rows read
        // them back instead of searching again.
        ViewHolder holder = null;
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.list_item_order, null);

            holder = new ViewHolder();
            holder.mIconIV = (ImageView) view.findViewById(R.id.img_list_item_ic);
            holder.mStatusTV = (TextView) view.findViewById(R.id.tv_list_item_order_status);
            holder.mTitleTV = (TextView) view.findViewById(R.id.tv_list_item_title);
            holder.mTimeTV = (TextView) view.findViewById(R.id.tv_list_item_time);
            holder.mStateChangedView = view.findViewById(R.id.img_list_item_state_changed_ic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (mOrderList != null && mOrderList.size() > i) {
            OrderBean bean = mOrderList.get(i);
            if (bean != null) {
                // The title starts empty so that an order with no detail list still gets its text
                // set. Product names are joined with a trailing "/", which is then cut off:
                // products "A" and "B" give "A/B/", then "A/B".
                String title = "";

                // An error while building the title is logged, and the row still renders with
                // whatever was collected up to that point.
                try {
                    if (bean.detail != null) {
                        for (int j = 0, len = bean.detail.size(); j < len; j++) {
                            OrderBean.MagicData data = bean.detail.get(j);
                            title += data.productName;
                            title += "/";
                        }
                        if (title.endsWith("/")) {
                            title = title.substring(0, title.length() - "/".length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GLogger.e(TAG, e.toString() + "");
                }

                holder.mTitleTV.setText(title);
                holder.mStatusTV.setText(bean.showStatus);
                // createTime is in seconds; multiplying by 1000L makes the product a long, so the
                // millisecond value cannot overflow int.
                holder.mTimeTV.setText(TimeUtils.getStringDate(1000L * bean.createTime, "yyyy-MM-dd HH:mm:ss"));
                String state = bean.status;
                // Maps status code strings to icons. Several codes share an icon: 2, 101, 105 and
                // 109 use the finished icon, and 3 and 108 use the pay-back icon. Any code not
                // listed gets the generic all-orders icon.
                int resId;
                if (state.equals("1")) {
                    resId = R.drawable.order_wait_pay_ic2;
                } else if (state.equals("102")) {
                    resId = R.drawable.order_wait_make_ic2;
                } else if (state.equals("104")) { // 发货
                    resId = R.drawable.order_delived_ic2;
                } else if (state.equals("109")) {
                    resId = R.drawable.order_finished_ic2;
                } else if (state.equals("108")) {
                    resId = R.drawable.order_pay_back_ic2;
                } else if (state.equals("107")) { // 发货
                    resId = R.drawable.order_redeliver_ic2;
                } else if (state.equals("103")) { // 制作中
                    resId = R.drawable.order_making_ic2;
                } else if (state.equals("106")) {
                    resId = R.drawable.order_remake_ic2;
                } else if (state.equals("101")) {
                    resId = R.drawable.order_finished_ic2;
                } else if (state.equals("2")) {
                    resId = R.drawable.order_finished_ic2;
                } else if (state.equals("105")) {
                    resId = R.drawable.order_finished_ic2;
                } else if (state.equals("3")) {
                    resId = R.drawable.order_pay_back_ic2;
                } else {
                    resId = R.drawable.ic_order_all;
                }
                // The marker is reset first because the view may be recycled from an order that
                // showed it. It turns on when some message's logic field equals this order's oid;
                // TextUtils.equals also treats two nulls as equal.
                holder.mStateChangedView.setVisibility(View.GONE);
                if (mStateChangedOrderList != null && mStateChangedOrderList.size() > 0) {
                    for(PGOrderMessage msg : mStateChangedOrderList) {
                        if (TextUtils.equals(msg.logic, bean.oid)) {
                            holder.mStateChangedView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                holder.mIconIV.setImageResource(resId);
            }
        }

        return view;
    }

    /**
     * Replaces the reference only; as with any BaseAdapter, the list redraws only after
     * notifyDataSetChanged.
     */
    public void setOrderList(List<OrderBean> orderList) {
        mOrderList = orderList;
    }

    public void setOrderStatusChangedList(List<PGOrderMessage> orders) {
        mStateChangedOrderList = orders;
    }

    /**
     * Holds a row's child views, looked up once per inflated view.
     */
    class ViewHolder {
        ImageView mIconIV;
        TextView mStatusTV;
        TextView mTitleTV;
        TextView mTimeTV;
        View mStateChangedView;
    }
}
