/*
 * Declares the state codes and click callbacks shared by the install buttons; the listener has one
 * callback for each group of states.
 */
package com.renbenix.camera360.shop.view;

import android.view.View;

public interface InstallButton {
    public static final int STATE_UNINSTALLED = 0;
    public static final int STATE_INSTALLED = 1;
    /**
     * The codes are not contiguous, and no constant uses 2.
     */
    public static final int STATE_INSTALLING = 3;
    public static final int STATE_FAILED = 4;

    public void setOnInstallBtnClickListener(OnInstallBtnClickListener l);

    public void setState(int state);

    public static interface OnInstallBtnClickListener {
        public void onInstalledClick(View v);

        public void onUninstallClick(View v);

        public void onInstallingClick(View v);
    }
}
