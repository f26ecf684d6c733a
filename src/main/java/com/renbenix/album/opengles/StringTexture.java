/*
 * Measures every line once, at construction: the width is the widest line (at least 1), the height
 * is the sum of each line's top-to-bottom font span, and each baseline is recorded. onGetBitmap
 * then draws each line at its baseline into a new ARGB bitmap, placing x by the paint's alignment,
 * and the bitmap is recycled after upload. The StringArray form builds one anti-aliased paint per
 * line from that line's size and colour.
 */
package com.renbenix.album.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * Text drawn into a bitmap texture: one line with a given paint, or a StringArray whose lines,
 * each with its own size and colour, are stacked from the top.
 */
public class StringTexture extends BasicTexture {
    private final String[] mLines;
    private final TextPaint[] mPaints;
    /**
     * The baseline y of each line, measured from the top of the bitmap.
     */
    private final int[] mBaselines;

    private StringTexture(String[] lines, TextPaint[] paints) {
        mLines = lines;
        mPaints = paints;
        mBaselines = new int[lines.length];
        int width = 1;
        int height = 0;
        for (int i = 0; i < lines.length; i++) {
            Paint.FontMetricsInt metrics = paints[i].getFontMetricsInt();
            width = Math.max(width, (int) Math.ceil(paints[i].measureText(lines[i])));
            // ascent is negative, so the baseline sits -ascent below the line's top; with ascent
            // -18, top -21 and bottom 6, the first line gets baseline 18 and the height grows to
            // 27.
            mBaselines[i] = height - metrics.ascent;
            height += metrics.bottom - metrics.top;
        }
        // Height has a floor of 1, as width does, because Bitmap.createBitmap rejects a zero size;
        // an empty StringArray gives a 1×1 texture.
        setSize(width, Math.max(1, height));
    }

    public static StringTexture newInstance(String text, TextPaint paint) {
        // A null text becomes an empty line, which still takes up one line of height.
        return new StringTexture(new String[] {text == null ? "" : text}, new TextPaint[] {paint});
    }

    public static StringTexture newInstance(StringArray array) {
        int n = array.mTexts.size();
        String[] lines = new String[n];
        TextPaint[] paints = new TextPaint[n];
        for (int i = 0; i < n; i++) {
            lines[i] = array.mTexts.get(i);
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(array.mSizes.get(i));
            paint.setColor(array.mColors.get(i));
            paints[i] = paint;
        }
        return new StringTexture(lines, paints);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < mLines.length; i++) {
            Paint.Align align = mPaints[i].getTextAlign();
            // Right-aligned text is drawn leftwards from x, so x is the right edge; centred text
            // uses the middle.
            float x = align == Paint.Align.CENTER ? mWidth / 2f
                    : align == Paint.Align.RIGHT ? mWidth : 0;
            canvas.drawText(mLines[i], x, mBaselines[i], mPaints[i]);
        }
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * Lines of text, each with its own size in pixels and colour.
     */
    public static class StringArray {
        private final ArrayList<String> mTexts = new ArrayList<String>();
        private final ArrayList<Integer> mSizes = new ArrayList<Integer>();
        private final ArrayList<Integer> mColors = new ArrayList<Integer>();

        public void add(String text, int textSize, int color) {
            mTexts.add(text == null ? "" : text);
            mSizes.add(textSize);
            mColors.add(color);
        }

        public int size() {
            return mTexts.size();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof StringArray)) return false;
            StringArray other = (StringArray) o;
            // Equal only when every line matches in text, size and colour, in the same order.
            return mTexts.equals(other.mTexts) && mSizes.equals(other.mSizes)
                    && mColors.equals(other.mColors);
        }

        @Override
        public int hashCode() {
            // Hashing only the texts still agrees with equals, since equal arrays have equal text
            // lists.
            return mTexts.hashCode();
        }
    }
}
