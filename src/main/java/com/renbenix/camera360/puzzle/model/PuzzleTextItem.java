/*
 * Holds one text element of a puzzle template, filled field by field by a template parser, and
 * draws its text onto a Canvas with a paint that load creates.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

public class PuzzleTextItem extends PuzzleItem {

    public static final int TYPE_TIME = 1;
    public static final int TYPE_LOCATION = 2;
    public static final int TYPE_FREE = 3;

    public int type;//  type=1时间，type=2地址，type=3自由文字
    public String text;
    public String format;
    public String language;
    public int align;
    public String font;
    public float minFontSize;
    public float maxFontSize;
    public int textColor;
    public boolean hasShadow;
    public int shadowOffset;
    public int shadowColor;
    public int maxCount;

    /**
     * Created only in load, with anti-aliasing and the current textColor, so load must run before
     * draw.
     */
    private Paint mTextPaint;

    @Override
    void load(PuzzleTemplate temp) {
        text = "test";
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(textColor);
    }

    public void draw(Canvas cvs) {
        // Draws at the first position point, which Canvas.drawText uses as the left end of the
        // text baseline under the paint's default left alignment.
        cvs.drawText(text, posPoints.get(0).x, posPoints.get(0).y, mTextPaint);
    }
}
