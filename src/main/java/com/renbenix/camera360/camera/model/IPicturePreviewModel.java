/*
 * Contract for handling a captured picture: build a preview from raw bytes (optionally mirrored or
 * flipped), replace the effect, save with or without a prepared bitmap, share, or discard. Save
 * results come back through IPictureSaveCallback and preview results through PreCallback.
 */
package com.renbenix.camera360.camera.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;

public interface IPicturePreviewModel {

    /**
     * mirror and flip are passed per call rather than read from PictureInfo.
     */
    void makePreview(byte[] data, PictureInfo pictureInfo, PreCallback callback, boolean mirror, boolean flip);

    void makePreviewAndSave(byte[] data, PictureInfo pictureInfo, IPictureSaveCallback callback);

    void makePreviewNew(byte[] data, PictureInfo pictureInfo, PreCallback callback, boolean mirror, boolean flip);

    void replaceEffect();

    /**
     * Both the encoded bytes and a bitmap are passed, and completion is reported through the
     * callback.
     */
    void save(Context context, PictureInfo pictureInfo, byte[] bytes, Bitmap bitmap, IPictureSaveCallback callback);

    void share(Activity context, Bitmap bitmap, PictureInfo pictureInfo, int share);

    void discard();

}
