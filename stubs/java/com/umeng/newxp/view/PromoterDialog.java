/*
 * Stand-in for the Umeng exchange SDK's PromoterDialog (an ad service, not rebuilt here): asks
 * whether to run a promoter's action (download, browse, open or call) and runs it
 * (PromoterClickListener2), or cancels (DismissClickListener).
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.resources.LayoutIds;

public class PromoterDialog extends Dialog {

    public enum ActionType {
        DOWNLOAD, BROWSE, OPEN, CALL
    }

    final Context context;
    final int layoutType;
    final ActionType actionType;
    private final ExchangeDataService mDataService;

    public PromoterDialog(Context context, Promoter promoter, int position, ExchangeDataService dataService,
            int layoutType, ActionType actionType) {
        super(context);
        this.context = context;
        this.layoutType = layoutType;
        this.actionType = actionType;
        mDataService = dataService;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(promoter.title);
        content.addView(title);
        Button ok = new Button(context);
        ok.setText(actionLabel(actionType));
        ok.setOnClickListener(new PromoterClickListener2(this, promoter, position, dataService));
        content.addView(ok);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new DismissClickListener(this));
        content.addView(cancel);
        setContentView(content);
    }

    private int actionLabel(ActionType type) {
        switch (type) {
            case BROWSE:
                return LayoutIds.getActionBrowse(context);
            case OPEN:
                return LayoutIds.getActionOpen(context);
            case CALL:
                return LayoutIds.getActionCallphone(context);
            default:
                return LayoutIds.getActionDownload(context);
        }
    }

    /** The page of the promoters the dialog was opened from. */
    int getPage(Context context) {
        return Math.max(1, mDataService.page_index);
    }
}
