/*
 * Stand-in for the Umeng exchange SDK's ManagerHolder (an ad service, not rebuilt here).
 */
package com.umeng.newxp.view;

class ManagerHolder {
    final ExchangeViewManager manager;

    ManagerHolder(ExchangeViewManager manager) {
        this.manager = manager;
    }
}
