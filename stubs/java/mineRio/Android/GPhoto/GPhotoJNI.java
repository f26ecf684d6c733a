/*
 * Stand-in for the GPhoto CPU image engine (a native renderer: outside code that is not rebuilt
 * here). It keeps the images it is given (JPEG bytes or files, YUV420SP frames, bitmaps), applies
 * the geometry that its commands ask (rotation, "cutratio=w,h" crop, "mirror,x,y" flips), accepts
 * every effect command without changing pixels, and writes real JPEG files. Scene templates are
 * images with a window (the param's pos=...) where the photo shows; the template is kept for all
 * instances, as the engine keeps it. The light analysis measures the picture's brightness.
 */
package mineRio.Android.GPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

public class GPhotoJNI {

    /** Light classes, as EasyContextRecognizer.ELight indexes them. */
    private static final int LIGHT_NORMAL = 0;
    private static final int LIGHT_BACK = 1;
    private static final int LIGHT_NIGHT = 2;
    private static final int LIGHT_LOW = 3;

    private static final Object TEMPLATE_LOCK = new Object();
    private static Bitmap sTemplate;
    private static Bitmap sPrevTemplate;

    private int mQuality = 95;
    private Bitmap mPreview;
    private final Map<Integer, Bitmap> mGridImages = new TreeMap<Integer, Bitmap>();

    public GPhotoJNI() {
    }

    /** The time stamp image to print on made pictures; the stand-in prints none. */
    public void SetDateBitmap(Bitmap dateBitmap, int position) {
    }

    public void setPhotoPanoQuality() {
        mQuality = 95;
    }

    /**
     * Makes dst from the JPEG file src: turned clockwise by rotation, then cut and flipped as the
     * params ask. False when src can't be read or dst can't be written.
     */
    public boolean MakeEffectImageEX(String src, String dst, String params, Bitmap frame, int frameMode, int rotation) {
        Bitmap image = BitmapFactory.decodeFile(src);
        if (image == null) {
            return false;
        }
        Bitmap result = applyParams(rotate(image, rotation), params);
        return writeJpeg(result, dst, mQuality);
    }

