/*
 * Declares what a view may ask of the GL root that hosts it: orientation compensation, the content
 * pane and its layout and background, freezing, render requests, a render-thread lock, launched
 * animations and idle callbacks.
 */
package com.renbenix.album.views;

import android.graphics.Matrix;

import com.renbenix.album.animations.CanvasAnim;
import com.renbenix.album.common.OrientationSource;
import com.renbenix.album.opengles.GLESCanvas;

public interface GLController {
    public int getCompensation();

    public Matrix getCompensationMatrix();

    public int getDisplayRotation();

    public void setContentPane(GLBaseView content);

    public void setOrientationSource(OrientationSource source);
    
    public void freeze();
    public void unfreeze();
    
    public void requestLayoutContentPane();
    
    public void registerLaunchedAnimation(CanvasAnim animation);
    
    public void addOnGLIdleListener(OnGLIdleListener listener);

    public void requestRender();
    
    public void cancelNextRender();
    
    public void lockRenderThread();
    public void unlockRenderThread();

    /**
     * Receives the canvas and whether a render has been requested.
     */
    public static interface OnGLIdleListener {
        public boolean onGLIdle(GLESCanvas canvas, boolean renderRequested);
    }
    
    public void setContentPaneBackground(float[] color);
}
