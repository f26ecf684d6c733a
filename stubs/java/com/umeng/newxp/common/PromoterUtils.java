/*
 * Stand-in for the Umeng exchange SDK's PromoterUtils (an ad service, not rebuilt here).
 */
package com.umeng.newxp.common;

import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromoterUtils {

    public static ReportInfo buildReportExtra(Context context, ExchangeDataService dataService) {
        return ExchangeHelper.getExtra(context, dataService);
    }

    /**
     * The promoters of incoming whose promoter id is not in existing (nor twice in incoming). A
     * null incoming gives null.
     */
    public static List<Promoter> filterDuplicates(List<Promoter> existing, List<Promoter> incoming) {
        if (incoming == null) {
            return null;
        }
        Set<String> seen = new HashSet<String>();
        if (existing != null) {
            for (Promoter p : existing) {
                seen.add(p.promoter);
            }
        }
        List<Promoter> result = new ArrayList<Promoter>();
        for (Promoter p : incoming) {
            if (seen.add(p.promoter)) {
                result.add(p);
            }
        }
        return result;
    }
}
