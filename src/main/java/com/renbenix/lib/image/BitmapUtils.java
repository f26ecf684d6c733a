/*
 * Decodes, measures, rotates, mirrors, scales, crops and thumbnails Android bitmaps from file
 * paths, JPEG byte arrays or existing Bitmap objects, all through static methods. The path and
 * byte-array entry points share a two-pass decode. A bounds-only pass fills BitmapFactory.Options,
 * then getSampleSize turns the longer side into a power-of-two sample size, and a second pass
 * decodes at that size in ARGB_8888. The decoded bitmap then flows into a Bitmap overload:
 * makeThumbnail into zoomAndRotate, scalePicture into scaleBitmap, and scalePreviewJpegData into
 * scalePreviewBitmap, each of which builds a Matrix and calls Bitmap.createBitmap. Some methods
 * recycle their input once a distinct bitmap is produced, so callers must keep only the returned
 * bitmap, while getRotateBitmap(Bitmap, int), rotateBitmapIntate and zoomAndRotate leave their
 * input alone.
 */
package com.renbenix.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PGGPUUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.MathUitls;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Bitmap util.
 */
public final class BitmapUtils {
    /**
     * Log tag passed to GLogger when a decode runs out of memory.
     */
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * JPEG image quality option: max value is 100.
     */
    public static final int QUALITY_MAX = 100;
    /**
     * Tolerance used when comparing a scale factor to 1.
     */
    private static final float PRECISION = 0.01f;

    /**
     * Private constructor keeps this static-only helper from being instantiated.
     */
    private BitmapUtils() {
    }

