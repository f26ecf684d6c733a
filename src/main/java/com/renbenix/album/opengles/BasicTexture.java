package com.renbenix.album.opengles;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL11;

/**
 * A texture whose pixels come from a bitmap, uploaded to GL on first draw. The GL texture is
 * sized to powers of two; the bitmap fills its top-left corner. recycle() frees the GL name on
 * the next frame and lets the bitmap go.
 */
public abstract class BasicTexture implements Texture {
    protected int mId = -1;
    protected int mWidth = -1;
    protected int mHeight = -1;
    private int mTextureWidth;
    private int mTextureHeight;
    private GLESCanvas mCanvas;
    private Bitmap mBitmap;

    /**
     * The bitmap to upload; called once per upload, and handed back to onFreeBitmap after it.
     */
    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    protected void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mTextureWidth = nextPowerOf2(width);
        mTextureHeight = nextPowerOf2(height);
    }

    private static int nextPowerOf2(int n) {
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    private Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = onGetBitmap();
            if (mBitmap != null && mWidth == -1) {
                setSize(mBitmap.getWidth(), mBitmap.getHeight());
            }
        }
        return mBitmap;
    }

    @Override
    public int getWidth() {
        if (mWidth == -1) getBitmap();
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mWidth == -1) getBitmap();
        return mHeight;
    }

    public int getTextureWidth() {
        return mTextureWidth;
    }

    public int getTextureHeight() {
        return mTextureHeight;
    }

    public int getId() {
        return mId;
    }

    public boolean isLoaded() {
        return mId != -1;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Makes sure the texture is in GL; false when there is nothing to draw.
     */
    boolean onBind(GLESCanvas canvas) {
        if (isLoaded()) return true;
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return false;
        GL11 gl = canvas.getGLInstance();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        mId = ids[0];
        gl.glBindTexture(GL11.GL_TEXTURE_2D, mId);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        if (bitmap.getWidth() == mTextureWidth && bitmap.getHeight() == mTextureHeight) {
            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            int format = GLUtils.getInternalFormat(bitmap);
            int type = GLUtils.getType(bitmap);
            gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, mTextureWidth, mTextureHeight, 0,
                    format, type, null);
            GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, bitmap, format, type);
        }
        onFreeBitmap(bitmap);
        mBitmap = null;
        mCanvas = canvas;
        return true;
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y) {
        canvas.drawTexture(this, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    /**
     * Drops the GL name (deleted on the canvas' next frame) and any bitmap not yet uploaded.
     */
    public void recycle() {
        if (mCanvas != null && mId != -1) {
            mCanvas.unloadTexture(mId);
        }
        mId = -1;
        mCanvas = null;
        if (mBitmap != null) {
            onFreeBitmap(mBitmap);
            mBitmap = null;
        }
    }
}
