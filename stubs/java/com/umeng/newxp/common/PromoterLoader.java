/*
 * Stand-in for the Umeng exchange SDK's PromoterLoader (an ad service, not rebuilt here): the
 * callback of a promoter load.
 */
package com.umeng.newxp.common;

import android.widget.ImageView;

import com.umeng.newxp.Promoter;

import java.util.List;

public class PromoterLoader {

    public interface LoadCallback {
        void onImageView(ImageView imageView);

        void onLoaded(List<Promoter> promoters);

        void onStatus(int status);
    }
}
