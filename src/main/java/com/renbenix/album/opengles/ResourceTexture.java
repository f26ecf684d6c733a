/*
 * Decodes the resource into an ARGB_8888 bitmap each time BasicTexture needs pixels and recycles
 * it after upload, so no decoded copy is kept between uploads. The size is not set here; it comes
 * from the first decoded bitmap.
 */
package com.renbenix.album.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A texture decoded from a drawable resource each time it is uploaded.
 */
public class ResourceTexture extends BasicTexture {
    protected final Context mContext;
    protected final int mResId;

    public ResourceTexture(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(mContext.getResources(), mResId, options);
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }
}
