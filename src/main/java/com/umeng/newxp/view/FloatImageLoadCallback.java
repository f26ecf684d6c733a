/*
 * Relays image-load events for a float image view. On success it marks the view ready and keeps
 * the drawable now held by the image view. Every completion status and bind mode is then forwarded
 * to the view's bindListener, if one is set.
 */
package com.umeng.newxp.view;

import android.widget.ImageView;

import com.umeng.common.Log;
import com.umeng.common.net.ImageLoader;
import com.umeng.common.net.NetTask;
import com.umeng.newxp.common.ExchangeConstants;

class FloatImageLoadCallback implements ImageLoader.BindListener {
    final FloatImageView floatView;
    private final ImageView imageView;

    FloatImageLoadCallback(FloatImageView floatView, ImageView imageView) {
        this.floatView = floatView;
        this.imageView = imageView;
    }

    @Override
    public void onComplete(NetTask.Status status) {
        if (status == NetTask.Status.SUCCESS) {
            floatView.ready = true;
            // Read only on success, so a failed load leaves ready and drawable at their earlier
            // values.
            floatView.drawable = imageView.getDrawable();
            Log.info(ExchangeConstants.LOG_TAG, "FImageView readyflag=" + floatView.ready);
        }
        if (floatView.bindListener != null)
            floatView.bindListener.onComplete(status);
    }

    @Override
    public void onBind(ImageLoader.BindMode mode) {
        if (floatView.bindListener != null)
            floatView.bindListener.onBind(mode);
    }
}
