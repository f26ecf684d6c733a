/*
 * Stand-in for the Umeng common SDK's ImageLoader (the exchange SDK is an ad service, not rebuilt
 * here): binds a picture from a URL to an ImageView by handing on to Universal Image Loader, which
 * the app sets up at its start (a default set-up is made when it has not).
 */
package com.umeng.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public final class ImageLoader {

    public enum BindMode {
        BIND_FROM_CACHE, BIND_FROM_NET
    }

    public interface BindListener {
        void onComplete(NetTask.Status status);

        void onBind(BindMode mode);
    }

    private ImageLoader() {
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    private static boolean cached(com.nostra13.universalimageloader.core.ImageLoader loader, String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty()
                || DiskCacheUtils.findInCache(url, loader.getDiskCache()) != null;
    }

    /** The flag of the callers' form (always false there) is not used by the stand-in. */
    public static void load(Context context, ImageView imageView, String url, boolean flag) {
        display(context, imageView, url, flag, null, null);
    }

    /** Binds url to imageView; listener hears the source and the outcome, animation runs on success. */
    public static void display(Context context, final ImageView imageView, String url, boolean flag,
            final BindListener listener, final Animation animation) {
        com.nostra13.universalimageloader.core.ImageLoader loader = loader(context);
        if (listener != null) {
            listener.onBind(cached(loader, url) ? BindMode.BIND_FROM_CACHE : BindMode.BIND_FROM_NET);
        }
        loader.displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (animation != null) {
                    imageView.startAnimation(animation);
                }
                if (listener != null) {
                    listener.onComplete(NetTask.Status.SUCCESS);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onComplete(NetTask.Status.FAIL);
                }
            }
        });
    }

    public static void loadImage(Context context, ImageView imageView, String url, boolean flag,
            final ImageBinder.BindListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader loader = loader(context);
        if (listener != null) {
            listener.onStart(cached(loader, url) ? ImageBinder.BindSource.BIND_FORM_CACHE
                    : ImageBinder.BindSource.BIND_FROM_NET);
        }
        loader.displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onEnd(NetRequest.Result.SUCCESS);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onEnd(NetRequest.Result.FAIL);
                }
            }
        });
    }
}
