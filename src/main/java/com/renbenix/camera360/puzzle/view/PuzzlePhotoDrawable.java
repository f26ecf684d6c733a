/*
 * Wraps one puzzle photo bitmap with a transform matrix that places, scales, rotates and mirrors
 * it, and every draw goes through that matrix. The screen bounds come from mapping the bitmap's
 * own rectangle through the matrix, so setBitmap must run before drawing or asking for bounds.
 * Scale changes are first tried on a scratch matrix and are dropped if they would leave the range
 * [minScale, maxScale]. initMatrix sets the starting transform and derives that range from its
 * scale.
 */
package com.renbenix.camera360.puzzle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.renbenix.lib.util.Util;

/**
 * Description: 拼图模板照片封装类
 */
public class PuzzlePhotoDrawable {
    /**
     * Set by setBitmap; release recycles it and sets it to null.
     */
    public Bitmap bitmap;
    private Matrix matrix;
    /**
     * The bitmap's own size as (0, 0, width, height), before any transform; mapping it through
     * matrix gives the displayed bounds.
     */
    private RectF bitmapRect = new RectF();
    private float minScale; // 最小缩放，值应该是一个小于1的数， == 1时表示下限是原图片大小
    private float maxScale; // 最大缩放，值应该是一个大于1的数， == 1时表示上限是原图片大小

    private int bitmapRotation; // 选择图片时得到的原图片角度
    private Matrix tempMatrixForCal;
    private Paint miniPaint;
    private float miniWH; // 最大的缩略图宽或高

    public PuzzlePhotoDrawable() {
        matrix = new Matrix();
        tempMatrixForCal = new Matrix();
        minScale = 1;
        maxScale = 4;
        miniWH = Util.dpToPixel(200);
    }

    /**
     * Reads the overall scale as the length of the matrix's first column, so rotation and
     * mirroring do not affect it. For example, scale 2 rotated 90 degrees gives MSCALE_X 0 and
     * MSKEW_Y 2, so the result is 2; a mirrored scale of -2 also gives 2.
     */
    private float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.sqrt(Math.pow(values[Matrix.MSCALE_X], 2) + Math.pow(values[Matrix.MSKEW_Y], 2));
    }

    private float getTransX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public void draw(Canvas canvas) {
        draw(canvas, null);
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Moves the canvas origin to center, scales so the longer side of the displayed bounds equals
     * miniWH, then centers those bounds on the origin. The canvas transform is not restored
     * afterwards. Example: bounds of 800x400 with miniWH 400 give scale min(0.5, 1) = 0.5.
     */
    public void drawMini(Canvas canvas, PointF center) {
        canvas.translate(center.x, center.y);
        RectF tempRect = new RectF(bitmapRect);
        matrix.mapRect(tempRect);
        float scale = Math.min(miniWH / tempRect.width(), miniWH / tempRect.height());
        canvas.scale(scale, scale);
        canvas.translate(-tempRect.centerX(), -tempRect.centerY());
        // The paint is created once on first use; alpha 90 out of 255 makes the thumbnail
        // see-through.
        if (miniPaint == null) {
            miniPaint = new Paint();
            miniPaint.setAlpha(90);
        }
        canvas.drawBitmap(bitmap, matrix, miniPaint);
    }

    /**
     * Returns a copy, so callers cannot change the internal rectangle.
     */
    public RectF getBitmapRect() {
        return new RectF(bitmapRect);
    }

    public int getBitmapRotation() {
        return bitmapRotation;
    }

    public RectF getBoundsRect() {
        RectF rect = new RectF(bitmapRect);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * The limits are recalculated from the new matrix, which replaces any earlier setScaleLimit
     * values.
     */
    public void initMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        // Cuts the scale to two decimals, so the minimum is never above the starting scale and
        // that scale passes the check. Example: 0.4567 becomes 45.67, then 45, then 0.45.
        minScale = new Float(getScale(matrix) * 100).intValue() / 100.0f;
        maxScale = minScale * 4;
    }

    /**
     * Flips horizontally about the displayed center; getScale ignores the sign, so the range check
     * does not block the flip.
     */
    public void mirror() {
        postScale(-1, 1);
    }

    public void postScale(float sx, float sy) {
        RectF rect = new RectF(bitmapRect);
        matrix.mapRect(rect);
        postScale(sx, sy, rect.centerX(), rect.centerY());
    }

    /**
     * An out-of-range step is skipped as a whole rather than clamped. Example: with a range of
     * 0.45 to 1.8 and a current scale of 1.7, a factor of 1.1 would give 1.87, so nothing changes.
     */
    public void postScale(float sx, float sy, float px, float py) {
        tempMatrixForCal.set(matrix);
        tempMatrixForCal.postScale(sx, sy, px, py);
        float currentScale = getScale(tempMatrixForCal);
        if (currentScale < minScale || currentScale > maxScale) {
            return;
        }
        matrix.postScale(sx, sy, px, py);
    }

    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void rotate() {
        // 绕当前显示区域的中心旋转90度
        RectF rect = new RectF(bitmapRect);
        matrix.mapRect(rect);
        matrix.postRotate(90, rect.centerX(), rect.centerY());
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, 0);
    }

    /**
     * The rotation is only stored for getBitmapRotation; it is not applied to the matrix.
     */
    public void setBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapRotation = rotation;
    }

    /**
     * Both values are replaced by the next initMatrix call.
     */
    public void setScaleLimit(float min, float max) {
        minScale = min;
        maxScale = max;
    }

}
