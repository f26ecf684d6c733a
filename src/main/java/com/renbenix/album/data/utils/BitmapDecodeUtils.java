/*
 * Decodes image bytes with BitmapFactory while a job's cancellation can stop the decode. decode
 * ties the job's cancel to the options for the length of the call. decodeUsingPool first reads
 * only the bounds, takes a bitmap of the sampled size from PGAlbumBitmapPool for reuse, and
 * decodes into it. If BitmapFactory rejects the reused bitmap, it decodes once more without one.
 */
package com.renbenix.album.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.common.PGLog;

/**
 * Decoding of image bytes that a job's cancellation can cut short.
 */
public class BitmapDecodeUtils {
    private static final String TAG = "BitmapDecodeUtils";

    private static class DecodeCanceller implements AlbumThreadPool.CancelListener {
        private final BitmapFactory.Options mOptions;

        DecodeCanceller(BitmapFactory.Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            // Asks BitmapFactory to stop a decode that uses these options.
            mOptions.requestCancelDecode();
        }
    }

    public static Bitmap decode(AlbumThreadPool.JobContext jc, byte[] bytes, int offset,
            int length, BitmapFactory.Options options) {
        // An options object is needed, because the canceller acts through it.
        if (options == null) options = new BitmapFactory.Options();
        jc.setCancelListener(new DecodeCanceller(options));
        try {
            return BitmapFactory.decodeByteArray(bytes, offset, length, options);
        } finally {
            // Cleared in finally, so a cancel after the decode no longer touches these options.
            jc.setCancelListener(null);
        }
    }

    /**
     * Decodes into a kept bitmap of the right size when the shared pool has one.
     */
    public static Bitmap decodeUsingPool(AlbumThreadPool.JobContext jc, byte[] data, int offset,
            int length, BitmapFactory.Options options) {
        if (options == null) options = new BitmapFactory.Options();
        // At least 1, so the division into w and h below never divides by zero.
        if (options.inSampleSize < 1) options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // BitmapFactory's inBitmap reuse requires a mutable bitmap.
        options.inMutable = true;
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeByteArray(data, offset, length, options);
        options.inJustDecodeBounds = false;
        if (options.outWidth > 0 && options.outHeight > 0) {
            // The size the decode will produce: a 4000x3000 picture with inSampleSize 4 needs a
            // 1000x750 bitmap.
            int w = options.outWidth / options.inSampleSize;
            int h = options.outHeight / options.inSampleSize;
            options.inBitmap = PGAlbumBitmapPool.getInstance().getBitmap(w, h);
        }
        try {
            return decode(jc, data, offset, length, options);
        } catch (IllegalArgumentException e) {
            PGLog.w(TAG, "decode with inBitmap failed, retry without it");
            PGAlbumBitmapPool.getInstance().recycle(options.inBitmap);
            options.inBitmap = null;
            return decode(jc, data, offset, length, options);
        }
    }
}
