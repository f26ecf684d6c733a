/*
 * Models one photo cell of a fixed puzzle template. load turns the inherited posPoints polygon
 * into a closed Path, its bounding rectangle and a Region for hit tests, and creates the mask
 * paint, so it must run before draw or contains. Drawing clips a TYPE_RECT cell to its bounds; any
 * other type uses the path as a mask in an offscreen layer, and an optional paint then outlines
 * the cell. The photo is drawn in coordinates that start at the top-left of boundsRect.
 * initPhotoDrawToMatch and resetPhotoDrawToMatch scale and move a PuzzlePhotoDrawable so it covers
 * the cell in those coordinates.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;

public class FixedPuzzlePhotoItem extends PuzzleItem {
    public static int TYPE_RECT = 0; // 矩形拼图框
    public static final int TYPE_PATH = 2; // 有形状的用path制作的拼图框

    private Path path = new Path();
    private RectF boundsRect = new RectF();
    private Region region = new Region();
    /**
     * Starts at 0, the same value TYPE_RECT starts with, so a cell is drawn as a rectangle until
     * setType changes it.
     */
    private int type;

    // 遮罩图形相关内容
    private Paint mLayerPaint; // 图层

    public Path getBoundsPath() {
        return path;
    }

    public boolean contains(PointF point) {
        // Coordinates are cut to int, for example (10.9, 4.2) tests (10, 4). The region matches
        // the path only after constructPath has run.
        return region.contains(new Float(point.x).intValue(), new Float(point.y).intValue());
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public RectF getBoundsRect() {
        return boundsRect;
    }

    @Override
    void load(PuzzleTemplate template) {
        constructPath();
        mLayerPaint = new Paint();
        mLayerPaint.setAntiAlias(true);
        mLayerPaint.setColor(Color.GRAY);
        mLayerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The first point starts the path, each later point adds an edge, and close() adds the edge
     * from the last point back to the first. With no points the path, bounds and region stay
     * empty.
     */
    private void constructPath() {
        path.reset();
        int i = 0;
        for (PointF pointF : posPoints) {
            if (i == 0) {
                path.moveTo(pointF.x, pointF.y);
            } else {
                path.lineTo(pointF.x, pointF.y);
            }
            i++;
        }
        path.close();
        path.computeBounds(boundsRect, true);
        region.setEmpty();
        // The clip region uses the bounds cut to int, so the hit area can lose a fraction of a
        // pixel at the right and bottom edges.
        region.setPath(path, new Region((int) boundsRect.left,
                (int) boundsRect.top, (int) boundsRect.right,
                (int) boundsRect.bottom));
    }

    public void draw(Canvas canvas, PuzzlePhotoDrawable photoDrawable) {
        draw(canvas, photoDrawable, null);
    }

    public void draw(Canvas canvas, PuzzlePhotoDrawable photoDrawable, Paint paint) {
        // Every type other than TYPE_RECT takes the masked path branch.
        if (type == TYPE_RECT) {
            canvas.save();
            canvas.clipRect(boundsRect);
            // Moves the origin to the cell's corner so the photo draws in cell-local coordinates.
            // Gray shows through wherever the photo does not cover the cell.
            canvas.translate(boundsRect.left, boundsRect.top);
            canvas.drawColor(Color.GRAY);
            if (photoDrawable != null) {
                photoDrawable.draw(canvas, null);
            }
            // The outline is drawn after restore, so it is not clipped and the half of the stroke
            // outside boundsRect stays visible.
            canvas.restore();
            if (paint != null) {
                canvas.drawRect(boundsRect, paint);
            }
        } else {
            // Paints the path in gray as a mask inside an offscreen layer. With SRC_IN, the photo
            // then keeps only the pixels that fall inside the mask, and restore composites the
            // layer onto the canvas.
            canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // mLayerPaint is shared across calls, so the mode is cleared before the mask is drawn
            // with normal blending.
            mLayerPaint.setXfermode(null);
            canvas.drawPath(path, mLayerPaint);
            mLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (photoDrawable != null) {
                canvas.translate(boundsRect.left, boundsRect.top);
                // The photo must use mLayerPaint so the SRC_IN mode applies. If photoDrawable is
                // null, only the gray shape is left.
                photoDrawable.draw(canvas, mLayerPaint);
                canvas.translate(-boundsRect.left, -boundsRect.top);
            }
            mLayerPaint.setXfermode(null);
            canvas.restore();
            if (paint != null) {
                // Each point gives one edge, so the array holds four floats per edge, including
                // the closing edge. For example, 4 points give 16 floats and 4 lines.
                float[] points = new float[posPoints.size() * 4];
                int k = 0;
                for (int i = 0; i < posPoints.size(); i++) {
                    PointF p1 = posPoints.get(i);
                    PointF p2;
                    if (i < posPoints.size() - 1) {
                        p2 = posPoints.get(i + 1);
                    } else {
                        p2 = posPoints.get(0);
                    }
                    float lastX = p1.x;
                    float lastY = p1.y;
                    float currX = p2.x;
                    float currY = p2.y;
                    // The start of each vertical or horizontal edge is pulled back by half the
                    // stroke width, so the square ends of adjoining edges overlap at corners. For
                    // example, edge (0,0)-(0,100) with a 4px stroke starts at (0,-2). Slanted
                    // edges are not changed.
                    if (lastX == currX) {
                        if (lastY < currY) {
                            lastY -= paint.getStrokeWidth() / 2.0f;
                        } else {
                            lastY += paint.getStrokeWidth() / 2.0f;
                        }
                    } else if (lastY == currY) {
                        if (lastX < currX) {
                            lastX -= paint.getStrokeWidth() / 2.0f;
                        } else {
                            lastX += paint.getStrokeWidth() / 2.0f;
                        }
                    }
                    points[k++] = lastX;
                    points[k++] = lastY;
                    points[k++] = currX;
                    points[k++] = currY;
                }
                canvas.drawLines(points, paint);
            }
        }
    }

    /**
     * Returns the length of the vector (x, y).
     */
    private static float distance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public void initPhotoDrawToMatch(PuzzlePhotoDrawable photoDrawable) {
        RectF photoRectF = photoDrawable.getBitmapRect();
        float photoWidth;
        float photoHeight;
        int rotate = photoDrawable.getBitmapRotation();
        // At 90 or 270 degrees the photo's width and height swap places on screen.
        if (rotate == 90 || rotate == 270) {
            photoWidth = photoRectF.height();
            photoHeight = photoRectF.width();
        } else {
            photoWidth = photoRectF.width();
            photoHeight = photoRectF.height();
        }
        RectF viewRect = new RectF(0, 0, boundsRect.width(), boundsRect.height());
        // The larger ratio makes the photo cover the cell on both axes. For example, a 200x100
        // photo in a 100x100 cell gives max(0.5, 1) = 1, which leaves it 200x100.
        float scale = Math.max(viewRect.width() / photoWidth, viewRect.height() / photoHeight);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, photoRectF.centerX(), photoRectF.centerY());
        if (rotate == 90 || rotate == 270) {
            // Rotating about the centre shifts the rectangle, and this translation puts its
            // top-left back where it started. For example, 400x300 turned 90 degrees has left +50
            // and top -50, and the translation is (-50, +50).
            matrix.postTranslate((photoRectF.height() - photoRectF.width()) / 2.0f,
                    (photoRectF.width() - photoRectF.height()) / 2.0f);
        }
        matrix.postScale(scale, scale);
        photoDrawable.initMatrix(matrix);
    }

    //重置位置到框框内
    public void resetPhotoDrawToMatch(PuzzlePhotoDrawable photoDrawable, boolean needScale) {
        // photoDrawable's bounds are compared with the cell's size, placed at the origin in the
        // same local coordinates the photo is drawn in.
        RectF rectF = photoDrawable.getBoundsRect();
        RectF viewRect = new RectF(0, 0, boundsRect.width(), boundsRect.height());

        if (needScale &&
                rectF.width() > viewRect.width() && //两个方向的边都比框框要大才行
                rectF.height() > viewRect.height()) {
            // Runs only when the photo is larger than the cell on both axes, and shrinks it as far
            // as it can while still covering the cell. For example, 300x200 in a 100x100 cell
            // gives max(1/3, 1/2) = 0.5, which makes it 150x100.
            float scale = Math.max(viewRect.width() / rectF.width(), //图片缩小一点用于拖进框框
                    viewRect.height() / rectF.height());
            photoDrawable.postScale(scale, scale);
            rectF = photoDrawable.getBoundsRect();
        }
        if (!rectF.contains(viewRect)) { //没拖进框框（要看看是不是缩放问题）
            if (rectF.width() < viewRect.width() || rectF.height() < viewRect.height()) {
                float scale = Math.max(viewRect.width() / rectF.width(),
                        viewRect.height() / rectF.height());
                // The scale is never below 1, so this step only enlarges the photo.
                scale = Math.max(scale, 1);
                photoDrawable.postScale(scale, scale);
                rectF = photoDrawable.getBoundsRect();
                if (rectF.contains(viewRect)) { //缩放后能充满框框了
                    return;
                }
            }

            //尝试拖到框框
            float[] ds =
                    new float[]{
                            distance(rectF.left - viewRect.left, rectF.top - viewRect.top),
                            distance(rectF.right - viewRect.right, rectF.top - viewRect.top),
                            distance(rectF.left - viewRect.left, rectF.bottom - viewRect.bottom),
                            distance(rectF.right - viewRect.right, rectF.bottom - viewRect.bottom)
                    };
            // Picks the photo corner nearest to the matching cell corner; with a tie, the earlier
            // corner wins because the test is strict.
            int index = -1;
            float min = Float.MAX_VALUE;
            for (int i = 0; i < ds.length; i++) {
                if (ds[i] < min) {
                    index = i;
                    min = ds[i];
                }
            }
            float dx = 0;
            float dy = 0;
            switch (index) {
                case 0:
                    dx = viewRect.left - rectF.left;
                    dy = viewRect.top - rectF.top;
                    break;
                case 1:
                    dx = viewRect.right - rectF.right;
                    dy = viewRect.top - rectF.top;
                    break;
                case 2:
                    dx = viewRect.left - rectF.left;
                    dy = viewRect.bottom - rectF.bottom;
                    break;
                case 3:
                    dx = viewRect.right - rectF.right;
                    dy = viewRect.bottom - rectF.bottom;
                    break;
            }
            // An axis where the photo already spans the cell is not moved. For example, photo
            // (20,-10,170,140) in a 100x100 cell snaps its top-left corner with dx -20, and dy is
            // reset to 0, which gives (0,-10,150,140).
            if (rectF.left <= viewRect.left && rectF.right >= viewRect.right) {
                dx = 0;
            }
            if (rectF.top <= viewRect.top && rectF.bottom >= viewRect.bottom) {
                dy = 0;
            }
            photoDrawable.postTranslate(dx, dy);
        }
    }
}
