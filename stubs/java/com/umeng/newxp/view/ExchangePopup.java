/*
 * Stand-in for the Umeng exchange SDK's ExchangePopup (an ad service, not rebuilt here): a popup
 * window of exchange content that fades out when closed.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.umeng.newxp.resources.AnimationResolver;

public class ExchangePopup extends PopupWindow {

    private static ExchangePopup sShown;

    boolean animating = false;

    public ExchangePopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public static boolean isPopupShowing() {
        return sShown != null && sShown.isShowing();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        sShown = this;
    }

    public void close() {
        if (animating) {
            return;
        }
        animating = true;
        View content = getContentView();
        Animation out = AnimationUtils.loadAnimation(content.getContext(),
                AnimationResolver.getExitAnimation(content.getContext()));
        out.setAnimationListener(new PopupAnimationListener(this));
        content.startAnimation(out);
    }
}
