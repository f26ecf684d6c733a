/*
 * Stand-in for the Umeng exchange SDK's RequestUtils (an ad service, not rebuilt here): the
 * headers of an exchange report are the common report fields.
 */
package com.umeng.newxp.common;

import android.content.Context;

import com.umeng.newxp.controller.ExchangeDataService;

public class RequestUtils {

    public static ReportInfo build(Context context, ExchangeDataService dataService) {
        return ReportInfo.collect(context, dataService);
    }
}
