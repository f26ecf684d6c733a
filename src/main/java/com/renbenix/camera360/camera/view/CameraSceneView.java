/*
 * Draws a camera preview frame held as an int pixel array onto a black background. onDraw rebuilds
 * a bitmap of mWidth by mHeight from the array last given to setPreviewData. It turns that bitmap
 * a quarter turn and scales it into a centred rectangle that keeps its aspect ratio, so black bars
 * fill the leftover space. setPreviewSize must match the size of the array that is passed in.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;

public class CameraSceneView extends View {
    private static final String TAG = CameraSceneView.class.getSimpleName();
    private Paint mPaint;
    private int[] mImgData = null;
    private int mWidth = 768;
    private int mHeight = 432;

    public CameraSceneView(Context context) {
        super(context);
        init();
    }

    public CameraSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * Fits the bitmap inside the canvas without stretching and centres it on the axis that has
     * room to spare. Example: a 432x768 bitmap on a 1080x1800 canvas gives 432*1800 < 768*1080, so
     * the width becomes 1800*432/768 = 1012, sx = 34, and the rect is 34,0,1046,1800.
     */
    private Rect initDrawRect(int bitmapW, int bitmapH, int canvasW, int canvasH) {
        Rect rect = new Rect();
        int w = bitmapW;
        int h = bitmapH;
        if (w * canvasH < h * canvasW) {
            int target = canvasH * w / h;
            int sx = (canvasW - target) / 2;
            int ex = sx + target;
            rect.set(sx, 0, ex, canvasH);
        } else {
            int target = canvasW * h / w;
            int sy = (canvasH - target) / 2;
            int ey = sy + target;
            rect.set(0, sy, canvasW, ey);
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The paint is a black fill, so this clears the view and also forms the bars around the
        // image.
        canvas.drawRect(0, 0, w, h, mPaint);

        if (mImgData != null) {
            // The array must hold at least mWidth*mHeight colours in row order.
            Bitmap bmp = Bitmap.createBitmap(mImgData, mWidth, mHeight, Bitmap.Config.RGB_565);
            Bitmap bmp2 = BitmapUtils.rotateBitmap(bmp, 90);
            // Recycles the unrotated bitmap only when a separate rotated bitmap came back, because
            // the bitmap about to be drawn must stay usable.
            if (bmp2 != bmp) {
                bmp.recycle();
            }
            // Width and height are swapped here to match the 90-degree turn.
            Rect dstRect = initDrawRect(mHeight, mWidth, w, h);
            Rect rect = new Rect(0, 0, mHeight, mWidth);
            canvas.drawBitmap(bmp2, rect, dstRect, mPaint);
        }

        super.onDraw(canvas);
    }

    public void setPreviewData(int[] data) {
        mImgData = data;
    }

    /**
     * 改变预览图大小
     *
     * @param width
     * @param height
     */
    public void setPreviewSize(int width, int height) {
        // Zero sizes are rejected because initDrawRect divides by both dimensions.
        if (width == 0 || height == 0) {
            GLogger.e(TAG, "setPreviewSize:" + width + "/" + height);
            return;
        }
        mWidth = width;
        mHeight = height;
    }
}