    /**
     * Get the mirror bitmap.
     * @param srcbitmap src bitmap
     * @return bitmap dest bitmap
     */
    public static Bitmap getMirrorBitmap(final Bitmap srcbitmap) {
        // The result is ARGB_8888 and the same size as the source, whatever the source's config.
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        // create new bitmap with same size
        Bitmap bitmap = Bitmap.createBitmap(srcbitmap.getWidth(), srcbitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // binding bitmap to canvas
        canvas.setBitmap(bitmap);
        // matrix for flip
        Camera camera = new Camera();
        Matrix matrix = new Matrix();
        // set axis Y rotate effect
        camera.rotateY(180);
        // generate final matrix
        camera.getMatrix(matrix);
        // Camera.rotateY(180) yields a matrix mapping x to -x, which puts the image left of the
        // origin; translating by the width moves it back, e.g. a pixel at x=10 in a 200-wide image
        // ends at x=190.
        matrix.postTranslate(srcbitmap.getWidth(), 0);
        canvas.save();
        // draw src bitmap on canvas
        canvas.drawBitmap(srcbitmap, matrix, paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * Get JPEG image size.
     * @param jpegdata jpeg data
     * @return JPEG image size
     */
    public static SizeInfo getPictureSize(final byte[] jpegdata) {
        // inJustDecodeBounds fills outWidth and outHeight from the header without allocating
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
        // The sizes stay -1 when the data cannot be decoded, and null is returned instead of a
        // size.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            return null;
        } else {
            return new SizeInfo(options.outWidth, options.outHeight);
        }
    }

    /**
     * Make rotate bitmap.
     * @param src src bitmap
     * @param degrees rotate degrees
     * @return rotated bitmap
     */
    public static Bitmap getRotateBitmap(final Bitmap src, final int degrees) {
        // Only positive angles rotate; zero, negative angles or a null source return the source
        // itself, and this overload never recycles the source.
        if (src != null && degrees > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            // For 90 or 270 degrees the width and height swap, e.g. 400x300 becomes 300x400; the
            // filter flag smooths the resampled pixels.
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    /**
     * Return rotated bitmap.
     * @param srcbm source bitmap
     * @param path file path
     * @return rotated bitmap
     */
    public static Bitmap getRotateBitmap(Bitmap srcbm, final String path) {

        // Stays 0 when the tag is missing, holds any value other than the three rotations, or
        // reading EXIF throws, so the source is then returned untouched.
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (srcbm != null && degrees > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            Bitmap bsrc = Bitmap.createBitmap(srcbm, 0, 0, srcbm.getWidth(), srcbm.getHeight(), matrix, true);
            // The source is recycled only when a distinct bitmap was produced, so the caller must
            // switch to the returned bitmap and drop srcbm.
            if (null != bsrc && bsrc != srcbm) {
                srcbm.recycle();
                return bsrc;
            }
        }

        return srcbm;
    }

    /**
     * Takes the longer side when isMaxSide, otherwise the shorter, and halves it while it is at
     * least twice length. For example, 4000x3000 with length 640 goes 4000, 2000, 1000 and stops
     * since 1000/640 is 1, returning 4. A side that starts at or above length stays at or above
     * it, and a length of 0 throws ArithmeticException.
     */
    private static int getSampleSize(final BitmapFactory.Options options, final int length, final boolean isMaxSide) {
        int size = options.outWidth;
        if (isMaxSide && options.outWidth < options.outHeight) {
            size = options.outHeight;
        } else if (!isMaxSide && options.outWidth > options.outHeight) {
            size = options.outHeight;
        }
        int depth = 0;
        while (size / length >= 2) {
            size = size >> 1;
            depth++;
        }
        // The result is always a power of two, the form BitmapFactory uses for inSampleSize.
        return 1 << depth;
    }

    /**
     * Make text bitmap.
     * @param text show text
     * @param textSize text size
     * @return text bitmap
     */
    public static Bitmap makeTextBitmap(final String text, final float textSize) {

        Rect bounds = new Rect();
        Typeface typeface = Typeface.create("\u9ed1\u4f53", Typeface.NORMAL);
        Paint textpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textpaint.setColor(Color.WHITE);
        textpaint.setTypeface(typeface);
        textpaint.setTextSize(textSize);
        // Adds a black shadow offset 1 px right and down with a 0.5 px blur beneath the white
        // text.
        textpaint.setShadowLayer(0.5f, 1.0f, 1.0f, 0xFF000000);
        // The tight bounds of the text, measured with the drawing paint, decide the bitmap size.
        textpaint.getTextBounds(text, 0, text.length(), bounds);

        // Padding on every side: bounds of 100x30 give a 106x36 bitmap.
        final int pix = 3;

        final int width = bounds.width() + pix + pix;
        final int height = bounds.height() + pix + pix;
        Bitmap textmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(textmap);
        localCanvas.drawColor(Color.TRANSPARENT);
        localCanvas.drawARGB(0, 255, 255, 255);
        // Text starts at x=2 with its baseline 3 px above the bottom edge, i.e. y=33 in the
        // 36-high example.
        localCanvas.drawText(text, pix - 1, height - pix, textpaint);
        return textmap;
    }

    /**
     * Make thumbnail bitmap.
     * @param src src bitmap
     * @param length max side length
     * @param rotate rotation
     * @return thumbnail bitmap
     */
    public static Bitmap makeThumbnail(final Bitmap src, final int length, final int rotate) {

        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        // clipInfo gives a square region (size by size at x, y) that is cut out and scaled to
        // length by length. For rotations that are multiples of 90 the thumbnail is exactly length
        // by length.
        MathUitls.ClipInfo clipInfo = MathUitls.getCenterClipInfo(src.getWidth(), src.getHeight());
        Bitmap thumb = Bitmap.createBitmap(src, clipInfo.x, clipInfo.y, clipInfo.size, clipInfo.size);
        return zoomAndRotate(thumb, length, length, rotate);
    }

    /**
     * Make thumbnail bitmap.
     * @param path file path
     * @param length max side length
     * @param rotate rotation
     * @return bitmap
     */
    public static Bitmap makeThumbnail(final String path, final int length, final int rotate) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        Bitmap src = null;

        try {
            // The first pass reads only the header, so the sample size is chosen before pixels are
            // allocated.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // An unparseable file leaves the sizes at -1 and yields null without a second decode.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // Sampling on the longer side keeps it at or above length when the image is at least
            // that large.
            options.inSampleSize = getSampleSize(options, length, true);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            src = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {

            // Running out of memory in either decode is logged and reported as null.
            GLogger.e(TAG, e);
            return null;
        }

        return makeThumbnail(src, length, rotate);
    }

    /**
     * Make thumbnail bitmap.
     * @param jpegdata jpeg data
     * @param length max side length
     * @param rotate rotation
     * @return bitmap
     */
    public static Bitmap makeThumbnail(final byte[] jpegdata, final int length, final int rotate) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        Bitmap src = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = getSampleSize(options, length, true);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A fresh stream is needed because the bounds pass has already read from the first
            // one.
            src = BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
        } catch (OutOfMemoryError e) {

            GLogger.e(TAG, e);
            return null;
        }

        return makeThumbnail(src, length, rotate);
    }

    /**
     * Rotate bitmap.
     * @param bitmap src bitmap
     * @param degrees rotation
     * @return dest bitmap
     */
    public static Bitmap rotateBitmapIntate(final Bitmap bitmap, final int degrees) {

        Bitmap dst = bitmap;
        // Any nonzero angle, negative included, is applied, and the input is never recycled, so
        // the caller owns both bitmaps afterwards.
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }
        return dst;
    }

    /**
     * Rotate bitmap.
     * @param src src bitmap
     * @param degrees rotation
     * @return dest bitmap
     */
    public static Bitmap rotateBitmap(final Bitmap src, final int degrees) {
        Bitmap bitmap = src;
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            // Rotation matches rotateBitmapIntate, but the source is recycled once a distinct
            // bitmap exists; skipping the recycle when createBitmap returns the source avoids
            // handing back a recycled result.
            if (bitmap != src) {
                src.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Scale bitmap.
     * @param src src bitmap
     * @param width width scale
     * @param height height scale
     * @param degrees rotation
     * @return dest bitmap
     */
    public static Bitmap scaleBitmap(final Bitmap src, final float width, final float height, final int degrees) {
        // width and height are scale factors, not pixel sizes: 0.5f, 0.5f halves each side.
        Bitmap rtnBitmap = null;
        if (src != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(width, height);
            if (degrees != 0) {
                // Posting the rotation after the scale means the bitmap is scaled first, then
                // turned.
                matrix.postRotate(degrees);
            }
            rtnBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            // The source is recycled whenever a new bitmap results; a null source returns null.
            if (rtnBitmap != src) {
                src.recycle();
            }
        }
        return rtnBitmap;
    }

    /**
     * Scale bitmap.
     * @param src src bitmap
     * @param length max side length
     * @param degrees rotation
     * @return dest bitmap
     */
    public static Bitmap scaleBitmap(final Bitmap src, final int length, final int degrees) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        Bitmap rtnBitmap = null;
        if (src != null) {
            final float scale;
            int width = src.getWidth();
            int height = src.getHeight();
            // scale fits the longer side to length: 4000x3000 with length 1000 gives 0.25 and a
            // 1000x750 result, while a 500x400 source gives 2.0 and is enlarged.
            if (width >= height) {
                scale = (float) length / (float) width;
            } else {
                scale = (float) length / (float) height;
            }
            // Within 1% of 1 no scaling is done, and the source is only rotated when degrees is
            // nonzero.
            if (!(Math.abs(scale - 1) < PRECISION)) {
                rtnBitmap = scaleBitmap(src, scale, scale, degrees);
            } else {
                // E.g. a 1005-wide landscape source with length 1000 has scale 0.995, so it is
                // only rotated and keeps its 1005 width.
                rtnBitmap = rotateBitmap(src, degrees);
            }
        }
        return rtnBitmap;
    }

    /**
     * Scale jpeg file.
     * @param path file path
     * @param expectedWidth expect width
     * @param expectedHeight expect height
     * @return dest bitmap
     */
    public static Bitmap scaleJpegPath(final String path, final int expectedWidth, final int expectedHeight) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // Bounds pass only; outWidth and outHeight feed the sample-size estimate.
        BitmapFactory.decodeFile(path, option);
        // The sample size is the square root of the pixel-count ratio plus 0.8, truncated, so
        // fractions of 0.2 or more round up. 4000x3000 to 1000x750 gives a root of 4, then 4.8,
        // then 4. A root of 2.3 gives 3.1, then 3, which BitmapFactory rounds down to 2.
        option.inSampleSize = (int) (0.8 + (float) Math.sqrt(1.0 * (option.outWidth * option.outHeight) / (expectedWidth * expectedHeight)));
        option.inJustDecodeBounds = false;
        option.inDither = false;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, option);
    }

