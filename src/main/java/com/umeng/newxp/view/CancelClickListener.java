/*
 * Negative-button handler for DownloadDialog: it cancels whichever dialog the framework passes to
 * onClick.
 */
package com.umeng.newxp.view;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    CancelClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
