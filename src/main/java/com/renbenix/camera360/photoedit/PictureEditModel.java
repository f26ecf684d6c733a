/*
 * Process-wide holder of a single PictureEditQueueThread. init starts a worker if none is running,
 * addImage forwards requests to it, and destroy stops it and drops the reference. init must come
 * before addImage or destroy, because both use mEditor directly.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.photoedit.callback.EffectCallback;

public class PictureEditModel {

    private static PictureEditModel PICTURE_EDIT_MODEL;

    private PictureEditQueueThread mEditor;

    private PictureEditModel() {

    }

    public static PictureEditModel getInstance() {
        // Creation happens under the class lock, so concurrent first callers share one instance.
        synchronized (PictureEditModel.class) {
            if (PICTURE_EDIT_MODEL == null) {
                PICTURE_EDIT_MODEL = new PictureEditModel();
            }

            return PICTURE_EDIT_MODEL;
        }
    }

    public void addImage(PictureInfo pictureInfo, byte[] picture, EffectCallback effectCallback) {
        mEditor.addImage(pictureInfo, picture, effectCallback);
    }

    public void destroy() {
        // After this, init can start a fresh worker.
        mEditor.finish();
        mEditor = null;
    }

    public void init() {
        if(mEditor == null) {
            mEditor = new PictureEditQueueThread();
            mEditor.start();
        }
    }
}
