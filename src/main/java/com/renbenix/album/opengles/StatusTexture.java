/*
 * Keeps the map given at construction by reference and picks the texture for the current state on
 * every call. setStatus only changes which texture later calls to getWidth, draw and isOpaque use.
 */
package com.renbenix.album.opengles;

import java.util.Map;

/**
 * One texture per control state (normal, pressed); draws the one of the current state.
 */
public class StatusTexture implements Texture {
    public enum Status {
        NORMAL, PRESS
    }

    private final Map<Status, Texture> mTextures;
    private Status mStatus = Status.NORMAL;

    public StatusTexture(Map<Status, Texture> textures) {
        mTextures = textures;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    private Texture current() {
        Texture t = mTextures.get(mStatus);
        // A state with no entry falls back to NORMAL, so PRESS draws the NORMAL texture when only
        // NORMAL is mapped.
        return t != null ? t : mTextures.get(Status.NORMAL);
    }

    @Override
    public int getWidth() {
        return current().getWidth();
    }

    @Override
    public int getHeight() {
        return current().getHeight();
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y) {
        current().draw(canvas, x, y);
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        current().draw(canvas, x, y, w, h);
    }

    @Override
    public boolean isOpaque() {
        return current().isOpaque();
    }
}
