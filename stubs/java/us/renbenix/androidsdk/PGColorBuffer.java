/*
 * Stand-in for the PGImageSDK image engine's pixel buffer (the engine, a renderer, is outside code
 * that is not rebuilt here): the made image as ARGB_8888 pixels, row by row.
 */
package us.renbenix.androidsdk;

public class PGColorBuffer {
    private final int[] mColorBuffer;
    private final int mImageWidth;
    private final int mImageHeight;

    public PGColorBuffer(int[] colorBuffer, int imageWidth, int imageHeight) {
        mColorBuffer = colorBuffer;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public int[] getColorBuffer() {
        return mColorBuffer;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }
}
