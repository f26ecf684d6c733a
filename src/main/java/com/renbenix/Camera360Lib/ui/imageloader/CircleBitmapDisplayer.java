/*
 * A Universal Image Loader displayer that fits a loaded bitmap to its ImageView's scale type and
 * then clips it to a rounded rectangle with radius half the output width. The result is a circle
 * when the output is square. roundCorners uses the view size, or the bitmap size where the view
 * size is unknown, to pick a source rectangle in the bitmap, a destination rectangle and an output
 * size. getRoundedCornerBitmap then renders the clipped result. The original bitmap is returned
 * unchanged when the view has been collected, the scale type is null, or memory runs out.
 */
package com.renbenix.Camera360Lib.ui.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.L;

public class CircleBitmapDisplayer implements BitmapDisplayer {

    /**
     * rect is the source region of the bitmap and rect2 the destination inside a width×height
     * transparent output. The black rounded rectangle acts as a mask, and SRC_IN keeps bitmap
     * pixels only where that mask is opaque.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Rect rect, Rect rect2, int width, int height) {
        int radius = width/2;
        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        RectF rectf = new RectF(rect2);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectf, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectf, paint);
        return output;
    }

    public static Bitmap roundCorners(Bitmap bitmap, ImageViewAware imageAware) {
        ImageView imageView = imageAware.getWrappedView();
        if (imageView == null) {
            L.w("View is collected probably. Can't round bitmap corners without view properties.");
            return bitmap;
        }

        Rect rect2;
        Rect rect;
        int w2;
        int h2;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int imageViewWidth = imageAware.getWidth();
        int imageViewHeight = imageAware.getHeight();
        // A width or height of 0 or less means the view size is not known yet, so the bitmap's own
        // dimension is used instead.
        int desiredWidth = imageViewWidth > 0 ? imageViewWidth : bitmapWidth;
        int desiredHeight = imageViewHeight > 0 ? imageViewHeight : bitmapHeight;

        ScaleType scaleType = imageView.getScaleType();
        if (scaleType == null) {
            return bitmap;
        }

        switch (scaleType) {
            // Crops the centre without scaling; e.g. a 400×300 bitmap in a 200×200 view gives
            // source (100,50,300,250) and a 200×200 output.
            case CENTER:
            case MATRIX:
                w2 = Math.min(desiredWidth, bitmapWidth);
                h2 = Math.min(desiredHeight, bitmapHeight);
                rect = new Rect((bitmapWidth - w2) / 2, (bitmapHeight - h2) / 2, ((bitmapWidth - w2) / 2) + w2, ((bitmapHeight - h2) / 2) + h2);
                rect2 = new Rect(0, 0, w2, h2);
                break;
            case FIT_XY:
                // Stretches the whole bitmap to the view size, ignoring its aspect ratio.
                w2 = desiredWidth;
                h2 = desiredHeight;
                rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                rect2 = new Rect(0, 0, w2, h2);
                break;
            case CENTER_CROP:
                int left;
                int top;
                // Crops the bitmap to the view's aspect ratio and keeps the bitmap's pixel scale.
                // E.g. a 200×100 view and a 400×400 bitmap give w2 400, h2 200 and top 100, so the
                // source is (0,100,400,300) and the output is 400×200.
                if ((float) desiredWidth / desiredHeight > (float) bitmapWidth / bitmapHeight) {
                    w2 = bitmapWidth;
                    h2 = (int) (desiredHeight * ((float) bitmapWidth / desiredWidth));
                    left = 0;
                    top = (bitmapHeight - h2) / 2;
                } else {
                    w2 = (int) (desiredWidth * ((float) bitmapHeight / desiredHeight));
                    h2 = bitmapHeight;
                    left = (bitmapWidth - w2) / 2;
                    top = 0;
                }

                rect = new Rect(left, top, left + w2, top + h2);
                rect2 = new Rect(0, 0, w2, h2);
                break;
            case CENTER_INSIDE:
                int innerWidth;
                int innerHeight;
                // Fits the whole bitmap inside the view without enlarging it and centres it. E.g.
                // a 400×100 bitmap in a 200×200 view gives an inner size of 200×50 and a
                // destination of (0,75,200,125).
                if ((((float) desiredWidth) / desiredHeight) > (((float) bitmapWidth) / bitmapHeight)) {
                    innerHeight = Math.min(desiredHeight, bitmapHeight);
                    innerWidth = (int) (bitmapWidth / (((float) bitmapHeight) / innerHeight));
                } else {
                    innerWidth = Math.min(desiredWidth, bitmapWidth);
                    innerHeight = (int) (bitmapHeight / (((float) bitmapWidth) / innerWidth));
                }
                rect2 = new Rect((desiredWidth - innerWidth) / 2, (desiredHeight - innerHeight) / 2, ((desiredWidth - innerWidth) / 2) + innerWidth, ((desiredHeight - innerHeight) / 2) + innerHeight);
                rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                // the output keeps the full view size, the image is centered inside it
                w2 = desiredWidth;
                h2 = desiredHeight;
                break;
            default:
                // Remaining scale types scale the whole bitmap, up or down, to fit the view while
                // keeping its ratio. E.g. a 100×50 bitmap in a 200×200 view gives a 200×100
                // output.
                if ((((float) desiredWidth) / desiredHeight) > (((float) bitmapWidth) / bitmapHeight)) {
                    w2 = (int) (bitmapWidth / (((float) bitmapHeight) / desiredHeight));
                    h2 = desiredHeight;
                } else {
                    w2 = desiredWidth;
                    h2 = (int) (bitmapHeight / (((float) bitmapWidth) / desiredWidth));
                }
                rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                rect2 = new Rect(0, 0, w2, h2);
                break;
        }

        Bitmap roundBitmap;
        try {
            roundBitmap = getRoundedCornerBitmap(bitmap, rect, rect2, w2, h2);
        } catch (OutOfMemoryError e) {
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
            roundBitmap = bitmap;
        }

        return roundBitmap;
    }

    /**
     * Rounding needs the ImageView's scale type, so any other ImageAware is rejected with an
     * exception.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (imageAware instanceof ImageViewAware) {
            Bitmap output = roundCorners(bitmap, (ImageViewAware) imageAware);
            imageAware.setImageBitmap(output);
        } else {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
    }
}
