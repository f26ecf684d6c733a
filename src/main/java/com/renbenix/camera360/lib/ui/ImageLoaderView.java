package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * ImageView that shows a picture from a uri ("http://", "file://", "assets://", "drawable://")
 * through the Universal Image Loader that the application sets up. The default image is shown
 * while loading, on failure and for an empty uri. Caching in memory and on disk is on unless
 * switched off before setImageUrl.
 */
public class ImageLoaderView extends ImageView {

    private int mDefaultImage = 0;
    private boolean mCacheInMemory = true;
    private boolean mCacheOnDisk = true;
    private ImageLoadingListener mImageLoadingListener;

    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * How a loaded bitmap is put on the view; null keeps the loader's plain displayer.
     */
    protected BitmapDisplayer getBitmapDisplayer() {
        return null;
    }

    private DisplayImageOptions buildOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(mCacheInMemory)
                .cacheOnDisk(mCacheOnDisk)
                .showImageOnLoading(mDefaultImage)
                .showImageOnFail(mDefaultImage)
                .showImageForEmptyUri(mDefaultImage);
        BitmapDisplayer displayer = getBitmapDisplayer();
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }

    public void setCacheInMemory(boolean cacheInMemory) {
        mCacheInMemory = cacheInMemory;
    }

    public void setCacheOnDisK(boolean cacheOnDisk) {
        mCacheOnDisk = cacheOnDisk;
    }

    /**
     * A resource id, or 0 for none.
     */
    public void setDefaultImage(int resId) {
        mDefaultImage = resId;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this, buildOptions(), mImageLoadingListener);
    }

    /**
     * localUrl is a copy kept on the device (for example an "assets://" cover). It is shown at once
     * unless url is already in a cache, and url is loaded over it after that; if url fails the
     * local copy stays.
     */
    public void setImageUrl(final String url, String localUrl) {
        ImageLoader loader = ImageLoader.getInstance();
        boolean cached = url != null && (loader.getMemoryCache().get(url) != null
                || (loader.getDiskCache().get(url) != null && loader.getDiskCache().get(url).exists()));
        if (localUrl == null || localUrl.isEmpty() || cached) {
            setImageUrl(url);
            return;
        }
        loader.displayImage(localUrl, this, buildOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
                if (url == null || url.isEmpty()) {
                    return;
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(mCacheInMemory)
                        .cacheOnDisk(mCacheOnDisk)
                        .build();
                ImageLoader.getInstance().displayImage(url, ImageLoaderView.this, options, mImageLoadingListener);
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View view,
                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                setImageUrl(url);
            }

            @Override
            public void onLoadingCancelled(String imageUri, android.view.View view) {
                if (mImageLoadingListener != null) {
                    mImageLoadingListener.onLoadingCancelled(url, view);
                }
            }
        });
    }
}
