/*
 * Finds one face in a bitmap and reports its box and five key points as fractions of the image
 * width and height. The four handle and result fields are filled by create(), reused by every
 * detection and freed by destory(). While any of them is null, detectFace returns null. detect()
 * shrinks large bitmaps, passes a gray copy of the pixels to the face and key point detectors, and
 * falls back to the full-size bitmap when the shrunken one yields no face.
 */
package com.renbenix.camera360.IDPhoto.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

import com.megvii.api.FaceDetection;
import com.megvii.api.PartsDetection;
import com.megvii.api.exception.MegviiException;
import com.renbenix.Camera360Lib.log.GLogger;

public class FaceDetector {
    /**
     * 检测功能句柄
     */
    FaceDetection.DTHandle mDtHandle;

    /**
     * 人脸检测结果
     */
    FaceDetection.DTResult mDtResult;

    /**
     * 五官检测功能句柄
     */
    PartsDetection.PTHandle mPtHandle;

    /**
     * 五官检测结果
     */
    PartsDetection.PTResult mPtResult;

    /**
     * Smallest face size, in pixels of the bitmap being checked, given to the detector; the
     * largest is that bitmap's shorter side.
     */
    public static final int MIN_FACE_SIZE = 100;

    public static final String TAG = "FaceDetector";
    /**
     * Longest side, in pixels, that detect() checks unscaled; larger bitmaps are shrunk so their
     * longer side equals this.
     */
    private static final float DETECT_FACE_MAX_SIZE = 600;

    /**
     * If any of these four calls leaves its field null, every later detectFace call logs an error
     * and returns null.
     */
    public void create(Context context) {
        mDtHandle = com.megvii.api.FaceDetection.createHandle(context);
        mDtResult = com.megvii.api.FaceDetection.createResult(context);
        mPtHandle = com.megvii.api.PartsDetection.createHandle(context);
        mPtResult = com.megvii.api.PartsDetection.createResult(context);
    }

    /**
     * Releases each non-null native object; a MegviiException from one release is printed and
     * skips the releases after it.
     */
    public void destory() {
        try {
            if (mDtHandle != null) {
                com.megvii.api.FaceDetection.releaseHandle(mDtHandle);
            }
            if (mDtResult != null) {
                com.megvii.api.FaceDetection.releaseResult(mDtResult);
            }
            if (mPtHandle != null) {
                com.megvii.api.PartsDetection.releaseHandle(mPtHandle);
            }
            if (mPtResult != null) {
                com.megvii.api.PartsDetection.releaseResult(mPtResult);
            }
        } catch (MegviiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one luma byte per pixel in row-major order, using weights of 299, 587 and 114 per
     * thousand and ignoring alpha; red 200, green 100 and blue 50 sum to 124200, giving 124.
     * Values above 127 read as negative Java bytes but keep their unsigned bit pattern.
     */
    public static byte[] getGrayscale(Bitmap bitmap) {
        byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                int clr = bitmap.getPixel(j, i);

                int red = (clr & 0x00ff0000) >> 16; // get red
                int green = (clr & 0x0000ff00) >> 8; // get green
                int blue = clr & 0x000000ff; // get blue

                pixels[j + i * bitmap.getWidth()] = (byte) ((red * 299 + green * 587 + blue * 114) / 1000);
            }
        }

        return pixels;
    }

    /**
     * Results are fractions of the image size, so a result found on a scaled copy applies
     * unchanged to the original bitmap.
     */
    public FaceInfoRate detect(Bitmap bm) {
        FaceInfoRate faceInfoRate = null;
        if (bm.getHeight() <= DETECT_FACE_MAX_SIZE && bm.getWidth() <= DETECT_FACE_MAX_SIZE) {
            faceInfoRate = detectFace(bm);
        } else {
            Matrix matrix = new Matrix();
            // A 1200x900 bitmap gets a scale of 600 / 1200 = 0.5 and becomes 600x450.
            float scale = DETECT_FACE_MAX_SIZE / Math.max(bm.getHeight(), bm.getWidth());
            matrix.postScale(scale, scale);
            Bitmap tmpBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            GLogger.i(TAG, "face check tempBitmap width:" + tmpBitmap.getWidth() + ", height:" + tmpBitmap.getHeight());
            faceInfoRate = detectFace(tmpBitmap);
            tmpBitmap.recycle();
            if (faceInfoRate == null) {
                //没有检测到，换回原图判断一次
                return detectFace(bm);
            }
        }

        return faceInfoRate;
    }

