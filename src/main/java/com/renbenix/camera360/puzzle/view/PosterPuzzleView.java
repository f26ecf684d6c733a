/*
 * Renders a poster-style puzzle: a template of fixed pixel size is fitted, centred, into the
 * padded view. It is drawn as background, then photos, then image items, then text items.
 * setPuzzlePhotos must be called before setTemplate, which pairs each template photo slot with the
 * photo at the same index. onLayout rebuilds the draw matrix and its inverse from the template and
 * view sizes, onDraw clips to the resulting content rectangle, and the inverse matrix turns view
 * points back into template coordinates.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camera360.puzzle.model.PosterPuzzlePhotoItem;
import com.renbenix.camera360.puzzle.model.PosterPuzzleTemplate;
import com.renbenix.camera360.puzzle.model.PuzzleImageItem;
import com.renbenix.camera360.puzzle.model.PuzzleTextItem;

import java.util.List;

public class PosterPuzzleView extends View {

    /**
     * Template-to-view transform (padding excluded) and its inverse; both are rebuilt only in
     * updateDrawMatrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mDrawInverseMatrix = new Matrix();

    /** pixel */
    private final Rect mContentRect = new Rect();
    /**
     * Indexed in parallel with the template's photo items.
     */
    private List<PuzzlePhotoDrawable> mPuzzlePhotos;
    private PosterPuzzleTemplate mPuzzleTemplate;

    public PosterPuzzleView(Context context) {
        super(context);
    }

    public PosterPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterPuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTemplate(PosterPuzzleTemplate template) {
        // Photos must be set first, and their count must equal the template's photo slots,
        // otherwise IllegalArgumentException is thrown.
        if (mPuzzlePhotos == null ||
                template == null || template.getPuzzlePhotoItems() == null ||
                template.getPuzzlePhotoItems().size() != mPuzzlePhotos.size()) {
            throw new IllegalArgumentException("puzzlePhotos not be set,or wrong template");
        }
        int oldW = 0;
        int oldH = 0;
        if (mPuzzleTemplate != null) {
            oldW = mPuzzleTemplate.getWidth();
        }
        if (mPuzzleTemplate != null) {
            oldH = mPuzzleTemplate.getHeight();
        }
        // Passing the same template again skips the re-matching, so the existing photo placement
        // is kept.
        if (mPuzzleTemplate != template) {
            mPuzzleTemplate = template;
            for (int i = 0; i < mPuzzleTemplate.getPuzzlePhotoItems().size(); i++) {
                PosterPuzzlePhotoItem puzzlePhotoItem = mPuzzleTemplate.getPuzzlePhotoItems().get(i);
                puzzlePhotoItem.initPhotoDrawToMatch(mPuzzlePhotos.get(i));
            }
        }
        // Layout is needed only when the size changes, because the draw matrix depends only on
        // template size and view size. On the first call the old size is 0×0, so any template with
        // a size triggers a layout.
        if (mPuzzleTemplate.getWidth() != oldW || mPuzzleTemplate.getHeight() != oldH) {
            this.requestLayout();
        }
        // A redraw is requested even when the size is unchanged.
        this.postInvalidate();
    }

    public void setPuzzlePhotos(List<PuzzlePhotoDrawable> data) {
        mPuzzlePhotos = data;
    }

    /*
    获得相对于模板中的TouchPoint
     */
    private PointF getRelateToTemplateTouchPoint(float x, float y) {
        final float[] pst = new float[]{x, y};
        // The inverse of the draw matrix turns view coordinates into template coordinates; padding
        // is not subtracted here.
        mDrawInverseMatrix.mapPoints(pst);
        return new PointF(pst[0], pst[1]);
    }

    private PointF getRelateToTemplateTouchPoint(MotionEvent event) {
        float[] pst = new float[2];
        pst[0] = event.getX();
        pst[1] = event.getY();
        mDrawInverseMatrix.mapPoints(pst);
        return new PointF(pst[0], pst[1]);
    }

    private PointF getRelateToViewTouchPoint(float x, float y) {
        float[] pst = new float[2];
        pst[0] = x;
        pst[1] = y;
        // Forward direction: template coordinates to padding-free view coordinates.
        mDrawMatrix.mapPoints(pst);
        return new PointF(pst[0], pst[1]);
    }

    public void save() {
    }


    /*
    view size changed ,or template changed need call this
    */
    private void updateDrawMatrix() {
        // With no template, the previous matrices and content rect are kept.
        if (mPuzzleTemplate == null) {
            return;
        }
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int templateWidth = mPuzzleTemplate.getWidth();
        final int templateHeight = mPuzzleTemplate.getHeight();
        mDrawMatrix.reset();
        RectF src = new RectF(0, 0, templateWidth, templateHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Example: a 1000×2000 template in a 500×500 area scales by 0.25 to 250×500 and is placed
        // at left 125, which gives content rect (125,0,375,500).
        mDrawMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        //src is mapped into view coordinates
        mDrawMatrix.mapRect(src);
        // Edges are truncated toward zero.
        mContentRect.set(new Float(src.left).intValue(), new Float(src.top).intValue(), new Float(src.right).intValue(), new Float(src.bottom).intValue());
        // If the matrix cannot be inverted, for instance with a zero-size view, invert returns
        // false and leaves mDrawInverseMatrix as it was.
        mDrawMatrix.invert(mDrawInverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, including
        // items that draw with their own paints.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The clip is set after the translate and before the concat, so it is in the padding-free
        // coordinates of mContentRect.
        canvas.clipRect(mContentRect);
        // Everything drawn after this uses template coordinates. Before the first layout
        // mContentRect is empty, so nothing is visible.
        canvas.concat(mDrawMatrix);
        //draw children
        if (mPuzzleTemplate != null) {
            Bitmap bgImage = mPuzzleTemplate.getBgImageBitmap();
            if (bgImage != null) {
                // The background bitmap is drawn unscaled at the template origin; without one, the
                // whole clip is filled with the template's colour.
                canvas.drawBitmap(bgImage, 0, 0, null);
            } else {
                canvas.drawColor(mPuzzleTemplate.getBgColor());
            }
            // Drawing order sets the stacking: photos first, then image items, then text on top.
            // Photo i is paired with mPuzzlePhotos entry i, which relies on the count checked in
            // setTemplate.
            for (int i = 0; i < mPuzzleTemplate.getPuzzlePhotoItems().size(); i++) {
                PosterPuzzlePhotoItem puzzlePhotoItem = mPuzzleTemplate.getPuzzlePhotoItems().get(i);
                PuzzlePhotoDrawable puzzlePhotoDrawable = mPuzzlePhotos.get(i);
                puzzlePhotoItem.draw(canvas, puzzlePhotoDrawable);
            }
            for (int i = 0; i < mPuzzleTemplate.getImageItems().size(); i++) {
                PuzzleImageItem item = mPuzzleTemplate.getImageItems().get(i);
                item.draw(canvas);
            }
            for (int i = 0; i < mPuzzleTemplate.getTextItems().size(); i++) {
                PuzzleTextItem item = mPuzzleTemplate.getTextItems().get(i);
                item.draw(canvas);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt on every layout pass, after super, which for a plain View positions nothing.
        updateDrawMatrix();
    }

}
