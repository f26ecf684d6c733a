/*
 * Draws one photo slot of a poster template: an optional background bitmap at its own position,
 * then the user's photo shifted into the slot's content rectangle and either masked by an alpha
 * mask image or clipped to the rectangle. load builds both rectangles from corner lists and
 * decodes the background and mask images from the template folder, and release recycles them.
 * setBgPosPoints needs posPoints to be set first, and load must run before draw or
 * initPhotoDrawToMatch, because both read contentRect and draw also uses mLayerPaint.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.renbenix.camera360.puzzle.util.FileLoader;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PosterPuzzlePhotoItem extends PuzzleItem {

    /**
     * Background corners in the same order as posPoints (top-left, top-right, bottom-right,
     * bottom-left), normally built by setBgPosPoints.
     */
    public List<PointF> bgPosPoints;

    /**
     * Both paths are relative to the template path; a null or empty value means that image is not
     * loaded.
     */
    public String maskPath;
    public String backgroundImagePath;

    /**
     * Created in load and reused on every draw; its xfermode is switched during each masked draw.
     */
    private Paint mLayerPaint;

    private Bitmap bgBitmap;
    private Bitmap maskBitmap;

    private RectF bgRect = new RectF();
    private RectF contentRect = new RectF();

    /**
     * Treats index 0 as the top-left corner and index 2 as the bottom-right corner, so both lists
     * need at least three points and bgPosPoints must be set before load.
     */
    private void constructRect() {

        float left = bgPosPoints.get(0).x;
        float top = bgPosPoints.get(0).y;
        float right = bgPosPoints.get(2).x;
        float bottom = bgPosPoints.get(2).y;

        bgRect.set(left, top, right, bottom);

        left = posPoints.get(0).x;
        top = posPoints.get(0).y;
        right = posPoints.get(2).x;
        bottom = posPoints.get(2).y;

        contentRect.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas, PuzzlePhotoDrawable puzzlePhotoDrawable) {

        // 画背景
        if (null != bgBitmap) {
            // The background is drawn unscaled at its top-left corner; its size comes from the
            // decoded bitmap, not from bgPosPoints.
            canvas.drawBitmap(bgBitmap, bgPosPoints.get(0).x, bgPosPoints.get(0).y, null);
        }

        // 画内容
        if (null != maskBitmap) {

            // The offscreen layer bounded by contentRect makes DST_IN below act only on the photo,
            // not on the background already on the canvas.
            canvas.saveLayer(contentRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // Clears the DST_IN mode left by the previous masked draw, otherwise the photo itself
            // would be drawn in DST_IN mode.
            mLayerPaint.setXfermode(null);

            // From here the photo and the mask are drawn in slot-local coordinates, with the
            // slot's top-left corner at 0,0.
            canvas.translate(contentRect.left, contentRect.top);

            puzzlePhotoDrawable.draw(canvas, mLayerPaint);

            // DST_IN keeps the photo's pixels only where the mask is opaque and multiplies their
            // alpha by the mask's alpha.
            mLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, mLayerPaint);

        } else {

            canvas.save();
            canvas.clipRect(contentRect);
            canvas.translate(contentRect.left, contentRect.top);

            puzzlePhotoDrawable.draw(canvas, mLayerPaint);
        }

        // In both branches this pops the one save, which also composites the masked layer back
        // onto the canvas.
        canvas.restore();
    }

    /**
     * Scales the photo to cover contentRect by taking the larger ratio. Example: a 1000x500 photo in a
     * 300x300 box gives ratios 0.3 and 0.6, so 0.6 is used and the photo becomes 600x300, with the
     * width overflowing.
     */
    public void initPhotoDrawToMatch(PuzzlePhotoDrawable drawable) {

        //首先获取ImageView和图片的宽高
        RectF photoRect = drawable.getBitmapRect();
        // For 90 and 270 degrees the width and height of the shown photo swap, so the scale ratios
        // are computed on the swapped size.
        final int degree = drawable.getBitmapRotation();

        float photoWidth;
        float photoHeight;
        if(degree == 90 || degree == 270){
            photoWidth = photoRect.height();
            photoHeight = photoRect.width();
        }else{
            photoWidth = photoRect.width();
            photoHeight = photoRect.height();
        }

        // 图片框的宽高
        float ivWidth = contentRect.width();
        float ivHeight = contentRect.height();
        RectF containerRect = new RectF(0, 0, ivWidth, ivHeight);

        //首先计算matrix的变换需要的基本比例
        float scale1 = containerRect.width() / photoWidth;
        float scale2 = containerRect.height() / photoHeight;
        //选取最大值
        float maxScale = Math.max(scale1, scale2);

        Matrix matrix = new Matrix();
        // Rotating about the centre moves the top-left corner away from 0,0. For a 400x200 photo
        // turned 90 degrees, the bounds become x 100..300 and y -100..300. The shift of (-100,
        // 100) moves them to x 0..200 and y 0..400.
        matrix.setRotate(degree, photoRect.centerX(), photoRect.centerY());
        if(degree == 90 || degree == 270){
            matrix.postTranslate((photoRect.height() - photoRect.width()) / 2.0f, (photoRect.width() - photoRect.height()) / 2.0f);
        }
        // Scaling after the rotation and shift is about 0,0, so the photo stays anchored at the
        // slot's top-left and any overflow runs right or down.
        matrix.postScale(maxScale, maxScale);

        drawable.initMatrix(matrix);
    }

    @Override
    void load(PuzzleTemplate template) {

        // Runs first so contentRect is ready for draw and initPhotoDrawToMatch.
        constructRect();

        mLayerPaint = new Paint();
        mLayerPaint.setAntiAlias(true);

        if (null != backgroundImagePath && backgroundImagePath.length() > 0) {

            String path = template.getTemplatePath() + File.separator + backgroundImagePath;
            try {
                InputStream inputStream = FileLoader.getInputStream(path);
                try {
                    // A stream that BitmapFactory can't decode gives null, and an IOException is
                    // only printed; either way draw then skips the background.
                    bgBitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (null != inputStream) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != maskPath && maskPath.length() > 0) {

            String path = template.getTemplatePath() + File.separator + maskPath;

            try {
                InputStream inputStream = FileLoader.getInputStream(path);
                try {
                    // If the mask stays null, draw takes the clip-only branch.
                    maskBitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (null != inputStream) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void release() {

        // After release, draw falls back to no background and the clip-only path.
        if (null != bgBitmap) {
            bgBitmap.recycle();
            bgBitmap = null;
        }

        if (null != maskBitmap) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        super.release();
    }

    public void setBgPosPoints(PointF leftOffset, PointF wh) {

        // The background is placed relative to the slot's first corner. With that corner at
        // (50,80), an offset of (-10,-5) and a size of (200,300), the background spans (40,75) to
        // (240,375).
        PointF originPoint = this.posPoints.get(0);

        float x = originPoint.x + leftOffset.x;
        float y = originPoint.y + leftOffset.y;
        float w = wh.x;
        float h = wh.y;

        PointF leftTop = new PointF(x, y);
        PointF rightTop = new PointF(x + w, y);
        PointF rightBottom = new PointF(x + w, y + h);
        PointF leftBottom = new PointF(x, y + h);

        List<PointF> posPoints = new ArrayList<PointF>();
        posPoints.add(leftTop);
        posPoints.add(rightTop);
        posPoints.add(rightBottom);
        posPoints.add(leftBottom);

        this.bgPosPoints = posPoints;
    }

}
