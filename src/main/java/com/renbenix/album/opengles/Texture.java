package com.renbenix.album.opengles;

/**
 * Something that draws itself on a GLESCanvas at a given place, at its own size or stretched.
 */
public interface Texture {
    public int getWidth();

    public int getHeight();

    public void draw(GLESCanvas canvas, int x, int y);

    public void draw(GLESCanvas canvas, int x, int y, int w, int h);

    public boolean isOpaque();
}