    /**
     * Uses only the first face found. Returns null when a handle is missing, when no face is
     * found, when its info is null or when key points are unavailable. Detection exceptions are
     * printed, not rethrown.
     */
    private FaceInfoRate detectFace(Bitmap bm) {
        FaceInfoRate faceInfo = null;
        long consumeStartTime = System.currentTimeMillis();

        if (mDtHandle != null && mDtResult != null && mPtHandle != null && mPtResult != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            byte[] grayscale = getGrayscale(bm);

            Log.e(TAG, "face detect" + width + "_" + height);
            try {
                com.megvii.api.FaceDetection.setFaceSizeRange(mDtHandle, MIN_FACE_SIZE, width > height ? height : width);
                com.megvii.api.FaceDetection.detect(mDtHandle, grayscale, width, height, mDtResult);

                final int faceCount = com.megvii.api.FaceDetection.getFaceCount(mDtResult);
                if (faceCount == 0) {
                    Log.e(TAG, "fail with face count:0");
                    return null;
                }

                final FaceDetection.FaceInfo _faceInfo = com.megvii.api.FaceDetection.getFaceInfo(mDtResult, 0);
                if (_faceInfo == null) {
                    Log.e(TAG, "fail with face info null" + 0);
                    return null;
                }

                // Key points are computed for face index 0 from the same gray buffer and
                // dimensions used for detection.
                PartsDetection.detectKeyPoint(mPtHandle, mDtResult, 0, grayscale, width, height, mPtResult);

                PartsDetection.FaceKeyPoint partRet = PartsDetection.getFaceKeyPoint(mPtResult);

                if (partRet != null) {
                    faceInfo = new FaceInfoRate();
                    faceInfo.faceLeft = (_faceInfo.getFaceRectangle().left) / (float) width;
                    faceInfo.faceTop = (_faceInfo.getFaceRectangle().top) / (float) height;
                    faceInfo.faceRight = (_faceInfo.getFaceRectangle().right) / (float) width;
                    faceInfo.faceBottom = (_faceInfo.getFaceRectangle().bottom) / (float) height;

                    // Head top is estimated 0.1 of the image height above the face box, so a face
                    // with faceTop 0.05 gets a headTop of -0.05.
                    faceInfo.headTop = faceInfo.faceTop - FaceInfoRate.EVALUATE_FACE_TOP_TO_HEAD_TOP;
                    long consumeTime = System.currentTimeMillis() - consumeStartTime;

                    Log.e(TAG, "success, faceCount:" + faceCount + ", consume time:" + consumeTime);

                    PointF[] points = partRet.getKeyPoint();
                    // Points 0 to 4 fill the left eye, right eye, nose, left mouth corner and
                    // right mouth corner; further points are only logged. Each x is divided by the
                    // width and each y by the height, so x 300 in a 600-wide bitmap gives 0.5.
                    for (int j = 0; j < points.length; j++) {
                        PointF point = points[j];
                        Log.e(TAG, j + "p: point.x:" + point.x + ", point.y:" + point.y);
                        if (j == 0) {
                            faceInfo.leftEyeX = point.x / (float) width;
                            faceInfo.leftEyeY = point.y / (float) height;
                        } else if (j == 1) {
                            faceInfo.rightEyeX = point.x / (float) width;
                            faceInfo.rightEyeY = point.y / (float) height;
                        } else if (j == 2) {
                            faceInfo.noseX = point.x / (float) width;
                            faceInfo.noseY = point.y / (float) height;
                        } else if (j == 3) {
                            faceInfo.mouthLeftX = point.x / (float) width;
                            faceInfo.mouthLeftY = point.y / (float) height;
                        } else if (j == 4) {
                            faceInfo.mouthRightX = point.x / (float) width;
                            faceInfo.mouthRightY = point.y / (float) height;
                        }
                    }
                }
            } catch (MegviiException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "fail with init fail");
        }

        return faceInfo;
    }
}
