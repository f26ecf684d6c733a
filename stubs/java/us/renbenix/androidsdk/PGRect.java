/*
 * Stand-in for the PGImageSDK image engine's rectangle type (the engine, a renderer, is outside
 * code that is not rebuilt here): a region given in fractions (0..1) of an image's width and
 * height, after its rotation.
 */
package us.renbenix.androidsdk;

public class PGRect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public PGRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
