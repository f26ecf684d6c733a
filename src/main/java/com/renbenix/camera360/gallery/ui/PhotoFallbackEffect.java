package com.renbenix.camera360.gallery.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.renbenix.album.animations.CanvasAnim;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.Texture;
import com.renbenix.camera360.gallery.data.Path;

/**
 * The photo falling back into its place in the grid when the photo page closes: it shrinks from
 * where it was shown to the slot the page's PositionProvider gives, fading as it goes.
 */
public class PhotoFallbackEffect extends CanvasAnim {
    private static final int DURATION = 300;

    /**
     * Where the grid shows an item, and which slot holds a path (-1 when none in view).
     */
    public interface PositionProvider {
        public Rect getPosition(int index);

        public int getItemIndex(Path path);
    }

    private final Path mPath;
    private final Rect mSource;
    private final Texture mTexture;
    private PositionProvider mPositionProvider;
    private final RectF mCurrent = new RectF();
    private float mProgress;

    public PhotoFallbackEffect(Path path, Rect source, Texture texture) {
        mPath = path;
        mSource = source;
        mTexture = texture;
        setDuration(DURATION);
        setInterpolator(new DecelerateInterpolator());
    }

    public void setPositionProvider(PositionProvider provider) {
        mPositionProvider = provider;
    }

    @Override
    public int getCanvasSaveFlags() {
        return GLESCanvas.SAVE_FLAG_ALPHA;
    }

    @Override
    protected void onCalculate(float progress) {
        mProgress = progress;
    }

    @Override
    public void apply(GLESCanvas canvas) {
        canvas.multiplyAlpha(1 - mProgress);
    }

    /**
     * Draws one step; false once the effect is over (or has nowhere to fall).
     */
    public boolean draw(GLESCanvas canvas) {
        boolean more = calculate(SystemClock.uptimeMillis());
        if (mPositionProvider == null || mTexture == null) return false;
        int index = mPositionProvider.getItemIndex(mPath);
        if (index < 0) return false;
        Rect target = mPositionProvider.getPosition(index);
        mCurrent.set(mSource.left + (target.left - mSource.left) * mProgress,
                mSource.top + (target.top - mSource.top) * mProgress,
                mSource.right + (target.right - mSource.right) * mProgress,
                mSource.bottom + (target.bottom - mSource.bottom) * mProgress);
        canvas.save(getCanvasSaveFlags());
        apply(canvas);
        mTexture.draw(canvas, Math.round(mCurrent.left), Math.round(mCurrent.top),
                Math.round(mCurrent.width()), Math.round(mCurrent.height()));
        canvas.restore();
        return more;
    }
}
