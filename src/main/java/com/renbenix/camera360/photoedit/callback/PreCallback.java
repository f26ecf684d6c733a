package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * Notified once the preview and thumbnail bitmaps of a picture are made.
 */
public interface PreCallback {
	/**
	 * 预览图制作完毕
	 * 
	 * @param data
	 * @param previewBmp
	 * @param thumbNailBmp
	 */
	void previewMaked(PictureInfo data, Bitmap previewBmp, Bitmap thumbNailBmp);
}
