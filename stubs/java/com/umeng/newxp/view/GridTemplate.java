/*
 * Stand-in for the Umeng exchange SDK's GridTemplate (an ad service, not rebuilt here): a grid of
 * promoter icons and titles; a tap runs the promoter. Without promoters it asks the data service
 * (GridDataReceiver).
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.common.net.ImageLoader;
import com.umeng.common.util.DensityUtil;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeActionHandler;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

public class GridTemplate {

    static final int LAYOUT_TYPE = 5;

    public View contentView;
    List<Promoter> promoters;
    private final BaseAdapter mAdapter;

    public GridTemplate(List<Promoter> promoters, final ExchangeDataService dataService, final Context context,
            GridTemplateConfig config) {
        this.promoters = promoters;
        new DensityUtil(context);
        final int iconSize = DensityUtil.dip2px(48);
        GridView grid = new GridView(context);
        grid.setNumColumns(config.numColumns);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return GridTemplate.this.promoters == null ? 0 : GridTemplate.this.promoters.size();
            }

            @Override
            public Object getItem(int position) {
                return GridTemplate.this.promoters.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView icon = new ImageView(context);
                cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
                TextView title = new TextView(context);
                title.setSingleLine(true);
                cell.addView(title);
                Promoter p = GridTemplate.this.promoters.get(position);
                title.setText(p.title);
                ImageLoader.load(context, icon, p.icon, false);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExchangeActionHandler.handleAction(GridTemplate.this.promoters.get(position), context, dataService,
                        LAYOUT_TYPE, false);
            }
        });
        contentView = grid;
        if (promoters == null || promoters.isEmpty()) {
            dataService.requestDataAsyn(context, new GridDataReceiver(this));
        }
    }

    void refresh() {
        mAdapter.notifyDataSetChanged();
    }
}
