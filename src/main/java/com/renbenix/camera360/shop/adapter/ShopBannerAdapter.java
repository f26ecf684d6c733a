/*
 * Feeds an auto-scrolling shop banner carousel of advertisement items, creating a fixed-rate image
 * view per slot. With more than one item it reports an almost endless count and maps each position
 * back onto the real list with a modulo, so scrolling wraps around. getRealCount exposes the true
 * size.
 */
package com.renbenix.camera360.shop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renbenix.camera360.adv.AdvertisementModel;
import com.renbenix.camera360.base.BaseCycleArrayAdapter;
import com.renbenix.camera360.lib.ui.FixedRateImageLoaderView;
import com.renbenix.camera360.lib.ui.ImageLoaderView;

import mineRio.Android.Camera360.R;

/**
 * Shop Banner
 */
public class ShopBannerAdapter extends BaseCycleArrayAdapter<AdvertisementModel.Item> {

    private float mBannerRate;

    /**
     * @param bannerRate 为BANNER长/宽
     */
    public ShopBannerAdapter(float bannerRate) {
        mBannerRate = bannerRate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertisementModel.Item item = getItem(position);

        ImageView imageView = (ImageView) convertView;

        if (imageView == null) {
            imageView = new FixedRateImageLoaderView(parent.getContext());
            // Full width and wrapped height (-1, -2); the rate then fixes the height from the
            // width.
            imageView.setLayoutParams(new Gallery.LayoutParams(-1, -2));
            ((FixedRateImageLoaderView) imageView).setRate(mBannerRate);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }


        // Each bind forces center crop, replacing the fit-to-bounds set at creation.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A non-empty URL loads remotely over the shop placeholder; otherwise the item's bundled
        // drawable is shown.
        if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
            ((ImageLoaderView) imageView).setDefaultImage(R.drawable.default_img_banner);
            ((ImageLoaderView) imageView).setImageUrl(item.imgUrl);
        } else {
            imageView.setImageResource(item.imgDefault);
        }

        return imageView;
    }

    @Override
    public int getAutoScrollTime(int position) {
        if (getItem(position) != null) {
            // interval is in seconds, so 5 gives 5000 ms.
            return getItem(position).interval * 1000;
        }

        return 0;
    }

    @Override
    public AdvertisementModel.Item getItem(int position) {
        if (getRealCount() != 0) {
            // With 4 items, position 10 maps to item 2; an empty list skips the modulo, which
            // would divide by zero.
            position = position % getRealCount();
        }

        return super.getItem(position);
    }

    @Override
    public int getRealCount() {
        return super.getCount();
    }


    @Override
    public int getCount() {
        if (getRealCount() > 1) {
            // Integer.MAX_VALUE positions for two or more items, while one or none is returned as
            // is, so a single banner does not cycle.
            return 0x7FFFFFFF;
        } else {
            return getRealCount();
        }

    }

}