    private static Bitmap rotate(Bitmap image, int rotation) {
        rotation = ((rotation % 360) + 360) % 360;
        if (rotation == 0) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /** Applies "cutratio=w,h" (a centred crop to w:h) and "effect=mirror,x,y" (x mirrors left-right, y top-bottom). */
    static Bitmap applyParams(Bitmap image, String params) {
        if (params == null) {
            return image;
        }
        Bitmap result = image;
        for (String item : params.split(";")) {
            String[] pair = item.split("=", 2);
            if (pair.length != 2) {
                continue;
            }
            String[] values = pair[1].split(",");
            try {
                if ("cutratio".equals(pair[0].trim()) && values.length == 2) {
                    result = cut(result, Float.parseFloat(values[0]) / Float.parseFloat(values[1]));
                } else if ("effect".equals(pair[0].trim()) && values.length == 3 && "mirror".equals(values[0])) {
                    boolean overX = Integer.parseInt(values[1].trim()) != 0;
                    boolean overY = Integer.parseInt(values[2].trim()) != 0;
                    Matrix matrix = new Matrix();
                    matrix.setScale(overX ? -1 : 1, overY ? -1 : 1);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
            } catch (NumberFormatException e) {
                // an unreadable value leaves the image as it is
            }
        }
        return result;
    }

    /** A centred crop to the ratio width / height; 0 or less keeps the image. */
    private static Bitmap cut(Bitmap image, float ratio) {
        if (ratio <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if ((float) width / height > ratio) {
            int newWidth = Math.max(1, Math.round(height * ratio));
            return Bitmap.createBitmap(image, (width - newWidth) / 2, 0, newWidth, height);
        }
        int newHeight = Math.max(1, Math.round(width / ratio));
        return Bitmap.createBitmap(image, 0, (height - newHeight) / 2, width, newHeight);
    }

    private static boolean writeJpeg(Bitmap image, String path, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    // ---- preview making ----

    /**
     * Starts a preview from JPEG bytes: turned by rotation, cut to frameRatio (width / height
     * after turning; 0 keeps it) and scaled to about width x height before turning.
     */
    public void beginProcessPreview(byte[] data, int length, int rotation, int width, int height,
                                    int quality, int sharpness, float frameRatio) {
        Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, length);
        mPreview = null;
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        mPreview = cut(rotate(scaled, rotation), frameRatio);
    }

    /** Starts a preview from a JPEG file, scaled to the given width, turned by rotation. */
    public void beginProcessPreview(String path, int rotation, int width, int quality) {
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        mPreview = null;
        if (image == null || width <= 0) {
            return;
        }
        int height = Math.max(1, Math.round((float) image.getHeight() * width / image.getWidth()));
        mPreview = rotate(Bitmap.createScaledBitmap(image, width, height, true), rotation);
    }

    public int getPreviewWidth() {
        return mPreview == null ? 0 : mPreview.getWidth();
    }

    public int getPreviewHeight() {
        return mPreview == null ? 0 : mPreview.getHeight();
    }

    /** Draws the preview with the effect command (accepted, pixels unchanged) into out. */
    public boolean ProcessPrevImageEX(Bitmap out, String cmd, int opacity) {
        return drawPreview(out);
    }

    /** Draws the preview without effect into out. */
    public boolean GetOrgPrevImageEX(Bitmap out) {
        return drawPreview(out);
    }

    private boolean drawPreview(Bitmap out) {
        if (mPreview == null || out == null) {
            return false;
        }
        new Canvas(out).drawBitmap(mPreview, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return true;
    }

    public void EndProcessPrevImage() {
        mPreview = null;
    }

    // ---- scene templates ----

    /** Loads the scene template image; the preview template is it scaled to maxPrevWidth wide. */
    public void SetSceneTemplateData(String path, int maxPrevWidth) {
        Bitmap template = path == null ? null : BitmapFactory.decodeFile(path);
        synchronized (TEMPLATE_LOCK) {
            sTemplate = template;
            sPrevTemplate = null;
            if (template != null) {
                int width = Math.min(maxPrevWidth > 0 ? maxPrevWidth : template.getWidth(), template.getWidth());
                int height = Math.max(1, Math.round((float) template.getHeight() * width / template.getWidth()));
                sPrevTemplate = Bitmap.createScaledBitmap(template, width, height, true);
            }
        }
    }

    public void FreeSceneData() {
        synchronized (TEMPLATE_LOCK) {
            sTemplate = null;
            sPrevTemplate = null;
        }
    }

    public int GetSceneTemplateWidth() {
        synchronized (TEMPLATE_LOCK) {
            return sTemplate == null ? 0 : sTemplate.getWidth();
        }
    }

    public int GetSceneTemplateHeight() {
        synchronized (TEMPLATE_LOCK) {
            return sTemplate == null ? 0 : sTemplate.getHeight();
        }
    }

    public int GetScenePrevTemplateWidth() {
        synchronized (TEMPLATE_LOCK) {
            return sPrevTemplate == null ? 0 : sPrevTemplate.getWidth();
        }
    }

    public int GetScenePrevTemplateHeight() {
        synchronized (TEMPLATE_LOCK) {
            return sPrevTemplate == null ? 0 : sPrevTemplate.getHeight();
        }
    }

    /** The JPEG photo in the template, scaled to width x height; null without a template. */
    public int[] MakeSceneImage(byte[] data, int length, int width, int height, String param, Bitmap frame) {
        Bitmap photo = data == null ? null : BitmapFactory.decodeByteArray(data, 0, length);
        Bitmap template;
        synchronized (TEMPLATE_LOCK) {
            template = sTemplate;
        }
        if (photo == null || template == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap scene = Bitmap.createScaledBitmap(compose(photo, template, param), width, height, true);
        int[] pixels = new int[width * height];
        scene.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** The preview frame (YUV420SP) in the template, at the preview template's size, into out. */
    public void MakeScenePrevImage(int[] out, byte[] yuv, int width, int height, String param) {
        Bitmap template;
        Bitmap prevTemplate;
        synchronized (TEMPLATE_LOCK) {
            template = sTemplate;
            prevTemplate = sPrevTemplate;
        }
        int[] argb = yuv420spToArgb(yuv, width, height);
        if (out == null || template == null || argb == null) {
            return;
        }
        int outWidth = prevTemplate.getWidth();
        int outHeight = prevTemplate.getHeight();
        if (out.length != outWidth * outHeight) {
            outWidth = width;
            outHeight = height;
            if (out.length != outWidth * outHeight) {
                return;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Bitmap scene = Bitmap.createScaledBitmap(compose(frame, template, param), outWidth, outHeight, true);
        scene.getPixels(out, 0, outWidth, 0, 0, outWidth, outHeight);
    }

    /** The photo scaled into the template's window (pos=x1,y1,...; whole template without it). */
    private static Bitmap compose(Bitmap photo, Bitmap template, String param) {
        Rect window = new Rect(0, 0, template.getWidth(), template.getHeight());
        if (param != null) {
            for (String item : param.split(";")) {
                if (item.startsWith("pos=")) {
                    String[] values = item.substring(4).split(",");
                    try {
                        Rect box = null;
                        for (int i = 0; i + 1 < values.length; i += 2) {
                            int x = Integer.parseInt(values[i].trim());
                            int y = Integer.parseInt(values[i + 1].trim());
                            if (box == null) {
                                box = new Rect(x, y, x, y);
                            } else {
                                box.union(x, y);
                            }
                        }
                        if (box != null && !box.isEmpty()) {
                            window = box;
                        }
                    } catch (NumberFormatException e) {
                        // a bad window counts as none
                    }
                }
            }
        }
        Bitmap scene = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawBitmap(photo, null, window, null);
        canvas.drawBitmap(template, 0, 0, null);
        return scene;
    }

    // ---- light analysis ----

    /** The light class of a JPEG picture (see LIGHT_*); normal when it can't be read. */
    public int AnalyseLightFromJpegFile(byte[] data, int length, int isNight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, length, options);
        if (image == null) {
            return LIGHT_NORMAL;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] luma = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luma[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        return classifyLight(luma, width, height, isNight != 0);
    }

    /** The light class of a preview frame (YUV420SP: its Y plane is the brightness). */
    public int AnalyseLightFromYUV(byte[] yuv, int width, int height, int isNight) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
            return LIGHT_NORMAL;
        }
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = yuv[i] & 0xff;
        }
        return classifyLight(luma, width, height, isNight != 0);
    }

    /**
     * Dark pictures (mean below 50) are night shots at night and low light otherwise; a centre
     * much darker than the border is back light.
     */
    static int classifyLight(int[] luma, int width, int height, boolean night) {
        long all = 0;
        long centre = 0;
        int centreCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = luma[y * width + x];
                all += value;
                if (x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4) {
                    centre += value;
                    centreCount++;
                }
            }
        }
        int count = width * height;
        float mean = (float) all / count;
        if (mean < 50) {
            return night ? LIGHT_NIGHT : LIGHT_LOW;
        }
        int borderCount = count - centreCount;
        if (centreCount > 0 && borderCount > 0) {
            float centreMean = (float) centre / centreCount;
            float borderMean = (float) (all - centre) / borderCount;
            if (centreMean < borderMean * 0.6f) {
                return LIGHT_BACK;
            }
        }
        return LIGHT_NORMAL;
    }

    // ---- splice (collage) ----

    /** Sets the JPEG quality and the dividing line width of the splice image. */
    public void SetParams(int quality, boolean keepRatio, boolean vertical, int margin, int background) {
        mQuality = quality;
    }

    /** Keeps a JPEG image as the index-th piece of the splice, turned by rotation. */
    public boolean setGridImage(int index, byte[] data, int length, int rotation) {
        Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, length);
        if (image == null) {
            return false;
        }
        mGridImages.put(index, rotate(image, rotation));
        return true;
    }

    /**
     * Writes the first count pieces one under the other, each scaled to width, with white lines
     * of margin pixels between them, as a JPEG file at path.
     */
    public boolean makeSpliceImage(int count, int width, String path, int margin) {
        int height = 0;
        int pieces = 0;
        for (Map.Entry<Integer, Bitmap> entry : mGridImages.entrySet()) {
            if (entry.getKey() < count) {
                Bitmap image = entry.getValue();
                height += Math.max(1, Math.round((float) image.getHeight() * width / image.getWidth()));
                pieces++;
            }
        }
        if (pieces == 0 || width <= 0) {
            return false;
        }
        height += margin * (pieces - 1);
        Bitmap splice = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(splice);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Map.Entry<Integer, Bitmap> entry : mGridImages.entrySet()) {
            if (entry.getKey() < count) {
                Bitmap image = entry.getValue();
                int pieceHeight = Math.max(1, Math.round((float) image.getHeight() * width / image.getWidth()));
                canvas.drawBitmap(image, null, new Rect(0, top, width, top + pieceHeight), null);
                top += pieceHeight + margin;
            }
        }
        return writeJpeg(splice, path, mQuality);
    }

    /** NV21 to ARGB (BT.601); null when the buffer is too short. */
    private static int[] yuv420spToArgb(byte[] yuv, int width, int height) {
        int frame = width * height;
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < frame + frame / 2) {
            return null;
        }
        int[] argb = new int[frame];
        for (int j = 0; j < height; j++) {
            int uvp = frame + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & yuv[j * width + i]) - 16);
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }
}
