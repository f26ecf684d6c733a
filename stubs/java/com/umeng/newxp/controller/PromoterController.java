/*
 * Stand-in for the Umeng exchange SDK's PromoterController (an ad service, not rebuilt here): hands
 * out the promoters of a list a few at a time, round and round.
 */
package com.umeng.newxp.controller;

import com.umeng.newxp.Promoter;

import java.util.ArrayList;
import java.util.List;

public class PromoterController extends PromoterPager {

    public static class PromoterItem extends PromoterPager.PromoterItem {
        public PromoterItem(Promoter promoter, int position) {
            super(promoter, position);
        }
    }

    public PromoterController(List<Promoter> promoters) {
        super(promoters);
    }

    /** The next count promoters (fewer when the list is shorter); empty for an empty list. */
    public List<PromoterItem> getPromoterList(int count) {
        List<PromoterItem> items = new ArrayList<PromoterItem>();
        int n = mPromoters == null ? 0 : Math.min(count, mPromoters.size());
        for (int i = 0; i < n; i++) {
            PromoterPager.PromoterItem item = next();
            items.add(new PromoterItem(item.promoter, item.position));
        }
        return items;
    }
}
