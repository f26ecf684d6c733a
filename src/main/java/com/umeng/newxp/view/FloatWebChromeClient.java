/*
 * Chrome client that shows the helper's dialog, in delay mode, once page-load progress reaches the
 * configured threshold.
 */
package com.umeng.newxp.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.common.Log;

class FloatWebChromeClient extends WebChromeClient {
    final FloatDialogHelper owner;

    FloatWebChromeClient(FloatDialogHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        synchronized (owner.dialogShown) {
            if (!owner.dialogShown && owner.config.isDelay()) {
                // With a delay progress of 60, a report of 45 does nothing and a report of 60 or
                // more shows the dialog. Later reports then find dialogShown true and skip.
                if (newProgress >= owner.config.getDelayProgress()) {
                    owner.dialog.show();
                    owner.dialogShown = true;
                    Log.info(FloatDialogHelper.TAG, "show dialog on web progress = " + owner.config.getDelayProgress());
                }
            }
        }
    }
}
