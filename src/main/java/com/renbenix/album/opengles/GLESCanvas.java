/*
 * Keeps the modelview matrix and a current alpha on the Java side and loads them into GL on each
 * draw call, rather than using GL's matrix stack. save pushes a flag word and, per flag, the alpha
 * and/or a copy of the matrix; restore pops them in reverse. Every quad is one shared unit square,
 * scaled to the target box by loadRect. Texture names freed from other threads are queued and are
 * deleted in deleteRecycledResources.
 */
package com.renbenix.album.opengles;

import android.graphics.Color;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * 2D drawing on OpenGL ES 1.1 for the album views: a matrix and alpha stack (save/restore),
 * filled rectangles and textures. Coordinates are pixels with y growing downwards, as in Android
 * views. Used only on the GL thread.
 */
public class GLESCanvas {
    public static final int SAVE_FLAG_ALPHA = 0x01;
    public static final int SAVE_FLAG_MATRIX = 0x02;
    public static final int SAVE_FLAG_ALL = 0xFFFFFFFF;

    private final GL11 mGL;
    private final float[] mMatrix = new float[16];
    /**
     * Holds two 4×4 matrices, so rotate can write its product at offset 16 without overwriting its
     * inputs at offset 0.
     */
    private final float[] mTemp = new float[32];
    private final ArrayList<float[]> mMatrixStack = new ArrayList<float[]>();
    private final ArrayList<Float> mAlphaStack = new ArrayList<Float>();
    /**
     * Gets one entry per save call, which tells restore which of the other two stacks to pop.
     */
    private final ArrayList<Integer> mFlagStack = new ArrayList<Integer>();
    /**
     * Touched from several threads, so every access synchronizes on the list itself.
     */
    private final ArrayList<Integer> mUnloaded = new ArrayList<Integer>();
    private float mAlpha = 1f;
    private int mHeight;

    public GLESCanvas(GL11 gl) {
        mGL = gl;
        // Unit square in triangle-strip order; the same buffer also gives the texture coordinates,
        // so a quad scaled to w×h covers the texture's full 0..1 range.
        float[] box = {0, 0, 1, 0, 0, 1, 1, 1};
        // Direct and in native order, because GL client arrays must live outside the Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(box.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(box, 0, box.length).position(0);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, buffer);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, buffer);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_BLEND);
        // Blends with premultiplied alpha, so source colours must already be multiplied by alpha,
        // as fillRect and drawTexture do.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0f, 0f, 0f, 0f);
    }

    public GL11 getGLInstance() {
        return mGL;
    }

    /**
     * Called when the surface size changes: the projection maps pixels to the viewport, with the
     * origin at the top-left.
     */
    public void setSize(int width, int height) {
        mHeight = height;
        mGL.glViewport(0, 0, width, height);
        mGL.glMatrixMode(GL11.GL_PROJECTION);
        mGL.glLoadIdentity();
        // The GL projection has y pointing up; the modelview flip below turns it so y grows
        // downwards.
        mGL.glOrthof(0, width, 0, height, -10000f, 10000f);
        mGL.glMatrixMode(GL11.GL_MODELVIEW);
        Matrix.setIdentityM(mMatrix, 0);
        // Translating by height and then scaling y by -1 puts y = 0 at the top (GL y = height) and
        // y = height at the bottom.
        Matrix.translateM(mMatrix, 0, 0, height, 0);
        Matrix.scaleM(mMatrix, 0, 1, -1, 1);
        // A resize throws away all saved states, so a restore after it with no new save throws.
        mMatrixStack.clear();
        mAlphaStack.clear();
        mFlagStack.clear();
        mAlpha = 1f;
    }

    public int getHeight() {
        return mHeight;
    }

