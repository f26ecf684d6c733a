/*
 * Stand-in for the Umeng exchange SDK's ExchangeUtils (an ad service, not rebuilt here): a tap on
 * an exchange entry opens the full-screen promoter list (FullScreenList) in a dialog, after
 * loading the promoters when none are given. Busy while that dialog shows.
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

public class ExchangeUtils {

    private static boolean sBusy;

    List<Promoter> promoters;
    OnFinishListener finishListener;
    private final Context mContext;
    private final ExchangeDataService mDataService;

    ExchangeUtils(Context context, ExchangeDataService dataService) {
        mContext = context;
        mDataService = dataService;
    }

    static boolean isBusy() {
        return sBusy;
    }

    static void handleEntryClick(Context context, ExchangeDataService dataService, List<Promoter> promoters,
            int clickAction, int clickOption) {
        if (sBusy) {
            return;
        }
        ExchangeUtils utils = new ExchangeUtils(context, dataService);
        if (promoters != null) {
            utils.promoters = promoters;
            utils.notifyLoaded();
        } else {
            dataService.requestDataAsyn(context, new SimpleDataListener(utils));
        }
    }

    void notifyLoaded() {
        sBusy = true;
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(new FullScreenList(mContext, mDataService, promoters, null).contentView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                sBusy = false;
            }
        });
        dialog.show();
    }
}
