/*
 * Stand-in for the Umeng exchange SDK's PromoterPager (an ad service, not rebuilt here): hands out
 * the promoters of a list one after the other, round and round.
 */
package com.umeng.newxp.controller;

import com.umeng.newxp.Promoter;

import java.util.List;

public class PromoterPager {

    public static class PromoterItem {
        public final Promoter promoter;
        /** The promoter's place in its list. */
        public final int position;
        public final long id;

        public PromoterItem(Promoter promoter, int position) {
            this.promoter = promoter;
            this.position = position;
            this.id = position;
        }
    }

    protected final List<Promoter> mPromoters;
    private int mNext = 0;

    public PromoterPager(List<Promoter> promoters) {
        mPromoters = promoters;
    }

    /** The next promoter, after the last the first again; null for an empty list. */
    public PromoterItem next() {
        if (mPromoters == null || mPromoters.isEmpty()) {
            return null;
        }
        int position = mNext % mPromoters.size();
        mNext = position + 1;
        return new PromoterItem(mPromoters.get(position), position);
    }

    public PromoterItem nextItem() {
        return next();
    }
}
