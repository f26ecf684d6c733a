/*
 * Stand-in for the Umeng exchange SDK's ExchangeAdapterBase (an ad service, not rebuilt here): the
 * rows of an exchange list (layout umeng_xp_list_item: icon, title, ad words, size and a download
 * button). A tap on the row runs PromoterCallbackClickListener, a tap on the button
 * PromoterClickListener; onItemSelected hears each row as it is bound.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.common.Log;
import com.umeng.common.net.ImageLoader;
import com.umeng.common.util.FileSizeFormatter;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.resources.IdResolver;
import com.umeng.newxp.resources.LayoutIds;
import com.umeng.newxp.resources.LayoutResolver;

import java.util.List;

public class ExchangeAdapterBase extends ArrayAdapter<Promoter> {

    Context context;
    ExchangeDataService dataService;
    /** Handed on as the layout type of the clicks' reports. */
    int slotIndex;
    int adapterStyle;
    XpListenersCenter.ListClickListener listClickListener;
    private XpListenersCenter.AdapterListener mAdapterListener;

    public ExchangeAdapterBase(Context context, int resId, List<Promoter> promoters, int slotIndex,
            int adapterStyle, ExchangeDataService dataService) {
        super(context, resId, promoters);
        this.context = context;
        this.slotIndex = slotIndex;
        this.adapterStyle = adapterStyle;
        this.dataService = dataService;
    }

    public void setAdapterListener(XpListenersCenter.AdapterListener listener) {
        mAdapterListener = listener;
    }

    /** A row is bound for the promoter at position. */
    public void onItemSelected(int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(LayoutResolver.getListItemLayout(context), parent, false);
        }
        Promoter p = getItem(position);
        ImageView icon = (ImageView) row.findViewById(IdResolver.getIconId(context));
        TextView title = (TextView) row.findViewById(IdResolver.getTitleId(context));
        TextView words = (TextView) row.findViewById(IdResolver.getAdWordsId(context));
        TextView size = (TextView) row.findViewById(IdResolver.getSizeId(context));
        Button action = (Button) row.findViewById(IdResolver.getActionId(context));

        title.setText(p.title);
        try {
            title.setTextColor(Color.parseColor(ExchangeConstants.text_color));
        } catch (IllegalArgumentException e) {
            Log.e(ExchangeConstants.LOG_TAG, "bad text_color " + ExchangeConstants.text_color);
        }
        words.setText(p.ad_words);
        if (ExchangeConstants.show_size && p.size > 0) {
            size.setText(FileSizeFormatter.format(context, p.size));
            size.setVisibility(View.VISIBLE);
        } else {
            size.setVisibility(View.GONE);
        }
        action.setText(LayoutIds.getActionDownload(context));
        ImageLoader.load(context, icon, p.icon, false);

        row.setOnClickListener(new PromoterCallbackClickListener(this, p, position));
        action.setOnClickListener(new PromoterClickListener(this, p, position));
        onItemSelected(position);
        if (mAdapterListener != null) {
            mAdapterListener.onBind(position, row, p);
        }
        return row;
    }
}
