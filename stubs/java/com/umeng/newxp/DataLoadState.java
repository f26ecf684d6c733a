/*
 * Stand-in for the Umeng exchange SDK's DataLoadState (an ad service, not rebuilt here): promoters
 * loaded ahead of a view, and whether they are there yet.
 */
package com.umeng.newxp;

import java.util.List;

public class DataLoadState {

    public enum LoadStatus {
        LOADING, EXIST, FAIL
    }

    public LoadStatus status = LoadStatus.LOADING;

    public List<Promoter> promoters;

    public List<Promoter> getPromoters() {
        return promoters;
    }

    public List<Promoter> getDataList() {
        return getPromoters();
    }
}
