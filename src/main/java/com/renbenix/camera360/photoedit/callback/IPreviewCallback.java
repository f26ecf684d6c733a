/*
 * Listener receiving a picture's info, thumbnail and effect bitmap once a preview is made.
 */
package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * @Desc Preview回调
 * 
 */
public interface IPreviewCallback {

	void onPreviewMaked(PictureInfo pi, Bitmap thumb, Bitmap seffectBmp);
}
