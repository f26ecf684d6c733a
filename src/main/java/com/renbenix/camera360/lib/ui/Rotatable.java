package com.renbenix.camera360.lib.ui;

/**
 * A view that turns its content to follow the device orientation while the screen itself stays
 * fixed. degree is the device orientation in degrees (0, 90, 180 or 270); the content is turned
 * the other way so that it stays upright for the user.
 */
public interface Rotatable {
    void setOrientation(int degree, boolean animation);
}
