/*
 * Click handler for a float image view. It passes the view's data service, context and promoter,
 * plus that promoter's layout type and false, to the exchange action handler.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.umeng.newxp.controller.ExchangeActionHandler;

class FloatImageClickListener implements OnClickListener {
    final FloatImageView floatView;

    FloatImageClickListener(FloatImageView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onClick(View v) {
        ExchangeActionHandler.handle(floatView.dataService, floatView.getContext(), floatView.promoter, floatView.promoter.layoutType, false);
    }
}
