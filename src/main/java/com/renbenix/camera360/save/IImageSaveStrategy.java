/*
 * Contract for a per-mode picture saver: it writes picture bytes with their PictureInfo, reports
 * through a callback, and takes preview bitmaps.
 */
package com.renbenix.camera360.save;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;

public interface IImageSaveStrategy {
    boolean save(byte[] data, PictureInfo pictureInfo);

    void setCallback(IPictureSaveCallback callback);

    void setPreviewData(Bitmap maxThumbnail, Bitmap thumbnail);
}
