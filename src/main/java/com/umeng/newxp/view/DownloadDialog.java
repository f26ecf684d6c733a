/*
 * Confirmation dialog for downloading one promoter. The constructor stores the promoter, ad type
 * and slot in package fields that DownloadClickListener reads later, and wires the positive and
 * negative buttons.
 */
package com.umeng.newxp.view;

import android.app.AlertDialog;
import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

/**
 * 下载确认对话框
 */
public class DownloadDialog extends AlertDialog {

    int adType;
    Context context;
    Promoter promoter;
    int slot;

    /**
     * @param type the adType
     */
    public DownloadDialog(Context context, Promoter p, int type, int position,
            ExchangeDataService gallery) {
        super(context);
        this.context = context;
        promoter = p;
        adType = type;
        slot = position;
        // p must be non-null, since its title is read here.
        setMessage("下载" + promoter.title);
        setButton(BUTTON_POSITIVE, "下载", new DownloadClickListener(this,
                gallery));
        setButton(BUTTON_NEGATIVE, "取消", new CancelClickListener(this));
    }

    /**
     * 根据adType获取显示的列数
     */
    int getColumnCount(Context context) {
        // Column count is 2 unless adType is 4, 5 or 7, which give 3; for example, adType 6 yields
        // 2.
        int columnCount = 2;
        switch (adType) {
        case 4:
        case 5:
            columnCount = 3;
            break;
        case 7:
            columnCount = 3;
            break;
        }
        return columnCount;
    }

}
