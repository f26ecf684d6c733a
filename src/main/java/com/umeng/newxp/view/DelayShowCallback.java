/*
 * Image-bind listener that shows the helper's dialog once the float image has loaded, when the
 * dialog is in delay mode.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.common.net.ImageLoader;
import com.umeng.common.net.NetTask;
import com.umeng.newxp.common.ExchangeConstants;

class DelayShowCallback implements ImageLoader.BindListener {
    final FloatDialogHelper owner;

    DelayShowCallback(FloatDialogHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onComplete(NetTask.Status status) {
        // All three conditions must hold: a successful bind, a dialog not yet shown, and delay
        // mode on. Every other case, including success after the dialog is already shown, ends in
        // the error log below.
        if (status == NetTask.Status.SUCCESS && !owner.dialogShown && owner.config.isDelay()) {
            owner.dialog.show();
            owner.dialogShown = true;
            return;
        }
        Log.error(ExchangeConstants.LOG_TAG, new StringBuilder("image bind failed..[status=").append(status).append("] [delayShowFlag=").append(owner.dialogShown).append("] [config.isDelay()=").append(owner.config.isDelay()).append("]").toString());
    }

    /**
     * Bind-mode events are ignored here; only the completion status matters.
     */
    @Override
    public void onBind(ImageLoader.BindMode mode) {

    }
}
