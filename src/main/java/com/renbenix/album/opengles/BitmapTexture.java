package com.renbenix.album.opengles;

import android.graphics.Bitmap;

/**
 * A texture of a bitmap the caller keeps; it is not recycled here.
 */
public class BitmapTexture extends BasicTexture {
    private final Bitmap mContentBitmap;

    public BitmapTexture(Bitmap bitmap) {
        mContentBitmap = bitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public Bitmap getBitmap() {
        return mContentBitmap;
    }

    @Override
    protected Bitmap onGetBitmap() {
        return mContentBitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
    }
}