    /**
     * Scale picture to bitmap.
     * @param path file path
     * @param length max side length
     * @param useExif enable exif info
     * @return dest bitmap
     */
    public static Bitmap scalePicture(final String path, final int length, final boolean useExif) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        Bitmap src = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = getSampleSize(options, length, true);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            src = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {

            GLogger.e(TAG, e);
            return null;
        }

        int orientation = 0;
        if (useExif) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                // A missing tag reads as 1 and an IOException falls back to 0; the
                // Exif.getOrientation result is passed to scaleBitmap as the rotation in degrees.
                int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                orientation = Exif.getOrientation(tag);
            } catch (IOException e) {
                orientation = 0;
            }
        }
        // scaleBitmap recycles the sampled decode when it makes a new bitmap, and returns null
        // when the decode produced none.
        return scaleBitmap(src, length, orientation);
    }

    /**
     * Scale jpeg byte[] to bitmap.
     * @param jpegdata jpeg byte data
     * @param length max side length
     * @param useExif enable Exif
     * @return dest bitmap
     */
    public static Bitmap scalePicture(final byte[] jpegdata, final int length, final boolean useExif) {
        // A null array returns null before any decoding.
        if (jpegdata == null) {
            return null;
        }
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }

        Bitmap src;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = getSampleSize(options, length, true);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            src = BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
        } catch (OutOfMemoryError e) {

            GLogger.e(TAG, e);
            return null;
        }

        int orientation = 0;
        if (useExif) {
            // The orientation is read from the JPEG bytes themselves; with useExif false the
            // picture is not rotated.
            orientation = Exif.getOrientation(jpegdata);
        }
        return scaleBitmap(src, length, orientation);
    }

    private static Bitmap scalePreviewBitmap(final Bitmap src, final int length, final int degrees) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }
        Bitmap rtnBitmap = null;
        if (src != null) {
            final float scale;
            int width = src.getWidth();
            int height = src.getHeight();
            if (width >= height) {
                scale = (float) length / (float) width;
            } else {
                scale = (float) length / (float) height;
            }
            final float min_scale = 0.95f;
            // Any scale above 0.95, upscales included, skips scaling. With length 1000, a longer
            // side up to 1052 is kept as is, while 1053 or more is shrunk to 1000.
            if (scale > min_scale) {
                if (degrees != 0) {
                    // getRotateBitmap turns only positive angles and does not recycle src, whereas
                    // the scaleBitmap branch applies any angle and recycles it.
                    rtnBitmap = getRotateBitmap(src, degrees);
                } else {
                    rtnBitmap = src;
                }
            } else {
                rtnBitmap = scaleBitmap(src, scale, scale, degrees);
            }
        }
        return rtnBitmap;
    }

    /**
     * scale preview jpeg.
     * @param jpegdata byte data
     * @param length max side length
     * @param degrees rotation
     * @return dest bitmap
     */
    public static Bitmap scalePreviewJpegData(final byte[] jpegdata, final int length, final int degrees) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // Targeting 80% of length lets a decode land below length and skip scaling. A 1800-px
            // longer side with length 1000 targets 800, samples by 2 to 900, and scale 1.11
            // returns it unscaled. Targeting 1000 would decode 1800 px and shrink it.
            options.inSampleSize = getSampleSize(options, (int) (0.8f * length), true);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(jpegdata), null, options);
            // The catch also covers scalePreviewBitmap, so running out of memory while scaling or
            // rotating returns null too.
            return scalePreviewBitmap(bitmap, length, degrees);
        } catch (OutOfMemoryError e) {

            GLogger.e(TAG, e);
            return null;
        }
    }

    /**
     * Create resize rotated bitmap.
     * @param origin src bitmap
     * @param width dest width
     * @param height dest height
     * @param angle rotation
     * @return dest bitmap
     */
    public static Bitmap zoomAndRotate(final Bitmap origin, final int width, final int height, final int angle) {
        int orgWidth = origin.getWidth();
        int orgHeight = origin.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidht, scaleHeight;
        // Each factor maps a source side to its target, e.g. 400x200 to 200x100 gives 0.5 on both
        // axes.
        scaleWidht = ((float) width) / orgWidth;
        scaleHeight = ((float) height) / orgHeight;

        matrix.reset();
        // The rotation comes before the scale, so after a 90-degree turn the x factor, taken from
        // the source width, acts on an axis whose extent came from the source height.
        if (angle != 0) {
            matrix.postRotate(angle); // 使用后乘
        }

        matrix.postScale(scaleWidht, scaleHeight);
        // Non-positive source sizes throw IllegalArgumentException, and any createBitmap exception
        // is logged and rethrown as IllegalStateException carrying the sizes and matrix.
        if (orgHeight > 0 && orgWidth > 0) {
            try {
                return Bitmap.createBitmap(origin, 0, 0, orgWidth, orgHeight, matrix, true);
            } catch (Exception e) {

                GLogger.e(TAG, e);
                throw new IllegalStateException("orgSize : " + orgWidth + "x" + orgHeight + ", size : " + width + "x" + height + ", matrix : " + matrix.toShortString());
            }
        } else {
            throw new IllegalArgumentException("Width or Heigth < 0:" + orgHeight + "/" + orgWidth + "/" + matrix.toString() + "/" + width + "/" + height + "/" + angle);
        }
    }

    /**
     * according edit ratio get ratio and crop.
     *
     * @param bitmapSrc bitmap that not be null
     * @param ratioType type of ratio
     * @return bitmap cropped
     */
    public static Bitmap getCropImage(final Bitmap bitmapSrc,
                                      final int ratioType) {
        float curRation = 0f;
        // Types 1 to 4 select 16:9, 4:3, 3:2 and 1:1 as long side over short side; any other value
        // returns the input unchanged, even if null or recycled.
        switch (ratioType) {
            case 1:
                curRation = 16 / 9f;
                break;
            case 2:
                curRation = 4 / 3f;
                break;
            case 3:
                curRation = 3 / 2f;
                break;
            case 4:
                curRation = 1f;
                break;
            default:
                return bitmapSrc;
        }

        // A null or recycled input gives null only once a known ratio type was chosen.
        if (bitmapSrc == null || bitmapSrc.isRecycled()) {
            return null;
        }

        Bitmap result = null;
        int srcWidth = bitmapSrc.getWidth();
        int srcHeight = bitmapSrc.getHeight();
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }

        // The source ratio is also long over short, so one ratio serves portrait and landscape; a
        // crop happens only when PGGPUUtils.isEqual reports the ratios as different.
        if (srcWidth < srcHeight) {
            float srcRation = (float) srcHeight / (float) srcWidth;
            if (!PGGPUUtils.isEqual(srcRation, curRation)
                    && srcRation > curRation) {
                // src width < src height and src ratio > crop ratio
                int expectHeight = (int) (curRation * srcWidth + 0.5f);
                // Portrait too tall: keep the full width and cut a centred band, e.g. 1080x1920 at
                // 4:3 gives height (int)(1.3333*1080+0.5)=1440 at y=240.
                result = Bitmap.createBitmap(bitmapSrc, 0,
                        (srcHeight - expectHeight) / 2, srcWidth, expectHeight);
                // Each cropping branch recycles the source, so only the returned bitmap stays
                // usable.
                bitmapSrc.recycle();
            } else if (!PGGPUUtils.isEqual(srcRation, curRation)) {
                // src width < src height and src ratio < crop ratio
                int expectWith = (int) (srcHeight / curRation + 0.5f);
                // Portrait too wide: e.g. 1000x1200 at 4:3 gives width (int)(1200/1.3333+0.5)=900
                // at x=50.
                result = Bitmap.createBitmap(bitmapSrc,
                        (srcWidth - expectWith) / 2, 0, expectWith, srcHeight);
                bitmapSrc.recycle();
            }
        } else {
            // src width >= src height
            float srcRation = (float) srcWidth / (float) srcHeight;
            if (!PGGPUUtils.isEqual(srcRation, curRation)
                    && srcRation > curRation) {
                // src width >= src height and src ratio > crop ratio
                int expectWith = (int) (curRation * srcHeight + 0.5f);
                // Landscape too wide: e.g. 1920x1080 at 4:3 gives width 1440 at x=240.
                result = Bitmap.createBitmap(bitmapSrc,
                        (srcWidth - expectWith) / 2, 0, expectWith, srcHeight);
                bitmapSrc.recycle();
            } else if (!PGGPUUtils.isEqual(srcRation, curRation)) {
                // src width >= src height and src ratio < crop ratio
                int expectHeight = (int) (srcWidth / curRation + 0.5f);
                // Landscape too tall: e.g. 1600x1600 at 16:9 gives height
                // (int)(1600/1.7778+0.5)=900 at y=350.
                result = Bitmap.createBitmap(bitmapSrc, 0,
                        (srcHeight - expectHeight) / 2, srcWidth, expectHeight);
                bitmapSrc.recycle();
            }
        }

        // No crop was made because the ratios matched, so the original, unrecycled bitmap is
        // returned.
        if (result == null) {
            return bitmapSrc;
        }
        return result;
    }
}
