/*
 * Stand-in for the Umeng exchange SDK's ReportInfo (an ad service, not rebuilt here): the common
 * fields every report carries (app, device, slot and keywords), under the keys of CommonKeys.
 */
package com.umeng.newxp.common;

import android.content.Context;
import android.os.Build;

import com.umeng.common.DeviceUtils;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ReportInfo {

    public final Map<String, String> fields = new LinkedHashMap<String, String>();

    public static ReportInfo collect(Context context, ExchangeDataService dataService) {
        ReportInfo info = new ReportInfo();
        info.fields.put(CommonKeys.appPackageName, context.getPackageName());
        info.fields.put(CommonKeys.deviceId, String.valueOf(DeviceUtils.getDeviceId(context)));
        info.fields.put(CommonKeys.deviceModel, Build.MODEL);
        info.fields.put(CommonKeys.os, CommonKeys.platform);
        info.fields.put(CommonKeys.os_version, Build.VERSION.RELEASE);
        info.fields.put(CommonKeys.locale, Locale.getDefault().toString());
        if (dataService != null) {
            info.fields.put(CommonKeys.slotId, dataService.slot_id);
            info.fields.put(CommonKeys.keywords, dataService.getKeywords());
        }
        return info;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
