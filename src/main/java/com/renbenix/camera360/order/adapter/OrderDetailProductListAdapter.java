/*
 * Adapter that turns each product line of an order detail response into a row showing name,
 * quantity, size and format. Rows are recycled through convertView, and templateData is a list of
 * key/value pairs scanned for the keys "size" and "format".
 */
package com.renbenix.camera360.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseArrayAdapter;
import com.renbenix.camera360.order.model.store.v1.ApiOrderDetail;

import mineRio.Android.Camera360.R;

public class OrderDetailProductListAdapter extends BaseArrayAdapter<ApiOrderDetail.Response.Data.ProductDetail> {

    private Context mContext;

    public OrderDetailProductListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated row is reused as is when recycled, so every field below must be rewritten
        // for the current item.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_order_detail_product_item, null);
        }
        ApiOrderDetail.Response.Data.ProductDetail data = getItem(position);
        TextView tvProductName = (TextView) convertView.findViewById(R.id.order_detail_product_item_name);
        TextView tvProductSize = (TextView) convertView.findViewById(R.id.order_detail_product_item_size);
        TextView tvProductSpec = (TextView) convertView.findViewById(R.id.order_detail_product_item_spec);
        TextView tvProductCount = (TextView) convertView.findViewById(R.id.order_detail_product_item_count);

        tvProductName.setText(data.productName);
        tvProductCount.setText(String.valueOf(data.buyCount));

        // Clearing first stops a recycled row from showing the previous product's size or format
        // when this product has null templateData or lacks those keys. If a key repeats, the last
        // pair wins.
        tvProductSize.setText("");
        tvProductSpec.setText("");
        if (data.templateData != null) {
            for (ApiOrderDetail.Response.Data.TemplateData templateData : data.templateData) {
                if (templateData.key.equals("size")) {
                    tvProductSize.setText(templateData.value);
                } else if (templateData.key.equals("format")) {
                    tvProductSpec.setText(templateData.value);
                }
            }
        }

        return convertView;
    }
}
