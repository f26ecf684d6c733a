/*
 * Draws a pull-to-refresh indicator: a status text centered horizontally and an arrow or loading
 * icon at a fixed left offset, both centered vertically in a band mHeight pixels tall. setState
 * picks which of the three text textures and two icons render uses. While the state is a
 * refreshing one, inLoadingAnimation advances a spin angle on each call and returns true so the
 * caller keeps drawing frames, and leaving that state resets the angle.
 */
package com.renbenix.album.surpport;

import android.content.Context;
import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;

import mineRio.Android.Camera360.R;

/**
 * 刷新Loading
 */
public class GLPullLoadingLayout {

    private final static int DEFAULT_LENGTH;
    private final static int DEFAULT_TEXT_SIZE;
    private final static int DEFAULT_IMG_LENGTH;
    private static final int DEFAULT_TEXT_COLOR = 0xFFCBCFD2;

    static {
        DEFAULT_TEXT_SIZE = PGAlbumUtils.dpToPixel(14);
        DEFAULT_IMG_LENGTH = PGAlbumUtils.dpToPixel(25);
        DEFAULT_LENGTH = PGAlbumUtils.dpToPixel(55);
    }

    /**
     * The type sets which way the arrow points in each state.
     */
    public static final int TYPE_PULL_DOWN = 0;
    public static final int TYPE_PULL_UP = 1;

    private GLPullToRefreshView.State mState;

    private int mType;
    private int mRotateLoading;
    private int mHeight;

    private StringTexture mLoadingTexture;
    private StringTexture mPullTexture;
    private StringTexture mReleaseTexture;
    private Texture mIconDown;
    private Texture mIconLoading;

    public GLPullLoadingLayout(Context context, int loadingText, int pullText, int releaseText,
                               int type) {
        this(context, context.getString(loadingText), context.getString(pullText),
                context.getString(releaseText), type);
    }

    public GLPullLoadingLayout(Context context, String loadingText, String pullText,
                               String releaseText, int type) {
        mState = GLPullToRefreshView.State.RESET;
        mType = TYPE_PULL_DOWN;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        mType = type;
        mLoadingTexture = StringTexture.newInstance(loadingText, textPaint);
        mPullTexture = StringTexture.newInstance(pullText, textPaint);
        mReleaseTexture = StringTexture.newInstance(releaseText, textPaint);
        mHeight = DEFAULT_LENGTH;
        mIconDown = new ResourceTexture(context, R.drawable.fetch_at_icon_down);
        mIconLoading = new ResourceTexture(context, R.drawable.fetch_at_icon_loading);
    }

    public boolean inLoadingAnimation() {
        if (GLPullToRefreshView.State.isRefreshingState(mState)) {
            // Adds 5 degrees per frame and wraps below 360.
            mRotateLoading = (mRotateLoading + 5) % 360;
            return true;
        } else {
            return false;
        }
    }

    public void render(GLESCanvas canvas, int l, int t, int r, int b) {
        // A band height of zero or less draws nothing.
        if (mHeight <= 0) {
            return;
        }
        StringTexture mTextTexture;
        Texture iconTexture;
        float rotateIcon = 0;
        // Arrow rotation: a pull-down layout shows 0 while pulling and 180 on release, a pull-up
        // layout shows 180 while pulling and 0 on release; the loading icon starts at 0 and only
        // spins.
        switch (mState) {
            case RELEASE_TO_REFRESH:
                mTextTexture = mReleaseTexture;
                iconTexture = mIconDown;
                if (mType == TYPE_PULL_DOWN) {
                    rotateIcon = 180f;
                }
                break;
            case HEAD_REFRESHING:
            case TAIL_REFRESHING:
            case MANUAL_REFRESHING:
                mTextTexture = mLoadingTexture;
                iconTexture = mIconLoading;
                rotateIcon = 0;
                break;
            case RESET:
            case PULL_TO_REFRESH:
            default:
                mTextTexture = mPullTexture;
                iconTexture = mIconDown;
                if (mType == TYPE_PULL_DOWN) {
                    rotateIcon = 0;
                } else {
                    rotateIcon = 180f;
                }
                break;
        }
        canvas.save(2);
        float width = mTextTexture.getWidth();
        float height = mTextTexture.getHeight();
        float x1 = (r - l - width) / 2f;
        float y1;
        // With t of 0 the band hangs from the bottom edge b, otherwise it starts at t; e.g.
        // mHeight 110, text height 40, b 500 gives y1 = 500 - (110 - 35) = 425, which is 35 below
        // the band top at 390.
        if (t == 0) {
            y1 = b - (mHeight - (mHeight - height) / 2f);
        } else {
            y1 = t + (mHeight - height) / 2f;
        }
        canvas.translate(x1, y1);
        mTextTexture.draw(canvas, 0, 0);
        canvas.restore();

        canvas.save(2);
        float iconHeight = iconTexture.getHeight();
        float y0;
        if (t == 0) {
            y0 = b - (mHeight - (mHeight - DEFAULT_IMG_LENGTH) / 2f);
        } else {
            y0 = t + (mHeight - DEFAULT_IMG_LENGTH) / 2f;
        }
        // The icon sits 30 dp from the canvas origin, not from l, and the translate, rotate,
        // translate-back steps turn it about the center of its DEFAULT_IMG_LENGTH box.
        canvas.translate(PGAlbumUtils.dpToPixel(30), y0);
        canvas.translate(DEFAULT_IMG_LENGTH / 2, DEFAULT_IMG_LENGTH / 2);
        canvas.rotate(rotateIcon + mRotateLoading % 360f, 0, 0, 1);
        canvas.translate(-DEFAULT_IMG_LENGTH / 2, -DEFAULT_IMG_LENGTH / 2);
        // Scales by height so the icon fits the box, e.g. a 100 px icon in a 50 px box uses 0.5,
        // with width scaled by the same factor.
        float scale = 1f * DEFAULT_IMG_LENGTH / iconHeight;
        canvas.scale(scale, scale, 1);
        iconTexture.draw(canvas, 0, 0);
        canvas.restore();
    }

    public void setState(GLPullToRefreshView.State state) {
        mState = state;
        // The spin angle is added to the rotation in every state, so it is zeroed outside
        // refreshing to keep the arrow at its fixed angle and start the next spin upright.
        if (!GLPullToRefreshView.State.isRefreshingState(mState)) {
            mRotateLoading = 0;
        }
    }
}
