/*
 * Supplies the rows of a bottom menu for the order list. Titles come from a string array resource,
 * icons from a fixed array matched by position, and the row at mSelectedOrderPos shows a check
 * mark. Changing the selection only shows once the list redraws.
 */
package com.renbenix.camera360.order.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class OrderListMenuAdapter extends BaseAdapter {
    private Activity mActivity;
    String[] mItems;
    /**
     * Indexed by the same position as mItems, so the icon order must follow the string array order
     * and cover every entry.
     */
    int[] mIcons = { R.drawable.order_meun_all_ic, R.drawable.order_menu_wait_deliver_ic, R.drawable.order_menu_delived_ic, R.drawable.order_menu_pay_back_ic };
    /**
     * Defaults to 0, so the first row is checked until setSelectedOrderPos is called.
     */
    private int mSelectedOrderPos;

    public OrderListMenuAdapter(Activity activity) {
        mActivity = activity;
        mItems = mActivity.getResources().getStringArray(R.array.order_dialog_bottom_menu_items);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int i) {
        // Every position returns null; callers read text through getTitle instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Bounds-checked lookup for callers; unlike getView, an index past the end yields an empty
     * string.
     */
    public String getTitle(int i) {
        if (mItems != null && mItems.length > i) {
            return mItems[i];
        }
        return "";
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.list_item_dialog_bottom_menu, null);

            holder = new ViewHolder();
            holder.mTextView = (TextView) view.findViewById(R.id.tv_list_item_dialog_bottom_menu);
            holder.mCheckIV = (ImageView) view.findViewById(R.id.img_list_item_dialog_bottom_menu);
            holder.mIcIV = (ImageView) view.findViewById(R.id.img_list_item_dialog_bottom_menu_ic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mIcIV.setImageResource(mIcons[i]);
        holder.mTextView.setText(mItems[i]);
        // INVISIBLE rather than GONE keeps the check mark's space, so the titles line up across
        // rows.
        if (mSelectedOrderPos == i) {
            holder.mCheckIV.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckIV.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSelectedOrderPos(int position) {
        mSelectedOrderPos = position;
    }

    class ViewHolder {
        public ImageView mIcIV;
        public TextView mTextView;
        public ImageView mCheckIV;
    }
}
