/*
 * Fills a rectangle with one ARGB colour through GLESCanvas.fillRect, with no GL texture behind
 * it. The size from setSize is used only by the three-argument draw, and it is 1×1 until set.
 */
package com.renbenix.album.opengles;

/**
 * A plain coloured box; its size is what draw(canvas, x, y) fills.
 */
public class ColorTexture implements Texture {
    private final int mColor;
    private int mWidth = 1;
    private int mHeight = 1;

    public ColorTexture(int color) {
        mColor = color;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y) {
        draw(canvas, x, y, mWidth, mHeight);
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
    }

    @Override
    public boolean isOpaque() {
        // Opaque only when the top (alpha) byte is 255, so 0xFF336699 is opaque and 0x80336699 is
        // not.
        return (mColor >>> 24) == 0xFF;
    }
}