    public void clearBuffer() {
        mGL.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Clears with an {a, r, g, b} colour.
     */
    public void clearBuffer(float[] argb) {
        if (argb != null && argb.length == 4) {
            // GL takes r, g, b, a, so the {a, r, g, b} array is reordered.
            mGL.glClearColor(argb[1], argb[2], argb[3], argb[0]);
        } else {
            mGL.glClearColor(0f, 0f, 0f, 0f);
        }
        mGL.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void multiplyAlpha(float alpha) {
        mAlpha *= alpha;
    }

    public void translate(float x, float y) {
        Matrix.translateM(mMatrix, 0, x, y, 0);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(mMatrix, 0, x, y, z);
    }

    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    public void rotate(float angle, float x, float y, float z) {
        if (angle == 0) return;
        Matrix.setRotateM(mTemp, 0, angle, x, y, z);
        // Post-multiplies like translate and scale, so the rotation acts in the current local
        // coordinates.
        Matrix.multiplyMM(mTemp, 16, mMatrix, 0, mTemp, 0);
        System.arraycopy(mTemp, 16, mMatrix, 0, 16);
    }

    public void multiplyMatrix(float[] matrix, int offset) {
        Matrix.multiplyMM(mTemp, 0, mMatrix, 0, matrix, offset);
        System.arraycopy(mTemp, 0, mMatrix, 0, 16);
    }

    public void save() {
        save(SAVE_FLAG_ALL);
    }

    public void save(int saveFlags) {
        // The flag is pushed even when neither bit is set, so every save has one entry and pairs
        // with one restore.
        mFlagStack.add(saveFlags);
        if ((saveFlags & SAVE_FLAG_ALPHA) != 0) {
            mAlphaStack.add(mAlpha);
        }
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0) {
            float[] copy = new float[16];
            System.arraycopy(mMatrix, 0, copy, 0, 16);
            mMatrixStack.add(copy);
        }
    }

    public void restore() {
        if (mFlagStack.isEmpty()) throw new IllegalStateException("restore without save");
        int flags = mFlagStack.remove(mFlagStack.size() - 1);
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            mAlpha = mAlphaStack.remove(mAlphaStack.size() - 1);
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(mMatrixStack.remove(mMatrixStack.size() - 1), 0, mMatrix, 0, 16);
        }
    }

    private void loadRect(float x, float y, float w, float h) {
        // Works on a copy so the canvas matrix stays unchanged, then moves to (x, y) and scales
        // the unit square to width×height.
        System.arraycopy(mMatrix, 0, mTemp, 0, 16);
        Matrix.translateM(mTemp, 0, x, y, 0);
        Matrix.scaleM(mTemp, 0, w, h, 1);
        mGL.glLoadMatrixf(mTemp, 0);
    }

    public void fillRect(float x, float y, float width, float height, int color) {
        // Colour alpha times canvas alpha, so a 0x80 colour at canvas alpha 0.5 gives about 0.25;
        // red, green and blue are premultiplied by this value to match the blend function.
        float a = Color.alpha(color) / 255f * mAlpha;
        if (a <= 0) return;
        // With texturing left on, the fill would be modulated by whatever texture was bound last.
        mGL.glDisable(GL11.GL_TEXTURE_2D);
        mGL.glColor4f(Color.red(color) / 255f * a, Color.green(color) / 255f * a,
                Color.blue(color) / 255f * a, a);
        loadRect(x, y, width, height);
        mGL.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        drawTexture(texture, x, y, width, height, 1f);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height, float alpha) {
        if (width <= 0 || height <= 0) return;
        float a = mAlpha * alpha;
        // onBind uploads the texture on first use; a texture that yields no bitmap is skipped.
        if (a <= 0 || !texture.onBind(this)) return;
        mGL.glEnable(GL11.GL_TEXTURE_2D);
        mGL.glBindTexture(GL11.GL_TEXTURE_2D, texture.getId());
        // All four channels get the alpha, which scales the premultiplied texel evenly.
        mGL.glColor4f(a, a, a, a);
        // Only the part of the power-of-two texture that the bitmap fills is sampled.
        mGL.glMatrixMode(GL11.GL_TEXTURE);
        mGL.glLoadIdentity();
        // For example, a 100×60 bitmap in a 128×64 texture scales coordinates by 0.78125 and
        // 0.9375.
        mGL.glScalef((float) texture.getWidth() / texture.getTextureWidth(),
                (float) texture.getHeight() / texture.getTextureHeight(), 1);
        // Switches back so that the matrix from loadRect goes into modelview.
        mGL.glMatrixMode(GL11.GL_MODELVIEW);
        loadRect(x, y, width, height);
        mGL.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Queues a texture name for deletion; may be called from any thread.
     */
    public void unloadTexture(int id) {
        synchronized (mUnloaded) {
            mUnloaded.add(id);
        }
    }

    /**
     * Deletes the queued texture names; the GL root calls it once per frame.
     */
    public void deleteRecycledResources() {
        synchronized (mUnloaded) {
            if (mUnloaded.isEmpty()) return;
            // Copies the names into a plain int array for glDeleteTextures and empties the queue
            // while holding the lock.
            int[] ids = new int[mUnloaded.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = mUnloaded.get(i);
            mUnloaded.clear();
            mGL.glDeleteTextures(ids.length, ids, 0);
        }
    }
}
