/*
 * Stand-in for the Face++ face detector SDK (outside code that is not served). It hands the
 * work on to Android's own android.media.FaceDetector: a grey frame or a bitmap is turned into
 * the RGB_565 picture that detector takes, and each face found comes back as a box in fractions
 * of the picture (0..1), from the eyes' midpoint and distance. The API key and the tracking mode
 * change nothing here.
 */
package com.faceplusplus.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

public class FaceDetecter {

    private static final int MAX_FACES = 5;

    /** A face as a box in fractions of the picture's width and height. */
    public static class Face {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public boolean init(Context context, String apiKey) {
        return true;
    }

    public void setTrackingMode(boolean tracking) {
    }

    public void release(Context context) {
    }

    /**
     * Faces in a grey (luma) picture of width x height bytes.
     */
    public Face[] findFaces(byte[] grey, int width, int height) {
        if (grey == null || width <= 1 || height <= 0 || grey.length < width * height) {
            return null;
        }
        int w = width & ~1;
        int[] pixels = new int[w * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < w; x++) {
                int v = grey[y * width + x] & 0xFF;
                pixels[y * w + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, height, Bitmap.Config.RGB_565);
        Face[] faces = detect(bitmap);
        bitmap.recycle();
        return faces;
    }

    public Face[] findFaces(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 1) {
            return null;
        }
        int w = bitmap.getWidth() & ~1;
        Bitmap rgb = Bitmap.createBitmap(w, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
        Face[] faces = detect(rgb);
        rgb.recycle();
        return faces;
    }

    private static Face[] detect(Bitmap rgb) {
        int w = rgb.getWidth();
        int h = rgb.getHeight();
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(w, h, MAX_FACES).findFaces(rgb, found);
        Face[] faces = new Face[count];
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            found[i].getMidPoint(mid);
            float eyes = found[i].eyesDistance();
            Face face = new Face();
            face.left = clamp((mid.x - eyes) / w);
            face.right = clamp((mid.x + eyes) / w);
            face.top = clamp((mid.y - eyes) / h);
            face.bottom = clamp((mid.y + eyes * 1.5f) / h);
            faces[i] = face;
        }
        return faces;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
