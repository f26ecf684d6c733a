/*
 * Closes the given PromoDialog on a click, and does nothing if the dialog is no longer showing.
 */
package com.umeng.newxp.view;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final PromoDialog dialog;

    DialogDismissListener(PromoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
