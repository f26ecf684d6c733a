/*
 * Runnable that calls hideBanner on the given manager when it runs.
 */
package com.umeng.newxp.view;

class HideBannerRunnable implements Runnable {
    final ExchangeViewManager manager;

    HideBannerRunnable(ExchangeViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.hideBanner();
    }
}
