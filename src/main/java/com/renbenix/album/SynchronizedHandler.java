package com.renbenix.album;

import android.os.Handler;
import android.os.Message;

import com.renbenix.album.views.GLController;

/**
 * A handler of the calling thread whose messages run while the GL root's render lock is held, so
 * they never change views in the middle of a frame.
 */
public class SynchronizedHandler extends Handler {
    private final GLController mRoot;

    public SynchronizedHandler(GLController root) {
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
