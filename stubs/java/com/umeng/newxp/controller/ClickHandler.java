/*
 * Stand-in for the Umeng exchange SDK's ClickHandler (an ad service, not rebuilt here): hands on
 * to ExchangeActionHandler.
 */
package com.umeng.newxp.controller;

import android.content.Context;

public class ClickHandler {

    public static void handle(PromoterController.PromoterItem item, Context context, ExchangeDataService dataService,
            int layoutType, boolean direct, int position) {
        ExchangeActionHandler.handleAction(item, context, dataService, layoutType, direct, position);
    }
}
