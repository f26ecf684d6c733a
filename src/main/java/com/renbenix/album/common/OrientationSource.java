package com.renbenix.album.common;

/**
 * Tells the GL root how the display is turned and how far drawing must be turned back to make up
 * for it.
 */
public interface OrientationSource {
    public int getDisplayRotation();

    public int getCompensation();
}
