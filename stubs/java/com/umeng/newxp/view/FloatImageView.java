/*
 * Stand-in for the Umeng exchange SDK's FloatImageView (an ad service, not rebuilt here): the
 * picture of one promoter; a tap runs the promoter (FloatImageClickListener).
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.umeng.common.net.ImageLoader;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

public class FloatImageView extends ImageView {

    ExchangeDataService dataService;
    Promoter promoter;
    boolean ready = false;
    Drawable drawable;
    ImageLoader.BindListener bindListener;

    public FloatImageView(Context context) {
        super(context);
    }

    /** False, with nothing bound, for a null promoter or one without a picture. */
    boolean bind(ExchangeDataService dataService, Promoter promoter, ImageLoader.BindListener listener) {
        if (promoter == null || TextUtils.isEmpty(promoter.img)) {
            return false;
        }
        this.dataService = dataService;
        this.promoter = promoter;
        bindListener = listener;
        ImageLoader.display(getContext(), this, promoter.img, false, new FloatImageLoadCallback(this, this), null);
        setOnClickListener(new FloatImageClickListener(this));
        return true;
    }
}
