/*
 * Stand-in for the Umeng exchange SDK's CloudDownloadListener (an ad service, not rebuilt here): a
 * download started in the cloud dialog's page goes to the system's viewer.
 */
package com.umeng.newxp.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class CloudDownloadListener implements DownloadListener {
    final CloudDialog dialog;

    CloudDownloadListener(CloudDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.context.startActivity(intent);
    }
}
