/*
 * Stand-in for the Umeng exchange SDK's ExchangeHelper (an ad service, not rebuilt here).
 */
package com.umeng.newxp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHelper {

    public static ReportInfo getExtra(Context context, ExchangeDataService dataService) {
        return ReportInfo.collect(context, dataService);
    }

    /**
     * With a context, drops the promoters whose app is installed already; without one, keeps all.
     * A null list gives an empty one.
     */
    public static List<Promoter> processPromoters(Context context, List<Promoter> promoters) {
        List<Promoter> result = new ArrayList<Promoter>();
        if (promoters == null) {
            return result;
        }
        for (Promoter p : promoters) {
            if (context != null && !TextUtils.isEmpty(p.app_package_name) && installed(context, p.app_package_name)) {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
