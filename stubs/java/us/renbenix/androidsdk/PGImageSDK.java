/*
 * Stand-in for the PGImageSDK GPU image engine (a renderer: outside code that is not rebuilt
 * here). It keeps the images it is given in numbered slots, applies the geometry that adjustImage
 * asks (rotation, crop, flips, scaling), accepts every effect command and parameter without
 * changing pixels, and hands the image back through the output calls (pixel buffer, JPEG or PNG
 * file, the screen of a PGGLSurfaceView). Render actions run one at a time on the SDK's own
 * thread, as on the engine's GL thread.
 */
package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PGImageSDK {

    private final ExecutorService mRenderThread;
    private final AtomicInteger mPending = new AtomicInteger();
    private volatile boolean mDestroyed = false;

    /** The screen that getMakedImage2Screen draws to; null for an off-screen SDK. */
    PGGLSurfaceView mScreen;

    private final Map<Integer, Bitmap> mImages = new HashMap<Integer, Bitmap>();
    private byte[] mResources;
    private String mEffect = "Effect=Normal";
    private PGRendererMethod.EM_MAKE_TYPE mRenderType = PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL;
    private Bitmap mMade;
    private Bitmap mTemplate;
    private Rect mTemplateWindow;
    private boolean mTemplateLoaded;

    public PGImageSDK(Context context, String contextString, byte[] resources) {
        mResources = resources;
        mRenderThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "PGImageSDK render thread");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs the method's render action on the SDK thread and returns at once. */
    public void renderAction(PGRendererMethod method) {
        submit(method);
    }

    /** Runs the method's render action on the SDK thread and returns when it has run. */
    public void renderActionWithWait(PGRendererMethod method) {
        Future<?> future = submit(method);
        if (future == null) {
            return;
        }
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private Future<?> submit(final PGRendererMethod method) {
        return post(new Runnable() {
            @Override
            public void run() {
                PGImageSDK.this.run(method);
            }
        });
    }

    /** Runs the task on the SDK thread; null when the SDK is destroyed. */
    synchronized Future<?> post(final Runnable task) {
        if (mDestroyed) {
            return null;
        }
        mPending.incrementAndGet();
        return mRenderThread.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mDestroyed) {
                        task.run();
                    }
                } catch (RuntimeException e) {
                    // reported here for actions nobody waits for; a waiting caller gets it too
                    Log.e("PGImageSDK", "render action failed", e);
                    throw e;
                } finally {
                    mPending.decrementAndGet();
                }
            }
        });
    }

    /** Runs a render action on the calling thread, which must be this SDK's render thread. */
    void run(PGRendererMethod method) {
        method.mSdk = this;
        try {
            if (mScreen != null) {
                method.setScreenSize(mScreen.takeSurfaceChanged(), mScreen.getWidth(), mScreen.getHeight());
            }
            method.rendererAction();
        } finally {
            method.mSdk = null;
        }
    }

    public boolean isRenderActionBusyRunning() {
        return mPending.get() > 0;
    }

    /**
     * Frees the images; render actions given later are dropped. As a GL view's pause waits for its
     * GL thread, a caller on another thread waits (a while at most) for the action that is running,
     * so that the bitmaps it reads may be recycled once this returns.
     */
    public void destroySDK() {
        synchronized (this) {
            if (mDestroyed) {
                return;
            }
            mDestroyed = true;
            mRenderThread.submit(new Runnable() {
                @Override
                public void run() {
                    mImages.clear();
                    mMade = null;
                    mTemplate = null;
                }
            });
            mRenderThread.shutdown();
        }
        if (!"PGImageSDK render thread".equals(Thread.currentThread().getName())) {
            try {
                mRenderThread.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    /** Takes new engine resources (the shader directory's front image). */
    public boolean loadResource(byte[] resources) {
        mResources = resources;
        return resources != null;
    }

    // ---- the engine's image operations, called through PGRendererMethod ----

    boolean setImage(int index, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        mImages.put(index, bitmap);
        return true;
    }

    boolean setImageFromJPEG(int index, byte[] data, int maxLength) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options options = bounds();
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleSize(options, maxLength);
        return setImage(index, scaleDown(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxLength));
    }

    boolean setImageFromPath(int index, String path, int maxLength) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = bounds();
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, maxLength);
        return setImage(index, scaleDown(BitmapFactory.decodeFile(path, options), maxLength));
    }

    private static BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /** Decodes at the largest power-of-two reduction that keeps the long side >= maxLength. */
    private static void setSampleSize(BitmapFactory.Options options, int maxLength) {
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        while (maxLength > 0 && longSide / (sample * 2) >= maxLength) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
    }

    /** Scales so that the long side is at most maxLength (0: any size); never enlarges. */
    static Bitmap scaleDown(Bitmap bitmap, int maxLength) {
        if (bitmap == null || maxLength <= 0) {
            return bitmap;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxLength) {
            return bitmap;
        }
        float scale = (float) maxLength / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    boolean setImageFromARGB(int index, int[] argb, int width, int height) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return false;
        }
        return setImage(index, Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    boolean setImageFromYUV420SP(int index, byte[] yuv, int width, int height) {
        int[] argb = yuv420spToArgb(yuv, width, height);
        return argb != null && setImageFromARGB(index, argb, width, height);
    }

    /** NV21 (the camera preview format) to ARGB; null when the buffer is too short. */
    static int[] yuv420spToArgb(byte[] yuv, int width, int height) {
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
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    /**
     * Rotates the slot's image clockwise by rotation degrees, crops it to rect (fractions of the
     * rotated image), flips it and shrinks its long side to intendedSize (0: keeps the size).
     * The swap flag only tells that width and height change places, which the rotation does.
     */
    boolean adjustImage(int index, boolean swapWH, int rotation, PGRect rect, boolean flipHorizontal,
                        boolean flipVertical, int intendedSize) {
        Bitmap image = mImages.get(index);
        if (image == null) {
            return false;
        }
        Bitmap result = transform(image, rotation, flipHorizontal, flipVertical);
        if (rect != null) {
            int left = clampTo(Math.round(rect.left * result.getWidth()), result.getWidth() - 1);
            int top = clampTo(Math.round(rect.top * result.getHeight()), result.getHeight() - 1);
            int right = clampTo(Math.round(rect.right * result.getWidth()), result.getWidth());
            int bottom = clampTo(Math.round(rect.bottom * result.getHeight()), result.getHeight());
            if (right > left && bottom > top) {
                result = Bitmap.createBitmap(result, left, top, right - left, bottom - top);
            }
        }
        return setImage(index, scaleDown(result, intendedSize));
    }

    private static int clampTo(int value, int max) {
        return value < 0 ? 0 : (value > max ? max : value);
    }

    static Bitmap transform(Bitmap image, int rotation, boolean flipHorizontal, boolean flipVertical) {
        rotation = ((rotation % 360) + 360) % 360;
        if (rotation == 0 && !flipHorizontal && !flipVertical) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    void clearImage(int index) {
        mImages.remove(index);
    }

    boolean setEffect(String effect) {
        mEffect = effect;
        return effect != null;
    }

    void renderType(PGRendererMethod.EM_MAKE_TYPE type) {
        mRenderType = type;
    }

    /**
     * Loads a scene template: an image with a window (the param's pos=x1,y1,...,x4,y4 corners in
     * template pixels) where the photo shows; without pos the whole template is the window.
     */
    void loadTemplate(String path, String param) {
        mTemplateLoaded = false;
        Bitmap template = path == null ? null : BitmapFactory.decodeFile(path);
        if (template == null) {
            return;
        }
        mTemplate = template;
        mTemplateWindow = parseWindow(param, template.getWidth(), template.getHeight());
        mTemplateLoaded = true;
    }

    static Rect parseWindow(String param, int width, int height) {
        if (param != null) {
            for (String item : param.split(";")) {
                if (item.startsWith("pos=")) {
                    try {
                        String[] values = item.substring(4).split(",");
                        int left = Integer.MAX_VALUE;
                        int top = Integer.MAX_VALUE;
                        int right = Integer.MIN_VALUE;
                        int bottom = Integer.MIN_VALUE;
                        for (int i = 0; i + 1 < values.length; i += 2) {
                            int x = Integer.parseInt(values[i].trim());
                            int y = Integer.parseInt(values[i + 1].trim());
                            left = Math.min(left, x);
                            right = Math.max(right, x);
                            top = Math.min(top, y);
                            bottom = Math.max(bottom, y);
                        }
                        if (right > left && bottom > top) {
                            return new Rect(left, top, right, bottom);
                        }
                    } catch (NumberFormatException e) {
                        // a bad window counts as none
                    }
                }
            }
        }
        return new Rect(0, 0, width, height);
    }

    boolean loadTemplateSuccess() {
        return mTemplateLoaded;
    }

    int getTemplateWidth() {
        return mTemplate == null ? 0 : mTemplate.getWidth();
    }

    int getTemplateHeight() {
        return mTemplate == null ? 0 : mTemplate.getHeight();
    }

    void resetTemplate() {
        mTemplateLoaded = false;
        mTemplate = null;
    }

    /** Makes the output image from slot 0 (set into the template window for scenes). */
    boolean make() {
        Bitmap source = mImages.get(0);
        if (source == null) {
            return false;
        }
        if (mRenderType == PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE && mTemplateLoaded) {
            mMade = compose(source, mTemplate, mTemplateWindow);
        } else {
            mMade = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return true;
    }

    /** make(), with the output scaled to width x height (photo editor's first passes). */
    boolean makeWithSize(int width, int height) {
        if (!make()) {
            return false;
        }
        if (width > 0 && height > 0 && (mMade.getWidth() != width || mMade.getHeight() != height)) {
            mMade = Bitmap.createScaledBitmap(mMade, width, height, true);
        }
        return true;
    }

    /** The made image becomes the input in slot index. */
    void setResultImageToInput(int index) {
        if (mMade != null) {
            setImage(index, mMade.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    /** The photo scaled into the window, with the template drawn over it. */
    static Bitmap compose(Bitmap photo, Bitmap template, Rect window) {
        Bitmap scene = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawBitmap(photo, null, window, null);
        canvas.drawBitmap(template, 0, 0, null);
        return scene;
    }

    Bitmap getMade() {
        return mMade;
    }

    PGColorBuffer getMakedImage2Buffer() {
        if (mMade == null) {
            return new PGColorBuffer(null, 0, 0);
        }
        int width = mMade.getWidth();
        int height = mMade.getHeight();
        int[] pixels = new int[width * height];
        mMade.getPixels(pixels, 0, width, 0, 0, width, height);
        return new PGColorBuffer(pixels, width, height);
    }

    boolean writeMade(String path, Bitmap.CompressFormat format, int quality) {
        if (mMade == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return mMade.compress(format, quality, out);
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

    boolean getMakedImage2Screen(int mirror, int x, int y, int width, int height) {
        if (mScreen == null || mMade == null) {
            return false;
        }
        mScreen.show(mMade, mirror, new Rect(x, y, x + width, y + height));
        return true;
    }
}
