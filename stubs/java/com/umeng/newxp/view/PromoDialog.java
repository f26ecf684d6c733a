/*
 * Stand-in for the Umeng exchange SDK's PromoDialog (an ad service, not rebuilt here): a dialog of
 * exchange content with a close view.
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class PromoDialog extends Dialog {

    public PromoDialog(Context context, View content, View closeView) {
        super(context);
        setContentView(content);
        closeView.setOnClickListener(new DialogDismissListener(this));
    }
}
