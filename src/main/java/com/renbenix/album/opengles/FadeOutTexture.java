/*
 * Wraps a BasicTexture and draws it with an alpha that falls linearly from 1 to 0 over 180 ms of
 * uptime, counted from construction. Callers poll isAnimating to know when to stop redrawing. Once
 * the ratio reaches 1, draw puts nothing on screen.
 */
package com.renbenix.album.opengles;

import android.os.SystemClock;

/**
 * Draws another texture fading from opaque to clear over a short time from its creation (the
 * pressed frame letting go).
 */
public class FadeOutTexture implements Texture {
    private static final int DURATION = 180;
    private final BasicTexture mTexture;
    private final long mStartTime;
    private boolean mAnimating = true;

    public FadeOutTexture(BasicTexture texture) {
        mTexture = texture;
        mStartTime = SystemClock.uptimeMillis();
    }

    private float getRatio() {
        // For example, 90 ms after creation the ratio is 0.5, so draw uses alpha 0.5.
        float r = (float) (SystemClock.uptimeMillis() - mStartTime) / DURATION;
        if (r >= 1f) {
            // The flag latches: once the duration has passed, it never turns back on.
            mAnimating = false;
            return 1f;
        }
        return r;
    }

    public boolean isAnimating() {
        // getRatio is called only so that it can clear the flag once the time is up.
        if (mAnimating) getRatio();
        return mAnimating;
    }

    @Override
    public int getWidth() {
        return mTexture.getWidth();
    }

    @Override
    public int getHeight() {
        return mTexture.getHeight();
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        float alpha = 1f - getRatio();
        if (alpha > 0) {
            canvas.drawTexture(mTexture, x, y, w, h, alpha);
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
