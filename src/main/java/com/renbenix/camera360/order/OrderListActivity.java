/*
 * Shows the user's orders as a paged pull-to-refresh list, filtered by a category picked from a
 * bottom menu. selectOrder resets paging and asks for the first page. loadNextPage asks for the
 * next PAGE_SIZE orders after the oid of the last loaded order. Both go through request, which
 * keeps at most one request in mPendingRequest and, on success, appends to mOrderList. Each
 * response or error then sets the pull mode, the empty-state view, the network-error view and
 * whether the title filter button is enabled. Orders whose status changed come from
 * PGMessageManager; the adapter shows them, opening an order drops its entry, and
 * OnOrderStatusChangedEvent reloads them.
 */
package com.renbenix.camera360.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.Camera360Lib.utils.HttpUtils;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.mycenter.PGOrderMessage;
import com.renbenix.camera360.order.adapter.OrderListAdapter;
import com.renbenix.camera360.order.adapter.OrderListMenuAdapter;
import com.renbenix.camera360.order.event.OnOrderStatusChangedEvent;
import com.renbenix.camera360.order.model.OrderBean;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.RemoteConstants;

/**
 * 订单列表界面
 *
 */
public class OrderListActivity extends Activity implements View.OnClickListener, TitleView.OnTitleViewClickListener {

    private static final String TAG = "OrderListActivity";

    /**
     * Sent as "pageNum" and also used to tell whether the last page was full: with 2 pages loaded,
     * fewer than 20 orders means there is nothing more to fetch.
     */
    private static final int PAGE_SIZE = 10;
    private TitleView mTitleView;
    private PullToRefreshListView mPullToRefreshListView;
    private OrderListAdapter mOrderAdapter;
    /**
     * selected order type
     **/
    private int mSelectedOrderPos = 0;
    private Dialog mBottomMenuDlg;
    private OrderListMenuAdapter mDialogListViewAdapter;

