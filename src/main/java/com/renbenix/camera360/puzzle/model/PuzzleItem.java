/*
 * Base for template items. It holds four corner points in the order top-left, top-right,
 * bottom-right, bottom-left, and its empty load and release hooks are overridden by subclasses and
 * called by templates.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleItem {

    // 定点数据，按照 左上 右上 右下 左下
    protected List<PointF> posPoints;

    public List<PointF> getPosPoints() {
        return posPoints;
    }

    void load(PuzzleTemplate template) {
    }

    void release() {
    }

    /**
     * Builds the four corners from a top-left point and a size. For (10,20) with size (100,50), it
     * gives (10,20), (110,20), (110,70) and (10,70).
     */
    public void setPosPointsLT(PointF pointLT, PointF wh) {

        float x = pointLT.x;
        float y = pointLT.y;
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

        setPosPointsWH(posPoints);
    }

    /**
     * Scales the caller's points in place from fractions to pixels, then keeps that same list. For
     * example, (0.5,0.25) with w=800 and h=600 becomes (400,150).
     */
    public void setPosPointsRadio(List<PointF> posPoints, int w, int h) {
        for (PointF p : posPoints) {
            p.set(p.x * w, p.y * h);
        }

        setPosPointsWH(posPoints);
    }

    public void setPosPointsWH(List<PointF> posPoints) {
        // Keeps the list reference itself, so later changes to the list show up in this item.
        this.posPoints = posPoints;
    }
}
