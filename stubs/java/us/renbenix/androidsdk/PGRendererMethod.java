/*
 * Stand-in for the PGImageSDK engine's render action (the engine, a renderer, is outside code
 * that is not rebuilt here). A subclass's rendererAction runs on the thread of the PGImageSDK or
 * PGGLSurfaceView it is given to, and calls these operations on that engine's images; effect
 * commands are accepted and leave the pixels as they are.
 */
package us.renbenix.androidsdk;

import android.graphics.Bitmap;

public abstract class PGRendererMethod {

    /** How make() builds the output: from the source image, or inside a scene template. */
    public enum EM_MAKE_TYPE {
        RENDER_NORMAL,
        RENDER_SCENE
    }

    /** The engine this action is running on; set only while rendererAction runs. */
    PGImageSDK mSdk;

    public abstract void rendererAction();

    /** Called before each action on a surface view with its size; true once after a change. */
    protected void setScreenSize(boolean surfaceChanged, int width, int height) {
    }

    public void resetRenderMethod() {
        if (mSdk != null) {
            mSdk.resetTemplate();
        }
    }

    public void renderType(EM_MAKE_TYPE type) {
        mSdk.renderType(type);
    }

    /** Clears the screen before drawing; the stand-in's screen starts each frame clear. */
    public void setCleanColor() {
    }

    public boolean setImageFromJPEG(int index, byte[] jpegData) {
        return mSdk.setImageFromJPEG(index, jpegData, 0);
    }

    /** Decodes with the long side reduced to about maxLength. */
    public boolean setImageFromJPEG(int index, byte[] jpegData, int maxLength) {
        return mSdk.setImageFromJPEG(index, jpegData, maxLength);
    }

    public boolean setImageFromPath(int index, String path) {
        return mSdk.setImageFromPath(index, path, 0);
    }

    public boolean setImageFromPath(int index, String path, int maxLength) {
        return mSdk.setImageFromPath(index, path, maxLength);
    }

    public boolean setSupportImageFromPNGPath(int index, String path) {
        return mSdk.setImageFromPath(index, path, 0);
    }

    public boolean setImageFromARGB(int index, int[] argb, int width, int height) {
        return mSdk.setImageFromARGB(index, argb, width, height);
    }

    public boolean setImageFromYUV420SP(int index, byte[] yuv, int width, int height) {
        return mSdk.setImageFromYUV420SP(index, yuv, width, height);
    }

    /**
     * Rotates the image in slot index clockwise by rotation, crops it to rect (fractions of the
     * rotated image), flips it and shrinks its long side to intendedSize (0: keeps its size).
     */
    public boolean adjustImage(int index, boolean swapWH, int rotation, PGRect rect, boolean flipHorizontal,
                               boolean flipVertical, int intendedSize, boolean clearTarget) {
        return mSdk.adjustImage(index, swapWH, rotation, rect, flipHorizontal, flipVertical, intendedSize);
    }

    public void clearImage(int index) {
        mSdk.clearImage(index);
    }

    public boolean setEffect(String effect) {
        return mSdk.setEffect(effect);
    }

    public boolean setEffectParams(String effect, String params) {
        return effect != null;
    }

    public void loadTemplate(String path, String param) {
        mSdk.loadTemplate(path, param);
    }

    public boolean loadTemplateSuccess() {
        return mSdk.loadTemplateSuccess();
    }

    public int getTemplateWidth() {
        return mSdk.getTemplateWidth();
    }

    public int getTemplateHeight() {
        return mSdk.getTemplateHeight();
    }

    public boolean make() {
        return mSdk.make();
    }

    /** Makes the output image at width x height (added for the photo editor's two-pass effects). */
    public boolean makeWithSize(int width, int height) {
        return mSdk.makeWithSize(width, height);
    }

    /** Puts the made image into slot index as an input of the next make (photo editor). */
    public void setResultImageToInput(int index) {
        mSdk.setResultImageToInput(index);
    }

    public PGColorBuffer getMakedImage2Buffer() {
        return mSdk.getMakedImage2Buffer();
    }

    public boolean getMakedImage2JpegFile(String path, int quality) {
        return mSdk.writeMade(path, Bitmap.CompressFormat.JPEG, quality);
    }

    public boolean getMakedImage2PngFile(String path, boolean withAlpha) {
        return mSdk.writeMade(path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Draws the made image into the screen rect; mirror is the orientation code (as EXIF's 1-8,
     * in GL's bottom-up rows; 0 draws as is).
     */
    public boolean getMakedImage2Screen(int mirror, int x, int y, int width, int height) {
        return mSdk.getMakedImage2Screen(mirror, x, y, width, height);
    }
}