    /**
     * Pages appended since the last selectOrder. 0 means the next successful response replaces
     * mOrderList instead of appending, and a bottom pull restarts from the first page.
     */
    private int mLoadedPages = 0;
    /**
     * All orders loaded so far for the current filter; this same list instance is handed to the
     * adapter on every refresh.
     */
    private List<OrderBean> mOrderList = new ArrayList<OrderBean>();
    /**
     * The one request in flight. request cancels it before sending another, and each callback
     * clears it only if it still points at that callback's own request, so a superseded request
     * never clears its successor.
     */
    private HttpGsonRequest<GsonData> mPendingRequest;
    private BSProgressDialog mProgressDialog;
    private View mNetworkView;
    private ImageView mNetworkIV;
    private PullToRefreshScrollView mNoOrderTipView;
    /**
     * Refers to the same view as mNoOrderTipView and is used only to end its pull refresh.
     */
    private PullToRefreshScrollView mNoOrderPullView;
    private Animation mNetworkRefreshAnim;
    /**
     * Posts the delayed refresh-completion runnables on the thread that created the activity.
     */
    private Handler mHandler = new Handler();
    //状态发生改变的订单列表
    private List<PGOrderMessage> mStateChangedOrderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_order_list);

        // initData must run first because it creates mOrderAdapter, which initView attaches to the
        // list.
        initData();
        initView();

        // selectOrder uses mDialogListViewAdapter, which initBottomMenuDialog creates inside
        // initView, so this call must follow initView.
        selectOrder(0);
        pullOrderChangedData();
        // Registers so that onEvent receives OnOrderStatusChangedEvent until onDestroy unregisters
        // it.
        PGEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        PGEventBus.getInstance().unregister(this);
        if (null != mPendingRequest) {
            // Cancels the outstanding order request so it is not left running after the activity
            // is gone.
            mPendingRequest.cancel();
        }
        cancelProgressDialog();
        if (null != mBottomMenuDlg && mBottomMenuDlg.isShowing()) {
            mBottomMenuDlg.dismiss();
        }
        super.onDestroy();
    }

    private void initData() {
        mStateChangedOrderList = PGMessageManager.getInstance().getStateChangedOrderList();
        // The order list starts as null; the orders are supplied later through setOrderList in
        // refreshOrderListView.
        mOrderAdapter = new OrderListAdapter(this, null, mStateChangedOrderList);

        mNetworkRefreshAnim = AnimationUtils.loadAnimation(OrderListActivity.this, R.anim.anim_rotate);
        // A linear interpolator keeps the retry icon's rotation at a constant speed.
        mNetworkRefreshAnim.setInterpolator(new LinearInterpolator());
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.title_view_main);
        mTitleView.setTiTleText(R.string.order_list_title);
        mTitleView.showRightImageBtn();
        mTitleView.setRightImageBtnRes(R.drawable.btn_order_filter);
        mTitleView.setOnTitleViewClickListener(this);

        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_order_list);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top reloads the status-change list and the first page of the
                // current filter. A pull from the bottom asks for the next page.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        pullOrderChangedData();
                        refreshOrderList();
                        break;
                    case PULL_FROM_END:
                        int result = loadNextPage();
                        // -2 means loadNextPage sent no request, so no callback will end the
                        // refresh; it is ended here after 200 ms.
                        if (result == -2 || result == -1) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 200);
                        }
                        break;
                }
            }
        });

        mPullToRefreshListView = listView;

        // Both ends start out pullable. onResponse narrows this to PULL_FROM_START once a short or
        // empty page shows there is nothing more to load.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);

        ListView realListView = listView.getRefreshableView();
        realListView.setAdapter(mOrderAdapter);
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through parent.getAdapter() rather than mOrderAdapter, so the
                // position maps to the right item even when the list wraps its adapter for header
                // views.
                OrderBean data = (OrderBean) parent.getAdapter().getItem(position);
                if (data != null) {
                    String oid = data.oid;
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("oid", oid);
                    // view order detail
                    startActivity(intent);
                    //找到这个订单后，在列表中删除
                    if (mStateChangedOrderList == null || mStateChangedOrderList.size() <= 0) {
                        return;
                    }
                    // Removes only the first message whose logic equals the opened oid, then saves
                    // the shortened list so the marker stays cleared. For example, messages
                    // ["A","B"] and a click on oid "B" removes index 1 and saves ["A"].
                    int count = mStateChangedOrderList.size();
                    for (int i = 0; i < count; i++) {
                        PGOrderMessage orderMessage = mStateChangedOrderList.get(i);
                        GLogger.i(TAG, "onItemClick orderMessage = " + orderMessage.logic);
                        if (TextUtils.equals(orderMessage.logic, oid)) {
                            mStateChangedOrderList.remove(i);
                            PGMessageManager.getInstance().saveStateChangedOrderList(mStateChangedOrderList);
                            return;
                        }
                    }
                }
            }
        });

        initBottomMenuDialog();
        // Covers the initial load that onCreate starts; the response and error callbacks dismiss
        // it.
        showProgressDialog();

        mNetworkView = findViewById(R.id.ly_order_list_network);
        mNetworkIV = (ImageView) findViewById(R.id.img_order_list_network);
        mNetworkIV.setOnClickListener(this);
        // Stays hidden until a failed load leaves nothing to show.
        mNetworkView.setVisibility(View.GONE);

        mNoOrderTipView = (PullToRefreshScrollView) findViewById(R.id.ly_order_list_no_order);
        mNoOrderTipView.setVisibility(View.GONE);
        mNoOrderPullView = mNoOrderTipView;
        mNoOrderPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        pullOrderChangedData();
                        // In the empty state, pulling down reloads the first page of the current
                        // filter.
                        selectOrder(mSelectedOrderPos);
                        break;
                    case PULL_FROM_END:
                        break;
                }
            }
        });
    }

    /**
     * 加载订单数据
     */
    private int loadNextPage() {
        Log.i(TAG, "loadNextPage page " + (mLoadedPages + 1));

        // With nothing loaded yet, a bottom pull falls back to a full reload. It returns 1 and
        // leaves ending the refresh to the response.
        if (mLoadedPages == 0) {
            selectOrder(mSelectedOrderPos);
            return 1;
        }

        // Paging is cursor-based: the next page is the PAGE_SIZE orders after the oid of the last
        // loaded order, sent as "endOid".
        OrderBean lastObj = mOrderList.get(mOrderList.size() - 1);
        if (lastObj == null || TextUtils.isEmpty(lastObj.oid)) {
            return -2;
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pageNum", String.valueOf(PAGE_SIZE));
        paramsMap.put("endOid", lastObj.oid);

        //根据订单类型设置数据
        switch (mSelectedOrderPos) {
            case 1:
                paramsMap.put("status", "102,103,106");
                break;
            case 2:
                paramsMap.put("status", "104,107");
                break;
            case 3:
                paramsMap.put("status", "3,108");
                break;
        }
        prepareCommonParams(paramsMap);
        request(paramsMap);
        // 2 means a request is under way and its callbacks will end the refresh.
        return 2;

    }

    private void noOrderPullToRefreshComplete() {
        // Ends the empty-state view's pull after 300 ms; the null check covers a run that arrives
        // after the field is cleared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNoOrderPullView == null)
                    return;
                mNoOrderPullView.onRefreshComplete();
            }
        }, 300);
    }

    private void prepareCommonParams(Map<String, String> params) {
        RemoteConstants.prepareCommonParams(this, params);
    }

    private void pullOrderChangedData() {
        PGMessageManager.getInstance().update(null);
    }

    /**
     * Ends the list's refresh and then applies the new pull mode, either at once or 300 ms later
     * on mHandler when delay is true.
     */
    private void pullToRefreshComplete(final PullToRefreshBase.Mode mode, boolean delay) {
        GLogger.i(TAG, "pullToRefreshComplete setmode");
        if (!delay) {
            mPullToRefreshListView.onRefreshComplete();
            mPullToRefreshListView.setMode(mode);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPullToRefreshListView == null)
                        return;
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setMode(mode);
                }
            }, 300);
        }
    }

    private void refreshOrderList() {
        selectOrder(mSelectedOrderPos);
    }

    /**
     * 刷新订单列表
     */
    private void refreshOrderListView(List<OrderBean> orderList) {
        // Passes the shared mOrderList reference, so later appends show up on the next
        // notifyDataSetChanged.
        if (mOrderAdapter != null) {
            mOrderAdapter.setOrderList(orderList);
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    private void request(HashMap<String, String> paramsMap) {
        // The signature is computed over the parameters gathered so far and added as "sig" only
        // when non-empty. It is done before building the URL so that "sig" goes into the query.
        String sig = NetworkUtils.getSigByParamMap(paramsMap);
        if (!TextUtils.isEmpty(sig))
            paramsMap.put("sig", sig);
        // Starting a new load supersedes the old one, so switching filters quickly cannot mix
        // pages from two filters.
        if (null != mPendingRequest) {
            mPendingRequest.cancel();
            mPendingRequest = null;
        }
        String requestUrl;
        try {
            // Every parameter is put into the URL query. If building it throws, the method returns
            // without sending anything and neither callback runs.
            requestUrl = HttpUtils.getUrl("https://shop.example/v1/order/list", paramsMap);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A POST whose body, from getParams, carries only the common parameters; the filter and
        // paging values travel in the URL.
        HttpGsonRequest<GsonData> request = new HttpGsonRequest<GsonData>(Request.Method.POST, requestUrl) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                OrderListActivity.this.prepareCommonParams(params);
                return params;
            }

            @Override
            protected void onResponse(GsonData data) {
                GLogger.i(TAG, "onResponse");
                if (mPendingRequest == this) {
                    mPendingRequest = null;
                }
                // True only when this response starts a fresh list. It is passed as the delay
                // flag, so ending the first-page refresh waits 300 ms.
                boolean reset = false;
                if (data.status == 200 && data.data != null) {
                    if (mLoadedPages == 0) {
                        mOrderList.clear();
                        reset = true;
                    }

                    // Pages are appended in arrival order, and mLoadedPages counts every
                    // successful page, including an empty one.
                    mOrderList.addAll(data.data);
                    mLoadedPages++;
                    refreshOrderListView(mOrderList);
                } else if (data.status == 200) {
                    pullToRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START, reset);
                }

                // Picks the next pull mode. An empty page, an empty list or a short page allows
                // only a pull from the top; otherwise both ends stay pullable. For example, after
                // 3 pages, 27 orders is less than 30 and gives PULL_FROM_START, while 30 orders
                // keeps BOTH.
                if (data.data != null && data.data.size() == 0) {
                    pullToRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START, reset);
                } else if (mOrderList.size() <= 0) {
                    pullToRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START, reset);
                } else if (mOrderList.size() < mLoadedPages * PAGE_SIZE) {
                    pullToRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START, reset);
                } else {
                    pullToRefreshComplete(PullToRefreshBase.Mode.BOTH, reset);
                }

                noOrderPullToRefreshComplete();

                // With orders shown, the filter button is enabled. With none, the empty-state view
                // appears, and the filter button is disabled only under filter 0, so a filtered
                // empty list can still switch filters.
                if (mOrderList != null && mOrderList.size() > 0) {
                    mTitleView.mTitleRightImageBtn.setEnabled(true);
                    mNoOrderTipView.setVisibility(View.GONE);
                } else {
                    if (mSelectedOrderPos == 0) {
                        mTitleView.mTitleRightImageBtn.setEnabled(false);
                    }
                    mNoOrderTipView.setVisibility(View.VISIBLE);
                }
                cancelProgressDialog();
                mNetworkView.setVisibility(View.GONE);
                mNetworkIV.clearAnimation();


            }

            @Override
            protected void onErrorResponse(Exception ex) {
                ex.printStackTrace();
                if (mPendingRequest == this) {
                    mPendingRequest = null;
                }
                mPullToRefreshListView.onRefreshComplete();
                // On a dropped connection with orders already shown, only a toast appears and the
                // list is kept. With nothing shown, the network view replaces the list, pulling
                // and the filter button are turned off, and the retry icon in onClick becomes the
                // way back.
                if (ex instanceof NoConnectionError) {
                    mNoOrderTipView.setVisibility(View.GONE);
                    if (mOrderList != null && mOrderList.size() > 0) {
                        Toast.makeText(OrderListActivity.this, R.string.order_list_refresh_failure, Toast.LENGTH_SHORT).show();
                    } else {
                        mNoOrderTipView.setVisibility(View.GONE);
                        mNetworkView.setVisibility(View.VISIBLE);
                        mTitleView.mTitleRightImageBtn.setEnabled(false);
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else if (ex.getCause() instanceof JsonSyntaxException) {
                    if (mLoadedPages == 0) {
                        mOrderList.clear();
                        refreshOrderListView(mOrderList);
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (mSelectedOrderPos == 0) {
                            mTitleView.mTitleRightImageBtn.setEnabled(false);
                        }
                        mNetworkView.setVisibility(View.GONE);
                        mNoOrderTipView.setVisibility(View.VISIBLE);
                    } else {
                        // For example, with 3 pages loaded and 30 orders, 30 <= 30 holds, so the
                        // list switches to PULL_FROM_START.
                        if (mOrderList.size() <= mLoadedPages * PAGE_SIZE) {
                            GLogger.i(TAG, "已加载完数据");
                            pullToRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START, false);
                            mTitleView.mTitleRightImageBtn.setEnabled(true);
                            mNetworkView.setVisibility(View.GONE);
                            mNoOrderTipView.setVisibility(View.GONE);
                        }
                    }
                    mNetworkView.setVisibility(View.GONE);
                } else {
                    if (mOrderList != null && mOrderList.size() > 0) {
                        Toast.makeText(OrderListActivity.this, R.string.order_list_refresh_failure, Toast.LENGTH_SHORT).show();
                    } else {
                        mNoOrderTipView.setVisibility(View.GONE);
                        mNetworkView.setVisibility(View.VISIBLE);
                        mTitleView.mTitleRightImageBtn.setEnabled(false);
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
                noOrderPullToRefreshComplete();
                mNetworkIV.clearAnimation();
                cancelProgressDialog();
            }
        };

        request.execute();
        // Kept so that the next call to request, or onDestroy, can cancel it.
        mPendingRequest = request;
    }

    /**
     * Resets paging and requests the first page of the given filter with no "endOid". It also
     * records the filter and highlights it in the menu before sending.
     */
    private void selectOrder(int orderType) {
        //reset load page
        mLoadedPages = 0;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pageNum", String.valueOf(PAGE_SIZE));

        //根据订单类型设置数据
        switch (orderType) {
            case 1:
                paramsMap.put("status", "102,103,106");
                break;
            case 2:
                paramsMap.put("status", "104,107");
                break;
            case 3:
                paramsMap.put("status", "3,108");
                break;
        }

        prepareCommonParams(paramsMap);
        this.mSelectedOrderPos = orderType;
        // Keeps the menu's highlighted entry in step with the filter being loaded.
        mDialogListViewAdapter.setSelectedOrderPos(orderType);
        mDialogListViewAdapter.notifyDataSetChanged();
        request(paramsMap);
    }

    private void showProgressDialog() {
        // Returns early while a dialog is already showing, so repeated loads do not stack several
        // dialogs.
        if (null != mProgressDialog && mProgressDialog.isShowing())
            return;

        mProgressDialog = new BSProgressDialog(this);
        mProgressDialog.setProgressStyle(6);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void cancelProgressDialog() {
        // Dismisses and drops the dialog only if one is showing, so it is safe to call from every
        // callback.
        if (null == mProgressDialog || !mProgressDialog.isShowing())
            return;

        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    public void initBottomMenuDialog() {
        // The menu's list view is put inside the bottom dialog. Picking a position sets the title,
        // ends any running pull, shows progress, reloads with that position as the filter, and
        // closes the menu.
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.list_view, null);
        mDialogListViewAdapter = new OrderListMenuAdapter(this);
        listView.setAdapter(mDialogListViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mTitleView.setTiTleText(mDialogListViewAdapter.getTitle(position) + "");
                // Ends a pull that may still be running before the list is replaced by the new
                // filter's results.
                mPullToRefreshListView.onRefreshComplete();

                showProgressDialog();
                selectOrder(position);
                mBottomMenuDlg.cancel();
            }
        });

        Dialog dlg = new Dialog(this, R.style.Theme_BottomMenu);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_bottom_menu, null);
        v.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setMinimumWidth(10000);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.OrderListDialog_DialogDownInDownOut);
        wl.x = 0;
        wl.y = -1000;
        // Anchors the dialog to the bottom of the screen; onWindowAttributesChanged applies these
        // attributes to its window.
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        // A tap outside the menu closes it without changing the filter.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(v);
        mBottomMenuDlg = dlg;
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        // The dialog is built once in initBottomMenuDialog and shown again on each tap of the
        // filter button.
        mBottomMenuDlg.show();
    }

    /**
     * PGEventBus calls this after a status change. It reloads the change list from
     * PGMessageManager, replaces the adapter's reference and redraws, so the markers match the
     * stored list.
     */
    public void onEvent(OnOrderStatusChangedEvent event) {
        GLogger.i(TAG, "OnOrderStatusChangedEvent");
        mStateChangedOrderList = PGMessageManager.getInstance().getStateChangedOrderList();
        mOrderAdapter.setOrderStatusChangedList(mStateChangedOrderList);
        mOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_order_list_network:
                // The icon keeps spinning until the response or error callback clears its
                // animation.
                mNetworkIV.startAnimation(mNetworkRefreshAnim);
                selectOrder(mSelectedOrderPos);
                break;
        }
    }

    /**
     * The response shape Gson parses into. Only status 200 with a non-null data list counts as a
     * page of orders.
     */
    private static class GsonData {
        public int status;
        public String message;
        public List<OrderBean> data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, so a marker removed when an order was opened no longer shows.
        mOrderAdapter.notifyDataSetChanged();

    }
}
